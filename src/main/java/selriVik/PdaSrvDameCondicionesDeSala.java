package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;

import java.util.ArrayList;

/**
 * Tag numbers do not follow field order; decode matches by tag, so encode order need not follow
 * them either.
 */
public class PdaSrvDameCondicionesDeSala  
{

	//Tags de contexto (bits de mas peso= 10) = 0x80, primitivos
	private final byte ID_USUARIO_TAG=(byte)0x84, ID_SALA_TAG=(byte)0x81, ID_IDIOMA_TAG=(byte)0x89 ;
	
	private VariableEntero idUsuario, idSala, idIdioma;
	
	public PdaSrvDameCondicionesDeSala()
	{
		idUsuario=new VariableEntero();
		idSala=new VariableEntero();
		idIdioma=new VariableEntero();
	}
	
	public PdaSrvDameCondicionesDeSala(int pIdUsuario, int pIdSala, int pIdIdioma)
	{
		idUsuario=new VariableEntero();
		idSala=new VariableEntero();
		idIdioma=new VariableEntero();
		
		idUsuario.setValorEntero(pIdUsuario);
		idSala.setValorEntero(pIdSala);
		idIdioma.setValorEntero(pIdIdioma);
	}
	
	public int getIdUsuario()
	{
		return idUsuario.getValorEntero();
	}
	
	public int getIdSala()
	{
		return idSala.getValorEntero();
	}

	public int getIdIdioma()
	{
		return idIdioma.getValorEntero();
	}
	
	//Codifica el mensaje de peticion en ASN
	public byte[] encode()
	{
		ArrayList<Byte> dest=new ArrayList<Byte>();
		byte destCod[]=null;
		
		idUsuario.encode(dest, ID_USUARIO_TAG);
		idSala.encode(dest, ID_SALA_TAG);
		idIdioma.encode(dest, ID_IDIOMA_TAG);
		
		// Null when no field wrote bytes; callers must handle it.
		if (dest.size()==0) return null;
		
		ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0x2F);
		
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
		int of=6, offsetInicial;
		ArrayList<Integer> offset=new ArrayList<Integer>();
		
		offset.add(of);

		int longitudMensaje=ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		offsetInicial=offset.get(0);

		Byte dest2[]=new Byte[dest.length];
		
		//Convierti array de bytes a Byte para poder recuperar un array de bytes decodificados mayor del pasado por parametro
		for (int i=0; i<dest.length; i++)
		{
			dest2[i]=dest[i];
		}
		
		//Decodificar todos los tags hasta haberse alcanzado el ultimo byte del mensaje o se obtenga un error
		while (offset.get(0)<longitudMensaje+offsetInicial)
		{
			
			// Reset for each tag so skipped unknown tags keep the result true.
			todoOk=true;
			byte tag=dest[offset.get(0)];
			offset.set(0, offset.get(0)+1);
			
 			if (tag==ID_USUARIO_TAG)
			{
				todoOk=this.idUsuario.decode(dest2, offset);
			}
			else if (tag==ID_SALA_TAG)
			{
				todoOk=this.idSala.decode(dest2, offset);
			}
			else if (tag==ID_IDIOMA_TAG)
			{
				todoOk=this.idIdioma.decode(dest2, offset);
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
	 * All three fields are required here.
	 */
	private boolean comprobarNulos()
	{
		return 	idUsuario.getValorEntero()!=Integer.MIN_VALUE && 
				idSala.getValorEntero()!=Integer.MIN_VALUE &&
				idIdioma.getValorEntero()!=Integer.MIN_VALUE;
	}
}
