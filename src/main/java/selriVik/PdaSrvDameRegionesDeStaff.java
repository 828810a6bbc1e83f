package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

//Esta clase es para la codificacion y decoficacion del mensaje que solicita al servidor
//"observador" que informe a la Pda con lo datos de las regiones/scopes/areas que pueda
//seleccionar.
public class PdaSrvDameRegionesDeStaff
{
	/**
	 * These tag bytes must match the peer's. Other tags are skipped when decoding.
	 */
	private final byte ID_USUARIO_TAG = (byte)0x82; 
	private final byte PASS_TAG = (byte)0x87; 
	
	private VariableEntero idUsuario;
	private VariableString pass;
	
	public PdaSrvDameRegionesDeStaff()
	{
		this.idUsuario = new  VariableEntero();
		this.pass  = new  VariableString();
	}	
	
	public PdaSrvDameRegionesDeStaff(int pIdUsuario,String pPass)
	{
		this.idUsuario = new  VariableEntero();
		this.pass  = new  VariableString();
		idUsuario.setValorEntero(pIdUsuario);
		pass.setValorString(pPass);
	}
	
	public int getIdUsuario()
	{
		return idUsuario.getValorEntero();
	}
	public  String getPassUsuario()
	{
		return pass.getValorString();
	}
	
	private byte [] encode()
	{
		ArrayList<Byte> dest = new ArrayList<Byte>();		
		idUsuario.encode(dest,ID_USUARIO_TAG);
		pass.encode(dest,PASS_TAG);
		
		byte [] destCod;
		// The result is null when nothing was encoded, and no outer tag is added.
		if(dest.size() == 0) {destCod = null;}
		else
		{
			// decodeASN only reads the length back. This tag byte is never compared.
			ASNPrimitivesTypesDecoder.addTagAndLength(dest,(byte)0x78);
			destCod = Conversiones.convertirListaArray(dest);
			dest.clear();			
		}
		
		return destCod;
	}
	
	public byte [] encodeConNumeroDeMensaje(int numMensaje)
	{
		return CabeceraMensaje.anadirNumMensajeAMensaje(encode(),numMensaje);
	}
	
	/**
	 * Exceptions, for example from a truncated buffer, become false. Fields decoded before the
	 * failure keep their values.
	 */
	public boolean decode(byte [] dest)
	{
		boolean todoOk = false;
		
		try
		{
			todoOk = decodeASN(dest);
			if(todoOk){todoOk = comprobarNulos();}
		}
		catch(Exception e){}
		return todoOk;
	}
	
	private boolean decodeASN(byte [] dest)
	{
		boolean todoOk = true;
		
		// Decoding starts at index 6 with the body length. The earlier bytes are not read.
		int off = 6;
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add((Integer)off);		
		
		//Obtenemos la longitud del mensaje.
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest,offset);
		//Guardamos el offset inicial.
		int offsetInicial = offset.get(0);
		//Creamos un array de bytes (para los parametros que requieran variables adicionales de longitud).
		Byte [] dest1 = new Byte[dest.length];
		// This is a boxed copy for the integer decoder, while the string decoder reads dest. Both
		// advance the one-element offset list.
		for(int i = 0;i<dest.length;i++)
		{
			dest1[i] = dest[i];
		}
		//Leemos los bytes del mensaje.
		while(offset.get(0)<longitudMensaje+offsetInicial)
		{
			//Bandera de error.
			todoOk = true;
			//Ver que etiqueta le sigue.
			byte tag = dest[offset.get(0)];
			offset.set(0,offset.get(0)+1);
			
			//Decodificar campo adecuadamente.
			switch(tag)
			{
				case ID_USUARIO_TAG:todoOk = idUsuario.decode(dest1,offset);break;
					
				case PASS_TAG:todoOk = pass.decode(dest,offset);break;
				
				default:ASNPrimitivesTypesDecoder.bypassTag(dest,offset);break;
			}
			if(!todoOk){break;}
		}		
		return todoOk;
	}
	
	private boolean comprobarNulos()
	{
		// Integer.MIN_VALUE or a null password counts as missing.
		return (idUsuario.getValorEntero() != Integer.MIN_VALUE)
				&&
				(pass.getValorString() != null);
	}

}
