package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.MsgConst;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import elbeTia.Enumerados;

import java.util.ArrayList;

/**
 * Clase PDA_srv_Cambiar_Correo_Usuario: cambia el correo del usuario.
 */
public class PdaSrvCambiarCorreoUsuario {
	/* TAGS */
	private final byte ID_USUARIO_TAG = (byte) 0x80;
	private final byte PASS_TAG = (byte) 0x81;
	private final byte NUEVO_CORREO_TAG = (byte) 0x82;
	private final byte TIPO_APP_SPOT_TAG = (byte) 0x83;
	private final byte IDIOMA_TAG = (byte) 0x84;
	/* ATRIBUTOS */
	private VariableEntero idUsuario;
	private VariableString pass;
	private VariableString nuevoCorreo;
	private VariableEntero tipoAppSpot;
	private VariableEntero idioma;
	/* CONSTRUCTORES */
	/**
	 * Constructor por defecto
	 */
	public PdaSrvCambiarCorreoUsuario(){
		idUsuario = new VariableEntero();
		pass = new VariableString();
		nuevoCorreo = new VariableString();
		tipoAppSpot = new VariableEntero();
		idioma = new VariableEntero();
	}
	/**
	 * Constructor parametrizado
	 * @param pIdUsuario
	 * @param pPass
	 * @param pNuevoCorreo
	 * @param pTipoAppSpot
	 * @param pIdioma
	 */
	public PdaSrvCambiarCorreoUsuario(int pIdUsuario, String pPass, String pNuevoCorreo, Enumerados.TipoAppSpotlinker pTipoAppSpot, int pIdioma){
		idUsuario = new VariableEntero();
		pass = new VariableString();
		nuevoCorreo = new VariableString();
		tipoAppSpot = new VariableEntero();
		idioma = new VariableEntero();
		idUsuario.setValorEntero(pIdUsuario);
		pass.setValorString(pPass);
		nuevoCorreo.setValorString(pNuevoCorreo);
		tipoAppSpot.setValorEntero(pTipoAppSpot.valor);
		idioma.setValorEntero(pIdioma);
	}
	/* GETTERS */
	public int getIdUsuario(){
		return idUsuario.getValorEntero();
	}
	public String getPass(){
		return pass.getValorString();
	}
	public String getNuevoCorreo(){
		return nuevoCorreo.getValorString();
	}
	public int getTipoAppSpot(){
		return tipoAppSpot.getValorEntero();
	}
	public int getIdioma(){
		return idioma.getValorEntero();
	}
	/* METODOS */
	/** 
	 * Codifica el mensaje segun el ASN 
	 * @return Mensaje codificado
	 */
	public byte[] encode() {
		byte[] destCod;
		ArrayList<Byte> dest = new ArrayList<Byte>();
		idUsuario.encode(dest, ID_USUARIO_TAG);
		pass.encode(dest, PASS_TAG);
		nuevoCorreo.encode(dest, NUEVO_CORREO_TAG);
		tipoAppSpot.encode(dest, TIPO_APP_SPOT_TAG);
		idioma.encode(dest, IDIOMA_TAG);
		if (dest.size() == 0){
			destCod = null;
		} else {
			// Codificamos el inicio TAG de la SEQUENCE
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, MsgConst.PDA_SVR_CAMBIAR_CORREO_USUARIO);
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
		int off = 6;
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(off);
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest,offset);
		int offsetInicial = offset.get(0);
		Byte[] dest1 = new Byte[dest.length];
		for (int i=0; i<dest.length; i++){
			dest1[i] = dest[i];
		}
		while ((offset.get(0) - offsetInicial) < longitudMensaje)
		{
			todoOk = true;
			byte tag = dest[offset.get(0)];
			offset.set(0,(offset.get(0)+1));
			if (tag == ID_USUARIO_TAG) {
				todoOk = idUsuario.decode(dest1,offset);
			} else if (tag == PASS_TAG){
				todoOk = pass.decode(dest,offset);
			} else if (tag == NUEVO_CORREO_TAG){
				todoOk = nuevoCorreo.decode(dest,offset);
			} else if (tag == TIPO_APP_SPOT_TAG){
				todoOk = tipoAppSpot.decode(dest1,offset);
			} else if (tag == IDIOMA_TAG){
				todoOk = idioma.decode(dest1,offset);
			} else {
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
		return idUsuario.getValorEntero() != Integer.MIN_VALUE
				&& pass.getValorString() != null
				&& nuevoCorreo.getValorString() != null;
	}
}
