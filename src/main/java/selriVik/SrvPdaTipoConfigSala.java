/*
 * Holds two integer settings, a paid flag and a configuration type, and converts them to and from
 * a tagged byte encoding. encode wraps both tagged fields under an outer tag and length. decode
 * reads them from a fixed offset and then checks that both were set.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;

import elbeTia.Enumerados;

import java.util.ArrayList;

/**
 * 
 * SrvPdaTipoConfigSala {
 * esDePago Entero,
 * tipoConfigSala Entero
 * }
 * 
 */
public class SrvPdaTipoConfigSala {
	private final byte ES_DE_PAGO_TAG = (byte) 132;
	private final byte TIPO_CONFIG_SALA_TAG = (byte) 137;

	private VariableEntero esDePago;
	private VariableEntero tipoConfigSala;
	
	public SrvPdaTipoConfigSala(){
		esDePago = new VariableEntero();
		tipoConfigSala = new VariableEntero();		
	}
	
	/**
	 * The flag is stored as 1 for true and 0 for false.
	 */
	public SrvPdaTipoConfigSala(boolean pEsDePago, int ptipoConfigSala){
		esDePago = new VariableEntero();
		tipoConfigSala = new VariableEntero();
		if(pEsDePago)
			esDePago.setValorEntero(1);
		else
			esDePago.setValorEntero(0);
		tipoConfigSala.setValorEntero(ptipoConfigSala);	
	}
	
	/**
	 * Only exactly 1 reads as true, so any other decoded value, such as 2, gives false.
	 */
	public boolean getEsDePago(){
		return esDePago.getValorEntero() == 1;
	}
	
	/**
	 * Starts from DESCONOCIDA and keeps it if Enumerados.TipoConfigSala.get throws for the stored
	 * number.
	 */
	public Enumerados.TipoConfigSala getTipoConfigSala() {
		Enumerados.TipoConfigSala tipo;
		tipo = Enumerados.TipoConfigSala.DESCONOCIDA;
		try {
			tipo = Enumerados.TipoConfigSala.get(tipoConfigSala.getValorEntero());
		} catch (Exception e) {
		}
		return tipo;
	}
	
	public byte[] encode() {
		byte[] destCod;
		ArrayList<Byte> dest = new ArrayList<Byte>();
		esDePago.encode(dest, ES_DE_PAGO_TAG);
		tipoConfigSala.encode(dest, TIPO_CONFIG_SALA_TAG);
		// With no bytes written the result is null. Otherwise the body is wrapped through
		// addTagAndLength with the value 29.
		if (dest.size() == 0)
			destCod = null;
		else {
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) 29);
			destCod = Conversiones.convertirListaArray(dest);
			dest.clear();
		}
		return destCod;
	}

	/**
	 * Devuelve los datos codificados con el numMensaje indicado en la cabecera
	 * del mensaje
	 */
	public byte[] encodeConNumeroDeMensaje(int numMensaje) {
		byte[] codificacion = encode();
		byte[] mensajeConNumMensaje = CabeceraMensaje.anadirNumMensajeAMensaje(
				codificacion, numMensaje);
		return mensajeConNumMensaje;
	}
	
	private boolean decodeASN(byte[] dest) {
		boolean todoOk = true;
		Byte[] dest1;

		final int MSB = 0;

		// Reading starts at index 6. Both fields decode from the boxed copy dest1, while unknown
		// tags go to bypassTag on the original array.
		int off = 6;
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(off);
		int longitudMensaje;
		// Longitud de la secuencia
		longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest,
				offset);
		// Procesar los demas campos del mensaje:
		byte tag;
		int offsetInicial = offset.get(MSB);
		dest1 = new Byte[dest.length];
		for (int i = 0; i < dest.length; i++)
			dest1[i] = dest[i];
		while (offset.get(MSB) < offsetInicial + longitudMensaje) {
			todoOk = true;
			// Decodificar el tag
			tag = dest[offset.get(MSB)];
			offset.set(MSB, offset.get(MSB) + 1);
			// elegir el identificador correspondiente
			if (tag == ES_DE_PAGO_TAG)
				todoOk = esDePago.decode(dest1, offset);
			else if (tag == TIPO_CONFIG_SALA_TAG)
				todoOk = tipoConfigSala.decode(dest1, offset);
			else
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);

			// Ante cualquier error, no decodificar mas
			if (!todoOk)
				break;
		}// Mientras queden elementos en la secuencia
		return todoOk;
	}
	
	/**
	 * True only when decodeASN succeeded and both values differ from Integer.MIN_VALUE. An
	 * exception inside decodeASN is swallowed and leaves false.
	 */
	public boolean decode(byte[] dest) {
		boolean todoOk = false;
		try {
			todoOk = decodeASN(dest);
			if (todoOk)
				todoOk = comprobarNulos();
		} catch (Exception e) {
		}
		return todoOk;
	}
	
	private boolean comprobarNulos() {
		return esDePago.getValorEntero() != Integer.MIN_VALUE
		&& tipoConfigSala.getValorEntero() != Integer.MIN_VALUE;
	}

}
