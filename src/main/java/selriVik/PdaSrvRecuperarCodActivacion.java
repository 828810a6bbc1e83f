package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import elbeTia.Enumerados;

import java.util.ArrayList;

/**
 * Clase PDA_srv_Recuperar_Cod_Activacion
 */
public class PdaSrvRecuperarCodActivacion {
	/* TAGS */
	private final byte ALIAS_O_CORREO_TAG = (byte) 0xA5;
	/**
	 * The app type and language tags share their values with PdaSrvRecuperarPass.
	 */
	private final byte TIPO_APP_SPOT_TAG = (byte) 0x89;
	private final byte IDIOMA_TAG = (byte) 0x90;
	/* ATRIBUTOS */
	private VariableString aliasOCorreo;
	private VariableEntero tipoAppSpot;
	private VariableEntero idioma;
	/* CONSTRUCTORES */
	/**
	 * Constructor por defecto
	 */
	public PdaSrvRecuperarCodActivacion(){
		aliasOCorreo = new VariableString();
		tipoAppSpot = new VariableEntero();
		idioma = new VariableEntero();
	}
	/**
	 * Constructor parametrizado
	 * @param pAliasOCorreo
	 * @param pTipoAppSpot
	 * @param pIdioma
	 */
	public PdaSrvRecuperarCodActivacion(String pAliasOCorreo, Enumerados.TipoAppSpotlinker pTipoAppSpot, int pIdioma){
		aliasOCorreo = new VariableString();
		tipoAppSpot = new VariableEntero();
		idioma = new VariableEntero();
		aliasOCorreo.setValorString(pAliasOCorreo);
		// pTipoAppSpot must not be null, because its valor is read directly.
		tipoAppSpot.setValorEntero(pTipoAppSpot.valor);
		idioma.setValorEntero(pIdioma);
	}
	/* GETTERS */
	/**
	 * Devuelve el correo o Alias asociado al usuario
	 * @return
	 */
	public String getAliasOCorreo(){
		return aliasOCorreo.getValorString();
	}
	/**
	 * Devuelve el tipo de app de spot
	 * @return
	 */
	public int getTipoAppSpot(){ 
		// Falls back to SPOTLINKER when the field never arrived or reading it throws.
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
		// Fields are written in this order, but decodeASN dispatches on the tag, so it accepts
		// them in any order.
		aliasOCorreo.encode(dest, ALIAS_O_CORREO_TAG);
		tipoAppSpot.encode(dest, TIPO_APP_SPOT_TAG);
		idioma.encode(dest, IDIOMA_TAG);
		// When nothing was encoded, the result is null rather than an empty array.
		if (dest.size() == 0){
			destCod = null;
		} else {
			// Codificamos el inicio TAG de la SEQUENCE
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) 57);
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
		// Reading starts at byte 6 with the BER length; earlier bytes are not examined here.
		int off = 6;
		// The offset is held in a one-element list so each decode call can advance it in place.
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(off);
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest,offset);
		int offsetInicial = offset.get(0);
		// Boxed copy for the integer decoders; the string decoder reads the original array.
		Byte[] dest1 = new Byte[dest.length];
		for (int i=0; i<dest.length; i++){
			dest1[i] = dest[i];
		}
		// Runs until the declared length is consumed, so a length of zero decodes nothing and
		// returns true.
		while ((offset.get(0) - offsetInicial) < longitudMensaje)
		{
			todoOk = true;
			byte tag = dest[offset.get(0)];
			offset.set(0,(offset.get(0)+1));
			if (tag == (byte)ALIAS_O_CORREO_TAG) {
				todoOk = aliasOCorreo.decode(dest,offset);
			} else if (tag == (byte)TIPO_APP_SPOT_TAG){
				todoOk = tipoAppSpot.decode(dest1,offset);
			} else if (tag == (byte)IDIOMA_TAG){
				todoOk = idioma.decode(dest1,offset);
			} else {
				// Unknown tags are skipped, so extra fields do not fail the decode.
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
			}
			if (!todoOk)
				break;
		}
		return todoOk;
	}
	/**
	 * Decodifica el mensaje ASN y realiza otras comprobaciones adicionales
	 * Si ocurre un error, captura la excepcion y devuelve false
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
		// Only the alias or email is required; a missing app type or language falls back to the
		// getter defaults.
		return 	(aliasOCorreo.getValorString() != null);
	}
}
