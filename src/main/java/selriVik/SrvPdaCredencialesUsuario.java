package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

/**
 * Encodes and decodes a user credentials message with six fields. Its tag values overlap
 * numerically with those of the other SrvPda classes, so a tag only has meaning within one
 * message.
 */
public class SrvPdaCredencialesUsuario
{
	/**
	 * These constants are case labels in decodeASN, so they must stay final, keep constant
	 * initialisers and be distinct from each other.
	 */
	private final byte ID_USUARIO_TAG = (byte) 0x87;
	private final byte ALIAS_TAG = (byte) 0x81;
	private final byte CORREO_TAG = (byte) 0x89;
	private final byte PASS_HASH_TAG = (byte) 0x83;
	private final byte FOTO_TAG = (byte) 0x8B;
	private final byte ES_STAFF_TAG = (byte) 0x85;

	/**
	 * Id del usuario
	 */
	private VariableEntero idUsuario;
	/**
	 * Alias
	 */
	private VariableString alias;
	/**
	 * Correo
	 */
	private VariableString correo;
	/**
	 * Hash de la passwd
	 */
	private VariableString passHash;
	/**
	 * Foto
	 */
	private VariableString foto;
	/**
	 * Si realmente es un staff o no.
	 */
	private VariableEntero esStaff;

	public SrvPdaCredencialesUsuario()
	{
		idUsuario = new VariableEntero();
		alias = new VariableString();
		correo = new VariableString();
		passHash = new VariableString();
		foto = new VariableString();
		esStaff = new VariableEntero();
	}

	public SrvPdaCredencialesUsuario(int pIdUsuario, String pAlias,
			String pCorreo, String pPassHash, String pFoto, boolean pEsStaff)
	{
		idUsuario = new VariableEntero();
		alias = new VariableString();
		correo = new VariableString();
		passHash = new VariableString();
		foto = new VariableString();
		esStaff = new VariableEntero();

		idUsuario.setValorEntero(pIdUsuario);
		alias.setValorString(pAlias);
		correo.setValorString(pCorreo);
		passHash.setValorString(pPassHash);
		foto.setValorString(pFoto);
		// The staff flag travels as 1 for true and 0 for false.
		esStaff.setValorEntero(pEsStaff ? 1 : 0);
	}

	public int getIdUsuario()
	{
		return idUsuario.getValorEntero();
	}

	public String getAlias()
	{
		return alias.getValorString();
	}

	public String getCorreo()
	{
		return correo.getValorString();
	}

	public String getPassHash()
	{
		return passHash.getValorString();
	}

	public String getFoto()
	{
		return foto.getValorString();
	}

	public boolean getEsStaff()
	{
		// Only 1 reads as true. Any other value, including Integer.MIN_VALUE, reads as false.
		return (esStaff.getValorEntero() == 1);
	}

	/**
	 * The existing field objects are kept, and only their values change.
	 */
	public void modificarDatos(int pIdUsuario, String pAlias, String pCorreo,
			String pPassHash, String pFoto, boolean pEsStaff)
	{
		idUsuario.setValorEntero(pIdUsuario);
		alias.setValorString(pAlias);
		correo.setValorString(pCorreo);
		passHash.setValorString(pPassHash);
		foto.setValorString(pFoto);
		esStaff.setValorEntero(pEsStaff ? 1 : 0);
	}

	/**
	 * Codifica el contenido en un array de bytes.
	 * 
	 * @return Array de bytes codificado.
	 */
	private byte[] encode()
	{
		byte[] destCod;
		/*
		 * xxx Variables auxiliares.
		 */
		ArrayList<Byte> dest = new ArrayList<Byte>();

		idUsuario.encode(dest, ID_USUARIO_TAG);
		alias.encode(dest, ALIAS_TAG);
		correo.encode(dest, CORREO_TAG);
		passHash.encode(dest, PASS_HASH_TAG);
		foto.encode(dest, FOTO_TAG);
		esStaff.encode(dest, ES_STAFF_TAG);
		/*
		 * 2. Asignar los TAG Y LENGTH.
		 */
		if (dest.size() == 0)
		{
			destCod = null;
		}
		else
		{
			// This value is specific to this message and differs from the one each of the other
			// SrvPda classes passes to addTagAndLength.
			byte min = +55;
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, min);
			/*
			 * 3. Pasar de ArrayList<Byte> a byte[].
			 */
			destCod = Conversiones.convertirListaArray(dest);
			dest.clear();
		}

		return destCod;
	}

	/**
	 * Codifica el contenido en un array de bytes. Además se le asignará el número
	 * de mensaje indicado
	 * 
	 * @param numMensaje Número de mensaje.
	 * @return Array de bytes codificado con el número de mensaje indicado.
	 */
	public byte[] encodeConNumeroDeMensaje(int numMensaje)
	{
		return CabeceraMensaje.anadirNumMensajeAMensaje(encode(), numMensaje);
	}

	/**
	 * Decodifica el contenido en un array de bytes pasado.
	 * 
	 * @param dest
	 *            Array a decodificar.
	 * @return true si todo ha ido correcto.
	 */
	public boolean decode(byte[] dest)
	{
		// Starts false so that an exception in decodeASN, which the catch block swallows, yields
		// false.
		boolean todoOk = false;
		try
		{
			// xxx Realiza la comprobación con ASN.
			todoOk = decodeASN(dest);
			// xxx Si todo ha ido bien.
			if (todoOk)
			{
				// xxx Comprueba que no existen valores nulos.
				todoOk = comprobarNulos();
			}
		}
		catch (Exception e)
		{
			// xxx Se devuelve el último valor obtenido.
		}
		return todoOk;
	}

	/**
	 * Decodifica el contenido en un array de bytes pasado.
	 * 
	 * @param dest
	 *            Array a decodificar.
	 * @return true si todo ha ido correcto.
	 */
	private boolean decodeASN(byte[] dest)
	{
		boolean todoOk = true;
		// xxx Buffer auxiliar.
		Byte[] dest1;
		/*
		 * xxx Variables auxiliares.
		 */
		int off = 6;
		int offsetInicial;
		int longitudMensaje;
		ArrayList<Integer> offset = new ArrayList<Integer>();
		// A one-element list serves as a cursor starting at index 6. Each decoder and bypassTag
		// advance it in place.
		offset.add(off);
		/*
		 * 1. Decodifico el TAG y el LENGTH del mensaje padre.
		 */
		longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest,
				offset);
		// xxx Guarda el offset actual de la trama.
		offsetInicial = offset.get(0);
		/*
		 * 2. Convertir byte[] a Byte[].
		 */
		dest1 = new Byte[dest.length];
		for (int i = 0; i < dest.length; i++)
		{
			dest1[i] = dest[i];
		}
		/*
		 * 3. Bucle, mientras el offsetInicial + longitud.
		 */
		while (offset.get(0) < (offsetInicial + longitudMensaje))
		{
			// xxx Lo pongo a true al entrar en el bucle
			todoOk = true;
			/*
			 * 3.2 Cojo el TAG.
			 */
			byte tag = (byte) dest[offset.get(0)];
			// xxx Incremento el valor de posicion.
			offset.set(0, offset.get(0) + 1);
			/*
			 * 3.3 Compruebo con un switch el TAG.
			 */
			switch (tag)
			{
			case ID_USUARIO_TAG:
				todoOk = idUsuario.decode(dest1, offset);
				break;
			case ALIAS_TAG:
				todoOk = alias.decode(dest, offset);
				break;
			case CORREO_TAG:
				todoOk = correo.decode(dest, offset);
				break;
			case PASS_HASH_TAG:
				todoOk = passHash.decode(dest, offset);
				break;
			case FOTO_TAG:
				todoOk = foto.decode(dest, offset);
				break;
			case ES_STAFF_TAG:
				todoOk = esStaff.decode(dest1, offset);
				break;
			default:
				// Unknown tags are skipped, so extra fields do not make the decode fail.
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
				break;
			}
			/*
			 * xxx Si algún ha ido mal, salgo.
			 */
			if (!todoOk)
			{
				// Stops at the first field that fails, and later bytes are not read.
				break;
			}
		}
		return todoOk;
	}

	/**
	 * Método que comprobará si hay valores nulos en algunas de las variables de
	 * la trama. (No da puntero nulo, da un valor por defecto).
	 * 
	 * @return True, si no hay variables a nulo.
	 */
	private boolean comprobarNulos()
	{
		// All six fields must end up non-null or different from Integer.MIN_VALUE. Fields are not
		// reset before decoding, so on a reused object one missing from the frame can pass with
		// its earlier value.
		return (alias.getValorString() != null
				&& correo.getValorString() != null
				&& passHash.getValorString() != null
				&& idUsuario.getValorEntero() != Integer.MIN_VALUE
				&& foto.getValorString() != null && esStaff.getValorEntero() != Integer.MIN_VALUE);
	}
}
