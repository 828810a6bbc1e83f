package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.MsgConst;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

/**
 * Clase PDA_srv_Cambiar_Perfil_Visible: el usuario elige que perfil (Enumerados.TipoPerfil) muestra
 * a los demas.
 */
public class PdaSrvCambiarPerfilVisible {
	/* TAGS */
	private final byte ID_USUARIO_TAG = (byte) 0x80;
	private final byte PASS_TAG = (byte) 0x81;
	private final byte TIPO_PERFIL_TAG = (byte) 0x82;
	/* ATRIBUTOS */
	private VariableEntero idUsuario;
	private VariableString pass;
	private VariableEntero tipoPerfil;
	/* CONSTRUCTORES */
	/**
	 * Constructor por defecto
	 */
	public PdaSrvCambiarPerfilVisible(){
		idUsuario = new VariableEntero();
		pass = new VariableString();
		tipoPerfil = new VariableEntero();
	}
	/**
	 * Constructor parametrizado
	 * @param pIdUsuario
	 * @param pPass
	 * @param pTipoPerfil
	 */
	public PdaSrvCambiarPerfilVisible(int pIdUsuario, String pPass, int pTipoPerfil){
		idUsuario = new VariableEntero();
		pass = new VariableString();
		tipoPerfil = new VariableEntero();
		idUsuario.setValorEntero(pIdUsuario);
		pass.setValorString(pPass);
		tipoPerfil.setValorEntero(pTipoPerfil);
	}
	/* GETTERS */
	public int getIdUsuario(){
		return idUsuario.getValorEntero();
	}
	public String getPass(){
		return pass.getValorString();
	}
	public int getTipoPerfil(){
		return tipoPerfil.getValorEntero();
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
		tipoPerfil.encode(dest, TIPO_PERFIL_TAG);
		if (dest.size() == 0){
			destCod = null;
		} else {
			// Codificamos el inicio TAG de la SEQUENCE
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, MsgConst.PDA_SVR_CAMBIAR_PERFIL_VISIBLE_TAG);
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
			} else if (tag == TIPO_PERFIL_TAG){
				todoOk = tipoPerfil.decode(dest1,offset);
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
				&& tipoPerfil.getValorEntero() != Integer.MIN_VALUE;
	}
}
