/*
 * Builds and parses one request message made of four fields: query type, user id, password and
 * last card id. Each field is held in a quaroLin variable and written as a tagged field. A caller
 * either fills the fields through the four-argument constructor and calls encode or
 * encodeConNumeroDeMensaje, or creates an empty instance, calls decode, and reads the getters only
 * if decode returned true. Encoding wraps the fields in an outer tag and length. Decoding skips
 * the first six bytes, reads a length, and dispatches each inner field by its tag byte.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

public class PdaSrvDameListaDeTarjetas 
{

	public static final int TARJETAS_RECIBIDAS=1;
	public static final int TARJETAS_PROPIAS=2;
	public static final int TARJETAS_ENVIADAS=3;
	
	/**
	 * decodeASN matches incoming tags against these bytes, so changing one stops messages encoded
	 * with the old value from being recognised.
	 */
	private final byte TIPO_CONSULTA_TAG=(byte)0X83;
	private final byte ID_USUARIO_TAG=(byte)0X85;
	private final byte PASS_TAG=(byte)0X81;
	private final byte ID_ULTIMA_TARJETA_TAG=(byte)0X89;
	
	private VariableEntero tipoConsulta = new VariableEntero();
	private VariableEntero idUsuario = new VariableEntero();
	private VariableString pass = new VariableString();
	private VariableEntero idUltimaTarjeta = new VariableEntero();
	
	public int getTipoConsulta()
	{
		return tipoConsulta.getValorEntero();
	}
	public int getIdUsuario()
	{
		return idUsuario.getValorEntero();
	}
	public String getPass()
	{
		return pass.getValorString();
	}
	public int getIdUltimaTarjeta()
	{
		return idUltimaTarjeta.getValorEntero();
	}
	public PdaSrvDameListaDeTarjetas()
	{
	}
	public PdaSrvDameListaDeTarjetas(int pTipoConsulta, int pIdUsuario, String pPass, int pIdUltimaTarjeta)
	{
		this.tipoConsulta.setValorEntero(pTipoConsulta);
		this.idUsuario.setValorEntero(pIdUsuario);
		this.pass.setValorString(pPass);
		this.idUltimaTarjeta.setValorEntero(pIdUltimaTarjeta);
	}
	/**
	 * Returns null when no field wrote any bytes. Otherwise the fields appear in this fixed order
	 * inside the outer tag, and the working list is cleared after conversion.
	 */
	public byte[] encode()
	{
		ArrayList<Byte> dest = new ArrayList<Byte>();
		this.tipoConsulta.encode(dest, TIPO_CONSULTA_TAG);
		this.idUsuario.encode(dest, ID_USUARIO_TAG);
		this.pass.encode(dest, PASS_TAG);
		this.idUltimaTarjeta.encode(dest, ID_ULTIMA_TARJETA_TAG);
		byte[] destCod = null;
		
		if(dest.size()==0)
			destCod=null;
		else
		{
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0X9E);
			destCod = Conversiones.convertirListaArray(dest);
			dest.clear();
		}	
		return destCod;
	}
	public byte[] encodeConNumeroDeMensaje(int numMensaje)
	{
		return CabeceraMensaje.anadirNumMensajeAMensaje(encode(), numMensaje);
	}
	/**
	 * Any exception from a truncated or malformed array is swallowed and reported as false. Fields
	 * decoded before the failure keep their new values.
	 */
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
		int off=6;
		// The cursor is a one-element list so the called decoders can advance it. The loop ends
		// only once the cursor passes the field area, so each decoder and bypassTag must move it
		// forward.
		ArrayList<Integer> offset=new ArrayList<Integer>();
		offset.add(off);
			
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		int offsetInicial = offset.get(0);

		Byte[]dest1 = new Byte[dest.length];
		

		for(int i=0; i<dest.length; i++)
			dest1[i]=dest[i];
		
		
			byte tag;

			while(offset.get(0) < longitudMensaje+offsetInicial)
			{
				todoOk=true;		
				tag = dest[offset.get(0)];
				offset.set(0, offset.get(0)+1);
				
				if(tag==TIPO_CONSULTA_TAG)
					todoOk = tipoConsulta.decode(dest1, offset);
				else if(tag==ID_USUARIO_TAG)
					todoOk = idUsuario.decode(dest1, offset);
				else if(tag==PASS_TAG)
					todoOk = pass.decode(dest, offset);
				else if(tag==ID_ULTIMA_TARJETA_TAG)
					todoOk = idUltimaTarjeta.decode(dest1, offset);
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
		return tipoConsulta.getValorEntero()!=Integer.MIN_VALUE && idUsuario.getValorEntero()!=Integer.MIN_VALUE &&
				pass.getValorString()!=null && idUltimaTarjeta.getValorEntero()!=Integer.MIN_VALUE;
	}
}
