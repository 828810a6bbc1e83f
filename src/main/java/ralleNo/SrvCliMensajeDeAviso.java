/*
 * Holds tipoAviso, alias and mensaje and converts them to and from a tagged byte message.
 * encodeConNumeroDeMensaje has each holder write under its tag, passes the list to addTagAndLength
 * with byte -9, and hands the array to CabeceraMensaje. decode reads tagged fields from index 6
 * onward and succeeds only when all three fields end up set.
 */
package ralleNo;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

import selriVik.CabeceraMensaje;
import selriVik.Conversiones;

public class SrvCliMensajeDeAviso {
	
	/**
	 * Tag values are local to this class: ALIAS_TAG is -118 here but -127 in the other message
	 * classes, so the tags of one class cannot be reused for another.
	 */
	private final byte TIPO_AVISO_TAG	=-123;
	private final byte ALIAS_TAG		=-118;
	private final byte MENSAJE_TAG		=-128;
	
	
	private VariableEntero tipoAviso;
	private VariableString alias;
	private VariableString mensaje;
	
	
	
	public SrvCliMensajeDeAviso(){
		tipoAviso=new VariableEntero();
		alias=new VariableString();
		mensaje=new VariableString();
	}
	
	public SrvCliMensajeDeAviso(int pTipoAviso, String pAlias, String pMensaje){
		tipoAviso=new VariableEntero();
		tipoAviso.setValorEntero(pTipoAviso);
		alias=new VariableString();
		alias.setValorString(pAlias);
		mensaje=new VariableString();
		mensaje.setValorString(pMensaje);	
	}
	
	
	
	public int getTipoAviso(){
		return tipoAviso.getValorEntero();
	}
	
	public String getAlias(){
		return alias.getValorString();
	}
	
	public String getMensaje(){
		return mensaje.getValorString();
	}
	
	
	
	/**
	 * Appends the three fields under their tags. Returns null if nothing was written; otherwise it
	 * wraps the list through addTagAndLength with byte -9 and converts it to a byte array.
	 */
	private byte[] encode(){
		ArrayList<Byte> dest = new ArrayList<Byte>();
		byte[] destCod;
		tipoAviso.encode(dest, TIPO_AVISO_TAG);
		alias.encode(dest, ALIAS_TAG);
		mensaje.encode(dest, MENSAJE_TAG);
		
		
		if(dest.size()==0){
			destCod=null;
		}else{
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)-9);
			destCod = Conversiones.convertirListaArray(dest);
			dest.clear();
		}
		
		return destCod;
	}

	/**
	 * encode can yield null, and it is passed to anadirNumMensajeAMensaje as it is.
	 */
	public byte[] encodeConNumeroDeMensaje(int numMensaje){
		byte [] dest=encode();
		return CabeceraMensaje.anadirNumMensajeAMensaje(dest, numMensaje);
	}
	
	/**
	 * Any exception thrown while parsing, such as reading past the end of the array, becomes
	 * false, as does a failed field or an unset required field.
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
		// The first six bytes are not parsed. decodeBERLenght reads the body length and advances
		// offset, and the loop then runs until offset passes offsetInicial plus that length.
		int off = 6;
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(off);
		int longitudMensaje=ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		int offsetInicial=offset.get(0);
		Byte [] dest1 = new Byte[dest.length];
		for (int i= 0; i < dest.length; i++){
			dest1[i]=dest[i];
		}
		byte tag;
		while (offset.get(0)<offsetInicial+longitudMensaje){
			// Reset per field, so a tag skipped by bypassTag leaves the decode successful, and a
			// failing holder stops the loop.
			todoOk=true;
			tag = dest[offset.get(0)];
			offset.set(0, offset.get(0)+1);
			if (tag==TIPO_AVISO_TAG){
				todoOk=tipoAviso.decode(dest1, offset);
			}
			else if (tag==ALIAS_TAG){
				todoOk=alias.decode(dest, offset);
			}
			else if (tag==MENSAJE_TAG){
				todoOk=mensaje.decode(dest, offset);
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
	 * All three fields are required: an unset tipoAviso (Integer.MIN_VALUE) or a null alias or
	 * mensaje makes decode return false.
	 */
	private boolean comprobarNulos(){
		boolean OK=false;
		if ((tipoAviso.getValorEntero()!=Integer.MIN_VALUE)&&
			(alias.getValorString()!=null)&&
			(mensaje.getValorString()!=null))
		{OK=true;}
		return OK;
	}
}
