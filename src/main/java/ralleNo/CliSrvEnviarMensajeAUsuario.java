package ralleNo;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

import selriVik.CabeceraMensaje;
import selriVik.Conversiones;

/**
 * 
 *	CliSrvEnviarMensajeAUsuario ::= CONSTRUCTED {
		idSala		[0] IMPLICIT INTEGER,
		alias		[1] IMPLICIT UTF8String,
		aliasDestino [2] IMPLICIT UTF8String,
		codSesion	[3] IMPLICIT INTEGER,
		mensaje		[4] IMPLICIT UTF8String }
 *
 */
public class CliSrvEnviarMensajeAUsuario {
	
	/**
	 * Context-specific primitive tags, 0x80 plus the schema number: [2] gives 0x82, [4] gives
	 * 0x84.
	 */
	private final byte ID_SALA_TAG = (byte)0x80;
	private final byte ALIAS_TAG = (byte)0x81;
	private final byte ALIAS_DESTINO_TAG = (byte)0x82;
	private final byte COD_SESION_TAG = (byte)0x83;
	private final byte MENSAJE_TAG = (byte)0x84;
	

	
	//Atributos-valores de entrada
	private VariableEntero idSala;
	private VariableString alias;
	private VariableEntero codSesion;
	private VariableString mensaje;	
	private VariableString aliasDestino;
	
	
	
	
	//Constructores
	public CliSrvEnviarMensajeAUsuario(){
		this.idSala = new VariableEntero();
		this.alias = new VariableString();
		this.codSesion = new VariableEntero();
		this.mensaje = new VariableString();
		this.aliasDestino = new VariableString();
	}
	
	/**
	 * Arguments are not in schema order. aliasDestino comes last here but travels as tag [2].
	 */
	public CliSrvEnviarMensajeAUsuario(int pIdSala, String pAlias, int pCodSesion, String pMensaje, String pAliasDestino){
		this.idSala = new VariableEntero();
		this.alias = new VariableString();
		this.codSesion = new VariableEntero();
		this.mensaje = new VariableString();
		this.aliasDestino = new VariableString();
		
		this.idSala.setValorEntero(pIdSala);
		this.alias.setValorString(pAlias);
		this.codSesion.setValorEntero(pCodSesion);
		this.mensaje.setValorString(pMensaje);
		this.aliasDestino.setValorString(pAliasDestino);
	}
	
	
	
	
	//Metodos "getter"
	public int getIdSala(){
		return this.idSala.getValorEntero();
	}
	public String getAlias(){
		return this.alias.getValorString();
	}
	public int getCodSesion(){
		return this.codSesion.getValorEntero();
	}
	public String getMensaje(){
		return this.mensaje.getValorString();
	}
	public String getAliasDestino(){
		return this.aliasDestino.getValorString();
	}
	
	
	
	
	//Metodos codificadores ASN
	private byte[] encode(){
		// Fields are written in schema tag order, 0 to 4, not declaration order. The result is
		// null when no field wrote bytes; otherwise the fields are wrapped in outer tag 0xa2 with
		// its length.
		ArrayList<Byte> dest = new ArrayList<Byte>();

		this.idSala.encode(dest, ID_SALA_TAG);
		
		this.alias.encode(dest, ALIAS_TAG);
		
		this.aliasDestino.encode(dest, ALIAS_DESTINO_TAG);
		
		this.codSesion.encode(dest, COD_SESION_TAG);
		
		this.mensaje.encode(dest, MENSAJE_TAG);
		
		
		//Montamos el array de bytes para devolver a la clase principal
		byte[] destCod;
		if(dest.size() == 0){
			destCod = null;
		}
		else{
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0xa2);
			destCod = Conversiones.convertirListaArray(dest);
			dest.clear();
		}
		
		return destCod;
	}
	
	
	public byte[] encodeConNumeroDeMensaje(int numMensaje){
		return CabeceraMensaje.anadirNumMensajeAMensaje(this.encode(), numMensaje);
	}
	
	
	
	
	//Metodos decodificadores ASN
	public boolean decode(byte[] dest){
		// A null or truncated array throws inside decodeASN and comes back as false. Fields
		// decoded before the failure stay set.
		boolean todoOk = false;
		
		try{
			todoOk=decodeASN(dest);
		
			if(todoOk)
				todoOk = comprobarNulos(); 
		}
		catch(Exception e){
			
		}
		
		return todoOk;
	}


	
	
	private boolean decodeASN(byte[] dest){
		boolean todoOk = true;
		
		//Para el decodificado
		int off = 6, longitudMensaje;
		// Decoding starts at byte 6. The one-element list lets each decoder move the shared
		// position, and decodeBERLenght leaves it past the envelope length.
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(off);
		longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
					
		// The loop stops at offsetInicial + longitudMensaje, the first byte after the fields.
		int offsetInicial = offset.get(0);		
		//Array para poderlo pasar a los decoders de Variable a los que el byte[] no les vale
		Byte[] dest1 = new Byte [dest.length];
		for(int i = 0; i < dest.length; i++)
			dest1[i] = dest[i];
		byte tag;

	
		//Bucle para los campos
		while(offset.get(0) < longitudMensaje + offsetInicial){
			//Flag inicial de todo bien
			todoOk = true;
			
			tag = dest[offset.get(0)];
			offset.set(0, offset.get(0) + 1);

			if(tag == ID_SALA_TAG)
				todoOk = this.idSala.decode(dest1, offset);
			else if(tag == ALIAS_TAG)
				todoOk = this.alias.decode(dest, offset);
			else if(tag == ALIAS_DESTINO_TAG)
				todoOk = this.aliasDestino.decode(dest, offset);
			else if(tag == COD_SESION_TAG)
				todoOk = this.codSesion.decode(dest1, offset);
			else if(tag == MENSAJE_TAG)
				todoOk = this.mensaje.decode(dest, offset);
			else{
				//Tag no reconocido, saltamos su longitud y a otro valor
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);		
			}
			//Si algun tag ha devuelto false es todo mal
			if(!todoOk)
				break;
		}
		
		return todoOk;
	}	
	
	
	

	//Metodo para comprobar si hay nulos en variables
	private boolean comprobarNulos(){
		boolean todoOk = true;
		
		// All five fields are required, including aliasDestino. Integer.MIN_VALUE and null mean
		// the field never arrived.
		if(this.idSala.getValorEntero() == Integer.MIN_VALUE
				|| this.alias.getValorString() == null
				|| this.codSesion.getValorEntero() == Integer.MIN_VALUE
				|| this.mensaje.getValorString() == null
				|| this.aliasDestino.getValorString() == null)
			todoOk = false;
					
		
		return todoOk;
	}
	
}
