package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

/**
 * Request to silence staff requests for a number of minutes, with the user id and password.
 */
public class PdaSrvSilenciarPeticionesStaff {
	/* TAGS */
	private final byte ID_USUARIO_TAG = (byte) 0x82;
	private final byte PASS_TAG = (byte) 0x87;
	private final byte NUM_MIN_A_SILENCIAR_TAG = (byte) 0x8D;
	/* ATRIBUTOS */
	private VariableEntero idUsuario;
	private VariableString pass;
	private VariableEntero numMinASilenciar;
	/* CONSTRUCTORES */
	/**
	 * Constructor por defecto
	 */
	public PdaSrvSilenciarPeticionesStaff(){
		idUsuario = new VariableEntero();
		pass = new VariableString();
		numMinASilenciar = new VariableEntero();
	}
	/**
	 * Constructor parametrizado
	 */
	public PdaSrvSilenciarPeticionesStaff(int pIdUsuario, String pPass, int pNumMinASilenciar){
		idUsuario = new VariableEntero();
		pass = new VariableString();
		numMinASilenciar = new VariableEntero();
		idUsuario.setValorEntero(pIdUsuario);
		pass.setValorString(pPass);
		numMinASilenciar.setValorEntero(pNumMinASilenciar);
	}
	/* GETTERS */
	/**
	 * Devuelve el identificador de usuario
	 * @return
	 */
	public int getIdUsuario(){return idUsuario.getValorEntero();}
	/**
	 * Devuelve la contraseña del usuario
	 * @return
	 */
	public String getPassUsuario(){return pass.getValorString();
	}
	/**
	 * Devuelve el número de minutos a silenciar
	 * @return
	 */
	public int getNumMinASilenciar(){ return numMinASilenciar.getValorEntero();}
	
	/* METODOS */
	/** 
	 * Codifica el mensaje segun el ASN 
	 * @return Mensaje codificado
	 */
	private byte[] encode() {
		// This is private, so callers always get the version with the message number added.
		byte[] destCod;
		ArrayList<Byte> dest = new ArrayList<Byte>();
		idUsuario.encode(dest, ID_USUARIO_TAG);
		pass.encode(dest, PASS_TAG);
		numMinASilenciar.encode(dest, NUM_MIN_A_SILENCIAR_TAG);
		// An empty encoding returns null, which is then handed to CabeceraMensaje.
		if (dest.size() == 0){
			destCod = null;
		} else {
			// Codificamos el inicio TAG de la SEQUENCE
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) 119);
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
	 * Decodifica el mensaje segun el ASN
	 * @param dest Mensaje recibido
	 * @return Resultado
	 */
	private boolean decodeASN(byte[] dest){

		boolean todoOk = true;
		// The sequence length is read starting at byte 6.
		int off = 6;
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(off);
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest,offset);
		int offsetInicial = offset.get(0);
		// Boxed copy used by the integer decoders; the password decodes from the byte array.
		Byte[] dest1 = new Byte[dest.length];
		for (int i=0; i<dest.length; i++)
			dest1[i] = dest[i];
		while ((offset.get(0) - offsetInicial) < longitudMensaje)
		{
			// Reset for each field, so the default case never reports a failure.
			todoOk = true;
			byte tag = dest[offset.get(0)];
			offset.set(0,(offset.get(0)+1));
			switch (tag){
			case ID_USUARIO_TAG:
				todoOk = idUsuario.decode(dest1, offset);
				break;
			case PASS_TAG: 
				todoOk = pass.decode(dest, offset);
				break;
			case NUM_MIN_A_SILENCIAR_TAG:
				todoOk = numMinASilenciar.decode(dest1, offset);
				break;
			default:
				// An unknown tag is skipped instead of failing the message.
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
				break;
			}
			// A failing field stops the loop, and its false is returned.
			if (!todoOk)
				break;
		}
		return todoOk;

	}
	/**
	 * Comprueba a null algun atributo del mensaje decodificado
	 * @return Resultado de la comprobacion
	 */
	private boolean comprobarNulos(){
		// All three fields are required; Integer.MIN_VALUE marks an integer as unset, so a minute
		// count equal to it is rejected.
		return 	(idUsuario.getValorEntero() != Integer.MIN_VALUE &&
				pass.getValorString() != null &&
				numMinASilenciar.getValorEntero() != Integer.MIN_VALUE);
	}

}
