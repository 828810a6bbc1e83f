/*
 * Builds and parses a request carrying a user id, password, group id and two message-id bounds,
 * each kept in a quaroLin variable and written as a tagged field. Callers fill the fields through
 * the five-argument constructor before encoding, or call decode on an empty instance and read the
 * getters only after it returns true. encode emits the fields in a fixed order under an outer tag
 * and length. decodeASN accepts them in any order by dispatching on each tag byte. comprobarNulos
 * then rejects the result if any field is still absent.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

public class PdaSrvDameMensajesDeGrupo 
{

	private final byte ID_USUARIO_TAG=(byte)0X83;
	private final byte PASS_TAG=(byte)0X87;
	private final byte ID_GRUPO_TAG=(byte)0X81;
	private final byte ID_MENSAJE_COTA_INICIO_TAG=(byte)0X88;
	private final byte ID_MENSAJE_COTA_FIN_TAG=(byte)0X84;
	
	private VariableEntero idUsuario = new VariableEntero();
	private VariableString pass = new VariableString();
	private VariableEntero idGrupo = new VariableEntero();
	private VariableEntero idMensajeCotaMinima = new VariableEntero();
	private VariableEntero idMensajeCotaMaxima = new VariableEntero();
	public PdaSrvDameMensajesDeGrupo()
	{
		
	}
	public PdaSrvDameMensajesDeGrupo(int pIdUsuario, String pPass, int pIdGrupo, int pIdMensajeCotaMinima, int pIdMensajeCotaMaxima)
	{
		this.idUsuario.setValorEntero(pIdUsuario);
		this.pass.setValorString(pPass);
		this.idGrupo.setValorEntero(pIdGrupo);
		this.idMensajeCotaMinima.setValorEntero(pIdMensajeCotaMinima);
		this.idMensajeCotaMaxima.setValorEntero(pIdMensajeCotaMaxima);
	}
	
	public int getIdUsuario()
	{
		return idUsuario.getValorEntero();
	}
	public String getPass()
	{
		return pass.getValorString();
	}
	public int getIdGrupo()
	{
		return idGrupo.getValorEntero();
	}
	public int getIdMensajeCotaMinima()
	{
		return idMensajeCotaMinima.getValorEntero();
	}
	public int getIdMensajeCotaMaxima()
	{
		return idMensajeCotaMaxima.getValorEntero();
	}
	/**
	 * Returns null if no field produced bytes, so encodeConNumeroDeMensaje can receive null.
	 */
	public byte[] encode()
	{		
		ArrayList<Byte> dest = new ArrayList<Byte>();
		this.idUsuario.encode(dest, ID_USUARIO_TAG);
		this.pass.encode(dest, PASS_TAG);
		this.idGrupo.encode(dest, ID_GRUPO_TAG);
		this.idMensajeCotaMinima.encode(dest, ID_MENSAJE_COTA_INICIO_TAG);
		this.idMensajeCotaMaxima.encode(dest, ID_MENSAJE_COTA_FIN_TAG);
		byte[] destCod = null;

		if(dest.size()==0)
			destCod=null;
		else
		{
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0X99);
			destCod = Conversiones.convertirListaArray(dest);
			dest.clear();
		}	
		return destCod;
	}
	public byte[] encodeConNumeroDeMensaje(int numMensaje)
	{
		return CabeceraMensaje.anadirNumMensajeAMensaje(encode(), numMensaje);
	}
	public boolean decode(byte[] dest)
	{
		boolean todoOk=false;
		try{
			todoOk = decodeASN(dest);
			if(todoOk==true)
				todoOk=comprobarNulos();
		}
		catch(Exception e)
		{
			
		}
		return todoOk;
	}
	
	private boolean decodeASN(byte[] dest)
	{
		boolean todoOk=true;
		// Decoding starts at byte 6; the first six bytes are never inspected here.
		int off=6;
		
		ArrayList<Integer> offset=new ArrayList<Integer>();
		offset.add(off);
		
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		int offsetInicial = offset.get(0);
		

		// The integer decoders take a boxed Byte[] while the string decoder and bypassTag take the
		// raw byte[], so both views of the same bytes are kept.
		Byte[]dest1 = new Byte[dest.length];
		

		for(int i=0; i<dest.length; i++)
			dest1[i]=dest[i];
		
			byte tag;
			
			// offsetInicial is the cursor just after the length. For example, a length of 20 read
			// with the cursor ending at 8 makes the loop read fields while the cursor is below 28.
			while(offset.get(0) < longitudMensaje+offsetInicial)
			{
				// Reset per field so an unknown tag, which is only skipped, never ends the loop as
				// a failure. The first failing decoder breaks out with false.
				todoOk=true;		
				tag = dest[offset.get(0)];
				offset.set(0, offset.get(0)+1);

				// A repeated tag is simply decoded again into the same field.
				if(tag==ID_USUARIO_TAG)
					todoOk = idUsuario.decode(dest1, offset);
				else if(tag==PASS_TAG)
					todoOk = pass.decode(dest, offset);
				else if(tag==ID_GRUPO_TAG)
					todoOk = idGrupo.decode(dest1, offset);
				else if(tag==ID_MENSAJE_COTA_INICIO_TAG)
					todoOk = idMensajeCotaMinima.decode(dest1, offset);
				else if(tag==ID_MENSAJE_COTA_FIN_TAG)
					todoOk = idMensajeCotaMaxima.decode(dest1, offset);
				else
					ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
				if(todoOk==false)	
				{
					break;
				}
			}
		
		return todoOk;
	}
	
	private boolean comprobarNulos()
	{
		// An integer still equal to Integer.MIN_VALUE, or a null password, counts as missing, so
		// an empty field area decodes to false.
		return  pass.getValorString()!=null && idUsuario.getValorEntero()!=Integer.MIN_VALUE &&
				idGrupo.getValorEntero()!=Integer.MIN_VALUE && idMensajeCotaMinima.getValorEntero()!=Integer.MIN_VALUE &&
				idMensajeCotaMaxima.getValorEntero()!=Integer.MIN_VALUE;
	}
}
