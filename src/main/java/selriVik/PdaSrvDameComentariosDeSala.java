/*
 * Holds a request of six integer fields, each kept in a VariableEntero, and converts it to and
 * from ASN/BER bytes. encode writes every field under its own context tag, then wraps the result
 * with tag 0xAA and its length. encodeConNumeroDeMensaje puts a message number in front of that
 * output through CabeceraMensaje. decode reads a BER length at byte 6 and walks the tagged fields
 * until that length is used up. It then requires the first four fields not to hold
 * Integer.MIN_VALUE, the value this class treats as missing.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;

import java.util.ArrayList;
import java.util.Date;

public class PdaSrvDameComentariosDeSala  
{
	//Tags de contexto (bits de mas peso= 10) = 0x80, primitivos
	private final byte ID_SALA_TAG=(byte)0x80, ID_USUARIO_TAG=(byte)0x81, FECHA_ULTIMA_CONSULTA_TAG=(byte)0x82, 
		HORA_ULTIMA_CONSULTA_TAG=(byte)0x83, ID_COMENTARIO_ULTIMA_CONSULTA_TAG=(byte)0x88, COD_ULTIMO_COMENTARIO_BORRADO_TAG=(byte)0x8C;
	private VariableEntero idSala, idUsuario, fechaUltimaConsulta, horaUltimaConsulta, idComentarioUltimaConsulta, codUltimoComentarioBorrado;
	
	
	public PdaSrvDameComentariosDeSala()
	{
		idSala=new VariableEntero();
		idUsuario=new VariableEntero(); 
		fechaUltimaConsulta=new VariableEntero();
		horaUltimaConsulta=new VariableEntero();
		idComentarioUltimaConsulta=new VariableEntero();
		codUltimoComentarioBorrado=new VariableEntero();
	}
	
	public PdaSrvDameComentariosDeSala(int pIdSala, int pIdUsuario, Date pFechaUltimaConsulta, Date pHoraUltimaConsulta, int pIdComentarioUltimaConsulta, int pCodUltimoComentarioBorrado)
	{
		idSala=new VariableEntero();
		idUsuario=new VariableEntero(); 
		fechaUltimaConsulta=new VariableEntero();
		horaUltimaConsulta=new VariableEntero();
		idComentarioUltimaConsulta=new VariableEntero();
		codUltimoComentarioBorrado=new VariableEntero();
		
		idSala.setValorEntero(pIdSala);
		idUsuario.setValorEntero(pIdUsuario);
		// Only hours and minutes are kept, packed as hours*100+minutes, so 14:05 becomes 1405 and
		// seconds are dropped; getHoraUltimaConsulta converts the number back.
		horaUltimaConsulta.setValorEntero(pHoraUltimaConsulta.getHours()*100+pHoraUltimaConsulta.getMinutes());
		fechaUltimaConsulta.setValorEntero(Conversiones.convertirFechaANumeroSinHora(pFechaUltimaConsulta));
		idComentarioUltimaConsulta.setValorEntero(pIdComentarioUltimaConsulta);
		codUltimoComentarioBorrado.setValorEntero(pCodUltimoComentarioBorrado);
	}
	
	public int getIdSala()
	{
		return idSala.getValorEntero();
	}
	
	public int getIdUsuario()
	{
		return idUsuario.getValorEntero();
	}
	
	public Date getFechaUltimaConsulta()
	{
		return Conversiones.convertirNumeroAFechaSinHora(fechaUltimaConsulta.getValorEntero());
	}
	
	public Date getHoraUltimaConsulta()
	{
		return Conversiones.convertirEnteroAHora(horaUltimaConsulta.getValorEntero());
	}
	
	public int getIdComentarioUltimaConsulta()
	{
		// Integer.MIN_VALUE means the field is missing, and is reported to callers as -1.
		return idComentarioUltimaConsulta.getValorEntero()==Integer.MIN_VALUE ? -1 : idComentarioUltimaConsulta.getValorEntero();
	}
	
	public int getCodUltimoComentarioBorrado()
	{
		return codUltimoComentarioBorrado.getValorEntero()==Integer.MIN_VALUE ? -1 : codUltimoComentarioBorrado.getValorEntero();
	}
	

	//Codifica el mensaje de peticion en ASN
	public byte[] encode()
	{
		ArrayList<Byte> dest=new ArrayList<Byte>();
		byte destCod[]=null;
		
		idSala.encode(dest, ID_SALA_TAG);
		idUsuario.encode(dest, ID_USUARIO_TAG);
		fechaUltimaConsulta.encode(dest, FECHA_ULTIMA_CONSULTA_TAG);
		horaUltimaConsulta.encode(dest, HORA_ULTIMA_CONSULTA_TAG);
		idComentarioUltimaConsulta.encode(dest, ID_COMENTARIO_ULTIMA_CONSULTA_TAG);
		codUltimoComentarioBorrado.encode(dest, COD_ULTIMO_COMENTARIO_BORRADO_TAG);
		
		// When no field wrote any bytes, null is returned and no wrapper is added;
		// encodeConNumeroDeMensaje passes that null on.
		if (dest.size()==0) return null;
		
		// Prefixes the collected field bytes with the message tag and their total length.
		ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0xAA);
		
		destCod=Conversiones.convertirListaArray(dest);
		dest.clear();
		
		return destCod;
	}
	
	//Codifica el mensaje de peticion en ASN añadiendo al principio el num. de mensaje
	public byte[] encodeConNumeroDeMensaje(int numMensaje)
	{
		return CabeceraMensaje.anadirNumMensajeAMensaje( encode(), numMensaje);
	}
	
	//Decodifica el mensaje ASN y aplica los valores a los campos
	private boolean decodeASN(byte dest[])
	{
		boolean todoOk=true;
		// Parsing skips the first six bytes and reads the body length starting at byte 6.
		int off=6, offsetInicial;
		// A one-element list acts as a shared cursor, so decodeBERLenght, decode and bypassTag can
		// advance the read position in place.
		ArrayList<Integer> offset=new ArrayList<Integer>();
		
		offset.add(off);

		int longitudMensaje=ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		// offsetInicial is the first body byte, and the loop stops at
		// offsetInicial+longitudMensaje; for example, a length of 20 with the body at 8 reads up
		// to byte 27.
		offsetInicial=offset.get(0);

		Byte dest1[]=new Byte[dest.length];
		
		//Convierti array de bytes a Byte para poder recuperar un array de bytes decodificados mayor del pasado por parametro
		for (int i=0; i<dest.length; i++)
		{
			dest1[i]=dest[i];
		}
		
		//Decodificar todos los tags hasta haberse alcanzado el ultimo byte del mensaje o se obtenga un error
		while (offset.get(0)<longitudMensaje+offsetInicial)
		{
			
			// Reset for each tag, so a skipped unknown tag counts as success.
			todoOk=true;
			byte tag=dest[offset.get(0)];
			offset.set(0, offset.get(0)+1);
			
 			if (tag==ID_SALA_TAG)
			{
				todoOk=this.idSala.decode(dest1, offset);
			}
			else if (tag==ID_USUARIO_TAG)
			{
				todoOk=this.idUsuario.decode(dest1, offset);
			}
			else if (tag==FECHA_ULTIMA_CONSULTA_TAG)
			{
				todoOk=this.fechaUltimaConsulta.decode(dest1, offset);
			}
			else if (tag==HORA_ULTIMA_CONSULTA_TAG)
			{
				todoOk=this.horaUltimaConsulta.decode(dest1, offset);
			}
			else if (tag==ID_COMENTARIO_ULTIMA_CONSULTA_TAG)
			{
				todoOk=this.idComentarioUltimaConsulta.decode(dest1, offset);
			}
			else if (tag==COD_ULTIMO_COMENTARIO_BORRADO_TAG)
			{
				todoOk=this.codUltimoComentarioBorrado.decode(dest1, offset);
			}
			
			else
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
			
			// The first field that fails to decode ends the loop, and false is returned.
			if (!todoOk) break;
		}
		
		
		return todoOk;
	}
	
	//Decodifica el mensaje ASN recibido
	public boolean decode(byte dest[])
	{
		boolean todoOk=false;
		// Any exception, for example an index past the end of a truncated array, makes decode
		// return false. Fields decoded before the exception keep their new values.
		try
		{
		
			todoOk=decodeASN(dest);
			if (todoOk) todoOk=comprobarNulos();

		}
		catch (Exception e)
		{
			
		}
		
		return todoOk;
	}
	
	private boolean comprobarNulos()
	{
		// Only the first four fields are required. The last two may be absent, and their getters
		// then return -1.
		return 	idSala.getValorEntero()!=Integer.MIN_VALUE && 
				idUsuario.getValorEntero()!=Integer.MIN_VALUE &&
				fechaUltimaConsulta.getValorEntero()!=Integer.MIN_VALUE &&
				horaUltimaConsulta.getValorEntero()!=Integer.MIN_VALUE;
	}
}
