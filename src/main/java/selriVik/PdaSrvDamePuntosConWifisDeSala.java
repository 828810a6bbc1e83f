package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

//Esta clase es para la codificacion y decoficacion del mensaje que solicita al servidor
//"observador" que le informe de los puntos de la sala que ha seleccionado.
public class PdaSrvDamePuntosConWifisDeSala
{
	/**
	 * These tag values differ from those of the other messages. The encoder and decoder here must
	 * use the same ones.
	 */
	private final byte ID_USUARIO_TAG = (byte)0x8A; 
	private final byte PASS_USUARIO_TAG = (byte)0x85; 
	private final byte ID_SALA_TAG = (byte)0x80; 
	
	private VariableEntero idUsuario;
	private VariableString passUsuario;
	private VariableEntero idSala;
	
	public PdaSrvDamePuntosConWifisDeSala()
	{
		this.idUsuario = new  VariableEntero();
		this.passUsuario  = new  VariableString();
		this.idSala  = new  VariableEntero();	
	}	
	
	public PdaSrvDamePuntosConWifisDeSala(int pIdUsuario,String pPassUsuario, int pIdSala)
	{
		this.idUsuario = new  VariableEntero();
		this.passUsuario  = new  VariableString();
		this.idSala  = new  VariableEntero();
		idUsuario.setValorEntero(pIdUsuario);
		passUsuario.setValorString(pPassUsuario);
		idSala.setValorEntero(pIdSala);
	}
	
	public int getIdUsuario()
	{
		return idUsuario.getValorEntero();
	}
	public  String getPassUsuario()
	{
		return passUsuario.getValorString();
	}
	public int getIdSala()
	{
		return idSala.getValorEntero();
	}

	//Funcion de codificacion.
	public byte [] encode()
	{
		ArrayList<Byte> dest = new ArrayList<Byte>();		
		//Codicar todos los parametros.
		idUsuario.encode(dest,ID_USUARIO_TAG);
		passUsuario.encode(dest,PASS_USUARIO_TAG);
		idSala.encode(dest, ID_SALA_TAG);
		//Se anade el codigo del mensaje.
		
		//Seran convertidos los ArrayList de Bytes a un Array de bytes.
		byte [] destCod;
		// The result is null when no field was encoded, and no outer tag is added then.
		if(dest.size() == 0) {destCod = null;}
		else
		{
			// The decoder reads this length back but never checks the outer tag byte.
			ASNPrimitivesTypesDecoder.addTagAndLength(dest,(byte)0x61);
			destCod = Conversiones.convertirListaArray(dest);
			dest.clear();
			
		}
		return destCod;
	}
	public byte [] encodeConNumeroDeMensaje(int numMensaje)
	{
		return CabeceraMensaje.anadirNumMensajeAMensaje(encode(),numMensaje);
	}
	
	//Funcion para decodificar el mensaje que nos ha llegado..
	private boolean decodeASN(byte [] dest)
	{
		boolean todoOk = true;
		
		// The first six bytes are skipped. The BER length at index 6 sets where the fields end.
		int off = 6;
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add((Integer)off);		
		
		//Obtenemos la longitud del mensaje.
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest,offset);
		//Guardamos el offset inicial.
		int offsetInicial = offset.get(0);
		//Creamos un array de bytes (para los parametros que requieran variables adicionales de longitud).
		Byte [] dest1 = new Byte[dest.length];
		// This is a boxed copy for the integer decoders. The string decoder takes dest directly,
		// and both move the shared cursor in offset.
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
					
				case PASS_USUARIO_TAG:todoOk = passUsuario.decode(dest,offset);break;
				
				case ID_SALA_TAG:todoOk = idSala.decode(dest1, offset);break;
				
				default:ASNPrimitivesTypesDecoder.bypassTag(dest,offset);break;
			}
			// A failing field aborts the loop. Skipped unknown tags cannot make it fail.
			if(!todoOk){break;}
		}		
		return todoOk;
	}
	/**
	 * Any exception, such as reading past a truncated buffer, gives false. Fields decoded earlier
	 * stay set.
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
	private boolean comprobarNulos()
	{
		// Integer.MIN_VALUE or a null password counts as missing, so all three fields are
		// required.
		return (idUsuario.getValorEntero() != Integer.MIN_VALUE)
				&&
				(passUsuario.getValorString() != null)
				&&
				(idSala.getValorEntero() != Integer.MIN_VALUE);
	}

}
