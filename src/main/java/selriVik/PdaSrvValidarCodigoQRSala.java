package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

/**
 * Request to validate a room QR code, carrying the user id, password and position.
 */
public class PdaSrvValidarCodigoQRSala {
	/* TAGS*/
	private final byte ID_USUARIO_TAG = (byte) 0xA9;
	private final byte PASS_TAG = (byte) 0xA3;
	private final byte CODIGO_QR_SALA_TAG = (byte) 0xA8;
	private final byte LONGITUD_TAG = (byte) 0xA4;
	private final byte LATITUD_TAG = (byte) 0xAB;
	/* ATRIBUTOS */
	private VariableEntero _idUsuario;
	private VariableString _pass;
	private VariableString _codigoQRSala;
	private VariableEntero _longitud;
	private VariableEntero _latitud;
	/* CONSTRUCTORES */
	/**
	 * Constructor por defecto
	 */
	public PdaSrvValidarCodigoQRSala(){
		_idUsuario = new VariableEntero();
		_pass = new VariableString();
		_codigoQRSala = new VariableString();
		_longitud = new VariableEntero();
		_latitud = new VariableEntero();
	}
	/**
	 * 
	 * @param pIdUsuario
	 * @param pPass
	 * @param pCodigoQRSala
	 * @param pLongitud
	 * @param pLatitud
	 */
	public PdaSrvValidarCodigoQRSala(int pIdUsuario, String pPass, String pCodigoQRSala, int pLongitud, int pLatitud){
		// Every wrapper is created before any value is set, so the getters work even for fields
		// never set.
		_idUsuario = new VariableEntero();
		_pass = new VariableString();
		_codigoQRSala = new VariableString();
		_longitud = new VariableEntero();
		_latitud = new VariableEntero();
		_idUsuario.setValorEntero(pIdUsuario);
		_pass.setValorString(pPass);
		_codigoQRSala.setValorString(pCodigoQRSala);
		_longitud.setValorEntero(pLongitud);
		_latitud.setValorEntero(pLatitud);
	}
	/* GETTERS */
	/**
	 * 
	 * @return el identificador de usuario
	 */
	public int getIdUsuario(){
		return _idUsuario.getValorEntero();
	}
	/**
	 * 
	 * @return la pass del usuario
	 */
	public String getPass(){
		return _pass.getValorString();
	}
	/**
	 * 
	 * @return el codigo QR de la sala
	 */
	public String getCodigoQRSala(){
		return _codigoQRSala.getValorString();
	}
	/**
	 * 
	 * @return la longitud
	 */
	public int getLongitud(){
		return _longitud.getValorEntero();
	}
	/**
	 * 
	 * @return la latitud
	 */
	public int getLatitud(){
		return _latitud.getValorEntero();
	}
	/* METODOS */
	/** 
	 * Codifica el mensaje segun el ASN 
	 * @return Mensaje codificado
	 */
	public byte[] encode() {
		byte[] destCod;
		ArrayList<Byte> dest = new ArrayList<Byte>();
		_idUsuario.encode(dest, ID_USUARIO_TAG);
		_pass.encode(dest, PASS_TAG);
		_codigoQRSala.encode(dest, CODIGO_QR_SALA_TAG);
		// The fields are written in this order, while decodeASN accepts them in any order by tag.
		_longitud.encode(dest,LONGITUD_TAG);
		_latitud.encode(dest, LATITUD_TAG);
		// Null is returned when nothing was encoded.
		if (dest.size() == 0){
			destCod = null;
		} else {
			// Codificamos el inicio TAG de la SEQUENCE
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) 102);
			destCod = Conversiones.convertirListaArray(dest);
			dest.clear();
		}
		return destCod;
	}
	/** 
	 * Codifica el mensaje segun el ASN y anhade una cabecera con un numero de mensaje
	 * @param numMensaje
	 * @return
	 */
	public byte[] encodeConNumeroDeMensaje(int numMensaje){
		return CabeceraMensaje.anadirNumMensajeAMensaje(encode(), numMensaje);
	}
	/**
	 * Decodifica el mensaje segun el ASN
	 * @param dest Mensaje recibido
	 * @return ASN correcta
	 */
	private boolean decodeASN(byte[] dest){
		boolean todoOk = true;
		// Decoding starts at byte 6 with the BER length.
		int off = 6;
		ArrayList<Integer> offset = new ArrayList<Integer>();
		// The offset sits in a one-element list so each decode call advances the shared cursor.
		offset.add(off);
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest,offset);
		int offsetInicial = offset.get(0);
		// Boxed copy for the integer fields; the password and QR code decode from the byte array.
		Byte[] dest1 = new Byte[dest.length];
		for (int i=0; i<dest.length; i++){
			dest1[i] = dest[i];
		}
		// The loop continues until the bytes consumed since the length field reach the declared
		// length.
		while ((offset.get(0) - offsetInicial) < longitudMensaje){
			// Reset each pass so a skipped tag does not carry an earlier result.
			todoOk = true;
			byte tag = dest[offset.get(0)];
			offset.set(0,(offset.get(0)+1));
			switch (tag) {
			case ID_USUARIO_TAG:
				todoOk = _idUsuario.decode(dest1, offset);
				break;
			case PASS_TAG:
				todoOk = _pass.decode(dest, offset);
				break;
			case CODIGO_QR_SALA_TAG:
				todoOk = _codigoQRSala.decode(dest, offset);
				break;
			case LONGITUD_TAG:
				todoOk = _longitud.decode(dest1, offset);
				break;
			case LATITUD_TAG:
				todoOk = _latitud.decode(dest1, offset);
				break;
			default:
				// Tags outside this message are skipped.
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
				break;
			}
			// The first failing field ends decoding with false.
			if (!todoOk)
				break;
		}
		return todoOk;		
	}
	/**
	 * Decodifica el mensaje ASN y realiza otras comprobaciones adicionales
	 * @param dest Mensaje recibido
	 * @return Resultado
	 */
	public boolean decode(byte[] dest){
		boolean todoOk = false;
		try {
			todoOk = decodeASN(dest);
			if (todoOk) {
				todoOk = comprobarNulos();
			}
		} catch (Exception e) { /* En caso de error se devuelve false sin mas */}
		return todoOk;
	}
	/**
	 * Comprueba a null algun atributo del mensaje decodificado
	 * @return Resultado de la comprobacion
	 */
	private boolean comprobarNulos(){
		// All five fields are required; Integer.MIN_VALUE counts as an unset integer, so a
		// coordinate equal to it is rejected.
		return (_idUsuario.getValorEntero() != Integer.MIN_VALUE &&
				_pass.getValorString() != null &&
				_codigoQRSala.getValorString() != null &&
				_longitud.getValorEntero() != Integer.MIN_VALUE &&
				_latitud.getValorEntero() != Integer.MIN_VALUE);
	}
}
