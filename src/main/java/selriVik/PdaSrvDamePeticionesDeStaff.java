/*
 * Builds and parses a request that carries a user id, a password, an upper and a lower request-id
 * bound, and a state filter as tagged fields. To send, encodeConNumeroDeMensaje calls encode,
 * which writes each field with its own tag, wraps the body with tag 0x6E and its length, and then
 * adds the message number through CabeceraMensaje. To receive, decode runs decodeASN, which fills
 * the fields from the bytes, and then comprobarNulos, which rejects the message if any field was
 * not received. Any exception during this is caught and turned into a false result.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import elbeTia.Enumerados;

import java.util.ArrayList;

//Esta clase es para la codificacion y decoficacion del mensaje que solicita al servidor
//"observador" que informe a la Pda con lo datos de las peticiones del usuario staff que
//tenga la tarea de realizarlas.
public class PdaSrvDamePeticionesDeStaff
{
	
	/**
	 * Each field has its own tag. encode and decodeASN must use the same value for a field, and
	 * the five values must differ so that the switch can tell the fields apart.
	 */
	private final byte ID_USUARIO_TAG = (byte)0x82; 
	private final byte PASS_TAG = (byte)0x87; 
	private final byte ID_PETICION_COTA_MAX_TAG = (byte)0x8D; 
	private final byte ID_PETICION_COTA_MIN_TAG = (byte)0x84;
	private final byte FILTRO_ESTADOS_TAG = (byte)0x88;
	private VariableEntero idUsuario;
	private VariableString pass;
	private VariableEntero idPeticionCotaMax;
	private VariableEntero idPeticionCotaMin;
	private VariableEntero filtroEstados;
	
	public PdaSrvDamePeticionesDeStaff()
	{
		this.idUsuario = new  VariableEntero();
		this.pass  = new  VariableString();
		this.idPeticionCotaMax= new  VariableEntero();
		this.idPeticionCotaMin= new  VariableEntero();
		this.filtroEstados= new  VariableEntero();		
	}	
	
	public PdaSrvDamePeticionesDeStaff(int pIdUsuario, String pPass, int pIdPeticionCotaMax, int pIdPeticionCotaMin, int pFiltroEstados)
	{
		this.idUsuario = new  VariableEntero();
		this.pass  = new  VariableString();
		this.idPeticionCotaMax= new  VariableEntero();
		this.idPeticionCotaMin= new  VariableEntero();
		this.filtroEstados= new  VariableEntero();
		
		idUsuario.setValorEntero(pIdUsuario);
		pass.setValorString(pPass);
		idPeticionCotaMax.setValorEntero(pIdPeticionCotaMax);
		idPeticionCotaMin.setValorEntero(pIdPeticionCotaMin);
		filtroEstados.setValorEntero(pFiltroEstados);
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
	public int getFiltroEstados()
	{
		// If reading the value throws, the NO_TERMINADAS value is returned instead of the
		// exception.
		int t = Enumerados.FiltroEstadosPeticion.NO_TERMINADAS.valor;
		try
		{
			t = filtroEstados.getValorEntero();
		}
		catch(Exception e){}
		return t;
	}
	
	private byte [] encode()
	{
		ArrayList<Byte> dest = new ArrayList<Byte>();
		
		idUsuario.encode(dest,ID_USUARIO_TAG);
		pass.encode(dest,PASS_TAG);
		idPeticionCotaMax.encode(dest,ID_PETICION_COTA_MAX_TAG);
		idPeticionCotaMin.encode(dest,ID_PETICION_COTA_MIN_TAG);
		filtroEstados.encode(dest,FILTRO_ESTADOS_TAG);
		
		byte [] destCod;
		// An empty list yields null instead of an empty wrapped body, and encodeConNumeroDeMensaje
		// passes that null on.
		if(dest.size() == 0) {destCod = null;}
		else
		{
			ASNPrimitivesTypesDecoder.addTagAndLength(dest,(byte)0x6E);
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
	 * A short or malformed array that makes the parser index past its end is reported as false
	 * rather than thrown.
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
		
		// Parsing starts at index 6, so the bytes before it are not read here. offset is a
		// one-element list so the decoder calls can move the shared position forward.
		int off = 6;
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add((Integer)off);		
		
		//Obtenemos la longitud del mensaje.
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest,offset);
		//Guardamos el offset inicial.
		int offsetInicial = offset.get(0);
		//Creamos un array de bytes (para los parametros que requieran variables adicionales de longitud).
		Byte [] dest1 = new Byte[dest.length];
		// The integer fields decode from this boxed copy, while the password reads the raw array.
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
			// The tag byte is consumed before the field decoder reads that field's length and
			// value.
			offset.set(0,offset.get(0)+1);
			
			//Decodificar campo adecuadamente.
			switch(tag)
			{
				case ID_USUARIO_TAG:todoOk = idUsuario.decode(dest1,offset);break;
					
				case PASS_TAG:todoOk = pass.decode(dest,offset);break;
				
				case ID_PETICION_COTA_MAX_TAG:todoOk = idPeticionCotaMax.decode(dest1, offset);break;
				
				case ID_PETICION_COTA_MIN_TAG:todoOk = idPeticionCotaMin.decode(dest1, offset);break;
				
				case FILTRO_ESTADOS_TAG:todoOk = filtroEstados.decode(dest1, offset);break;
				
				// Unknown tags are skipped, so extra fields do not stop the parse.
				default:ASNPrimitivesTypesDecoder.bypassTag(dest,offset);break;
			}
			if(!todoOk){break;}
		}		
		return todoOk;
	}
	
	private boolean comprobarNulos()
	{
		// Integer.MIN_VALUE counts as a missing integer field and null as a missing password.
		return (idUsuario.getValorEntero() != Integer.MIN_VALUE)
				&&
				(pass.getValorString() != null)
				&&
				(idPeticionCotaMin.getValorEntero() !=   Integer.MIN_VALUE)
				&&
				(idPeticionCotaMax.getValorEntero() !=   Integer.MIN_VALUE)
				&&
				(filtroEstados.getValorEntero() !=   Integer.MIN_VALUE);
	}

}
