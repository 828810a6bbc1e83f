/*
 * Holds one group-message record of seven fields and converts it to and from a tag-length-value
 * byte form using quaroLin's VariableEntero, VariableString and ASNPrimitivesTypesDecoder. encode
 * appends each field under its own tag and wraps them all in one outer tag and length.
 * encodeConNumeroDeMensaje then hands that block to CabeceraMensaje. decode walks the fields that
 * follow a fixed header, fills whichever tags it finds, and accepts the result only if all seven
 * fields hold a value.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

public class SrvPdaMensajeDeGrupo
{
	/**
	 * Field tags. decodeASN picks the target field by tag byte alone, so each tag must stay
	 * distinct, and any tag not listed here is skipped with bypassTag.
	 */
	private final byte ID_MENSAJE_TAG = (byte) 0x85;
	private final byte ES_EMISOR_TAG = (byte) 0x82;
	private final byte ESTADO_TAG = (byte) 0x87;
	private final byte FECHA_TAG = (byte) 0x81;
	private final byte TEXTO_TAG = (byte) 0x86;
	private final byte ID_SALA_TAG = (byte) 0x84;
	private final byte NOMBRE_SALA_TAG = (byte) 0x8A;

	private VariableEntero idMensaje = new VariableEntero();
	private VariableEntero esEmisor = new VariableEntero();
	private VariableEntero estado = new VariableEntero();
	private VariableString fecha = new VariableString();
	private VariableString texto = new VariableString();
	private VariableEntero idSala = new VariableEntero();
	private VariableString nombreSala = new VariableString();

	/*
		Constructores
	*/

	public SrvPdaMensajeDeGrupo()
	{
	}

	/**
	 * The boolean is stored as the integer 1 or 0 because the sender flag is encoded as an integer
	 * field.
	 */
	public SrvPdaMensajeDeGrupo(int pIdMensaje, boolean pEsEmisor, int pEstado, String pFecha, String pTexto, int pIdSala, String pNombreSala)
	{
		idMensaje.setValorEntero(pIdMensaje);
		if(pEsEmisor)
			esEmisor.setValorEntero(1);
		else
			esEmisor.setValorEntero(0);
		estado.setValorEntero(pEstado);
		fecha.setValorString(pFecha);
		texto.setValorString(pTexto);
		idSala.setValorEntero(pIdSala);
		nombreSala.setValorString(pNombreSala);
	}

	/*
			Getters
	*/

	public int getIdMensaje()
	{
		return idMensaje.getValorEntero();
	}

	/**
	 * True only for exactly 1, so a decoded 0 or 2 both read as false.
	 */
	public boolean getEsEmisor()
	{
		return (esEmisor.getValorEntero()==1);
	}

	public int getEstado()
	{
		return estado.getValorEntero();
	}

	public String getFecha()
	{
		return fecha.getValorString();
	}

	public String getTexto()
	{
		return texto.getValorString();
	}

	public int getIdSala()
	{
		return idSala.getValorEntero();
	}

	public String getNombreSala()
	{
		return nombreSala.getValorString();
	}

	/*
		Metodos
	*/

	public void modificarDatos(int pIdMensaje, boolean pEsEmisor, int pEstado, String pFecha, String pTexto, int pIdSala, String pNombreSala)
	{
		idMensaje.setValorEntero(pIdMensaje);
		if(pEsEmisor)
			esEmisor.setValorEntero(1);
		else
			esEmisor.setValorEntero(0);
		estado.setValorEntero(pEstado);
		fecha.setValorString(pFecha);
		texto.setValorString(pTexto);
		idSala.setValorEntero(pIdSala);
		nombreSala.setValorString(pNombreSala);
	}

	/**
	 * Each encode call appends its field's tag and value to dest in this order. If none of them
	 * appended anything, the method returns null. Otherwise the block is wrapped in one outer tag
	 * and length and copied into a byte array.
	 */
	public byte[] encode()
	{
		byte destCod[] = null;
		ArrayList<Byte> dest = new ArrayList<Byte>();

		idMensaje.encode(dest, ID_MENSAJE_TAG);
		esEmisor.encode(dest, ES_EMISOR_TAG);
		estado.encode(dest, ESTADO_TAG);
		fecha.encode(dest, FECHA_TAG);
		texto.encode(dest, TEXTO_TAG);
		idSala.encode(dest, ID_SALA_TAG);
		nombreSala.encode(dest, NOMBRE_SALA_TAG);

		if (dest.size() == 0)
			return null;
		else
		{
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) 0x9B);
			destCod = Conversiones.convertirListaArray(dest);
			dest.clear();
		}

		return destCod;
	}

	/**
	 * encode may return null, and that null is passed to CabeceraMensaje as is.
	 */
	public byte[] encodeConNumeroDeMensaje(int numMensaje)
	{
		return CabeceraMensaje.anadirNumMensajeAMensaje(encode(), numMensaje);
	}

	/**
	 * Any exception while decoding, such as reading past the end of a truncated array, is
	 * swallowed and reported as false. Fields whose tags do not appear keep whatever value they
	 * held before, from a constructor or an earlier decode.
	 */
	public boolean decode(byte[] dest)
	{
		boolean todoOk = false;
		try
		{
			todoOk = this.decodeASN(dest);
			//Si sigo siendo true, compruebo todos los nulos
			if (todoOk == true)
				todoOk = comprobarNulos();
		}
		catch (Exception e)
		{
		}

		return todoOk;
	}

	private boolean decodeASN(byte[] dest)
	{
		boolean todoOk = true;
		int off = 6;// SALTO LA CABECERA DEL MENSAJE
		int longitudMensaje;
		int offsetInicial;
		// The cursor lives in a one-element list so each field decoder can advance it in place.
		// The loop only makes progress because every decode and bypassTag call moves index 0 past
		// what it consumed.
		ArrayList<Integer> offset = new ArrayList<>();
		offset.add(off);
		// Integer fields are decoded from this boxed copy, and string fields from the original
		// byte array.
		Byte dest1[] = new Byte[dest.length];
		for (int i = 0; i < dest.length; i++)
			dest1[i] = dest[i];

		longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		// offsetInicial is the cursor position after the length, so the loop consumes exactly
		// longitudMensaje bytes of fields. For example, if the length takes one byte at index 6,
		// the cursor moves to 7, and a length of 9 ends the loop at 16.
		offsetInicial = offset.get(0).intValue();

		while (offset.get(0).intValue() < longitudMensaje + offsetInicial)
		{
			todoOk = true;
			byte tag = dest[offset.get(0).intValue()];

			// Step past the tag byte so the field decoder starts right after it.
			offset.set(0, offset.get(0).intValue() + 1);

			if (tag == ID_MENSAJE_TAG)
				todoOk = idMensaje.decode(dest1, offset);
			else if (tag == ES_EMISOR_TAG)
				todoOk = esEmisor.decode(dest1, offset);
			else if (tag == ESTADO_TAG)
				todoOk = estado.decode(dest1, offset);
			else if (tag == FECHA_TAG)
				todoOk = fecha.decode(dest, offset);
			else if (tag == TEXTO_TAG)
				todoOk = texto.decode(dest, offset);
			else if (tag == ID_SALA_TAG)
				todoOk = idSala.decode(dest1, offset);
			else if (tag == NOMBRE_SALA_TAG)
				todoOk = nombreSala.decode(dest, offset);
			else
			{
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
			}

			if (!todoOk)
				break;
		}

		return todoOk;
	}

	private boolean comprobarNulos()
	{
		// Integer.MIN_VALUE marks an unset integer and null marks an unset string. Any one of
		// these among the seven fields makes decode return false.
		if (idMensaje.getValorEntero() != Integer.MIN_VALUE && esEmisor.getValorEntero() != Integer.MIN_VALUE && estado.getValorEntero() != Integer.MIN_VALUE && fecha.getValorString() != null && texto.getValorString() != null && idSala.getValorEntero() != Integer.MIN_VALUE && nombreSala.getValorString() != null)
			return true;
		else
			return false;
	}
}
