/*
 * Builds and parses a request carrying a user id, password and the id of a last notification, each
 * held in a quaroLin variable. The private encode writes the three tagged fields under an outer
 * tag and length and is reached only through encodeConNumeroDeMensaje. decode reads the same
 * layout starting after six bytes, accepting the fields in any order. It succeeds only if every
 * field was filled.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

public class PdaSrvDameNumNotificacionesNuevas 
{
	private final static byte ID_USUARIO_TAG = (byte)0X88;
	private final static byte PASS_TAG = (byte)0X83;
	private final static byte ID_ULTIMA_NOTIF_TAG = (byte)0X8D;
	
	private VariableEntero _idUsuario = new VariableEntero();
	private VariableString _pass = new VariableString();
	private VariableEntero _idUltimaNotif = new VariableEntero();
	
	public int getIdUsuario()
	{
		return _idUsuario.getValorEntero();
	}
	public String getPass()
	{
		return _pass.getValorString();
	}
	public int getIdUltimaNotif()
	{
		return _idUltimaNotif.getValorEntero();
	}
	
	public PdaSrvDameNumNotificacionesNuevas()
	{
		
	}
	
	public PdaSrvDameNumNotificacionesNuevas(int pIdUsuario, String pPass, int pIdUltimaNotif)
	{
		this._idUsuario.setValorEntero(pIdUsuario);
		this._pass.setValorString(pPass);
		this._idUltimaNotif.setValorEntero(pIdUltimaNotif);
	}
	
	/**
	 * Returns null when no field wrote bytes. The field order is user, password, last notification
	 * id.
	 */
	private byte[] encode()
	{
		ArrayList<Byte> dest =new ArrayList<Byte>();
		
		_idUsuario.encode(dest, ID_USUARIO_TAG);
		_pass.encode(dest, PASS_TAG);
		_idUltimaNotif.encode(dest, ID_ULTIMA_NOTIF_TAG);
		
		byte[] destCod = null;

		if(dest.size()==0)
			destCod=null;
		else
		{
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0X57);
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
	 * Any exception while parsing is swallowed and turned into false.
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


		// Boxed copy for the integer decoders. The password decoder and bypassTag read the raw
		// array.
		Byte[]dest1 = new Byte[dest.length];
		

		for(int i=0; i<dest.length; i++)
			dest1[i]=dest[i];
		
		
			byte tag;
			
			while(offset.get(0) < longitudMensaje+offsetInicial)
			{
				todoOk=true;		
				tag = dest[offset.get(0)];
				offset.set(0, offset.get(0)+1);
				
				// A tag seen twice is decoded again into the same field, and unknown tags are
				// skipped without failing.
				switch (tag)
				{
				case ID_USUARIO_TAG:
					todoOk = _idUsuario.decode(dest1, offset);
					break;
				case PASS_TAG:
					todoOk = _pass.decode(dest, offset);
					break;
				case ID_ULTIMA_NOTIF_TAG:
					todoOk = _idUltimaNotif.decode(dest1, offset);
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
		// Each integer equal to Integer.MIN_VALUE, or a null password, counts as absent and makes
		// decode return false.
		return  _idUsuario.getValorEntero()!=Integer.MIN_VALUE && _pass.getValorString()!=null &&
				_idUltimaNotif.getValorEntero()!=Integer.MIN_VALUE;
	}

}
