/*
 * Builds and parses a request identifying one notification by id, together with a user id and
 * password, each held in a quaroLin variable. encode is private, so outgoing messages are produced
 * only through encodeConNumeroDeMensaje, which passes the tagged fields to CabeceraMensaje.
 * Incoming bytes go through decode, which walks the tagged fields after the first six bytes. It
 * then requires all three fields to be present before returning true.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

public class PdaSrvDameNotificacionConId 
{

	private final byte ID_USUARIO_TAG=(byte)0X82;
	private final byte PASS_TAG=(byte)0X87;
	private final byte ID_NOTIFICACION=(byte)0X8D;
	
	private VariableEntero idUsuario = new VariableEntero();
	private VariableString pass = new VariableString();
	private VariableEntero idNotificacion = new VariableEntero();
	
	
	public int getIdUsuario()
	{
		return idUsuario.getValorEntero();
	}
	public String getPass()
	{
		return pass.getValorString();
	}
	public int getIdNotificacion()
	{
		return idNotificacion.getValorEntero();
	}
	
	public PdaSrvDameNotificacionConId()
	{
		
	}	
	
	public PdaSrvDameNotificacionConId(int pIdUsuario, String pPass, int pIdNotificacion)
	{
		this.idUsuario.setValorEntero(pIdUsuario);
		this.pass.setValorString(pPass);
		this.idNotificacion.setValorEntero(pIdNotificacion);
	}
	
	
	/**
	 * Fields are written in the order user, password, notification id, then wrapped in the outer
	 * tag and length. Returns null if nothing was written.
	 */
	private byte[] encode()
	{
		ArrayList<Byte> dest = new ArrayList<Byte>();
		this.idUsuario.encode(dest, ID_USUARIO_TAG);
		this.pass.encode(dest, PASS_TAG);
		this.idNotificacion.encode(dest, ID_NOTIFICACION);
	
		byte[] destCod = null;
		
		if(dest.size()==0)
			destCod=null;
		else
		{
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0X67);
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
	 * Exceptions, such as an index past the array end on truncated input, become false. Fields
	 * decoded before the failure remain set.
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
				
				// The tag fields can serve as case labels because they are final with constant
				// initializers.
				switch (tag)
				{
					case ID_USUARIO_TAG:
						todoOk = idUsuario.decode(dest1, offset);
						break;
					case PASS_TAG:
						todoOk = pass.decode(dest, offset);
						break;
					case ID_NOTIFICACION:
						todoOk = idNotificacion.decode(dest1, offset);
						break;
					default:
						ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
				}
				if(todoOk==false)	
				{
					break;
				}
			}
		
		return todoOk;
	}
	
	private boolean comprobarNulos()
	{
		// Integer.MIN_VALUE in an integer field, or a null password, is treated as absent and
		// rejects the message.
		return idUsuario.getValorEntero()!=Integer.MIN_VALUE && pass.getValorString()!=null &&
				idNotificacion.getValorEntero()!=Integer.MIN_VALUE;
	}
}
