package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;

import java.util.ArrayList;

/**
 * Message with only the user id, wrapped in its own sequence tag.
 */
public class PdaSrvSalirDeAplicacion {
	/** CONSTANTES */
	private static final byte ID_USUARIO_TAG = (byte) 0x80;
	/* ATRIBUTOS */

	private VariableEntero idUsuario;
	/* CONSTRUCTORES */
	/**
	 * Constructor por defecto
	 */
	public PdaSrvSalirDeAplicacion(){
		idUsuario = new VariableEntero();
	}
	
	/**
	 * Constructor parametrizado
	 * @param id
	 */
	public PdaSrvSalirDeAplicacion(int id){
		idUsuario = new VariableEntero();
		// Passing Integer.MIN_VALUE here makes a decoded copy fail comprobarNulos.
		idUsuario.setValorEntero(id);
	}
	
	/**
	 * Devuelve el id de usuario
	 * @return
	 */
	public int getIdUsuario(){return idUsuario.getValorEntero();}
	
	/** 
	 * Devuelve el mensaje codificado segun el ASN 
	 * @return Mensaje codificado en byte []
	 */
	public byte[] encode() {
		byte[] destCod;
		ArrayList<Byte> dest = new ArrayList<Byte>();
		idUsuario.encode(dest, ID_USUARIO_TAG);
		// With no encoded bytes, null is returned instead of an array.
		if (dest.size() == 0){
			destCod = null;
		} else {
			// Codificamos el inicio TAG de la SEQUENCE
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) -111);
			destCod = Conversiones.convertirListaArray(dest);
			dest.clear();
		}
		return destCod;
	}
	/** 
	 * Codifica el mensaje segun el ASN y anhade una cabecera con un numero de mensaje
	 * @param numMensaje El numero de mensaje a anhadir
	 * @return Mensaje codificado en byte []
	 */
	public byte[] encodeConNumeroDeMensaje(int numMensaje){
		return CabeceraMensaje.anadirNumMensajeAMensaje(encode(), numMensaje);
	}

	/** 
	 *  Decodifica el mensaje ASN y realiza otras comprobaciones adicionales
	 * @param dest Mensaje recibido
	 * @return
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
	private boolean decodeASN(byte[] dest) {

		boolean todoOk = true;
		// The BER length starts at byte 6.
		int off = 6;
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(off);
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest,offset);
		int offsetInicial = offset.get(0);
		// Boxed copy for the integer decoder.
		Byte[] dest1 = new Byte[dest.length];
		for (int i=0; i<dest.length; i++)
			dest1[i] = dest[i];
		// A zero declared length skips the loop and leaves the id unset, so decode then fails.
		while ((offset.get(0) - offsetInicial) < longitudMensaje)
		{
			todoOk = true;
			byte tag = dest[offset.get(0)];
			offset.set(0,(offset.get(0)+1));
			// Any other tag is skipped.
			if (tag == (byte)ID_USUARIO_TAG)
				todoOk = idUsuario.decode(dest1,offset);
			else
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
			if (!todoOk)
				break;
		}
		return todoOk;
	}
	/**
	 * Comprueba a null algun atributo del mensaje decodificado
	 * @return Resultado de la comprobacion
	 */
	private boolean comprobarNulos()
	{
		// Integer.MIN_VALUE stands for an absent id.
		return 	(idUsuario.getValorEntero() != Integer.MIN_VALUE);
	}
		
}
