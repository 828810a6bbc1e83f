package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;

import java.util.ArrayList;

/**
 * Request carrying a user id and a position as integers, encoded as an ASN sequence.
 */
public class PdaSrvSalasEnRadio {
	/* TAGS */
	private final byte ID_USUARIO_TAG = (byte) 0x80;
	private final byte LONGITUD_TAG = (byte) 0x81;
	private final byte LATITUD_TAG = (byte) 0x82;
	/* ATRIBUTOS */
	private VariableEntero idUsuario;
	private VariableEntero longitud;
	private VariableEntero latitud;
	/* CONSTRUCTORES */
	/**
	 * Constructor por defecto
	 */
	public PdaSrvSalasEnRadio(){
		idUsuario = new VariableEntero();
		longitud = new VariableEntero();
		latitud = new VariableEntero();
	}
	/**
	 * Constructor parametrizado
	 */
	public PdaSrvSalasEnRadio(int pIdUsuario, int pLongitud, int pLatitud){
		idUsuario = new VariableEntero();
		longitud = new VariableEntero();
		latitud = new VariableEntero();
		idUsuario.setValorEntero(pIdUsuario);
		// Position values are stored as given, with no range check.
		longitud.setValorEntero(pLongitud);
		latitud.setValorEntero(pLatitud);
	}
	/* GETTERS */
	/**
	 * Devuelve el identificador de usuario
	 * @return
	 */
	public int getIdUsuario(){return idUsuario.getValorEntero();}
	/**
	 * Devuelve la longitud
	 * @return
	 */
	public int getLongitud(){return longitud.getValorEntero();}
	/**
	 * Devuelve la latitud 
	 * @return
	 */
	public int getLatitud(){return latitud.getValorEntero();}
	/* METODOS */
	/** 
	 * Codifica el mensaje segun el ASN 
	 * @return Mensaje codificado
	 */
	public byte[] encode() {
		byte[] destCod;
		ArrayList<Byte> dest = new ArrayList<Byte>();
		// The order here sets the order on the wire; decoding accepts any order.
		idUsuario.encode(dest, ID_USUARIO_TAG);
		longitud.encode(dest, LONGITUD_TAG);
		latitud.encode(dest, LATITUD_TAG);
		// Null is returned when no field produced bytes.
		if (dest.size() == 0){
			destCod = null;
		} else {
			// Codificamos el inicio TAG de la SEQUENCE
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) -90);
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
		// The sequence length is read at byte 6; the bytes before it are not read here.
		int off = 6;
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(off);
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest,offset);
		int offsetInicial = offset.get(0);
		// Boxed copy used by every decoder in this message, since all of its fields are integers.
		Byte[] dest1 = new Byte[dest.length];
		for (int i=0; i<dest.length; i++){
			dest1[i] = dest[i];
		}
		// The loop ends when the bytes consumed since the length field reach the declared length.
		while ((offset.get(0) - offsetInicial) < longitudMensaje)
		{
			todoOk = true;
			byte tag = dest[offset.get(0)];
			offset.set(0,(offset.get(0)+1));
			if (tag == (byte)ID_USUARIO_TAG) {
				todoOk = idUsuario.decode(dest1,offset);
			} else if (tag == (byte)LONGITUD_TAG){
				todoOk = longitud.decode(dest1,offset);
			} else if (tag == (byte)LATITUD_TAG){
				todoOk = latitud.decode(dest1,offset);
			} else {
				// Unrecognized tags are passed over without failing.
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
			}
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
		// Integer.MIN_VALUE marks a field as unset, so a real value equal to it is rejected as
		// missing.
		return 	(idUsuario.getValorEntero() != Integer.MIN_VALUE &&
				longitud.getValorEntero() != Integer.MIN_VALUE &&
				latitud.getValorEntero() != Integer.MIN_VALUE);
	}

}
