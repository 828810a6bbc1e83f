package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import elbeTia.Enumerados;

import java.util.ArrayList;

/**
 * Clase PDA_srv_Recuperar_Pass
 */
public class PdaSrvRecuperarPass{
	/* TAGS */
	private final byte CORREO_TAG = (byte) 0x71;
	/**
	 * Same tag values as the app type and language in PdaSrvRecuperarCodActivacion.
	 */
	private final byte TIPO_APP_SPOT_TAG = (byte) 0x89;
	private final byte IDIOMA_TAG = (byte) 0x90;
	/* ATRIBUTOS */
	private VariableString correo;
	private VariableEntero tipoAppSpot;
	private VariableEntero idioma;
	/* CONSTRUCTORES */
	/**
	 * Constructor por defecto
	 */
	public PdaSrvRecuperarPass(){
		correo = new VariableString();
		tipoAppSpot = new VariableEntero();
		idioma = new VariableEntero();
	}
	/**
	 * Constructor parametrizado
	 * @param pCorreo
	 * @param pTipoAppSpot
	 * @param pIdioma
	 */
	public PdaSrvRecuperarPass(String pCorreo, Enumerados.TipoAppSpotlinker pTipoAppSpot, int pIdioma){
		correo = new VariableString();
		tipoAppSpot = new VariableEntero();
		idioma = new VariableEntero();
		correo.setValorString(pCorreo);
		// pTipoAppSpot must not be null; its valor is dereferenced.
		tipoAppSpot.setValorEntero(pTipoAppSpot.valor);
		idioma.setValorEntero(pIdioma);
	}
	/* GETTERS */
	/**
	 * Devuelve el correo
	 * @return
	 */
	public String getCorreo(){return correo.getValorString();}
	/**
	 * Devuelve el tipo de app de spot
	 * @return
	 */
	public int getTipoAppSpot(){ 
		int tipoAppSpot = Enumerados.TipoAppSpotlinker.SPOTLINKER.valor;
		try {
			int valor = this.tipoAppSpot.getValorEntero();
			if (valor != Integer.MIN_VALUE) {
				tipoAppSpot = valor;
			}
		} catch (Exception e) { /* Si falla se devuelve el valor por defecto */}
		return tipoAppSpot; 
	}
	/**
	 * Devuelve el idioma del pda con el que asociar al usuario
	 * @return
	 */
	public int getIdioma(){ 
		// ESPANOL is returned if the language never arrived or reading it throws.
		int tipoIdioma = Enumerados.Idiomas.ESPANOL.valor;
		try {
			int valor = idioma.getValorEntero();
			if (valor != Integer.MIN_VALUE) {
				tipoIdioma = valor;
			}
		} catch (Exception e) { /* Si falla se devuelve el valor por defecto */}
		return tipoIdioma; 
	}
	/* METODOS */
	/** 
	 * Codifica el mensaje segun el ASN 
	 * @return Mensaje codificado
	 */
	public byte[] encode() {
		byte[] destCod;
		ArrayList<Byte> dest = new ArrayList<Byte>();
		correo.encode(dest, CORREO_TAG);
		tipoAppSpot.encode(dest, TIPO_APP_SPOT_TAG);
		idioma.encode(dest, IDIOMA_TAG);
		// An empty encoding yields null, and encodeConNumeroDeMensaje passes that null on.
		if (dest.size() == 0){
			destCod = null;
		} else {
			// Codificamos el inicio TAG de la SEQUENCE
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) -53);
			destCod = Conversiones.convertirListaArray(dest);
			dest.clear();
		}
		return destCod;
	}
	/** 
	 * Codifica el mensaje segun el ASN y anhade una cabecera con un numero de mensaje
	 * @param numMensaje El numero de mensaje a anhadir
	 * @return Mensaje codificado
	 */
	public byte[] encodeConNumeroDeMensaje(int numMensaje){
		return CabeceraMensaje.anadirNumMensajeAMensaje(encode(), numMensaje);
	}
	/**
	 * Decodifica el mensaje segun el ASN
	 * @param dest Mensaje recibido
	 * @return Resultado
	 */
	private boolean decodeASN(byte[] dest){
		boolean todoOk = true;
		// Decoding begins at byte 6, where the BER length of the sequence is expected.
		int off = 6;
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(off);
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest,offset);
		// Consumed bytes are counted from just past the length field.
		int offsetInicial = offset.get(0);
		Byte[] dest1 = new Byte[dest.length];
		for (int i=0; i<dest.length; i++){
			dest1[i] = dest[i];
		}
		while ((offset.get(0) - offsetInicial) < longitudMensaje)
		{
			// Reset per field, so a skipped unknown tag never counts as a failure.
			todoOk = true;
			byte tag = dest[offset.get(0)];
			offset.set(0,(offset.get(0)+1));
			if (tag == (byte)CORREO_TAG) {
				todoOk = correo.decode(dest,offset);
			} else if (tag == (byte)TIPO_APP_SPOT_TAG){
				// The integer fields decode from the boxed copy, while the email uses the byte
				// array.
				todoOk = tipoAppSpot.decode(dest1,offset);
			} else if (tag == (byte)IDIOMA_TAG){
				todoOk = idioma.decode(dest1,offset);
			} else {
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
			}
			// The first field that fails stops decoding, and false is returned.
			if (!todoOk) {
				break;
			}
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
	 * @return resultado de la comprobacion
	 */
	private boolean comprobarNulos(){
		// Only the email is required; the app type and language may be absent.
		return 	(correo.getValorString() != null);
	}
}
