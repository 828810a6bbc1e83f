/*
 * Builds and parses a request to remove another user, identified by alias, from a user's agenda.
 * The request has six tagged fields: user id, password, alias, IMEI, app type and language. Each
 * field lives in a VariableEntero or VariableString, which writes itself under its context tag and
 * reads itself while moving a shared offset forward. decode() runs decodeASN and then
 * comprobarNulos, so a frame counts as valid only when it parses and its four identity fields are
 * present; the app type and language stay optional.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import elbeTia.Enumerados;

import java.util.ArrayList;

public class PdaSrvBorrarUsuarioDeAgenda {

	/**
	 * Context tag for each field. decodeASN compares the frame's tag bytes against these same
	 * constants, so changing a value here changes both encoding and decoding.
	 */
	private final byte ID_USUARIO_TAG = (byte)0x81;
	private final byte PASS_TAG = (byte)0x88;
	private final byte ALIAS_DEL_OTRO_USUARIO_TAG = (byte)0x84;
	private final byte IMEI_TAG = (byte)0x8B;
	private final byte TIPO_APP_SPOT_TAG = (byte)0xA2;
	private final byte IDIOMA_TAG = (byte)0xA5;

	private VariableEntero idUsuario;
	private VariableString pass;
	private VariableString aliasDelOtroUsuario;
	private VariableString imei;
	private VariableEntero tipoAppSpot;
	private VariableEntero idioma;

	public PdaSrvBorrarUsuarioDeAgenda() {
		idUsuario = new VariableEntero();
		pass = new VariableString();
		aliasDelOtroUsuario = new VariableString();
		imei = new VariableString();
		tipoAppSpot = new VariableEntero();
		idioma = new VariableEntero();
	}
	
	/**
	 * Fills all six fields. pTipoAppSpot must not be null, because its valor is read directly.
	 */
	public PdaSrvBorrarUsuarioDeAgenda(int pIdUsuario, String pPass, String pAliasDeOtroUsuario, String pImei, Enumerados.TipoAppSpotlinker pTipoAppSpot, int pIdioma) {
		idUsuario = new VariableEntero();
		pass = new VariableString();
		aliasDelOtroUsuario = new VariableString();
		imei = new VariableString();
		tipoAppSpot = new VariableEntero();
		idioma = new VariableEntero();
		
		idUsuario.setValorEntero(pIdUsuario);
		pass.setValorString(pPass);
		aliasDelOtroUsuario.setValorString(pAliasDeOtroUsuario);
		imei.setValorString(pImei);
		tipoAppSpot.setValorEntero(pTipoAppSpot.valor);
		idioma.setValorEntero(pIdioma);
	}
	
	public int getIdUsuario() {
		return idUsuario.getValorEntero();
	}
	
	public String getPass() {
		return pass.getValorString();
	}
	
	public String getAliasDelOtroUsuario() {
		return aliasDelOtroUsuario.getValorString();
	}
	
	public String getImei() {
		return imei.getValorString();
	}
	
	public int getTipoAppSpot() {
		return tipoAppSpot.getValorEntero();
	}
	
	public int getIdioma() {
		return idioma.getValorEntero();
	}

	/**
	 * Fields are appended in declaration order. The decoder does not depend on that order, because
	 * it dispatches on each tag.
	 */
	public byte[] encode() {
		ArrayList<Byte> dest = new ArrayList<Byte>();
		idUsuario.encode(dest, ID_USUARIO_TAG);
		pass.encode(dest, PASS_TAG);
		aliasDelOtroUsuario.encode(dest, ALIAS_DEL_OTRO_USUARIO_TAG);
		imei.encode(dest, IMEI_TAG);
		tipoAppSpot.encode(dest, TIPO_APP_SPOT_TAG);
		idioma.encode(dest, IDIOMA_TAG);
		byte[] destCod;
		// An empty list gives null instead of an array, and encodeConNumeroDeMensaje passes that
		// result on unchanged.
		if (dest.size() == 0)
			destCod = null;
		else {
			// The collected fields are wrapped using 0x28 as the message tag, then copied into a
			// plain byte array.
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) 0x28);
			destCod = Conversiones.convertirListaArray(dest);
			dest.clear();
		}
		return destCod;
	}

	public byte[] encodeConNumeroDeMensaje(int numMensaje) {
		return CabeceraMensaje.anadirNumMensajeAMensaje(encode(), numMensaje);
	}

	/**
	 * Any exception during parsing, such as reading past the end of a truncated frame, is
	 * swallowed, and the method returns false.
	 */
	public boolean decode(byte[] dest){

		boolean todoOk = false;
		try {
			
			todoOk = decodeASN(dest);
			if (todoOk) {
				todoOk = comprobarNulos();
			}
		} catch (Exception e) {
			// Lo mismo: error en la trama o codificacion/decodificacion
		}
		return todoOk;
	}

	private boolean decodeASN(byte[] dest){

		boolean todoOk = true;
		// Parsing starts after the first six bytes of the frame. The one-element list acts as a
		// mutable offset that decodeBERLenght and every field decoder move forward.
		int off = 6;
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(off);
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		// Field content starts here, so fields are read until the offset reaches this point plus
		// the decoded length. For example, a length of 20 with the offset at 8 afterwards means
		// fields are read until offset 28.
		int offsetInicial = offset.get(0);
		// conversion de "byte[]" a "Byte[]"
		Byte[] dest1 = new Byte[dest.length];
		// Integer fields decode from this boxed Byte[] copy, while string fields read the raw
		// byte[]. Both views of the frame are kept for that reason.
		for (int i = 0; i < dest.length; i++) {
			dest1[i] = dest[i];
		}

		while (offset.get(0) < longitudMensaje + offsetInicial ) {
			todoOk = true;
			byte tag = dest[offset.get(0)];
			// The tag byte is consumed before dispatch, so each field decoder starts just past its
			// tag.
			offset.set(0, offset.get(0) + 1);
			if (tag == ID_USUARIO_TAG) {
				todoOk = idUsuario.decode(dest1, offset);
			} else if (tag == PASS_TAG) {
				todoOk = pass.decode(dest, offset);
			} else if (tag == ALIAS_DEL_OTRO_USUARIO_TAG) {
				todoOk = aliasDelOtroUsuario.decode(dest, offset);
			} else if (tag == IMEI_TAG) {
				todoOk = imei.decode(dest, offset);
			} else if (tag == TIPO_APP_SPOT_TAG) {
				todoOk = tipoAppSpot.decode(dest1, offset);
			} else if (tag == IDIOMA_TAG){
				todoOk = idioma.decode(dest1, offset);
			} else {
				// Unknown tags are skipped, so a frame carrying extra fields still parses.
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
			}
			if (!todoOk) {
				break;
			}
		}

		return todoOk;
	}
	
	private boolean comprobarNulos(){
		
		// null and Integer.MIN_VALUE are treated as "not set". tipoAppSpot and idioma are not
		// checked, so a frame without them is still valid.
		return (pass.getValorString()!=null && idUsuario.getValorEntero()!=Integer.MIN_VALUE && aliasDelOtroUsuario.getValorString()!=null && imei.getValorString()!=null);
	}

}
