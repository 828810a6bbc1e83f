package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.MsgConst;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import elbeTia.Enumerados;

import java.util.ArrayList;

/**
 * Clase PDA_srv_Buscar_Usuarios_Red_Social: busca a los amigos del usuario en otra aplicacion
 * (red social) con su id y su token en ella.
 */
public class PdaSrvBuscarUsuariosRedSocial {
	/* TAGS */
	private final byte ID_USUARIO_TAG = (byte) 0x80;
	private final byte PASS_TAG = (byte) 0x81;
	private final byte TIPO_APP_SPOT_TAG = (byte) 0x82;
	private final byte TIPO_OTRA_APP_TAG = (byte) 0x83;
	private final byte ID_OTRA_APP_TAG = (byte) 0x84;
	private final byte TOKEN_OTRA_APP_TAG = (byte) 0x85;
	private final byte IDIOMA_TAG = (byte) 0x86;
	/* ATRIBUTOS */
	private VariableEntero idUsuario;
	private VariableString pass;
	private VariableEntero tipoAppSpot;
	private VariableEntero tipoOtraApp;
	private VariableString idOtraApp;
	private VariableString tokenOtraApp;
	private VariableEntero idioma;
	/* CONSTRUCTORES */
	/**
	 * Constructor por defecto
	 */
	public PdaSrvBuscarUsuariosRedSocial(){
		idUsuario = new VariableEntero();
		pass = new VariableString();
		tipoAppSpot = new VariableEntero();
		tipoOtraApp = new VariableEntero();
		idOtraApp = new VariableString();
		tokenOtraApp = new VariableString();
		idioma = new VariableEntero();
	}
	/**
	 * Constructor parametrizado
	 * @param pIdUsuario
	 * @param pPass
	 * @param pTipoAppSpot
	 * @param pTipoOtraApp
	 * @param pIdOtraApp
	 * @param pTokenOtraApp
	 * @param pIdioma
	 */
	public PdaSrvBuscarUsuariosRedSocial(int pIdUsuario, String pPass, Enumerados.TipoAppSpotlinker pTipoAppSpot,
			int pTipoOtraApp, String pIdOtraApp, String pTokenOtraApp, int pIdioma){
		idUsuario = new VariableEntero();
		pass = new VariableString();
		tipoAppSpot = new VariableEntero();
		tipoOtraApp = new VariableEntero();
		idOtraApp = new VariableString();
		tokenOtraApp = new VariableString();
		idioma = new VariableEntero();
		idUsuario.setValorEntero(pIdUsuario);
		pass.setValorString(pPass);
		tipoAppSpot.setValorEntero(pTipoAppSpot.valor);
		tipoOtraApp.setValorEntero(pTipoOtraApp);
		idOtraApp.setValorString(pIdOtraApp);
		tokenOtraApp.setValorString(pTokenOtraApp);
		idioma.setValorEntero(pIdioma);
	}
	/* GETTERS */
	public int getIdUsuario(){
		return idUsuario.getValorEntero();
	}
	public String getPass(){
		return pass.getValorString();
	}
	public int getTipoAppSpot(){
		return tipoAppSpot.getValorEntero();
	}
	public int getTipoOtraApp(){
		return tipoOtraApp.getValorEntero();
	}
	public String getIdOtraApp(){
		return idOtraApp.getValorString();
	}
	public String getTokenOtraApp(){
		return tokenOtraApp.getValorString();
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
		tipoAppSpot.encode(dest, TIPO_APP_SPOT_TAG);
		tipoOtraApp.encode(dest, TIPO_OTRA_APP_TAG);
		idOtraApp.encode(dest, ID_OTRA_APP_TAG);
		tokenOtraApp.encode(dest, TOKEN_OTRA_APP_TAG);
		idioma.encode(dest, IDIOMA_TAG);
		if (dest.size() == 0){
			destCod = null;
		} else {
			// Codificamos el inicio TAG de la SEQUENCE
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, MsgConst.PDA_SRV_BUSCAR_USUARIOS_RED_SOCIAL_TAG);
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
			} else if (tag == TIPO_APP_SPOT_TAG){
				todoOk = tipoAppSpot.decode(dest1,offset);
			} else if (tag == TIPO_OTRA_APP_TAG){
				todoOk = tipoOtraApp.decode(dest1,offset);
			} else if (tag == ID_OTRA_APP_TAG){
				todoOk = idOtraApp.decode(dest,offset);
			} else if (tag == TOKEN_OTRA_APP_TAG){
				todoOk = tokenOtraApp.decode(dest,offset);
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
				&& tipoAppSpot.getValorEntero() != Integer.MIN_VALUE
				&& tipoOtraApp.getValorEntero() != Integer.MIN_VALUE
				&& idOtraApp.getValorString() != null
				&& tokenOtraApp.getValorString() != null;
	}
}
