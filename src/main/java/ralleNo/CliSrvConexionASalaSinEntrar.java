/*
 * Builds and parses a message with a local id, a room id, an alias, a session code and an app
 * version, each written as a tagged field. Sending goes through encodeConNumeroDeMensaje, which
 * wraps the encoded fields and passes them to CabeceraMensaje with a message number. Receiving
 * goes through decode, which reads the tagged fields after a six-byte header and then checks that
 * the required ones arrived. The five holder fields are the only state: the constructor or decode
 * fills them and the getters read them. Integer.MIN_VALUE in an integer holder, or null in the
 * string holder, counts as a missing field.
 */
package ralleNo;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

import selriVik.CabeceraMensaje;
import selriVik.Conversiones;

public class CliSrvConexionASalaSinEntrar
{
	/**
	 * Each tag byte is written before its field on encode and selects the holder on decode, so the
	 * five values must stay distinct.
	 */
	private final byte LOCAL_TAG                = (byte)0x80;
	private final byte ID_SALA_TAG              = (byte)0x81;
	private final byte ALIAS_TAG                = (byte)0x82;
	private final byte COD_SESION_TAG           = (byte)0x83;
	private final byte VERSION_APP_TAG          = (byte)0x87;
	
	private VariableEntero idLocal      = new VariableEntero();
	private VariableEntero idSala       = new VariableEntero();
	private VariableString alias        = new VariableString();
	private VariableEntero codSesion    = new VariableEntero();
	private VariableEntero versionApp = new VariableEntero();
	
	public CliSrvConexionASalaSinEntrar()
	{
		
	}
	public CliSrvConexionASalaSinEntrar(int pIdLocal, int pIdSala, String pAlias, int pCodSesion, int pVersionApp)
	{
		idLocal.setValorEntero(pIdLocal);
		idSala.setValorEntero(pIdSala);
		alias.setValorString(pAlias);
		codSesion.setValorEntero(pCodSesion);
		versionApp.setValorEntero(pVersionApp);
	}
	public int getIdLocal()
	{
		return idLocal.getValorEntero();
	}
	public int getIdSala()
	{
		return idSala.getValorEntero();
	}
	public String getAlias()
	{
		return alias.getValorString();
	}
	public int getCodSesion()
	{
		return codSesion.getValorEntero();
	}
	/**
	 * The version is optional: comprobarNulos does not require it, and an unset value
	 * (Integer.MIN_VALUE) is reported as 0 instead.
	 */
	public int getVersionApp()
	{
		return (versionApp.getValorEntero()!=Integer.MIN_VALUE?versionApp.getValorEntero():0);
	}
	/**
	 * The field order here is fixed, but decodeASN dispatches on tags, so it accepts the fields in
	 * any order.
	 */
	private byte [] encode()
	{
		ArrayList<Byte> dest = new ArrayList<Byte>();

		idLocal.encode(dest, LOCAL_TAG);
		idSala.encode(dest, ID_SALA_TAG);
		alias.encode(dest, ALIAS_TAG);
		codSesion.encode(dest, COD_SESION_TAG);
		versionApp.encode(dest, VERSION_APP_TAG);
		
		byte [] destCod;
		// If no holder wrote any bytes, null is returned rather than an empty outer element.
		if (dest.size() == 0)
			destCod = null;
		else
		{
			// Puts the outer tag 0xA6 and the total field length in front of the fields, so a
			// reader can tell where the field list ends.
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0xA6);
			destCod = Conversiones.convertirListaArray (dest);
			dest.clear();
		}

		return destCod;
	}
	public byte [] encodeConNumeroDeMensaje(int numMensaje)
	{
		return CabeceraMensaje.anadirNumMensajeAMensaje(encode(),numMensaje);
	}
	/**
	 * Returns false instead of throwing. Any exception from malformed or truncated input, such as
	 * an index past the end of dest, is swallowed, and a well-formed message still fails if a
	 * required field is missing.
	 */
	public boolean decode(byte[] dest)
	{
		boolean todoOk = false;
		try
		{
			todoOk = decodeASN(dest);
			if (todoOk)
				todoOk = comprobarNulos();	
		}
		catch (Exception ex)
		{
		}
		return todoOk;
	}
	private boolean decodeASN(byte [] dest)
	{
		boolean todoOk = true;

		// El contenido empieza tras los 6 bytes de cabecera
		int off = 6;
		// The read position is held in a one-element list so that decodeBERLenght, the field
		// decoders and bypassTag can all advance it.
		ArrayList<Integer> offset =	new ArrayList<Integer>();
		offset.add(off);
		int longitudMensaje   = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		// offsetInicial is the position just after the length. For example, with offset 8 there
		// and a length of 20, fields are read until offset reaches 28.
		int offsetInicial = offset.get(0);

		// Copia en Byte[] para los decodificadores de enteros
		Byte destAPartirDe0[] = new Byte[dest.length];
		for (int i = 0; i < dest.length; i++)
			destAPartirDe0[i]=dest[i];

		byte tag;
		while ((offset.get(0) < (longitudMensaje + offsetInicial)))
		{
			todoOk = true;
			tag = dest[offset.get(0)];
			offset.set(0,offset.get(0)+1);

			// Unknown tags are skipped by bypassTag rather than rejected, so a message with extra
			// fields still decodes.
			if (tag == LOCAL_TAG)
				todoOk = idLocal.decode(destAPartirDe0, offset);
			else if (tag == ID_SALA_TAG)
				todoOk = idSala.decode(destAPartirDe0, offset);
			else if (tag == ALIAS_TAG)
				todoOk = alias.decode(dest, offset);
			else if (tag == COD_SESION_TAG)
				todoOk = codSesion.decode(destAPartirDe0, offset);
			else if (tag == VERSION_APP_TAG)
				todoOk = versionApp.decode(destAPartirDe0, offset);
			else
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);

			// Stops at the first field that fails, and the false result makes decode skip
			// comprobarNulos.
			if (!todoOk)
				break;
		}
		return todoOk;
	}
	/**
	 * Only idLocal, idSala, alias and codSesion are required; versionApp may be absent.
	 */
	private boolean comprobarNulos()
	{
		return (idLocal.getValorEntero()!=Integer.MIN_VALUE  && idSala.getValorEntero()!=Integer.MIN_VALUE && 
				alias.getValorString()!=null && codSesion.getValorEntero()!=Integer.MIN_VALUE);
	}
}
