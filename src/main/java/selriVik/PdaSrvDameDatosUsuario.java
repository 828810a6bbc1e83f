/*
 * Packs an alias string and a user id into a tagged byte message and reads them back. encode
 * writes the alias, then the id, and wraps both under an outer tag and length. decode parses from
 * index 6 and then requires a non-null alias and an id other than Integer.MIN_VALUE.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

public class PdaSrvDameDatosUsuario {
	
	private final byte ALIAS_TAG = -128;
	private final byte ID_USUARIO_TAG = -127;
	
	private VariableString alias;
	private VariableEntero idUsuarioPet;
	
	public PdaSrvDameDatosUsuario(){
		alias = new VariableString();
		idUsuarioPet = new VariableEntero();
	}
	
	public PdaSrvDameDatosUsuario(String pAlias, int pIdUsuarioPet){
		alias = new VariableString();
		idUsuarioPet = new VariableEntero();
		this.alias.setValorString(pAlias);
		this.idUsuarioPet.setValorEntero(pIdUsuarioPet);
	}

	public String getAlias(){
		return alias.getValorString();
	}
	
	public int getIdUsuario(){
		return idUsuarioPet.getValorEntero();
	}

	public byte[] encode(){
		ArrayList<Byte> dest = new ArrayList<Byte>();
		alias.encode(dest,ALIAS_TAG);
		idUsuarioPet.encode(dest,ID_USUARIO_TAG);
		byte[] destCod;
		// Null is returned instead of an array when neither field wrote any bytes.
		// encodeConNumeroDeMensaje passes that null on unchanged.
		if (dest.size() == 0){
			destCod = null;
		}
		else{
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)-63);
			destCod = Conversiones.convertirListaArray(dest);
			dest.clear();
		}
		return destCod;
	}
	
	public byte[] encodeConNumeroDeMensaje(int numMensaje){
		return CabeceraMensaje.anadirNumMensajeAMensaje (this.encode(),numMensaje);
	}
	
	/**
	 * Any exception from decodeASN, such as an index past the end of a truncated array, is
	 * swallowed and reported as false.
	 */
	public boolean decode(byte[] dest){
		boolean todoOk = false;
		try{
			todoOk = decodeASN(dest);
			if(todoOk){
				todoOk = comprobarNulos();
			}
		}
		catch (Exception e){}
		return todoOk;
	}
	
	private boolean decodeASN(byte[] dest){
		boolean todoOk = true;
		int off = 6;
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(off);
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest,offset);
		
		int offsetInicial = offset.get(0).intValue();
		Byte[] destCopia = new Byte[dest.length];
		for (int i = 0; i< dest.length; i++){
			destCopia[i] = dest[i];
		}
		// Fields may arrive in any order, and unknown tags are skipped. Only a failed field decode
		// stops parsing before the length window ends.
		while (offset.get(0).intValue() < (longitudMensaje + offsetInicial) && todoOk == true){
			todoOk = true;
			byte tag = dest[offset.get(0).intValue()];
			offset.set(0,offset.get(0).intValue()+1);
			if(tag == ALIAS_TAG){
				todoOk = alias.decode(dest,offset);
			}
			else if(tag == ID_USUARIO_TAG){
				todoOk = idUsuarioPet.decode(destCopia,offset);
			}
			else{
				ASNPrimitivesTypesDecoder.bypassTag(dest,offset);
			}
		}
		return todoOk;
	}
	
	private boolean comprobarNulos(){
		return (alias.getValorString() != null &&
				idUsuarioPet.getValorEntero() != Integer.MIN_VALUE);
	}
	
	
	

}
