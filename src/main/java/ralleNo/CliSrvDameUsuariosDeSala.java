/*
 * Builds and parses a request that names a user, a password and a room, plus an entry-id range
 * (minimum and maximum), a query type, a maximum number of users and a staff flag. Encoding writes
 * the eight holders as tagged fields, wraps them under outer tag 0x42 and passes them to
 * CabeceraMensaje with a message number. Decoding skips a six-byte header, reads the length, and
 * fills the holders by tag until that length is used up. It then checks that every field except
 * the staff flag arrived. The holders are the only state, shared by the constructor, decode and
 * the getters.
 */
package ralleNo;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import elbeTia.Enumerados;

import java.util.ArrayList;

import selriVik.CabeceraMensaje;
import selriVik.Conversiones;

public class CliSrvDameUsuariosDeSala
{
	/**
	 * Each tag selects one holder in decodeASN, so the eight values must stay distinct.
	 */
	private final byte  ID_USUARIO_TAG  		 = (byte)0x88;
	private final byte  ID_SALA_TAG      		 = (byte)0x87;	// Sala para enviar los datos.
	private final byte  PASS_TAG 	    		 = (byte)0x83;
	private final byte  MIN_ID_ENTRADA_TAG      = (byte)0x82;
	private final byte  MAX_ID_ENTRADA_TAG       = (byte)0x8a;
	private final byte  TIPO_CONSULTA_TAG        = (byte)0x8d;
	private final byte  MAX_NUM_USUARIOS_TAG     = (byte)0x8c;
	private final byte  ES_STAFF_TAG             = (byte)0x8b;
	
	
	private VariableEntero idUsuario			 = new VariableEntero();
	private VariableEntero idSala        		 = new VariableEntero();
	private VariableString pass                  = new VariableString();
	private VariableEntero minIdEntrada          = new VariableEntero();
	private VariableEntero maxIdEntrada          = new VariableEntero();
	private VariableEntero tipoConsulta          = new VariableEntero();
	private VariableEntero maxNumUsuarios        = new VariableEntero();
	private VariableEntero esStaff            = new VariableEntero();
	
	public CliSrvDameUsuariosDeSala()
	{
		
	}
	public CliSrvDameUsuariosDeSala(int pIdUsuario, String pPass, int pIdSala, int pMinIdEntrada, int pMaxIdEntrada, 
			int pTipoConsulta, int pMaxNumUsuarios, boolean pEsStaff)
	{
	
		idUsuario.setValorEntero(pIdUsuario);
		pass.setValorString(pPass);
		idSala.setValorEntero(pIdSala);
		minIdEntrada.setValorEntero(pMinIdEntrada);
	    maxIdEntrada.setValorEntero(pMaxIdEntrada);
	    tipoConsulta.setValorEntero(pTipoConsulta);
	    maxNumUsuarios.setValorEntero(pMaxNumUsuarios);
	    // The boolean is stored as the integer 1 or 0 so that it can travel in a VariableEntero.
	    esStaff.setValorEntero(pEsStaff?1:0);
	}
	public int getIdUsuario()
	{
		return idUsuario.getValorEntero();
	}
	public String getPass()
	{
		return pass.getValorString();
	}
	public int getIdSala()
	{
		return idSala.getValorEntero();
	}
	public int getMinIdEntrada() {
		return minIdEntrada.getValorEntero();
	}
	public int getMaxIdEntrada() {
		return maxIdEntrada.getValorEntero();
	}
	public boolean getEsStaff() {
		// Only a value of exactly 1 means staff. A value of 0, any other number, and an unset
		// holder (Integer.MIN_VALUE) all give false.
		return esStaff.getValorEntero()==1?true:false;
	}
	/**
	 * DESCONOCIDA is returned only if reading the holder throws. Any value the holder returns,
	 * including Integer.MIN_VALUE, is passed through unchanged.
	 */
	public int getTipoConsulta() {
		int t = Enumerados.TipoConsultaUsuarios.DESCONOCIDA.valor;
		try
		{
			t = tipoConsulta.getValorEntero();
		}
		catch(Exception ex)
		{
		}
		return t;
	}
	public int getMaxNumUsuarios() {
		return maxNumUsuarios.getValorEntero();
	}
	/**
	 * The order of the fields is fixed here, but the decoder matches them by tag, so a peer may
	 * send them in any order.
	 */
	private byte [] encode()
	{
		ArrayList<Byte> dest = new ArrayList<Byte>();

		idUsuario.encode(dest, ID_USUARIO_TAG);
		pass.encode(dest, PASS_TAG);
		idSala.encode(dest, ID_SALA_TAG);
		minIdEntrada.encode(dest, MIN_ID_ENTRADA_TAG);
		maxIdEntrada.encode(dest, MAX_ID_ENTRADA_TAG);
		tipoConsulta.encode(dest, TIPO_CONSULTA_TAG);
		maxNumUsuarios.encode(dest, MAX_NUM_USUARIOS_TAG);
		esStaff.encode(dest, ES_STAFF_TAG);

		byte [] destCod;
		// If no holder produced bytes, null is returned instead of an outer element with no
		// content.
		if (dest.size() == 0)
			destCod = null;
		else
		{
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0x42);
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
	 * Exceptions from malformed or short input are caught and reported as false. After a clean
	 * parse, comprobarNulos still has to find all required fields set.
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
		// A one-element list acts as a mutable position that decodeBERLenght, each field decoder
		// and bypassTag move forward in turn.
		ArrayList<Integer> offset =	new ArrayList<Integer>();
		offset.add(off);
		int longitudMensaje   = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		// The loop bound is offsetInicial plus the decoded length. For example, if the length ends
		// at offset 8 and is 30, fields are read until offset reaches 38, and trailing bytes are
		// ignored.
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

			// The password decoder reads the raw byte[], while the integer decoders read the boxed
			// copy. Unrecognised tags are skipped instead of failing the decode.
			if (tag == ID_USUARIO_TAG)
				todoOk = idUsuario.decode(destAPartirDe0, offset);
			else if (tag == PASS_TAG)
				todoOk = pass.decode(dest, offset);
			else if (tag == ID_SALA_TAG)
				todoOk = idSala.decode(destAPartirDe0, offset);
			else if (tag == MIN_ID_ENTRADA_TAG)
				todoOk = minIdEntrada.decode(destAPartirDe0, offset);
			else if (tag == MAX_ID_ENTRADA_TAG)
				todoOk = maxIdEntrada.decode(destAPartirDe0, offset);
			else if (tag == TIPO_CONSULTA_TAG)
				todoOk = tipoConsulta.decode(destAPartirDe0, offset);
			else if (tag == MAX_NUM_USUARIOS_TAG)
				todoOk = maxNumUsuarios.decode(destAPartirDe0, offset);
			else if (tag == ES_STAFF_TAG)
				todoOk = esStaff.decode(destAPartirDe0, offset);
			else
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);

			// The first field that fails stops the loop, so decode returns false without checking
			// for missing fields.
			if (!todoOk)
				break;
		}
		return todoOk;
	}
	/**
	 * esStaff is left out of this check, so a message without it still decodes and getEsStaff then
	 * reports false.
	 */
	private boolean comprobarNulos()
	{
		return (idUsuario.getValorEntero()!=Integer.MIN_VALUE && pass.getValorString()!=null && idSala.getValorEntero()!=Integer.MIN_VALUE
				&& minIdEntrada.getValorEntero()!=Integer.MIN_VALUE && maxIdEntrada.getValorEntero()!=Integer.MIN_VALUE && 
				tipoConsulta.getValorEntero()!=Integer.MIN_VALUE && maxNumUsuarios.getValorEntero()!=Integer.MIN_VALUE);
	}
}
