/*
 * Packs a user id, a password and a contact alias into a tagged byte message and reads them back.
 * encode writes the id, password and alias under their tags and wraps them with an outer tag and
 * length, returning null when nothing was written. decode runs decodeASN from index 6 and then
 * comprobarNulos, so all three fields must be present for it to return true.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

public class PdaSrvDameDatosUsuarioEnAgenda {
	/**
	 * Only this class's decode loop matches these tags. The password tag value here is the same as
	 * the room-password tag in PdaSrvDameDatosSalaHtml.
	 */
	private final byte ID_USUARIO_TAG = -123;
	private final byte PASS_TAG = -119;
	private final byte ALIAS_DEL_CONTACTO_TAG = -126;
	
	private VariableEntero idUsuario;
	private VariableString pass;
	private VariableString aliasDelContacto;
	
	public PdaSrvDameDatosUsuarioEnAgenda(){
		idUsuario = new VariableEntero();
		pass = new VariableString();
		aliasDelContacto = new VariableString();
	}
	
	public PdaSrvDameDatosUsuarioEnAgenda(int pIdUsuario,String pPass,String pAliasDelContacto){
		idUsuario = new VariableEntero();
		pass = new VariableString();
		aliasDelContacto = new VariableString();
		this.idUsuario.setValorEntero(pIdUsuario);
		this.pass.setValorString(pPass);
		this.aliasDelContacto.setValorString(pAliasDelContacto);
	}

	public int getIdUsuario(){
		return idUsuario.getValorEntero();
	}
	
	public String getPass(){
		return pass.getValorString();
	}
	
	public String getAliasDelContacto(){
		return aliasDelContacto.getValorString();
	}
	
	public byte[] encode(){
		ArrayList<Byte> dest = new ArrayList<Byte>();
		this.idUsuario.encode(dest,ID_USUARIO_TAG);
		this.pass.encode(dest,PASS_TAG);
		this.aliasDelContacto.encode(dest,ALIAS_DEL_CONTACTO_TAG);
		byte[] destCod;
		if (dest.size() == 0){
			destCod = null;
		}
		else{
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)82);
			destCod = Conversiones.convertirListaArray(dest);
			dest.clear();
		}
		return destCod;
	}
	
	public byte[] encodeConNumeroDeMensaje(int numMensaje){
		return CabeceraMensaje.anadirNumMensajeAMensaje (this.encode(),numMensaje);
	}
	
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
		// Only the integer field reads from this boxed copy; both string fields decode from the
		// original array.
		Byte[] destCopia = new Byte[dest.length];
		for (int i = 0; i< dest.length; i++){
			destCopia[i] = dest[i];
		}
		// Each pass reads one tag byte, moves the cursor past it and hands the cursor to the
		// matching decoder, which must then move it past the field value.
		while (offset.get(0).intValue() < (longitudMensaje + offsetInicial) && todoOk == true){
			todoOk = true;
			byte tag = dest[offset.get(0).intValue()];
			offset.set(0,offset.get(0).intValue()+1);
			if(tag == ID_USUARIO_TAG){
				todoOk = this.idUsuario.decode(destCopia,offset);
			}
			else if(tag == PASS_TAG){
				todoOk = this.pass.decode(dest,offset);
			}
			else if(tag == ALIAS_DEL_CONTACTO_TAG){
				todoOk = this.aliasDelContacto.decode(dest,offset);
			}
			else{
				ASNPrimitivesTypesDecoder.bypassTag(dest,offset);
			}
		}
		return todoOk;
	}
	
	/**
	 * Integer.MIN_VALUE in the id, or a null in either text field, makes the whole decode fail.
	 */
	private boolean comprobarNulos(){
		return (this.pass.getValorString() != null &&
				this.idUsuario.getValorEntero() != Integer.MIN_VALUE && 
				this.aliasDelContacto.getValorString() != null);
	}
		
	
	

}
