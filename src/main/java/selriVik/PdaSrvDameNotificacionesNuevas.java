/*
 * Builds and parses a request holding a user id, password and an upper and lower notification-id
 * bound, each stored in a quaroLin variable. Outgoing bytes come only from
 * encodeConNumeroDeMensaje, since encode is private and wraps the four tagged fields in an outer
 * tag and length. decode skips six bytes, reads the length of the field area, and hands each field
 * to the variable matching its tag. It then applies the presence check in comprobarNulos, so
 * getters reflect a valid message only when decode returned true.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

public class PdaSrvDameNotificacionesNuevas 
{
	private final static byte ID_USUARIO_TAG = (byte)0X82;
	private final static byte PASS_TAG = (byte)0X87;
	private final static byte ID_NOTIF_COTA_MAX = (byte)0X8D;
	private final static byte ID_NOTIF_COTA_MIN = (byte)0X84;
	
	private VariableEntero _idUsuario= new VariableEntero();
	private VariableString _pass= new VariableString();
	private VariableEntero _idNotifCotaMax= new VariableEntero();
	private VariableEntero _idNotifCotaMin= new VariableEntero();
	
	public int getIdUsuario()
	{
		return _idUsuario.getValorEntero();
	}
	
	public String getPass()
	{
		return _pass.getValorString();
	}
	
	public int getIdNotifCotaMax()
	{
		return _idNotifCotaMax.getValorEntero();
	}
	
	public int getIdNotifCotaMin()
	{
		return _idNotifCotaMin.getValorEntero();
	}
	
	public PdaSrvDameNotificacionesNuevas()
	{
		
	}
	
	public PdaSrvDameNotificacionesNuevas(int pIdUsuario, String pPass, int pIdNotifCotaMax, int pIdNotifCotaMin)
	{
		this._idUsuario.setValorEntero(pIdUsuario);
		this._pass.setValorString(pPass);
		this._idNotifCotaMax.setValorEntero(pIdNotifCotaMax);
		this._idNotifCotaMin.setValorEntero(pIdNotifCotaMin);
	}
	
	/**
	 * The upper bound is written before the lower bound. The result is null if no field produced
	 * bytes.
	 */
	private byte[] encode()
	{	
		ArrayList<Byte> dest =new ArrayList<Byte>();

		
		_idUsuario.encode(dest, ID_USUARIO_TAG);

		_pass.encode(dest, PASS_TAG);

		_idNotifCotaMax.encode(dest, ID_NOTIF_COTA_MAX);
		_idNotifCotaMin.encode(dest, ID_NOTIF_COTA_MIN);
		
		byte[] destCod = null;

		if(dest.size()==0)
			destCod=null;
		else
		{
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0X58);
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
	 * Returns false for malformed input or a missing required field. Fields decoded before a
	 * failure keep their values.
	 */
	public boolean decode(byte[] dest)
	{
		boolean todoOk=false;
		
		try 
		{
			todoOk = decodeASN(dest);
			if(todoOk==true)
				todoOk=comprobarNulos();
		} 
		catch (Exception e) 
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
			
			// The loop stops when the cursor reaches the end of the field area or at the first
			// field whose decoder reports failure. Every decoder and bypassTag must therefore
			// advance the cursor.
			while(offset.get(0) < longitudMensaje+offsetInicial)
			{
				todoOk=true;		
				tag = dest[offset.get(0)];
				offset.set(0, offset.get(0)+1);
				
				switch (tag)
				{
				case ID_USUARIO_TAG:
					todoOk = _idUsuario.decode(dest1, offset);
					break;
				case PASS_TAG:
					todoOk = _pass.decode(dest, offset);
					break;
				case ID_NOTIF_COTA_MAX:
					todoOk = _idNotifCotaMax.decode(dest1, offset);
					break;
				case ID_NOTIF_COTA_MIN:
					todoOk = _idNotifCotaMin.decode(dest1, offset);
					break;
				default:
					// Skipping unrecognised tags lets the message carry fields this class does not
					// read.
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
		// Only the user id, password and upper bound are required. The lower bound may still equal
		// Integer.MIN_VALUE and decode still succeeds.
		return  _idUsuario.getValorEntero()!=Integer.MIN_VALUE && _pass.getValorString()!=null &&
				_idNotifCotaMax.getValorEntero()!=Integer.MIN_VALUE;
	}

}
