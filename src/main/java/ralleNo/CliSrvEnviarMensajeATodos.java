package ralleNo;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

import selriVik.CabeceraMensaje;
import selriVik.Conversiones;

/**
 * 
 *	CliSrvEnviarMensajeATodos ::= CONSTRUCTED {
		idSala		[0] IMPLICIT INTEGER,
		alias		[1] IMPLICIT UTF8String,
		codSesion	[2] IMPLICIT INTEGER,
		mensaje		[3] IMPLICIT UTF8String }
 *
 */
public class CliSrvEnviarMensajeATodos {
	
	/**
	 * Context-specific primitive tags, 0x80 plus the schema number: [0] gives 0x80, [3] gives
	 * 0x83.
	 */
	private final byte ID_SALA_TAG = (byte)0x80;
	private final byte ALIAS_TAG = (byte)0x81;
	private final byte COD_SESION_TAG = (byte)0x82;
	private final byte MENSAJE_TAG = (byte)0x83;
	

	
	//Atributos-valores de entrada
	private VariableEntero idSala;
	private VariableString alias;
	private VariableEntero codSesion;
	private VariableString mensaje;	
	
	
	
	//Constructores
	public CliSrvEnviarMensajeATodos(){
		this.idSala = new VariableEntero();
		this.alias = new VariableString();
		this.codSesion = new VariableEntero();
		this.mensaje = new VariableString();
	}
	
	public CliSrvEnviarMensajeATodos(int pIdSala, String pAlias, int pCodSesion, String pMensaje){
		this.idSala = new VariableEntero();
		this.alias = new VariableString();
		this.codSesion = new VariableEntero();
		this.mensaje = new VariableString();
		
		this.idSala.setValorEntero(pIdSala);
		this.alias.setValorString(pAlias);
		this.codSesion.setValorEntero(pCodSesion);
		this.mensaje.setValorString(pMensaje);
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
	
	
	
	
	//Metodos codificadores ASN
	private byte[] encode(){
		// The result is null when no field wrote bytes. Otherwise the fields are wrapped in outer
		// tag 0xa3 with its length.
		ArrayList<Byte> dest = new ArrayList<Byte>();

		this.idSala.encode(dest, ID_SALA_TAG);
		
		this.alias.encode(dest, ALIAS_TAG);
		
		this.codSesion.encode(dest, COD_SESION_TAG);
		
		this.mensaje.encode(dest, MENSAJE_TAG);
		
		
		//Montamos el array de bytes para devolver a la clase principal
		byte[] destCod;
		if(dest.size() == 0){
			destCod = null;
		}
		else{
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0xa3);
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
		// A null or truncated array throws inside decodeASN and is returned as false. Fields
		// decoded before the failure keep their values.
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
		// Decoding starts at byte 6. The position lives in a one-element list so the decoders can
		// advance it, and decodeBERLenght leaves it past the envelope length.
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(off);
		longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
					
		// Fields run from here for longitudMensaje bytes. For example, length 12 with offset at 8
		// covers bytes 8 to 19.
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
		
		// All four fields are required. Integer.MIN_VALUE and null mean the field was never
		// received.
		if(this.idSala.getValorEntero() == Integer.MIN_VALUE
				|| this.alias.getValorString() == null
				|| this.codSesion.getValorEntero() == Integer.MIN_VALUE
				|| this.mensaje.getValorString() == null)
			todoOk = false;
					
		
		return todoOk;
	}
	
}
