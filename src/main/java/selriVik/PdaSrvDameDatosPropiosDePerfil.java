/*
 * Packs a user id, a password and a profile type into a tagged byte message and reads them back.
 * encode writes each field under its own tag and wraps the result with an outer tag and length,
 * returning null when nothing was written. decode runs decodeASN from index 6 of the input and
 * then comprobarNulos, so a message counts as decoded only if all three fields arrived.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

public class PdaSrvDameDatosPropiosDePerfil {
	
	/**
	 * Each of these bytes marks one field in the body. decodeASN matches each tag it reads against
	 * them, so encode and decode stay in step only while both use the same values.
	 */
	private final static byte ID_USUARIO_TAG = -124;
	private final static byte PASS_TAG = -127;
	private final static byte TIPO_PERFIL_TAG = -121;
	
	private VariableEntero idUsuario;
	private VariableString pass;
	private VariableEntero tipoPerfil;
	
	public PdaSrvDameDatosPropiosDePerfil(){
		idUsuario = new VariableEntero();
		pass = new VariableString();
		tipoPerfil = new VariableEntero();
	}
	
	public PdaSrvDameDatosPropiosDePerfil(int pIdUsuario,String pPass,int pTipoPerfil){
		idUsuario = new VariableEntero();
		pass = new VariableString();
		tipoPerfil = new VariableEntero();
		this.idUsuario.setValorEntero(pIdUsuario);
		this.pass.setValorString(pPass);
		this.tipoPerfil.setValorEntero(pTipoPerfil);
	}

	public int getIdUsuario(){
		return idUsuario.getValorEntero();
	}
	
	public String getPass(){
		return pass.getValorString();
	}
	
	public int getTipoPerfil(){
		return tipoPerfil.getValorEntero();
	}
	
	public byte[] encode(){
		ArrayList<Byte> dest = new ArrayList<Byte>();
		idUsuario.encode(dest,ID_USUARIO_TAG);
		pass.encode(dest,PASS_TAG);
		tipoPerfil.encode(dest, TIPO_PERFIL_TAG);
		byte[] destCod;
		if (dest.size() == 0){
			destCod = null;
		}
		else{
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)-44);
			destCod = Conversiones.convertirListaArray(dest);
			dest.clear();
		}
		return destCod;
	}
	
	public byte[] encodeConNumeroDeMensaje(int numMensaje){
		return CabeceraMensaje.anadirNumMensajeAMensaje (this.encode(),numMensaje);
	}
	
	private boolean decodeASN(byte[] dest){
		boolean todoOk = true;
		// Parsing starts at index 6, so the first six bytes of the input are never read as fields.
		// The BER length read there bounds the loop below.
		int of = 6;
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(of);
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest,offset);
		
		int offsetInicial = offset.get(0).intValue();
		Byte[] destCopia = new Byte[dest.length];
		for (int i = 0; i< dest.length; i++){
			destCopia[i] = dest[i];
		}
		// The single-element offset list is a shared cursor, and each decode or bypassTag call
		// must advance it. Unknown tags are skipped, and the first failed field stops the loop.
		while (offset.get(0).intValue() < (longitudMensaje + offsetInicial) && todoOk == true){
			todoOk = true;
			byte tag = dest[offset.get(0).intValue()];
			offset.set(0,offset.get(0).intValue()+1);
			if(tag == ID_USUARIO_TAG){
				todoOk = idUsuario.decode(destCopia,offset);
			}
			else if(tag == PASS_TAG){
				todoOk = pass.decode(dest,offset);
			}
			else if(tag == TIPO_PERFIL_TAG){
				todoOk = tipoPerfil.decode(destCopia,offset);
			}
			else{
				ASNPrimitivesTypesDecoder.bypassTag(dest,offset);
			}
		}
		return todoOk;
	}
	
	private boolean comprobarNulos(){
		return (pass.getValorString() != null &&
				idUsuario.getValorEntero() != Integer.MIN_VALUE &&
				tipoPerfil.getValorEntero() != Integer.MIN_VALUE);
	}
		
	
	/**
	 * A null or truncated array throws inside decodeASN; the exception is caught here and reported
	 * as false.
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
	
	
	

}
