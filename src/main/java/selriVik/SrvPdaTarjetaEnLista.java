/*
 * Holds one card entry with three integer and four text fields, and converts it to and from a
 * tagged byte encoding. encode writes each field under its tag into one list and wraps it with an
 * outer tag and length, and encodeConNumeroDeMensaje adds a message number. decode reads tagged
 * elements from a fixed starting offset, sends each to its field, then requires every field to be
 * set. modificarDatos overwrites all values in place on the existing wrappers.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

/**
 * SrvPdaTarjetaEnLista {
 * idTarjeta Entero 
 * nombreTarjeta IA5String 
 * tipoTarjeta Entero 
 * fechaUltimaModificacion IA5String 
 * estadoTarjeta Entero 
 * alias IA5String
 * foto IA5String
 * }
 * 
 */
public class SrvPdaTarjetaEnLista {
	/**
	 * Signed byte tags: once cast, ID_TARJETA_TAG is -125 and NOMBRE_TARJETA_TAG is -126, matching
	 * the signed bytes read in decodeASN.
	 */
	private final byte ID_TARJETA_TAG = (byte) 131;
	private final byte NOMBRE_TARJETA_TAG = (byte) 130;
	private final byte TIPO_TARJETA_TAG = (byte) 135;
	private final byte FECHA_ULTIMA_MODIFICACION_TAG = (byte) 133;
	private final byte ESTADO_TARJETA_TAG = (byte) 132;
	private final byte ALIAS_TAG = (byte) 139;
	private final byte FOTO_TAG = (byte) 134;

	/**
	 * Public state codes. Nothing in this class compares estadoTarjeta with them.
	 */
	public static final int NO_LEIDA = 0;
	public static final int LEIDA = 1;
	public static final int BORRADA = 2;
	public static final int NO_ACTUALIZABLE = 3;

	private VariableEntero idTarjeta;
	private VariableString nombreTarjeta;
	private VariableEntero tipoTarjeta;
	private VariableString fechaUltimaModificacion;
	private VariableEntero estadoTarjeta;
	private VariableString alias;
	private VariableString foto;

	/**
	 * Constructor estandar
	 */
	public SrvPdaTarjetaEnLista() {
		idTarjeta = new VariableEntero();
		nombreTarjeta = new VariableString();
		tipoTarjeta = new VariableEntero();
		fechaUltimaModificacion = new VariableString();
		estadoTarjeta = new VariableEntero();
		alias = new VariableString();
		foto = new VariableString();
	}

	/**
	 * Constructor con todos los argumentos
	 */
	public SrvPdaTarjetaEnLista(int pIdTarjeta, String pNombreTarjeta,
			int pTipoTarjeta, String pFechaUltimaModificacion,
			int pEstadoTarjeta, String pAlias, String pFoto) {
		idTarjeta = new VariableEntero();
		nombreTarjeta = new VariableString();
		tipoTarjeta = new VariableEntero();
		fechaUltimaModificacion = new VariableString();
		estadoTarjeta = new VariableEntero();
		alias = new VariableString();
		foto = new VariableString();

		// Unlike the date in SrvPdaTarjeta, fechaUltimaModificacion arrives already as a string
		// and is stored without conversion.
		idTarjeta.setValorEntero(pIdTarjeta);
		nombreTarjeta.setValorString(pNombreTarjeta);
		tipoTarjeta.setValorEntero(pTipoTarjeta);
		fechaUltimaModificacion.setValorString(pFechaUltimaModificacion);
		estadoTarjeta.setValorEntero(pEstadoTarjeta);
		alias.setValorString(pAlias);
		foto.setValorString(pFoto);
	}
	
	/**
	 * Modifica todos los datos de la tarjeta
	 */
	public void modificarDatos(int pIdTarjeta, String pNombreTarjeta,
			int pTipoTarjeta, String pFechaUltimaModificacion,
			int pEstadoTarjeta, String pAlias, String pFoto){
		// Replaces all seven values on the wrappers created by the constructor. Nothing is kept
		// from the earlier values.
		idTarjeta.setValorEntero(pIdTarjeta);
		nombreTarjeta.setValorString(pNombreTarjeta);
		tipoTarjeta.setValorEntero(pTipoTarjeta);
		fechaUltimaModificacion.setValorString(pFechaUltimaModificacion);
		estadoTarjeta.setValorEntero(pEstadoTarjeta);
		alias.setValorString(pAlias);
		foto.setValorString(pFoto);
	}

	public int getIdTarjeta() {
		return idTarjeta.getValorEntero();
	}

	public String getNombreTarjeta() {
		return nombreTarjeta.getValorString();
	}

	public int getTipoTarjeta() {
		return tipoTarjeta.getValorEntero();
	}

	public String getFechaUltimaModificacion() {
		return fechaUltimaModificacion.getValorString();
	}

	public int getEstadoTarjeta() {
		return estadoTarjeta.getValorEntero();
	}

	public String getAlias() {
		return alias.getValorString();
	}

	public String getFoto() {
		return foto.getValorString();
	}

	/**
	 * Fields are appended in declaration order, which need not match tag order because decodeASN
	 * matches elements by tag. An empty list gives null instead of an array.
	 */
	public byte[] encode() {
		byte[] destCod;
		ArrayList<Byte> dest = new ArrayList<Byte>();
		idTarjeta.encode(dest, ID_TARJETA_TAG);
		nombreTarjeta.encode(dest, NOMBRE_TARJETA_TAG);
		tipoTarjeta.encode(dest, TIPO_TARJETA_TAG);
		fechaUltimaModificacion.encode(dest, FECHA_ULTIMA_MODIFICACION_TAG);
		estadoTarjeta.encode(dest, ESTADO_TARJETA_TAG);
		alias.encode(dest, ALIAS_TAG);
		foto.encode(dest, FOTO_TAG);

		if (dest.size() == 0)
			destCod = null;
		else {
			// The non-empty body is wrapped through addTagAndLength with the value 22.
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) 22);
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

	/**
	 * True only when every element decoded and comprobarNulos passed. An exception from decodeASN
	 * is swallowed and leaves false. Fields are not reset beforehand, so values not present in the
	 * array keep what they held.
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

	private boolean decodeASN(byte[] dest) {
		boolean todoOk = true;
		Byte[] dest1;

		final int MSB = 0;

		// Reading starts at index 6. The single-element list is the shared position that the
		// length reader and each field decode move forward.
		int off = 6;
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(off);
		int longitudMensaje;
		// Longitud de la secuencia
		longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest,
				offset);
		// Procesar los demas campos del mensaje:
		byte tag;
		// The loop stops when the position reaches this value plus the decoded length.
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
			if (tag == ID_TARJETA_TAG)
				todoOk = idTarjeta.decode(dest1, offset);
			else if (tag == NOMBRE_TARJETA_TAG)
				todoOk = nombreTarjeta.decode(dest, offset);
			else if (tag == TIPO_TARJETA_TAG)
				todoOk = tipoTarjeta.decode(dest1, offset);
			else if (tag == FECHA_ULTIMA_MODIFICACION_TAG)
				todoOk = fechaUltimaModificacion.decode(dest, offset);
			else if (tag == ESTADO_TARJETA_TAG)
				todoOk = estadoTarjeta.decode(dest1, offset);
			else if (tag == ALIAS_TAG)
				todoOk = alias.decode(dest, offset);
			else if (tag == FOTO_TAG)
				todoOk = foto.decode(dest, offset);
			else
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);

			// Ante cualquier error, no decodificar mas
			if (!todoOk)
				break;
		}// Mientras queden elementos en la secuencia
		return todoOk;
	}

	/**
	 * Integer.MIN_VALUE counts as unset for the integer fields, and null for the text ones. All
	 * seven must be set.
	 */
	private boolean comprobarNulos() {
		return idTarjeta.getValorEntero() != Integer.MIN_VALUE
				&& nombreTarjeta.getValorString() != null
				&& tipoTarjeta.getValorEntero() != Integer.MIN_VALUE
				&& fechaUltimaModificacion.getValorString() != null
				&& estadoTarjeta.getValorEntero() != Integer.MIN_VALUE
				&& alias.getValorString() != null
				&& foto.getValorString() != null;
	}
}
