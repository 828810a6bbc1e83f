package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.MsgConst;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

/**
 * Clase PDA_srv_Comprobar_Pass_Sala: comprueba la contrasena (su resumen) de una sala.
 */
public class PdaSrvComprobarPassSala {
	/* TAGS */
	private final byte ID_USUARIO_TAG = (byte) 0x80;
	private final byte PASS_USUARIO_TAG = (byte) 0x81;
	private final byte ID_SALA_TAG = (byte) 0x82;
	private final byte PASS_SALA_TAG = (byte) 0x83;
	/* ATRIBUTOS */
	private VariableEntero idUsuario;
	private VariableString passUsuario;
	private VariableEntero idSala;
	private VariableString passSala;
	/* CONSTRUCTORES */
	/**
	 * Constructor por defecto
	 */
	public PdaSrvComprobarPassSala(){
		idUsuario = new VariableEntero();
		passUsuario = new VariableString();
		idSala = new VariableEntero();
		passSala = new VariableString();
	}
	/**
	 * Constructor parametrizado
	 * @param pIdUsuario
	 * @param pPassUsuario
	 * @param pIdSala
	 * @param pPassSala
	 */
	public PdaSrvComprobarPassSala(int pIdUsuario, String pPassUsuario, int pIdSala, String pPassSala){
		idUsuario = new VariableEntero();
		passUsuario = new VariableString();
		idSala = new VariableEntero();
		passSala = new VariableString();
		idUsuario.setValorEntero(pIdUsuario);
		passUsuario.setValorString(pPassUsuario);
		idSala.setValorEntero(pIdSala);
		passSala.setValorString(pPassSala);
	}
	/* GETTERS */
	public int getIdUsuario(){
		return idUsuario.getValorEntero();
	}
	public String getPassUsuario(){
		return passUsuario.getValorString();
	}
	public int getIdSala(){
		return idSala.getValorEntero();
	}
	public String getPassSala(){
		return passSala.getValorString();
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
		passUsuario.encode(dest, PASS_USUARIO_TAG);
		idSala.encode(dest, ID_SALA_TAG);
		passSala.encode(dest, PASS_SALA_TAG);
		if (dest.size() == 0){
			destCod = null;
		} else {
			// Codificamos el inicio TAG de la SEQUENCE
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, MsgConst.PDA_SRV_COMPROBAR_PASS_SALA);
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
			} else if (tag == PASS_USUARIO_TAG){
				todoOk = passUsuario.decode(dest,offset);
			} else if (tag == ID_SALA_TAG){
				todoOk = idSala.decode(dest1,offset);
			} else if (tag == PASS_SALA_TAG){
				todoOk = passSala.decode(dest,offset);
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
				&& passUsuario.getValorString() != null
				&& idSala.getValorEntero() != Integer.MIN_VALUE
				&& passSala.getValorString() != null;
	}
}
