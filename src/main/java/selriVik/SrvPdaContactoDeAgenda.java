package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;
import java.util.Date;

/**
 * Clase con la codificación/decodificación para el envío del servicio de
 * contacto de la app. Contiene todos los datos del contacto.
 * 
 * @see Conversiones
 * 
 */
public class SrvPdaContactoDeAgenda
{
	/** Tag de la variable "alias" */
	private final byte ALIAS_TAG = (byte) 0x87;
	/** Tag de la variable "foto" */
	private final byte FOTO_TAG = (byte) 0x86;
	/** Tag de la variable "nombre" */
	private final byte NOMBRE_TAG = (byte) 0x81;
	/** Tag de la variable "apellidos" */
	private final byte APELLIDOS_TAG = (byte) 0x83;
	/** Tag de la variable "id de sala" */
	private final byte ID_SALA_TAG = (byte) 0x82;
	/** Tag de la variable "fecha" */
	private final byte FECHA_TAG = (byte) 0x88;
	/** Tag de la variable "ver mas datos" */
	private final byte VER_MAS_DATOS_TAG = (byte) 0x8A;
	/** Tag de la variable "id de nivel" */
	private final byte ID_NIVEL_TAG = (byte) 0x8D;
	/** Tag de la variable "ids de espectativas" */
	private final byte IDS_ESPECTATIVAS_TAG = (byte) 0x80;
	/** Tag de la variable "id de contacto" */
	private final byte ID_CONTACTO_TAG = (byte) 0x8B;
	/** Tag de la variable "notas" */
	private final byte NOTAS_TAG = (byte) 0x84;
	/** Tag de la variable "num de tarjetas enviadas" */
	private final byte NUM_TARJETAS_ENV_TAG = (byte) 0x85;
	/** Tag de la variable "num de tarjetas recibidas" */
	private final byte NUM_TARJETAS_REC_TAG = (byte) 0x8C;

	/**
	 * Alias del contacto (Método de encode/decode:
	 * {@linkplain VariableString#encode VariableString.encode()} )
	 */
	private VariableString alias;
	/**
	 * Foto del contacto (Método de encode/decode:
	 * {@linkplain VariableString#encode VariableString.encode()} )
	 */
	private VariableString foto;
	/**
	 * Nombre del contacto (Método de encode/decode:
	 * {@linkplain VariableString#encode VariableString.encode()} )
	 */
	private VariableString nombre;
	/**
	 * Apellidos del contacto (Método de encode/decode:
	 * {@linkplain VariableString#encode VariableString.encode()} )
	 */
	private VariableString apellidos;
	/**
	 * Id de la sala StarBall en la que se conoció por primera vez el contacto.
	 * (Método de encode/decode: {@linkplain VariableEntero#encode
	 * VariableEntero.encode()} )
	 */
	private VariableEntero idSala;
	/**
	 * Fecha en la que se conoció este contacto (Método de encode/decode:
	 * {@linkplain VariableString#encode VariableString.encode()} )
	 */
	private VariableString fecha;
	/**
	 * Indica si el usuario que conoce este contacto puede o no ver mas datos de
	 * él. (Método de encode/decode: {@linkplain VariableEntero#encode
	 * VariableEntero.encode()} )
	 */
	private VariableEntero verMasDatos;
	/**
	 * Nivel del contacto. (Método de encode/decode:
	 * {@linkplain VariableEntero#encode VariableEntero.encode()} )
	 */
	private VariableEntero idNivel;
	/**
	 * Espectativas del contacto (Método de encode/decode:
	 * {@linkplain VariableString#encode VariableString.encode()} )
	 */
	private VariableString idsEspectativas;
	/**
	 * Id del contacto (Método de encode/decode:
	 * {@linkplain VariableEntero#encode VariableEntero.encode()} )
	 */
	private VariableEntero idContacto;
	/**
	 * Notas que realizó el usuario sobre este contacto (Método de
	 * encode/decode: {@linkplain VariableString#encode VariableString.encode()}
	 * )
	 */
	private VariableString notas;
	/**
	 * Número de tarjetas con datos de este usuario enviadas por el usuario que
	 * posee este contacto (Método de encode/decode:
	 * {@linkplain VariableEntero#encode VariableEntero.encode()} )
	 */
	private VariableEntero numTarjetasEnv;
	/**
	 * Número de tarjetas con datos de este usuario recibidas por el usuario que
	 * posee este contacto (Método de encode/decode:
	 * {@linkplain VariableEntero#encode VariableEntero.encode()} )
	 */
	private VariableEntero numTarjetasRec;

	/**
	 * Constructor de la clase. Crea un objeto con los campos necesarios para
	 * almacenar los datos relativos a la codificación/decodificación de un
	 * SrvPdaContactoDeAgenda.
	 */
	public SrvPdaContactoDeAgenda()
	{
		// Every field object is created before any value is set. Getters, encode and decode all
		// call into these objects without a null check.
		alias = new VariableString();
		foto = new VariableString();
		nombre = new VariableString();
		apellidos = new VariableString();
		idSala = new VariableEntero();
		fecha = new VariableString();
		verMasDatos = new VariableEntero();
		idNivel = new VariableEntero();
		idsEspectativas = new VariableString();
		idContacto = new VariableEntero();
		notas = new VariableString();
		numTarjetasEnv = new VariableEntero();
		numTarjetasRec = new VariableEntero();
	}

	/**
	 * Constructor de la clase. Crea un objeto con los campos necesarios para
	 * almacenar los datos relativos a la codificación/decodificación de un
	 * SrvPdaContactoDeAgenda, con todos los valores inicializados a partir de
	 * los parámetros.
	 * 
	 * @param pAlias
	 *            Alias del contacto.
	 * @param pFoto
	 *            Foto del contacto.
	 * @param pNombre
	 *            Nombre del contacto.
	 * @param pApellidos
	 *            Apellidos del contacto.
	 * @param pIdSala
	 *            Id de la sala StarBall en la que se conoció por primera vez el
	 *            contacto.
	 * @param pFecha
	 *            Fecha en la que se conoció este contacto.
	 * @param pVerMasDatos
	 *            Indica si el usuario que conoce este contacto puede o no ver
	 *            mas datos de él.
	 * @param pIdNivel
	 *            Nivel del contacto.
	 * @param pIdsEspectativas
	 *            Espectativas del contacto.
	 * @param pIdContacto
	 *            Id del contacto.
	 * @param pNotas
	 *            Notas que realizó el usuario sobre este contacto.
	 * @param pNumTarjetasEnv
	 *            Número de tarjetas con datos de este usuario enviadas por el
	 *            usuario que posee este contacto.
	 * @param pNumTarjetasRec
	 *            Número de tarjetas con datos de este usuario recibidas por el
	 *            usuario que posee este contacto.
	 */
	public SrvPdaContactoDeAgenda(String pAlias, String pFoto, String pNombre,
			String pApellidos, int pIdSala, Date pFecha, boolean pVerMasDatos,
			int pIdNivel, String pIdsEspectativas, int pIdContacto,
			String pNotas, int pNumTarjetasEnv, int pNumTarjetasRec)
	{
		alias = new VariableString();
		foto = new VariableString();
		nombre = new VariableString();
		apellidos = new VariableString();
		idSala = new VariableEntero();
		fecha = new VariableString();
		verMasDatos = new VariableEntero();
		idNivel = new VariableEntero();
		idsEspectativas = new VariableString();
		idContacto = new VariableEntero();
		notas = new VariableString();
		numTarjetasEnv = new VariableEntero();
		numTarjetasRec = new VariableEntero();

		alias.setValorString(pAlias);
		foto.setValorString(pFoto);
		nombre.setValorString(pNombre);
		apellidos.setValorString(pApellidos);
		idSala.setValorEntero(pIdSala);
		// The date is held as the text produced by Conversiones.convertirFechaAStringConHora, and
		// it is that text, not the Date, that goes into the frame.
		fecha.setValorString(Conversiones.convertirFechaAStringConHora(pFecha));
		// The flag travels as an integer: true is stored as 1 and false as 0.
		verMasDatos.setValorEntero(pVerMasDatos ? 1 : 0);
		idNivel.setValorEntero(pIdNivel);
		idsEspectativas.setValorString(pIdsEspectativas);
		idContacto.setValorEntero(pIdContacto);
		notas.setValorString(pNotas);
		numTarjetasEnv.setValorEntero(pNumTarjetasEnv);
		numTarjetasRec.setValorEntero(pNumTarjetasRec);
	}

	/**
	 * Setter de la variable "alias"
	 * 
	 * @param pAlias
	 *            alias a asignar.
	 */
	public void setAlias(String pAlias)
	{
		alias.setValorString(pAlias);
	}

	/**
	 * Getter de la variable "alias"
	 * 
	 * @return Alias del contacto.
	 */
	public String getAlias()
	{
		return alias.getValorString();
	}

	/**
	 * Setter de la variable "foto"
	 * 
	 * @param pFoto
	 *            Foto a asignar.
	 */
	public void setFoto(String pFoto)
	{
		foto.setValorString(pFoto);
	}

	/**
	 * Getter de la variable "foto"
	 * 
	 * @return Foto del contacto.
	 */
	public String getFoto()
	{
		return foto.getValorString();
	}

	/**
	 * Setter de la variable "nombre"
	 * 
	 * @param pNombre
	 *            Nombre a asignar.
	 */
	public void setNombre(String pNombre)
	{
		nombre.setValorString(pNombre);
	}

	/**
	 * Getter de la variable "nombre"
	 * 
	 * @return Nombre del contacto.
	 */
	public String getNombre()
	{
		return nombre.getValorString();
	}

	/**
	 * Setter de la variable "apellidos"
	 * 
	 * @param pApellidos
	 *            Apellidos a asignar.
	 */
	public void setApellidos(String pApellidos)
	{
		apellidos.setValorString(pApellidos);
	}

	/**
	 * Getter de la variable "apellidos"
	 * 
	 * @return Apellidos del contacto.
	 */
	public String getApellidos()
	{
		return apellidos.getValorString();
	}

	/**
	 * Setter de la variable "idSala"
	 * 
	 * @param pIdSala
	 *            Id de sala a asignar.
	 */
	public void setIdSala(int pIdSala)
	{
		idSala.setValorEntero(pIdSala);
	}

	/**
	 * Getter de la variable "idSala"
	 * 
	 * @return Id de la sala StarBall en el que se conoció este contacto.
	 */
	public int getIdSala()
	{
		return idSala.getValorEntero();
	}

	/**
	 * Setter de la variable "fecha"
	 * 
	 * @param pFecha
	 *            Fecha a asignar.
	 */
	public void setFecha(Date pFecha)
	{
		fecha.setValorString(Conversiones.convertirFechaAStringConHora(pFecha));
	}

	/**
	 * Getter de la variable "fecha"
	 * 
	 * @return Fecha en el que se conoció a este usuario.
	 */
	public Date getFecha()
	{
		// Turns the stored text back into a Date. The text is either what setFecha or a
		// constructor wrote, or whatever string arrived in a decoded frame.
		return Conversiones.convertirStringAFecha(fecha.getValorString());
	}

	/**
	 * Setter de la variable "verMasDatos"
	 * 
	 * @param pVerMasDatos
	 *            Ver más datos a asignar.
	 */
	public void setVerMasDatos(boolean pVerMasDatos)
	{
		if (pVerMasDatos)
		{
			verMasDatos.setValorEntero(1);
		}
		else
			verMasDatos.setValorEntero(0);
	}

	/**
	 * Getter de la variable "verMasDatos"
	 * 
	 * @return Indica si el usuario que conoce este contacto puede o no ver mas
	 *         datos de él.
	 */
	public boolean getVerMasDatos()
	{
		// Only 1 reads as true. Any other value, including 0 and the Integer.MIN_VALUE that
		// comprobarNulos treats as missing, reads as false.
		return (verMasDatos.getValorEntero() == 1);
	}

	/**
	 * Setter de la variable "nivel"
	 * 
	 * @param pNivel
	 *            Nivel a asignar.
	 */
	public void setIdNivel(int pNivel)
	{
		idNivel.setValorEntero(pNivel);
	}

	/**
	 * Getter de la variable "nivel"
	 * 
	 * @return Nivel del contacto.
	 */
	public int getIdNivel()
	{
		return idNivel.getValorEntero();
	}

	/**
	 * Setter de la variable "ids de espectativas"
	 * 
	 * @param pIdsEspectativas
	 *            Espectativas a asignar.
	 */
	public void setIdsEspectativas(String pIdsEspectativas)
	{
		idsEspectativas.setValorString(pIdsEspectativas);
	}

	/**
	 * Getter de la variable "ids de espectativas"
	 * 
	 * @return Espectativas del contacto.
	 */
	public String getIdsEspectativas()
	{
		return idsEspectativas.getValorString();
	}

	/**
	 * Setter de la variable "idContacto"
	 * 
	 * @param pIdContacto
	 *            Id del contacto a asignar.
	 */
	public void setIdConatacto(int pIdContacto)
	{
		idContacto.setValorEntero(pIdContacto);
	}

	/**
	 * Getter de la variable "idContacto"
	 * 
	 * @return Id del contacto.
	 */
	public int getIdContacto()
	{
		return idContacto.getValorEntero();
	}

	/**
	 * Setter de la variable "notas"
	 * 
	 * @param pNotas
	 *            Notas a asignar.
	 */
	public void setNotas(String pNotas)
	{
		notas.setValorString(pNotas);
	}

	/**
	 * Getter de la variable "notas"
	 * 
	 * @return Notas.
	 */
	public String getNotas()
	{
		return notas.getValorString();
	}

	/**
	 * Setter de la variable "numTarjetasEnv"
	 * 
	 * @param pNumTarjetasEnv
	 *            Número de tarjetas con datos de este usuario enviadas por el
	 *            usuario que posee este contacto a asignar.
	 */
	public void setNumTarjetasEnv(int pNumTarjetasEnv)
	{
		numTarjetasEnv.setValorEntero(pNumTarjetasEnv);
	}

	/**
	 * Getter de la variable "numTarjetasEnv"
	 * 
	 * @return Número de tarjetas con datos de este usuario enviadas por el
	 *         usuario que posee este contacto.
	 */
	public int getNumTarjetasEnv()
	{
		return numTarjetasEnv.getValorEntero();
	}

	/**
	 * Setter de la variable "numTarjetasRec"
	 * 
	 * @param pNumTarjetasRec
	 *            Número de tarjetas con datos de este usuario recibidas por el
	 *            usuario que posee este contacto a asignar.
	 */
	public void setNumTarjetasRec(int pNumTarjetasRec)
	{
		numTarjetasRec.setValorEntero(pNumTarjetasRec);
	}

	/**
	 * Getter de la variable "numTarjetasRec"
	 * 
	 * @return Número de tarjetas con datos de este usuario recibidas por el
	 *         usuario que posee este contacto.
	 */
	public int getNumTarjetasRec()
	{
		return numTarjetasRec.getValorEntero();
	}

	/**
	 * Asignará todos los valores pasados por parámetros al mensaje.
	 * 
	 * @param pAlias
	 *            Alias del contacto.
	 * @param pFoto
	 *            Foto del contacto.
	 * @param pNombre
	 *            Nombre del contacto.
	 * @param pApellidos
	 *            Apellidos del contacto.
	 * @param pIdSala
	 *            Id de la sala StarBall en la que se conoció por primera vez el
	 *            contacto.
	 * @param pFecha
	 *            Fecha en la que se conoció este contacto.
	 * @param pVerMasDatos
	 *            Indica si el usuario que conoce este contacto puede o no ver
	 *            mas datos de él.
	 * @param pIdNivel
	 *            Nivel del contacto.
	 * @param pIdsEspectativas
	 *            Espectativas del contacto.
	 * @param pIdContacto
	 *            Id del contacto.
	 * @param pNotas
	 *            Notas que realizó el usuario sobre este contacto.
	 * @param pNumTarjetasEnv
	 *            Número de tarjetas con datos de este usuario enviadas por el
	 *            usuario que posee este contacto.
	 * @param pNumTarjetasRec
	 *            Número de tarjetas con datos de este usuario recibidas por el
	 *            usuario que posee este contacto.
	 */
	public void modificarDatos(String pAlias, String pFoto, String pNombre,
			String pApellidos, int pIdSala, Date pFecha, boolean pVerMasDatos,
			int pIdNivel, String pIdsEspectativas, int pIdContacto,
			String pNotas, int pNumTarjetasEnv, int pNumTarjetasRec)
	{
		alias.setValorString(pAlias);
		foto.setValorString(pFoto);
		nombre.setValorString(pNombre);
		apellidos.setValorString(pApellidos);
		idSala.setValorEntero(pIdSala);
		// Same conversions as the full constructor, but the existing field objects are kept and
		// only their values change.
		fecha.setValorString(Conversiones.convertirFechaAStringConHora(pFecha));
		verMasDatos.setValorEntero(pVerMasDatos ? 1 : 0);
		idNivel.setValorEntero(pIdNivel);
		idsEspectativas.setValorString(pIdsEspectativas);
		idContacto.setValorEntero(pIdContacto);
		notas.setValorString(pNotas);
		numTarjetasEnv.setValorEntero(pNumTarjetasEnv);
		numTarjetasRec.setValorEntero(pNumTarjetasRec);
	}

	/**
	 * Codifica el contenido en un array de bytes.
	 * 
	 * @return Array de bytes codificado.
	 */
	private byte[] encode()
	{
		// Fields are written in a fixed order here, while decodeASN dispatches on each tag in any
		// order. Reordering these calls changes the bytes, but not what decode recovers.
		byte[] destCod;
		/*
		 * xxx Variables auxiliares.
		 */
		ArrayList<Byte> dest = new ArrayList<Byte>();

		/*
		 * 1. Datos del contacto.
		 */
		alias.encode(dest, ALIAS_TAG);
		foto.encode(dest, FOTO_TAG);
		nombre.encode(dest, NOMBRE_TAG);
		apellidos.encode(dest, APELLIDOS_TAG);
		idSala.encode(dest, ID_SALA_TAG);
		fecha.encode(dest, FECHA_TAG);
		verMasDatos.encode(dest, VER_MAS_DATOS_TAG);
		idNivel.encode(dest, ID_NIVEL_TAG);
		idsEspectativas.encode(dest, IDS_ESPECTATIVAS_TAG);
		idContacto.encode(dest, ID_CONTACTO_TAG);
		notas.encode(dest, NOTAS_TAG);
		numTarjetasEnv.encode(dest, NUM_TARJETAS_ENV_TAG);
		numTarjetasRec.encode(dest, NUM_TARJETAS_REC_TAG);
		/*
		 * 2. Asignar los TAG Y LENGTH.
		 */
		if (dest.size() == 0)
		{
			// With nothing encoded the body is null, and that null is what
			// encodeConNumeroDeMensaje hands to CabeceraMensaje.
			destCod = null;
		}
		else
		{
			// This value is specific to this message and differs from the one each of the other
			// SrvPda classes passes to addTagAndLength.
			byte min = +43;
			// The return value is not used, so the outer tag and length must be added to dest
			// itself before it is converted.
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, min);
			/*
			 * 3. Pasar de ArrayList<Byte> a byte[].
			 */
			destCod = Conversiones.convertirListaArray(dest);
			// destCod is a separate byte[], so clearing the local list cannot change the returned
			// bytes.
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
		// This is the only caller of the private encode. The message number is attached by
		// CabeceraMensaje after the body has been built.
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
		// Starts false so that any exception thrown by decodeASN leaves the result false, for
		// example on a truncated or null array. The catch block does not change it.
		boolean todoOk = false;
		// comprobarNulos runs only after a clean parse. A frame that parses but leaves any field
		// at null or Integer.MIN_VALUE still returns false.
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
		// When the parse fails part way, fields decoded before the failure keep their new values.
		// Nothing is rolled back.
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
		// The parent header is read starting at index 6. Bytes before that index are not examined
		// by this method.
		boolean todoOk = true;
		// xxx Buffer auxiliar.
		Byte[] dest1;
		/*
		 * xxx Variables auxiliares.
		 */
		int off = 6;
		// offsetInicial is the cursor just past the parent length, and fields are read while the
		// cursor is below offsetInicial + longitudMensaje. For example, a cursor of 9 and a length
		// of 20 read fields from index 9 through 28; bytes from 29 on are ignored.
		int offsetInicial;
		int longitudMensaje;
		ArrayList<Integer> offset = new ArrayList<Integer>();
		// A one-element list serves as a mutable cursor. decodeBERLenght, every field decode and
		// bypassTag all advance offset.get(0) in place, and the loop ends only because they do.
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
		// Integer fields decode from this boxed Byte[] copy, while string fields use the original
		// byte[]. Both hold the same bytes at the same indexes, so one cursor works for either.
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
			// Each tag is a single byte, and the cursor has already moved one past it when this
			// switch runs. The tag constants are case labels here, so they must stay final, keep
			// constant initialisers and be distinct from each other.
			case IDS_ESPECTATIVAS_TAG:
				todoOk = idsEspectativas.decode(dest, offset);
				break;
			case NOMBRE_TAG:
				todoOk = nombre.decode(dest, offset);
				break;
			case ID_SALA_TAG:
				todoOk = idSala.decode(dest1, offset);
				break;
			case APELLIDOS_TAG:
				todoOk = apellidos.decode(dest, offset);
				break;
			case NOTAS_TAG:
				todoOk = notas.decode(dest, offset);
				break;
			case NUM_TARJETAS_ENV_TAG:
				todoOk = numTarjetasEnv.decode(dest1, offset);
				break;
			case FOTO_TAG:
				todoOk = foto.decode(dest, offset);
				break;
			case ALIAS_TAG:
				todoOk = alias.decode(dest, offset);
				break;
			case FECHA_TAG:
				todoOk = fecha.decode(dest, offset);
				break;
			case VER_MAS_DATOS_TAG:
				todoOk = verMasDatos.decode(dest1, offset);
				break;
			case ID_CONTACTO_TAG:
				todoOk = idContacto.decode(dest1, offset);
				break;
			case NUM_TARJETAS_REC_TAG:
				todoOk = numTarjetasRec.decode(dest1, offset);
				break;
			case ID_NIVEL_TAG:
				todoOk = idNivel.decode(dest1, offset);
				break;
			default:
				// An unrecognised tag is skipped rather than rejected, so extra fields from the
				// sender do not make decode fail.
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
				break;
			}
			/* xxx Si algún ha ido mal, salgo. */
			if (!todoOk)
			{
				// The first failing field ends the loop with false, and the remaining bytes are
				// not read.
				break;
			}
		}
		// If the parent length is zero, the loop never runs and this returns true, leaving the
		// outcome to comprobarNulos.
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
		// An integer equal to Integer.MIN_VALUE counts as missing, so that value can never be
		// decoded successfully. decode does not reset the fields first, so on a reused object a
		// field absent from the frame keeps its earlier value and passes this check.
		return (alias.getValorString() != null
				&& foto.getValorString() != null
				&& nombre.getValorString() != null
				&& apellidos.getValorString() != null
				&& idSala.getValorEntero() != Integer.MIN_VALUE
				&& fecha.getValorString() != null
				&& verMasDatos.getValorEntero() != Integer.MIN_VALUE
				&& idNivel.getValorEntero() != Integer.MIN_VALUE
				&& idsEspectativas.getValorString() != null
				&& idContacto.getValorEntero() != Integer.MIN_VALUE
				&& notas.getValorString() != null
				&& numTarjetasEnv.getValorEntero() != Integer.MIN_VALUE && numTarjetasRec
				.getValorEntero() != Integer.MIN_VALUE);
	}
}
