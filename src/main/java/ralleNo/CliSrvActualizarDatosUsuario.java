/*
 * Builds and parses the client message carrying a user id, an alias and a session code. The
 * constructors create three field holders. encode writes each holder under its own tag into one
 * byte list, then wraps the list with an outer tag and length. encodeConNumeroDeMensaje hands
 * those bytes to CabeceraMensaje to add a message number. decode runs the reverse path: decodeASN
 * fills the same holders from the tagged fields, then comprobarNulos rejects the result if any of
 * the three is still unset.
 */
package ralleNo;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

import selriVik.CabeceraMensaje;
import selriVik.Conversiones;

/*
	The Client sends a message to actualize the data of an user to the server.
	
	
	CliSrvActualizarDatosUsuario <temporal>::= {
		idUsuario <contextual, 7> INTEGER,
		alias <contextual, 2> UTCTime,
		codSesion <contextual, 8> INTEGER
	}    
	
*/

public class CliSrvActualizarDatosUsuario {

	/**
	 * encode writes these tag bytes and decodeASN matches against them, so a field lands in its
	 * holder only if both sides use the same byte.
	 */
	private final byte ID_USUARIO_TAG = (byte)0x87;
	private final byte ALIAS_TAG = (byte)0x82;
	private final byte COD_SESION_TAG = (byte)0x88;
	
	private VariableEntero idUsuario;
	private VariableString alias;
	private VariableEntero codSesion;
	
	public CliSrvActualizarDatosUsuario(){
		idUsuario = new VariableEntero();
		alias = new VariableString();
		codSesion = new VariableEntero();
	}
	
	public CliSrvActualizarDatosUsuario(int pIdUsuario, String pAlias, int pCodSesion){
		
		idUsuario = new VariableEntero();
		alias = new VariableString();
		codSesion = new VariableEntero();
		
		idUsuario.setValorEntero(pIdUsuario);
		alias.setValorString(pAlias);
		codSesion.setValorEntero(pCodSesion);
	}
	
	public int getIdUsuario(){
		return idUsuario.getValorEntero();
	}	
	
	public String getAlias(){
		return alias.getValorString();
	}
	
	public int getCodSesion(){
		return codSesion.getValorEntero();
	}
	
	private byte[] encode(){
		byte[] destCod;
		ArrayList<Byte> dest = new ArrayList<Byte>();
		
		idUsuario.encode(dest,ID_USUARIO_TAG);
		alias.encode(dest,ALIAS_TAG);
		codSesion.encode(dest,COD_SESION_TAG);
		
		// An empty list means no holder wrote any bytes; the result is then null and no outer tag
		// is added.
		if (dest.size() == 0)
			destCod = null;		
		else{	
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0xaa);
			destCod = Conversiones.convertirListaArray(dest);
			dest.clear();
		}		
		return destCod;
	}
	
	public byte [] encodeConNumeroDeMensaje(int numMensaje){
		return (CabeceraMensaje.anadirNumMensajeAMensaje(encode(), numMensaje));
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
	
	private boolean decodeASN(byte [] dest){

		boolean todoOk = true;
		int off = 6;
		byte tag;
		
		// The offset sits in a one-element list so the decoder helpers can advance it in place.
		// Reading starts at index 6, and the bytes before that index are never examined.
		@SuppressWarnings("serial")
		ArrayList<Integer> offset = new ArrayList<Integer>(){{add(off);}};
		
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		int offsetInicial = offset.get(0);
		
		Byte[] dest1 = new Byte[dest.length];
		
		for(int i = 0; i < dest.length;i++)
			dest1[i] = dest[i];
		
		// For example, with a length of 12 and offsetInicial of 8, fields are read while the
		// offset is below 20. Unknown tags are skipped, and the first failed field ends the loop.
		while( offset.get(0) < (longitudMensaje + offsetInicial) ){
			
			todoOk = true;
			
			tag = dest[offset.get(0)];
			
			offset.set(0, offset.get(0) + 1);	
			
			if(tag == ID_USUARIO_TAG)
				todoOk = idUsuario.decode(dest1, offset);
			else if(tag == ALIAS_TAG)
				todoOk = alias.decode(dest, offset);
			else if(tag == COD_SESION_TAG)
				todoOk = codSesion.decode(dest1, offset);
			else
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
			
			if(!todoOk)
				break;
		}			

		return todoOk;
	}	
	
	private boolean comprobarNulos(){
		
		boolean todoOk = true;
		
		// Integer.MIN_VALUE and null count as unset, so a message missing any of the three fields
		// fails decode.
		if(idUsuario.getValorEntero() == Integer.MIN_VALUE || alias.getValorString() == null || codSesion.getValorEntero() == Integer.MIN_VALUE )
			todoOk = false;
			
		return todoOk;
	}
}
