/*
 * Encodes and decodes a message with a user id, a room id and a password string as tagged fields.
 * encodeConNumeroDeMensaje writes the three holders, wraps them under outer tag 0xC0 and hands the
 * bytes to CabeceraMensaje with a message number. decode reads the tagged fields after a six-byte
 * header into the same holders and then requires all three to be present. Integer.MIN_VALUE or a
 * null string counts as missing.
 */
package ralleNo;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

import selriVik.CabeceraMensaje;
import selriVik.Conversiones;

public class CliSrvConsultarUsuariosEnSalaDeZona
{
	/**
	 * These tags choose the holder in decodeASN. If two of them were equal, both fields would go
	 * to the first branch that matches.
	 */
	private final byte  ID_USUARIO_TAG  				= (byte)0x88;
	private final byte  ID_SALA_TAG      				= (byte)0x87;	// Sala para enviar los datos.
	private final byte PASS_TAG 	    				= (byte)0x83;
	
	private VariableEntero idUsuario			= new VariableEntero();
	private VariableEntero idSala        		= new VariableEntero();
	private VariableString pass                 = new VariableString();
	
	public CliSrvConsultarUsuariosEnSalaDeZona()
	{
		
	}
	public CliSrvConsultarUsuariosEnSalaDeZona(int pIdUsuario, int pIdSala, String pPass)
	{
		idUsuario.setValorEntero(pIdUsuario);
		idSala.setValorEntero(pIdSala);
		pass.setValorString(pPass);
	}
	public int getIdUsuario()
	{
		return idUsuario.getValorEntero();
	}
	public int getIdSala()
	{
		return idSala.getValorEntero();
	}
	public String getPass()
	{
		return pass.getValorString();
	}
	private byte [] encode()
	{
		ArrayList<Byte> dest = new ArrayList<Byte>();

		idUsuario.encode(dest, ID_USUARIO_TAG);
		idSala.encode(dest, ID_SALA_TAG);
		pass.encode(dest, PASS_TAG);

		byte [] destCod;
		// Returns null rather than an empty outer element when nothing was encoded.
		if (dest.size() == 0)
			destCod = null;
		else
		{
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0xc0);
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
	 * Any exception from malformed input is swallowed and reported as false, and so is a message
	 * that lacks a required field.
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
		// decodeBERLenght moves offset past the length bytes. The loop below ends once offset
		// passes offsetInicial plus that length, so any bytes after it are ignored.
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

			// The order of fields on the wire does not matter here, and unknown tags are skipped
			// by bypassTag instead of failing the decode.
			if (tag == ID_USUARIO_TAG)
				todoOk = idUsuario.decode(destAPartirDe0, offset);
			else if (tag == ID_SALA_TAG)
				todoOk = idSala.decode(destAPartirDe0, offset);
			else if (tag == PASS_TAG)
				todoOk = pass.decode(dest, offset);
			else
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);

			if (!todoOk)
				break;
		}
		return todoOk;
	}
	private boolean comprobarNulos()
	{
		// All three fields are required, so a message without the password fails decode.
		return (idUsuario.getValorEntero()!=Integer.MIN_VALUE && idSala.getValorEntero()!=Integer.MIN_VALUE && pass.getValorString()!=null);
	}
}
