/*
 * Builds and parses the client message that closes a session; it carries a user id and a password.
 * encode writes both tagged holders, wraps them in an outer tag and length, and returns null when
 * nothing was written. encodeConNumeroDeMensaje adds a message number through CabeceraMensaje.
 * decode runs decodeASN and then comprobarNulos, which needs both fields set.
 */
package ralleNo;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

import selriVik.CabeceraMensaje;
import selriVik.Conversiones;

/*
	The Client closes the session
	
	
	CliSrvCerrarSesion <temporal>::= {
		idUsuario <contextual, 1> INTEGER,
		pass <contextual, 5> UTCTime,
	}   
*/

public class CliSrvCerrarSesion {

	/**
	 * encode and decodeASN both use these tags, so a changed byte must change in both places.
	 */
	private final byte ID_USUARIO_TAG = (byte)0xa1;
	private final byte PASS_TAG = (byte)0xa5;
	
	private VariableEntero idUsuario;
	private VariableString pass;
	
	public CliSrvCerrarSesion(){
		
		idUsuario = new VariableEntero();
		pass = new VariableString();
	}
	
	public CliSrvCerrarSesion(int pIdUsuario, String pPass){
		
		idUsuario = new VariableEntero();
		pass = new VariableString();
		
		idUsuario.setValorEntero(pIdUsuario);
		pass.setValorString(pPass);
	}
	
	public int getIdUsuario(){
		return idUsuario.getValorEntero();
	}	
	
	public String getPass(){
		return pass.getValorString();
	}
	
	public byte[] encode(){
		byte[] destCod;
		ArrayList<Byte> dest = new ArrayList<Byte>();
		
		idUsuario.encode(dest,ID_USUARIO_TAG);
		pass.encode(dest,PASS_TAG);
		
		if (dest.size() == 0)
			destCod = null;		
		else{	
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0x45);
			destCod = Conversiones.convertirListaArray(dest);
			dest.clear();
		}		
		return destCod;
	}
	
	public byte [] encodeConNumeroDeMensaje(int numMensaje){
		return (CabeceraMensaje.anadirNumMensajeAMensaje(encode(), numMensaje));
	}
	
	private boolean decodeASN(byte [] dest){

		boolean todoOk = true;
		int off = 6;
		byte tag;
		
		// The offset is a one-element list that the helpers advance in place. The length is read
		// from index 6, and fields are read until the offset passes offsetInicial plus that
		// length.
		@SuppressWarnings("serial")
		ArrayList<Integer> offset = new ArrayList<Integer>(){{add(off);}};
		
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		int offsetInicial = offset.get(0);
		
		Byte[] dest1 = new Byte[dest.length];
		
		for(int i = 0; i < dest.length;i++)
			dest1[i] = dest[i];
		
		while( offset.get(0) < (longitudMensaje + offsetInicial) ){
			
			todoOk = true;
			
			tag = dest[offset.get(0)];
			
			offset.set(0, offset.get(0) + 1);	
			
			// Any other tag is skipped with bypassTag, so extra fields in a message do not make
			// decoding fail.
			if(tag == ID_USUARIO_TAG)
				todoOk = idUsuario.decode(dest1, offset);
			else if(tag == PASS_TAG)
				todoOk = pass.decode(dest, offset);
			else
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
			
			if(!todoOk)
				break;
		}			

		return todoOk;
	}
	
	public boolean decode(byte [] dest){
		boolean todoOk = false;
		
		 try{
			 todoOk = decodeASN(dest);
			 
			 if(todoOk)
				 todoOk = comprobarNulos();
		} 
		catch(Exception e){		
		}
		 
		 return todoOk;
	}
	
	private boolean comprobarNulos(){
				
		// An id still at Integer.MIN_VALUE or a null password makes decode return false.
		return(idUsuario.getValorEntero() != Integer.MIN_VALUE && pass.getValorString() != null); 
	}
}
