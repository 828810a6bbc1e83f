package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

//Esta clase es para la codificacion y decoficacion del mensaje que solicita al servidor
//"observador" que informe a la Pda con lo datos de las salas que tiene en administracion.
public class PdaSrvDameSalasAdministradasPorElUsuario
{
	/**
	 * This user id tag differs from the one in the other messages. It must match the peer's.
	 */
	private final byte ID_USUARIO_TAG = (byte)0x83; 
	private final byte PASS_TAG = (byte)0x87; 
	
	private VariableEntero idUsuario;
	private VariableString pass;
	
	public PdaSrvDameSalasAdministradasPorElUsuario()
	{
		this.idUsuario = new  VariableEntero();
		this.pass  = new  VariableString();
		
	}	
	
	public PdaSrvDameSalasAdministradasPorElUsuario(int pIdUsuario,String pPass)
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
	public  String getPass()
	{
		return pass.getValorString();
	}
	
	public byte [] encode()
	{
		ArrayList<Byte> dest = new ArrayList<Byte>();
		
		idUsuario.encode(dest,ID_USUARIO_TAG);
		pass.encode(dest,PASS_TAG);
		
		byte [] destCod;
		// The result is null when nothing was encoded, and no outer tag is added then.
		if(dest.size() == 0) {destCod = null;}
		else
		{
			// decodeASN reads the length back but does not check this outer tag byte.
			ASNPrimitivesTypesDecoder.addTagAndLength(dest,(byte)0x1E);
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
	 * Returns false on any exception, for example from a truncated buffer. Fields decoded before
	 * it keep their values.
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
		
		// The first six bytes are not read. The length at index 6 marks where the fields end.
		int off = 6;
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add((Integer)off);		
		
		//Obtenemos la longitud del mensaje.
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest,offset);
		//Guardamos el offset inicial.
		int offsetInicial = offset.get(0);
		//Creamos un array de bytes (para los parametros que requieran variables adicionales de longitud).
		Byte [] dest1 = new Byte[dest.length];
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
			if(tag == ID_USUARIO_TAG)
			{
				todoOk = idUsuario.decode(dest1, offset);
			}
			else if(tag == PASS_TAG)
			{
				todoOk = pass.decode(dest,offset);
			}
			else
			{
				ASNPrimitivesTypesDecoder.bypassTag(dest,offset);
			}
			if(!todoOk){break;}
		}		
		return todoOk;
	}
	private boolean comprobarNulos()
	{
		
		// A null password or an Integer.MIN_VALUE id counts as missing, so both fields are
		// required.
		return (pass.getValorString() != null)
				&&
				(idUsuario.getValorEntero() != Integer.MIN_VALUE);
	}

}
