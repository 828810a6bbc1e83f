/*
 * Holds a private profile of six text fields and converts it to and from a tag-length-value byte
 * form using quaroLin's VariableString and ASNPrimitivesTypesDecoder. It can be built from raw
 * strings or from a SrvPdaDatosUsuario. encode wraps the tagged fields in one outer tag and
 * length. decode reads them after a fixed header and succeeds only if none of the six is left
 * null.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableString;

import java.util.ArrayList;

public class SrvPdaPerfilPrivado
{
	/**
	 * Each tag must stay distinct, because decodeASN picks the field by tag alone and skips any
	 * tag not listed here.
	 */
	private final byte NOMBRE_TAG = (byte) 0x85;
	private final byte APELLIDOS_TAG = (byte) 0x86;
	private final byte FOTO_TAG = (byte) 0x89;
	private final byte EMAIL_TAG = (byte) 0x83;
	private final byte TELEFONO_TAG = (byte) 0x80;
	private final byte TEXTO_LIBRE_TAG = (byte) 0x81;

	private VariableString nombre = new VariableString();
	private VariableString apellidos = new VariableString();
	private VariableString foto = new VariableString();
	private VariableString email = new VariableString();
	private VariableString telefono = new VariableString();
	private VariableString textoLibre = new VariableString();

	/*
		Constructores
	*/

	public SrvPdaPerfilPrivado()
	{
	}

	public SrvPdaPerfilPrivado(String pNombre, String pApellidos, String pFoto, String pEmail, String pTelefono, String pTextoLibre)
	{
		nombre.setValorString(pNombre);
		apellidos.setValorString(pApellidos);
		foto.setValorString(pFoto);
		email.setValorString(pEmail);
		telefono.setValorString(pTelefono);
		textoLibre.setValorString(pTextoLibre);
	}

	/**
	 * Only nombre, apellidos and foto are copied from datosUsuario. The other three get the fixed
	 * text "S/D", so none of the six is left null.
	 */
	public SrvPdaPerfilPrivado(SrvPdaDatosUsuario datosUsuario)
	{
		nombre.setValorString(datosUsuario.getNombre());
		apellidos.setValorString(datosUsuario.getApellidos());
		foto.setValorString(datosUsuario.getFoto());
		email.setValorString("S/D");
		telefono.setValorString("S/D");
		textoLibre.setValorString("S/D");
	}

	/*
		Getters
	*/

	public String getNombre()
	{
		return nombre.getValorString();
	}

	public String getApellidos()
	{
		return apellidos.getValorString();
	}

	public String getFoto()
	{
		return foto.getValorString();
	}

	public String getEmail()
	{
		return email.getValorString();
	}

	public String getTelefono()
	{
		return telefono.getValorString();
	}

	public String getTextoLibre()
	{
		return textoLibre.getValorString();
	}

	/*
		Metodos
	*/

	public byte[] encode()
	{
		// Returns null if no field appended bytes; otherwise it wraps them in one outer tag and
		// length.
		byte destCod[] = null;
		ArrayList<Byte> dest = new ArrayList<Byte>();

		nombre.encode(dest, NOMBRE_TAG);
		apellidos.encode(dest, APELLIDOS_TAG);
		foto.encode(dest, FOTO_TAG);
		email.encode(dest, EMAIL_TAG);
		telefono.encode(dest, TELEFONO_TAG);
		textoLibre.encode(dest, TEXTO_LIBRE_TAG);

		if (dest.size() == 0)
			return null;
		else
		{
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) 0xB7);
			destCod = Conversiones.convertirListaArray(dest);
			dest.clear();
		}

		return destCod;
	}

	public byte[] encodeConNumeroDeMensaje(int numMensaje)
	{
		// A null from encode is passed to CabeceraMensaje as is.
		return CabeceraMensaje.anadirNumMensajeAMensaje(encode(), numMensaje);
	}

	private boolean decodeASN(byte[] dest)
	{
		boolean todoOk = true;
		int off = 6;// SALTO LA CABECERA DEL MENSAJE
		int longitudMensaje;
		int offsetInicial;
		// A shared cursor held in a one-element list. Every VariableString decode and bypassTag
		// call must advance index 0, or the loop would not move forward.
		ArrayList<Integer> offset = new ArrayList<>();
		offset.add(off);
		Byte dest1[] = new Byte[dest.length];
		for (int i = 0; i < dest.length; i++)
			dest1[i] = dest[i];

		longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		offsetInicial = offset.get(0).intValue();

		// Consumes exactly the decoded length of bytes after the length itself. An empty body
		// leaves all six fields as they were.
		while (offset.get(0).intValue() < longitudMensaje + offsetInicial)
		{
			todoOk = true;
			byte tag = dest[offset.get(0).intValue()];

			offset.set(0, offset.get(0).intValue() + 1);

			if (tag == NOMBRE_TAG)
				todoOk = nombre.decode(dest, offset);
			else if (tag == APELLIDOS_TAG)
				todoOk = apellidos.decode(dest, offset);
			else if (tag == FOTO_TAG)
				todoOk = foto.decode(dest, offset);
			else if (tag == EMAIL_TAG)
				todoOk = email.decode(dest, offset);
			else if (tag == TELEFONO_TAG)
				todoOk = telefono.decode(dest, offset);
			else if (tag == TEXTO_LIBRE_TAG)
				todoOk = textoLibre.decode(dest, offset);
			else
			{
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
			}

			if (!todoOk)
				break;
		}

		return todoOk;
	}

	public boolean decode(byte[] dest)
	{
		// Any exception while decoding gives false. Fields missing from the input keep their
		// earlier values, for example the "S/D" text set by the SrvPdaDatosUsuario constructor.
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

	private boolean comprobarNulos()
	{
		// Succeeds only when all six strings are non-null.
		if (nombre.getValorString() != null && apellidos.getValorString() != null && foto.getValorString() != null && email.getValorString() != null && telefono.getValorString() != null && textoLibre.getValorString() != null)
			return true;
		else
			return false;
	}

    /**
     * Replaces the field object itself rather than its text, so later changes to the passed
     * VariableString show up in the getters and in encode. The argument must not be null, since
     * the getters, encode and decode all call methods on it.
     */
    public void setTelefono(VariableString telefono) {
        this.telefono = telefono;
    }

    /**
     * Same as setTelefono: the passed object becomes the field, so it must not be null.
     */
    public void setTextoLibre(VariableString textoLibre) {
        this.textoLibre = textoLibre;
    }

    /**
     * Same as setTelefono: the passed object becomes the field, so it must not be null.
     */
    public void setEmail(VariableString email) {
        this.email = email;
    }
}
