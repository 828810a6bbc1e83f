package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;

import java.util.ArrayList;

/**
 * Request with room, user, highest received comment id and an availability flag, all sent as
 * tagged integers.
 */
public class PdaSrvDameComentariosDeSalaUltimos  
{
	//Tags de contexto (bits de mas peso= 10) = 0x80, primitivos
	private final byte ID_SALA_TAG=(byte)0x83, ID_USUARIO_TAG=(byte)0x85, ID_COMENTARIO_MAX_RECIBIDO_TAG=(byte)0x8B,
	ESTA_SALA_DISP_TAG=(byte)0x8C;
	private VariableEntero idSala, idUsuario, idComentarioMaxRecibido, estaSalaDisponible;
	
	public PdaSrvDameComentariosDeSalaUltimos()
	{
		idSala=new VariableEntero();
		idUsuario=new VariableEntero(); 
		idComentarioMaxRecibido=new VariableEntero();
		estaSalaDisponible=new VariableEntero();
	}
	
	public PdaSrvDameComentariosDeSalaUltimos(int pIdSala, int pIdUsuario, int pIdComentarioMaxRecibido, boolean pEstaSalaDisponible)
	{
		idSala=new VariableEntero();
		idUsuario=new VariableEntero(); 
		idComentarioMaxRecibido=new VariableEntero();
		estaSalaDisponible=new VariableEntero();
		
		idSala.setValorEntero(pIdSala);
		idUsuario.setValorEntero(pIdUsuario);
		idComentarioMaxRecibido.setValorEntero(pIdComentarioMaxRecibido);
		// The flag travels as 1 or 0.
		estaSalaDisponible.setValorEntero(pEstaSalaDisponible==true?1:0);
	}
	
	public int getIdSala()
	{
		return idSala.getValorEntero();
	}
	
	public int getIdUsuario()
	{
		return idUsuario.getValorEntero();
	}
	
	public int getIdComentarioMaxRecibido()
	{
		// No -1 mapping here, because comprobarNulos already rejects a missing value.
		return idComentarioMaxRecibido.getValorEntero();
	}
	
	public boolean getEstaSalaDisponible() {
		return estaSalaDisponible.getValorEntero()==1;
	}
	
	//Codifica el mensaje de peticion en ASN
	public byte[] encode()
	{
		ArrayList<Byte> dest=new ArrayList<Byte>();
		byte destCod[]=null;
		
		idSala.encode(dest, ID_SALA_TAG);
		idUsuario.encode(dest, ID_USUARIO_TAG);
		idComentarioMaxRecibido.encode(dest, ID_COMENTARIO_MAX_RECIBIDO_TAG);
		estaSalaDisponible.encode(dest, ESTA_SALA_DISP_TAG);
		
		// Null when no field wrote bytes; callers must handle it.
		if (dest.size()==0) return null;
		
		ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0x2E);
		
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
		// The content length is read at byte 6, and offset then points at the first field.
		int off=6, offsetInicial;
		ArrayList<Integer> offset=new ArrayList<Integer>();
		
		offset.add(off);

		int longitudMensaje=ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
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
			
			// Reset for each tag so an unknown tag skipped by bypassTag does not fail decoding.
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
			else if (tag==ID_COMENTARIO_MAX_RECIBIDO_TAG)
			{
				todoOk=this.idComentarioMaxRecibido.decode(dest1, offset);
			}
			else if (tag==ESTA_SALA_DISP_TAG)
			{
				todoOk=this.estaSalaDisponible.decode(dest1, offset);
			}
			else
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
			
			// Stops at the first failing field; earlier fields keep their decoded values.
			if (!todoOk) break;
		}
		
		
		return todoOk;
	}
	
	//Decodifica el mensaje ASN recibido
	public boolean decode(byte dest[])
	{
		boolean todoOk=false;
		try
		{
		
			todoOk=decodeASN(dest);
			if (todoOk) todoOk=comprobarNulos();

		}
		catch (Exception e)
		{
			
		}
		
		// Also false when decoding threw, such as on a truncated buffer.
		return todoOk;
	}
	
	/**
	 * estaSalaDisponible is optional; when absent it reads as false.
	 */
	private boolean comprobarNulos()
	{
		return 	idSala.getValorEntero()!=Integer.MIN_VALUE && 
				idUsuario.getValorEntero()!=Integer.MIN_VALUE &&
				idComentarioMaxRecibido.getValorEntero()!=Integer.MIN_VALUE;
	}
}
