package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;
import java.util.Date;

/**
 * Clase con la codificación/decodificación de los datos de checkin.
 * 
 */
public class SrvPdaDatosCheckin
{

	/** Tag de la variable "numHabitacion" */
	private final byte NUM_HABITACION_TAG = (byte) 0x81;
	/** Tag de la variable "nombre" */
	private final byte NOMBRE_TAG = (byte) 0x88;
	/** Tag de la variable "apellidos" */
	private final byte APELLIDOS_TAG = (byte) 0x86;
	/** Tag de la variable "fechaSalida" */
	private final byte FECHA_SALIDA_TAG = (byte) 0x87;
	
	/** número de habitación */
	private VariableEntero numHabitacion;
	/** nombre de la persona */
	private VariableString nombre;
	/** apellidos de la persona */
	private VariableString apellidos;
	/** fecha de salida del hotel */
	private VariableString fechaSalida;
	
	/**
	 * Constructor de la clase. Crea un objeto con los campos necesarios para
	 * almacenar los datos relativos a la codificación/decodificación de un
	 * SrvPdaDatosCheckin.
	 */
	public SrvPdaDatosCheckin()
	{
		numHabitacion = new VariableEntero();
		nombre = new VariableString();
		apellidos = new VariableString();
		fechaSalida = new VariableString();
	}

	/**
	 * Constructor de la clase. Crea un objeto con los campos necesarios para
	 * almacenar los datos relativos a la codificación/decodificación a partir de todos
	 * los valores pasados por parámetros.
	 * @param pNumHabitacion número de habitación
	 * @param pNombre nombre de la persona
	 * @param pApellidos apellidos
	 * @param pFechaSalida fecha de salida del hotel
	 */
	public SrvPdaDatosCheckin(int pNumHabitacion, String pNombre, String pApellidos, Date pFechaSalida)
	{
		numHabitacion = new VariableEntero();
		nombre = new VariableString();
		apellidos = new VariableString();
		fechaSalida = new VariableString();
		
		numHabitacion.setValorEntero(pNumHabitacion);
		nombre.setValorString(pNombre);
		apellidos.setValorString(pApellidos);
		// The exit date is stored and sent as the text produced by convertirFechaAStringConHora.
		fechaSalida.setValorString(Conversiones.convertirFechaAStringConHora(pFechaSalida));
	}
	
	/**
	 * Getter de la variable "numHabitacion"
	 * 
	 * @return número de habitación
	 */
	public int getNumHabitacion()
	{
		return numHabitacion.getValorEntero();
	}
	
	/**
	 * Getter de la variable "nombre"
	 * 
	 * @return Nombre de la persona
	 */
	public String getNombre()
	{
		return nombre.getValorString();
	}
	
	/**
	 * Getter de la variable "apellidos"
	 * 
	 * @return Apellidos de la persona.
	 */
	public String getApellidos()
	{
		return apellidos.getValorString();
	}
	
	/**
	 * Getter de la variable "fechaSalida"
	 * 
	 * @return fecha de salida del hotel
	 */
	public Date getFechaSalida()
	{
		// Turns the stored text back into a Date. For a decoded frame, the result depends on the
		// sender's date text matching what this parser accepts.
		return Conversiones.convertirStringAFechaConHoraDesdeVictor(fechaSalida.getValorString());
	}


	
	/**
	 * Codifica el contenido en un array de bytes.
	 * 
	 * @return Array de bytes codificado.
	 */
	private byte[] encode()
	{
		byte[] destCod;
		/*
		 * xxx Variables auxiliares.
		 */
		ArrayList<Byte> dest = new ArrayList<Byte>();

		/*
		 * 1. Datos del checkin.
		 */
		numHabitacion.encode(dest, NUM_HABITACION_TAG);
		nombre.encode(dest, NOMBRE_TAG);
		apellidos.encode(dest, APELLIDOS_TAG);
		fechaSalida.encode(dest, FECHA_SALIDA_TAG);
		
		/*
		 * 2. Asignar los TAG Y LENGTH.
		 */
		if (dest.size() == 0)
		{
			destCod = null;
		}
		else
		{
			// This value is specific to this message and differs from the one each of the other
			// SrvPda classes passes to addTagAndLength.
			byte min = +117;
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, min);
			/*
			 * 3. Pasar de ArrayList<Byte> a byte[].
			 */
			destCod = Conversiones.convertirListaArray(dest);
			// destCod is a separate byte[], so clearing the list cannot change it.
			dest.clear();
		}

		return destCod;
	}

	/**
	 * Codifica el contenido en un array de bytes. Además se le asignará el número
	 * de mensaje indicado
	 * 
	 * @param numMensaje Número de mensaje.
	 * @return Array de bytes codificado con el número de mensaje indicado.
	 */
	public byte[] encodeConNumeroDeMensaje(int numMensaje)
	{
		return CabeceraMensaje.anadirNumMensajeAMensaje(encode(), numMensaje);
	}

	/**
	 * Decodifica el contenido en un array de bytes pasado.
	 * 
	 * @param dest
	 *            Array a decodificar.
	 * @return true si todo ha ido correcto.
	 */
	public boolean decode(byte[] dest)
	{
		// Starts false so that any exception swallowed below yields false.
		boolean todoOk = false;
		try
		{
			// xxx Realiza la comprobación con ASN.
			todoOk = decodeASN(dest);
			// xxx Si todo ha ido bien.
			if (todoOk)
			{
				// xxx Comprueba que no existen valores nulos.
				todoOk = comprobarNulos();
			}
		}
		catch (Exception e)
		{
			// xxx Se devuelve el último valor obtenido.
		}
		return todoOk;
	}

	/*
	 * ///////////////////////////////////// X X X Comprobación con ASN
	 * ///////////////////////////////////////
	 */
	/**
	 * Decodifica el contenido en un array de bytes pasado.
	 * 
	 * @param dest
	 *            Array a decodificar.
	 * @return true si todo ha ido correcto.
	 */
	private boolean decodeASN(byte[] dest)
	{
		boolean todoOk = true;
		// xxx Buffer auxiliar.
		Byte[] dest1;
		/*
		 * xxx Variables auxiliares.
		 */
		int off = 6;
		int offsetInicial;
		int longitudMensaje;
		ArrayList<Integer> offset = new ArrayList<Integer>();
		// A one-element list serves as a shared cursor starting at index 6. decodeBERLenght, each
		// field decode and bypassTag advance it in place.
		offset.add(off);
		/*
		 * 1. Decodifico el TAG y el LENGTH del mensaje padre.
		 */
		longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest,
				offset);
		// xxx Guarda el offset actual de la trama.
		offsetInicial = offset.get(0);
		/*
		 * 2. Convertir byte[] a Byte[].
		 */
		dest1 = new Byte[dest.length];
		// numHabitacion decodes from this boxed copy, while the string fields use the original
		// array with the same cursor.
		for (int i = 0; i < dest.length; i++)
		{
			dest1[i] = dest[i];
		}
		/*
		 * 3. Bucle, mientras el offsetInicial + longitud.
		 */
		while (offset.get(0) < (offsetInicial + longitudMensaje))
		{
			// xxx Lo pongo a true al entrar en el bucle
			todoOk = true;
			/*
			 * 3.2 Cojo el TAG.
			 */
			byte tag = (byte) dest[offset.get(0)];
			// xxx Incremento el valor de posicion.
			offset.set(0, offset.get(0) + 1);
			/*
			 * 3.3 Compruebo con un switch el TAG.
			 */
			switch (tag)
			{
			case NUM_HABITACION_TAG:
				todoOk = numHabitacion.decode(dest1, offset);
				break;
			case NOMBRE_TAG:
				todoOk = nombre.decode(dest, offset);
				break;
			case APELLIDOS_TAG:
				todoOk = apellidos.decode(dest, offset);
				break;
			case FECHA_SALIDA_TAG:
				todoOk = fechaSalida.decode(dest, offset);
				break;
			default:
				// Unknown tags are skipped, not rejected.
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
				break;
			}
			/* xxx Si algún ha ido mal, salgo. */
			if (!todoOk)
			{
				// Stops at the first field that fails, and later bytes are not read.
				break;
			}
		}
		return todoOk;
	}

	/**
	 * Método que comprobará si hay valores nulos en algunas de las variables de
	 * la trama. (No da puntero nulo, da un valor por defecto).
	 * 
	 * @return True, si no hay variables a nulo.
	 */
	private boolean comprobarNulos()
	{
		// All four fields must be present. An integer equal to Integer.MIN_VALUE counts as
		// missing, and fields are not reset before decoding.
		return (numHabitacion.getValorEntero() != Integer.MIN_VALUE
				&& nombre.getValorString() != null
				&& apellidos.getValorString() != null
				&& fechaSalida.getValorString() != null);
	}
}
