/*
 * Builds and parses the client message carrying a room id, alias, session code and chat type.
 * encode writes the four holders under their tags in order and wraps them in an outer tag and
 * length. Outside code reaches encode only through encodeConNumeroDeMensaje, which adds a message
 * number via CabeceraMensaje. decode fills the same holders through decodeASN, then requires all
 * four to be set.
 */
package ralleNo;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

import selriVik.CabeceraMensaje;
import selriVik.Conversiones;

/*
	Client sends to server to update the users of a room.
	
	CliSrvActualizarUsuarios <temporal>::= {
		idSala <contextual, 5> INTEGER,
		alias <contextual, 6> UTCTime,
		codSesion <contextual, 7> INTEGER,
		tipoChat <contextual, 8> INTEGER
	}  
	
*/

public class CliSrvActualizarUsuarios {

	/**
	 * These tags must match between encode and decodeASN; a mismatched byte sends the field to
	 * bypassTag instead of a holder.
	 */
	private final byte ID_SALA_TAG = (byte)0x85;
	private final byte ALIAS_TAG = (byte)0x86;
	private final byte COD_SESION_TAG = (byte)0x87;
	private final byte TIPO_CHAT_TAG = (byte)0x88;
	
	private VariableEntero idSala;
	private VariableString alias;
	private VariableEntero codSesion;
	private VariableEntero tipoChat;
	
	public CliSrvActualizarUsuarios(){
		idSala = new VariableEntero();
		alias = new VariableString();
		codSesion = new VariableEntero();
		tipoChat = new VariableEntero();
	}
	
	public CliSrvActualizarUsuarios(int pIdSala, String pAlias, int pCodSesion, int pTipoChat){
		
		idSala = new VariableEntero();
		alias = new VariableString();
		codSesion = new VariableEntero();
		tipoChat = new VariableEntero();
		
		idSala.setValorEntero(pIdSala);
		alias.setValorString(pAlias);
		codSesion.setValorEntero(pCodSesion);
		tipoChat.setValorEntero(pTipoChat);
	}
	
	public int getIdSala(){
		return idSala.getValorEntero();
	}	
	
	public String getAlias(){
		return alias.getValorString();
	}
	
	public int getCodSesion(){
		return codSesion.getValorEntero();
	}
	
	public int getTipoChat(){
		return tipoChat.getValorEntero();
	}
	
	private byte[] encode(){
		byte[] destCod;
		ArrayList<Byte> dest = new ArrayList<Byte>();
		
		idSala.encode(dest,ID_SALA_TAG);
		alias.encode(dest,ALIAS_TAG);
		codSesion.encode(dest,COD_SESION_TAG);
		tipoChat.encode(dest,TIPO_CHAT_TAG);
		
		// Null comes back only when no holder wrote bytes, and encodeConNumeroDeMensaje passes it
		// on as is.
		if (dest.size() == 0)
			destCod = null;		
		else{	
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0xa4);
			destCod = Conversiones.convertirListaArray(dest);
			dest.clear();
		}		
		return destCod;
	}
	
	public byte [] encodeConNumeroDeMensaje(int numMensaje){
		return (CabeceraMensaje.anadirNumMensajeAMensaje(encode(), numMensaje));
	}
	
	/**
	 * Any exception during parsing, such as reading past the end of a truncated array, is
	 * swallowed and reported as false.
	 */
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
		
		@SuppressWarnings("serial")
		ArrayList<Integer> offset = new ArrayList<Integer>(){{add(off);}};
		
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		int offsetInicial = offset.get(0);
		
		Byte[] dest1 = new Byte[dest.length];
		
		for(int i = 0; i < dest.length;i++)
			dest1[i] = dest[i];
		
		// With a length of 15 and offsetInicial of 8, tags are read while the offset is below 23.
		// Each tag byte is consumed before the matching holder decodes its value.
		while( offset.get(0) < (longitudMensaje + offsetInicial) ){
			
			todoOk = true;
			
			tag = dest[offset.get(0)];
			
			offset.set(0, offset.get(0) + 1);	

			if(tag == ID_SALA_TAG)
				todoOk = idSala.decode(dest1, offset);
			else if(tag == ALIAS_TAG)
				todoOk = alias.decode(dest, offset);
			else if(tag == COD_SESION_TAG)
				todoOk = codSesion.decode(dest1, offset);
			else if(tag == TIPO_CHAT_TAG)
				todoOk = tipoChat.decode(dest1, offset);
			else
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
			
			// A failed field ends parsing at once, and fields later in the message are left as
			// they were.
			if(!todoOk)
				break;
		}			

		return todoOk;
	}	
	
	private boolean comprobarNulos(){
		
		boolean todoOk = true;
		
		// A chat type or any other field still at Integer.MIN_VALUE, or a null alias, makes decode
		// return false.
		if(idSala.getValorEntero() == Integer.MIN_VALUE || alias.getValorString() == null || codSesion.getValorEntero() == Integer.MIN_VALUE || tipoChat.getValorEntero() == Integer.MIN_VALUE)
			todoOk = false;
			
		return todoOk;
	}
}
