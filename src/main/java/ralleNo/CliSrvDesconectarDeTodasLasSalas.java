/*
 * Encodes and decodes a message with a user id, an alias and a session code as tagged fields.
 * encodeConNumeroDeMensaje writes the three holders, wraps them under outer tag 0xA8 and hands
 * them to CabeceraMensaje with a message number. decode reads the fields after a six-byte header
 * back into the same holders and accepts the message only if all three are set, where
 * Integer.MIN_VALUE or a null alias counts as unset.
 */
package ralleNo;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

import selriVik.CabeceraMensaje;
import selriVik.Conversiones;

public class CliSrvDesconectarDeTodasLasSalas
{
	/**
	 * The tag values are not in sequence (0x88, 0x85, 0x89), but only their distinctness matters,
	 * because decodeASN matches on each one.
	 */
	private final byte  ID_USUARIO_TAG   = (byte)0x88;
	private final byte  ALIAS_TAG        = (byte)0x85;
	private final byte  COD_SESION_TAG   = (byte)0x89;
	
	private VariableEntero idUsuario     = new VariableEntero();
	private VariableString alias         = new VariableString();
	private VariableEntero codSesion     = new VariableEntero();
	
	public CliSrvDesconectarDeTodasLasSalas()
	{
		
	}
	public CliSrvDesconectarDeTodasLasSalas(int pIdUsuario, String pAlias, int pCodSesion)
	{
		idUsuario.setValorEntero(pIdUsuario);
		alias.setValorString(pAlias);
		codSesion.setValorEntero(pCodSesion);
	}
	public int getIdUsuario()
	{
		return idUsuario.getValorEntero();
	}
	public String getAlias()
	{
		return alias.getValorString();
	}
	public int getCodSesion()
	{
		return codSesion.getValorEntero();
	}
	private byte [] encode()
	{
		ArrayList<Byte> dest = new ArrayList<Byte>();

		idUsuario.encode(dest, ID_USUARIO_TAG);
		alias.encode(dest, ALIAS_TAG);
		codSesion.encode(dest, COD_SESION_TAG);

		byte [] destCod;
		// Null stands for an empty message; otherwise the fields are wrapped under the outer tag
		// and length.
		if (dest.size() == 0)
			destCod = null;
		else
		{
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0xA8);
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
	 * Returns false for any exception thrown while parsing and for a message that lacks one of the
	 * three fields.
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
		ArrayList<Integer> offset =	new ArrayList<Integer>();
		offset.add(off);
		// The length is decoded from offset 6, leaving offset just after it. For example, if
		// offset ends at 8 with a length of 15, fields are read until offset reaches 23.
		int longitudMensaje   = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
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

			// Tags are matched in any order, and unrecognised ones are passed over by bypassTag.
			// Only the alias decoder uses the original byte[] rather than the boxed copy.
			if (tag == ID_USUARIO_TAG)
				todoOk = idUsuario.decode(destAPartirDe0, offset);
			else if (tag == ALIAS_TAG)
				todoOk = alias.decode(dest, offset);
			else if (tag == COD_SESION_TAG)
				todoOk = codSesion.decode(destAPartirDe0, offset);
			else
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);

			// The loop ends at the first failed field, so decode returns false without checking
			// for missing fields.
			if (!todoOk)
				break;
		}
		return todoOk;
	}
	private boolean comprobarNulos()
	{
		// Every field is required, so a message without the session code is rejected.
		return (idUsuario.getValorEntero()!=Integer.MIN_VALUE && alias.getValorString()!=null && codSesion.getValorEntero()!=Integer.MIN_VALUE);
	}
}
