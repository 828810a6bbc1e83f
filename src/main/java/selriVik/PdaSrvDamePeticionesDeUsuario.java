package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

//Esta clase es para la codificacion y decoficacion del mensaje que solicita al servidor
//"observador" que informe a la Pda con lo datos de las peticiones del usuario.
public class PdaSrvDamePeticionesDeUsuario
{
	/**
	 * These tag bytes are shared with the peer. Fields are matched by tag, not position, and
	 * unknown tags are skipped.
	 */
	private final byte ID_USUARIO_TAG = (byte)0x82; 
	private final byte PASS_TAG = (byte)0x87; 
	private final byte ID_PETICION_COTA_MAX_TAG = (byte)0x8D; 
	private final byte ID_PETICION_COTA_MIN_TAG = (byte)0x84;
	private VariableEntero idUsuario;
	private VariableString pass;
	private VariableEntero idPeticionCotaMax;
	private VariableEntero idPeticionCotaMin;
	
	public PdaSrvDamePeticionesDeUsuario()
	{
		this.idUsuario = new  VariableEntero();
		this.pass  = new  VariableString();
		this.idPeticionCotaMax= new  VariableEntero();
		this.idPeticionCotaMin= new  VariableEntero();
	}	
	
	public PdaSrvDamePeticionesDeUsuario(int pIdUsuario,String pPass,int pIdPeticionCotaMax, int pIdPeticionCotaMin)
	{
		this.idUsuario = new  VariableEntero();
		this.pass  = new  VariableString();
		this.idPeticionCotaMax= new  VariableEntero();
		this.idPeticionCotaMin= new  VariableEntero();
		
		idUsuario.setValorEntero(pIdUsuario);
		pass.setValorString(pPass);
		idPeticionCotaMax.setValorEntero(pIdPeticionCotaMax);
		idPeticionCotaMin.setValorEntero(pIdPeticionCotaMin);
	}
	
	public int getIdUsuario()
	{
		return idUsuario.getValorEntero();
	}
	public  String getPassUsuario()
	{
		return pass.getValorString();
	}
	public int getIdPeticionCotaMax()
	{
		return idPeticionCotaMax.getValorEntero();
	}
	public int getIdPeticionCotaMin()
	{
		return idPeticionCotaMin.getValorEntero();
	}
	
	//Funcion de codificacion.
	private byte [] encode()
	{
		ArrayList<Byte> dest = new ArrayList<Byte>();
		
		//Codicar todos los parametros.
		idUsuario.encode(dest,ID_USUARIO_TAG);
		pass.encode(dest,PASS_TAG);
		idPeticionCotaMax.encode(dest,ID_PETICION_COTA_MAX_TAG);
		idPeticionCotaMin.encode(dest,ID_PETICION_COTA_MIN_TAG);
		//Se anade el codigo del mensaje.
		
		//Seran convertidos los ArrayList de Bytes a un Array de bytes.
		byte [] destCod;
		// No encoded fields gives null without an outer tag. encodeConNumeroDeMensaje passes it on
		// unchanged.
		if(dest.size() == 0) {destCod = null;}
		else
		{
			// Adds the outer tag plus total length. decodeASN uses the length but does not compare
			// this tag.
			ASNPrimitivesTypesDecoder.addTagAndLength(dest,(byte)0x73);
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
		
		// Reading begins at index 6 with a BER length that bounds the loop. The earlier bytes are
		// ignored here.
		int off = 6;
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add((Integer)off);		
		
		//Obtenemos la longitud del mensaje.
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest,offset);
		//Guardamos el offset inicial.
		int offsetInicial = offset.get(0);
		//Creamos un array de bytes (para los parametros que requieran variables adicionales de longitud).
		Byte [] dest1 = new Byte[dest.length];
		// The integer decoders need a boxed Byte[] copy, while the string decoder reads the byte
		// array. Both advance the shared one-element offset list.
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
				
				case ID_PETICION_COTA_MAX_TAG:todoOk = idPeticionCotaMax.decode(dest1, offset);break;
				
				case ID_PETICION_COTA_MIN_TAG:todoOk = idPeticionCotaMin.decode(dest1, offset);break;
				
				default:ASNPrimitivesTypesDecoder.bypassTag(dest,offset);break;
			}
			// The first failing field ends the loop and the decode. A zero-length body returns
			// true and leaves the check to comprobarNulos.
			if(!todoOk){break;}
		}		
		return todoOk;
	}
	private boolean comprobarNulos()
	{
		// Integer.MIN_VALUE or a null password is treated as missing, so all four fields are
		// required.
		return (idUsuario.getValorEntero() != Integer.MIN_VALUE)
				&&
				(pass.getValorString() != null)
				&&
				(idPeticionCotaMin.getValorEntero() !=   Integer.MIN_VALUE)
				&&
				(idPeticionCotaMax.getValorEntero() !=   Integer.MIN_VALUE);
	}
}
