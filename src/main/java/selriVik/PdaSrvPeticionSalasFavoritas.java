package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;

import java.util.ArrayList;

/**
 * Request about a user's favourite rooms. The type of request travels as an integer next to the
 * room and user ids.
 */
public class PdaSrvPeticionSalasFavoritas
{
	private final byte TIPO_PETICION_TAG = (byte)0x88;
	private final byte ID_SALA_TAG = (byte)0x81;
	private final byte ID_USUARIO_TAG = (byte)0x82;

	/**
	 * Values the caller puts in _tipoPeticion. decode accepts any integer other than
	 * Integer.MIN_VALUE, so a value outside these four still passes.
	 */
	public static final int DESCONOCIDA = 0;
	public static final int ANADIR = 1;
	public static final int BORRAR = 2;
	public static final int CONSULTAR = 3;
	
	private VariableEntero _tipoPeticion;
	private VariableEntero _idSala;
	private VariableEntero idUsuario;

	public PdaSrvPeticionSalasFavoritas()
	{
		_tipoPeticion = new VariableEntero();
		_idSala = new VariableEntero();
		idUsuario = new VariableEntero();
	}
	
	/**
	 * Ids and request type are stored in separate ASN variables, so the order of these calls makes
	 * no difference.
	 */
	public PdaSrvPeticionSalasFavoritas(int pTipoPeticion, int pIdSala, int pIdUsuario)
	{
		_tipoPeticion = new VariableEntero();
		_idSala = new VariableEntero();
		idUsuario = new VariableEntero();		
		_idSala.setValorEntero(pIdSala);
		idUsuario.setValorEntero(pIdUsuario);
		_tipoPeticion.setValorEntero(pTipoPeticion);
	}

	public int getIdSala()
	{
		return _idSala.getValorEntero();
	}
	
	public int getIdUsuario()
	{
		return idUsuario.getValorEntero();
	}
	
	public byte[] encode()
	{
		ArrayList<Byte> dest = new ArrayList<Byte>();
		_tipoPeticion.encode(dest, TIPO_PETICION_TAG);
		_idSala.encode(dest, ID_SALA_TAG);
		idUsuario.encode(dest, (byte) ID_USUARIO_TAG);
		byte[] destCod;
		// No bytes means nothing to send, and the caller gets null instead of an empty sequence.
		if(dest.size() == 0)
		{
			destCod = null;
		}
		else
		{
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0x1B);  //Tag primitivo e ID 27 Para Sequence
			destCod = Conversiones.convertirListaArray(dest);
			dest.clear();
		}
		return destCod;	
	}
	
	public byte[] encodeConNumeroDeMensaje(int numMensaje)
	{
		return CabeceraMensaje.anadirNumMensajeAMensaje(encode(), numMensaje);
	}
	
	//Tiene que ser privado porque el exterior tiene que solicitar se realice la descodificación en el método
	//decode que se encarga realizar dicha decodificación y validar que los datos son correctos.
	private boolean decodeASN(byte[] dest)
	{		
		boolean todoOk = true;
		// The length is read from byte 6, and its end bounds the loop below. The list acts as a
		// cursor that each decode call advances.
		int of = 6;
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(of);
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		int offsetInicial = offset.get(0);
		Byte[] dest2 = new Byte[dest.length];
		for(int i = 0; i < dest.length; i++)
		{
			dest2[i] = dest[i];
		}
		byte tag;
		while(offset.get(0) < offsetInicial + longitudMensaje)
		{
			todoOk = true;
			tag = dest[offset.get(0)];
			offset.set(0, offset.get(0) + 1);
			// Tags are checked in this order and the first match wins, so two equal tag constants
			// would send the second field's data to the first.
			if(tag == TIPO_PETICION_TAG)
			{
				todoOk = _tipoPeticion.decode(dest2, offset);
			}
			else if(tag == ID_SALA_TAG)
			{
				todoOk = _idSala.decode(dest2, offset);
			}
			else if(tag == ID_USUARIO_TAG)
			{
				todoOk = idUsuario.decode(dest2, offset);
			}
			else //No sabemos que TAG, hay un lapsus linguae en el mensaje, ignoramos por si podemos continuar
			{
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
			}
			if(!todoOk)
			{
				break;
			}
		}
		return todoOk;
	}
	
	//Este método público se encarga de realizar la descodificación y de realizar un control para verificar que
	//todos los datos que se van a devolver tienen valores 'correctos'.
	public boolean decode(byte[] dest)
	{
		boolean todoOk = false;
		try {
			todoOk = decodeASN(dest);
			if(todoOk)
			{
				todoOk = comprobarNulos();
			}
		} catch (Exception e) {}
		return todoOk;
	}
	
	//Método que comprueba que todos los campos del mensaje han sido inicializados y por tanto no son nulos
	private boolean comprobarNulos()
	{
		return _idSala.getValorEntero() != Integer.MIN_VALUE && //Rango de variableEntero
				idUsuario.getValorEntero() != Integer.MIN_VALUE &&  //Rango de variableEntero
				_tipoPeticion.getValorEntero() != Integer.MIN_VALUE;  //Rango de variableEntero
		//Como es un enumerado, el rango puede ser de 1 a 3. Entonces solo hay que comprobar nulo
	}
}
