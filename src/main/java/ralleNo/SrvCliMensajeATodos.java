/*
 * Holds idSala, alias, mensaje and tipoChat in value holders and converts them to and from a
 * tagged byte message. encodeConNumeroDeMensaje has each holder write itself under its tag, passes
 * the list to addTagAndLength with byte -77, and gives the array to CabeceraMensaje. decode reads
 * tagged fields from index 6 onward and accepts the result only if idSala, alias and mensaje are
 * set, so tipoChat may be missing.
 */
package ralleNo;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

import selriVik.CabeceraMensaje;
import selriVik.Conversiones;

public class SrvCliMensajeATodos {
	/**
	 * These tag values apply only within this class. decodeASN matches these four and skips any
	 * other tag.
	 */
	private final byte ID_SALA_TAG	=-128;
	private final byte ALIAS_TAG	=-127;
	private final byte MENSAJE_TAG	=-126;
	private final byte TIPO_CHAT_TAG=-125;
	
	
	private VariableEntero idSala;
	private VariableString alias;
	private VariableString mensaje;
	private VariableEntero tipoChat;
	
	public SrvCliMensajeATodos(){
		idSala=new VariableEntero();
		alias=new VariableString();
		mensaje=new VariableString();
		tipoChat=new VariableEntero();
	}
	
	public SrvCliMensajeATodos(int pIdSala, String pAlias, String pMensaje, int pTipoChat){
		idSala=new VariableEntero();
		idSala.setValorEntero(pIdSala);
		alias=new VariableString();
		alias.setValorString(pAlias);
		mensaje=new VariableString();
		mensaje.setValorString(pMensaje);	
		tipoChat=new VariableEntero();
		tipoChat.setValorEntero(pTipoChat);
	}
	
	
	
	public int getIdSala(){
		return idSala.getValorEntero();
	}
	
	public String getAlias(){
		return alias.getValorString();
	}
	
	public String getMensaje(){
		return mensaje.getValorString();
	}
	
	/**
	 * comprobarNulos does not require tipoChat, so after decoding a message without it this
	 * returns whatever the unfilled holder contains.
	 */
	public int getTipoChat(){
		return tipoChat.getValorEntero();
	}
	
	
	/**
	 * Returns null if no holder wrote bytes. Otherwise the fields are wrapped through
	 * addTagAndLength with byte -77; that byte is the only difference from the layout built by
	 * SrvCliMensajeAUsuario.
	 */
	private byte[] encode(){
		ArrayList<Byte> dest = new ArrayList<Byte>();
		byte[] destCod;
		idSala.encode(dest, ID_SALA_TAG);
		alias.encode(dest, ALIAS_TAG);
		mensaje.encode(dest, MENSAJE_TAG);
		tipoChat.encode(dest, TIPO_CHAT_TAG);
		
		
		if(dest.size()==0){
			destCod=null;
		}else{
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)-77);
			destCod = Conversiones.convertirListaArray(dest);
			dest.clear();
		}
		
		return destCod;
	}

	public byte[] encodeConNumeroDeMensaje(int numMensaje){
		byte [] dest=encode();
		return CabeceraMensaje.anadirNumMensajeAMensaje(dest, numMensaje);
	}
	
	/**
	 * Returns false if a field fails to decode, if an exception escapes decodeASN, or if idSala,
	 * alias or mensaje is unset.
	 */
	public boolean decode(byte [] dest) {
		boolean todoOk=false;

		try{
			todoOk=decodeASN(dest);
			
			if (todoOk) {
				todoOk = comprobarNulos();
			}
		}catch(Exception e){
			todoOk=false;
		}

		return todoOk;
	}

	private boolean decodeASN(byte [] dest) {
		boolean todoOk=true;
		int off = 6;
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(off);
		// After skipping the first six bytes, decodeBERLenght reads the body length and advances
		// the shared offset. The loop stops once offset reaches offsetInicial plus that length.
		int longitudMensaje=ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		int offsetInicial=offset.get(0);
		Byte [] dest1 = new Byte[dest.length];
		for (int i= 0; i < dest.length; i++){
			dest1[i]=dest[i];
		}
		byte tag;
		while (offset.get(0)<offsetInicial+longitudMensaje){
			// The flag is reset for each field, so skipped unknown tags do not fail the decode,
			// while a failing holder breaks out at once.
			todoOk=true;
			tag = dest[offset.get(0)];
			offset.set(0, offset.get(0)+1);
			if (tag==ID_SALA_TAG){
				todoOk=idSala.decode(dest1, offset);
			}
			else if (tag==ALIAS_TAG){
				todoOk=alias.decode(dest, offset);
			}
			else if (tag==MENSAJE_TAG){
				todoOk=mensaje.decode(dest, offset);
			}
			else if (tag==TIPO_CHAT_TAG){
				todoOk=tipoChat.decode(dest1, offset);
			}
			else{
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);	
			}
			if (!todoOk){
				break;
			}
		}
		
		return	todoOk;
	}

	/**
	 * tipoChat is not checked, so its absence still yields true.
	 */
	private boolean comprobarNulos(){
		boolean OK=false;
		if ((idSala.getValorEntero()!=Integer.MIN_VALUE)&&
			(alias.getValorString()!=null)&&
			(mensaje.getValorString()!=null))
		{OK=true;}
		return OK;
	}
}
