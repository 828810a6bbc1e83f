package ralleNo;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

import selriVik.CabeceraMensaje;
import selriVik.Conversiones;

/**
 * 
 *	CliSrvEnviarAvisoAUsuariosDeSala ::= CONSTRUCTED {
		idUsuario	[1] IMPLICIT INTEGER,
		pass		[10] IMPLICIT UTF8String,
		idSala		[7] IMPLICIT INTEGER,
		mensaje		[0] IMPLICIT UTF8String }
 *
 */
public class CliSrvEnviarAvisoAUsuariosDeSala {

	/**
	 * Context-specific primitive tags, 0x80 plus the schema number: [10] gives 0x8a, [7] gives
	 * 0x87.
	 */
	private final byte ID_USUARIO_TAG = (byte)0x81;
	private final byte PASS_TAG = (byte)0x8a;
	private final byte ID_SALA_TAG = (byte)0x87;
	private final byte MENSAJE_TAG = (byte)0x80;
	
	
	
	//Atributos-valores de entrada
	private VariableEntero idUsuario;
	private VariableString pass;
	private VariableEntero idSala;
	private VariableString mensaje;

	
	
	//Constructores
	public CliSrvEnviarAvisoAUsuariosDeSala(){
		this.idUsuario = new VariableEntero();
		this.pass = new VariableString();
		this.idSala = new VariableEntero();
		this.mensaje = new VariableString();
	}
	
	public CliSrvEnviarAvisoAUsuariosDeSala(int pIdUsuario, String pPass, int pIdSala, String pMensaje){
		this.idUsuario = new VariableEntero();
		this.pass = new VariableString();
		this.idSala = new VariableEntero();
		this.mensaje = new VariableString();
		
		this.idUsuario.setValorEntero(pIdUsuario);
		this.pass.setValorString(pPass);
		this.idSala.setValorEntero(pIdSala);
		this.mensaje.setValorString(pMensaje);
	}
	
	
	
	//Metodos "getter"
	public int getIdUsuario(){
		return this.idUsuario.getValorEntero();
	}
	public String getPass(){
		return this.pass.getValorString();
	}
	public int getIdSala(){
		return this.idSala.getValorEntero();
	}
	public String getMensaje(){
		return this.mensaje.getValorString();
	}
	
	

	
	//Metodos codificadores ASN
	private byte[] encode(){
		// The result is null when no field wrote bytes. Otherwise the four fields are wrapped in
		// outer tag 0x46 with its length before the message number is added.
		ArrayList<Byte> dest = new ArrayList<Byte>();

		this.idUsuario.encode(dest, ID_USUARIO_TAG);
		
		this.pass.encode(dest, PASS_TAG);						
									
		this.idSala.encode(dest, ID_SALA_TAG);
									
		this.mensaje.encode(dest, MENSAJE_TAG);
		
		//Montamos el array de bytes para devolver a la clase principal
		byte[] destCod;
		if(dest.size() == 0){
			destCod = null;
		}
		else{
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0x46);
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
		// Decoding starts at byte 6. The one-element list lets the decoders advance the position,
		// and decodeBERLenght leaves it just past the envelope length.
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(off);
		longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
					
		// The loop ends at offsetInicial + longitudMensaje, the first byte after the last field.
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

			if(tag == ID_USUARIO_TAG)
				todoOk = this.idUsuario.decode(dest1, offset);
			else if(tag == PASS_TAG)
				todoOk = this.pass.decode(dest, offset);
			else if(tag == ID_SALA_TAG)
				todoOk = this.idSala.decode(dest1, offset);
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
		
		// All four fields are required. Integer.MIN_VALUE and null stand for a field that never
		// arrived.
		if(this.idUsuario.getValorEntero() == Integer.MIN_VALUE
				|| this.pass.getValorString() == null
				|| this.idSala.getValorEntero() == Integer.MIN_VALUE
				|| this.mensaje.getValorString() == null)
			todoOk = false;
					
		
		return todoOk;
	}

}
