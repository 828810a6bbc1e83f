/*
 * Holds a request of five integer fields, two of them flags stored as 1 or 0, and converts it to
 * and from ASN/BER bytes. encode writes each field under its context tag and wraps the result with
 * tag 0xFA and its length. encodeConNumeroDeMensaje puts a message number in front of that output.
 * decode reads a BER length at byte 6, decodes tags through a shared one-element offset list until
 * the body ends, and skips tags it does not know. It then checks that four fields are present.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;

import java.util.ArrayList;

public class PdaSrvDameComentariosDeSalaPaginaAntOSig  
{
	//Tags de contexto (bits de mas peso= 10) = 0x80, primitivos
	private final byte ID_SALA_TAG=(byte)0x83, ID_USUARIO_TAG=(byte)0x85, ID_COMENTARIO_TAG=(byte)0x88,
	CONSULTAR_PAG_ANTERIOR_TAG=(byte)0x8E, ESTA_SALA_DISP_TAG=(byte)0x8C;
	private VariableEntero idSala, idUsuario, idComentario, consultarPagAnterior, estaSalaDisponible;
	
	public PdaSrvDameComentariosDeSalaPaginaAntOSig()
	{
		idSala=new VariableEntero();
		idUsuario=new VariableEntero(); 
		idComentario=new VariableEntero();
		consultarPagAnterior=new VariableEntero();
		estaSalaDisponible=new VariableEntero();
	}
	
	public PdaSrvDameComentariosDeSalaPaginaAntOSig(int pIdSala, int pIdUsuario, int pIdComentarioMinRecibido, boolean bConsultarPagAnterior, boolean pEstaSalaDisponible)
	{
		idSala=new VariableEntero();
		idUsuario=new VariableEntero(); 
		idComentario=new VariableEntero();
		consultarPagAnterior=new VariableEntero();
		estaSalaDisponible=new VariableEntero();
		
		idSala.setValorEntero(pIdSala);
		idUsuario.setValorEntero(pIdUsuario);
		idComentario.setValorEntero(pIdComentarioMinRecibido);
		// Flags are stored as 1 for true and 0 for false.
		if (bConsultarPagAnterior)
			consultarPagAnterior.setValorEntero(1);
		else 
			consultarPagAnterior.setValorEntero(0);
		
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
	
	public int getIdComentarioMinRecibido()
	{
		return idComentario.getValorEntero();
	}
	
	public boolean getConsultarPagAnterior()
	{
		// Only 1 reads as true, so a missing or other decoded value gives false.
		return consultarPagAnterior.getValorEntero()==1;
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
		idComentario.encode(dest, ID_COMENTARIO_TAG);
		consultarPagAnterior.encode(dest, CONSULTAR_PAG_ANTERIOR_TAG);
		estaSalaDisponible.encode(dest, ESTA_SALA_DISP_TAG);
		
		if (dest.size()==0) return null;
		
		// If no field wrote bytes, null is returned above. Otherwise the fields are prefixed with
		// the message tag and their total length.
		ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0xFA);
		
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
		// The body length is read from byte 6, and the loop below stops once offset reaches the
		// first body byte plus that length.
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
			
			// Reset for each tag, so a skipped unknown tag does not cause a failure.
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
			else if (tag==ID_COMENTARIO_TAG)
			{
				todoOk=this.idComentario.decode(dest1, offset);
			}
			else if (tag==CONSULTAR_PAG_ANTERIOR_TAG)
			{
				todoOk=this.consultarPagAnterior.decode(dest1, offset);
			}
			else if (tag==ESTA_SALA_DISP_TAG)
			{
				todoOk=this.estaSalaDisponible.decode(dest1, offset);
			}
			
			else
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
			
			// Decoding stops at the first failing field and reports false.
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
			// The presence check runs only after a successful parse. Exceptions during either step
			// return false, and fields already decoded keep their new values.
			if (todoOk) todoOk=comprobarNulos();

		}
		catch (Exception e)
		{
			
		}
		
		return todoOk;
	}
	
	private boolean comprobarNulos()
	{
		// estaSalaDisponible is not required, and when absent getEstaSalaDisponible returns false.
		return 	idSala.getValorEntero()!=Integer.MIN_VALUE && 
				idUsuario.getValorEntero()!=Integer.MIN_VALUE &&
				idComentario.getValorEntero()!=Integer.MIN_VALUE &&
				consultarPagAnterior.getValorEntero()!=Integer.MIN_VALUE;
	}
}
