/*
 * Builds and parses the client message used to change a room's state; it carries a room id, alias,
 * session code and chat type. encode writes the four holders under their tags and wraps them in an
 * outer tag and length. encodeConNumeroDeMensaje prefixes a message number through
 * CabeceraMensaje. decode fills the holders with decodeASN and then accepts the message only if
 * all four fields are set.
 */
package ralleNo;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

import selriVik.CabeceraMensaje;
import selriVik.Conversiones;

/*
	Client sent to server to change the status of a room
	
	CliSrvCambiarEstadoSala <temporal>::= {
		idSala <contextual, 0> INTEGER,
		alias <contextual, 1> UTCTime,
		codSesion <contextual, 2> INTEGER,
		tipoChat <contextual, 3> INTEGER
	}    
*/

public class CliSrvCambiarEstadoSala {

	/**
	 * decodeASN compares incoming tags against these same bytes, so each must match what encode
	 * wrote.
	 */
	private final byte ID_SALA_TAG = (byte)0x80;
	private final byte ALIAS_TAG = (byte)0x81;
	private final byte COD_SESION_TAG = (byte)0x82;
	private final byte TIPO_CHAT_TAG = (byte)0x83;
	
	private VariableEntero idSala;
	private VariableString alias;
	private VariableEntero codSesion;
	private VariableEntero tipoChat;
	
	public CliSrvCambiarEstadoSala(){
		idSala = new VariableEntero();
		alias = new VariableString();
		codSesion = new VariableEntero();
		tipoChat = new VariableEntero();
	}
	
	public CliSrvCambiarEstadoSala(int pIdSala, String pAlias, int pCodSesion, int pTipoChat){
		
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
		
		// When no holder contributed bytes the method returns null, and no outer tag is written.
		if (dest.size() == 0)
			destCod = null;		
		else{	
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0xa7);
			destCod = Conversiones.convertirListaArray(dest);
			dest.clear();
		}		
		return destCod;
	}
	
	public byte [] encodeConNumeroDeMensaje(int numMensaje){
		return (CabeceraMensaje.anadirNumMensajeAMensaje(encode(), numMensaje));
	}
	
	/**
	 * Exceptions from parsing are caught here and turned into false, so callers only ever see a
	 * boolean.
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
		
		// Integer holders read a boxed Byte copy; alias and bypassTag read the original byte
		// array.
		Byte[] dest1 = new Byte[dest.length];
		
		for(int i = 0; i < dest.length;i++)
			dest1[i] = dest[i];
		
		// For example, a length of 10 read with offsetInicial of 8 limits tag reading to offsets
		// below 18. A tag with no matching field is skipped, and a failed field stops the loop.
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
			
			if(!todoOk)
				break;
		}			

		return todoOk;
	}	
	
	private boolean comprobarNulos(){
			
		// The room, session and chat-type values must differ from Integer.MIN_VALUE and the alias
		// must be non-null; otherwise decode returns false.
		return(idSala.getValorEntero() != Integer.MIN_VALUE && alias.getValorString() != null &&
			    codSesion.getValorEntero() != Integer.MIN_VALUE && tipoChat.getValorEntero() != Integer.MIN_VALUE); 
	}
}
