package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import elbeTia.Enumerados;

import java.util.ArrayList;
import java.util.Date;

/**
 * One sala as carried in a tag-length-value message. Each field has its own one-byte tag, and
 * encode() wraps all of them under an outer tag 0xB3.
 */
public class SrvPdaSalaEnRadio {
	
	//*****************************************************************************************
	//					CAMPOS
	//*****************************************************************************************
	
	/** Tag identificador para identificaro en una secuencia de tag-length-value */
	private final byte ID_WIFI_TAG 		= (byte) 0x80;  

	/** Tag identificador para identificaro en una secuencia de tag-length-value */
	private final byte ID_SALA_TAG 			= (byte) 0x81;  

	/** Tag identificador para identificaro en una secuencia de tag-length-value */
	private final byte NOMBRE_TAG 			= (byte) 0x82;  

	/** Tag identificador para identificaro en una secuencia de tag-length-value */
	private final byte HORA_INICIO_TAG 		= (byte) 0x83;  

	/** Tag identificador para identificaro en una secuencia de tag-length-value */
	private final byte HORA_FIN_TAG 			= (byte) 0x84;  

	/** Tag identificador para identificaro en una secuencia de tag-length-value */
	private final byte ES_DE_PAGO_TAG			= (byte) 0x85;  

	/** Tag identificador para identificaro en una secuencia de tag-length-value */
	private final byte LONGITUD_TAG		= (byte) 0x86;  

	/** Tag identificador para identificaro en una secuencia de tag-length-value */
	private final byte LATITUD_TAG		= (byte) 0x87;  

	/** Tag identificador para identificaro en una secuencia de tag-length-value */
	private final byte DESCRIPCION_TAG		= (byte) 0x88;  

	/** Tag identificador para identificaro en una secuencia de tag-length-value */
	private final byte NOMBRE_CLIENTE_TAG		= (byte) 0x89;  

	/** Tag identificador para identificaro en una secuencia de tag-length-value */
	private final byte FOTO_SALA_TAG		= (byte) 0x8A;  
	
	/** Tag identificador para identificaro en una secuencia de tag-length-value */
	private final byte ESTILO_TAG		= (byte) 0x8C;  
	
	/** Tag identificador para identificaro en una secuencia de tag-length-value */
	private final byte NUM_USUARIOS_TAG		= (byte) 0x8E;  


	/** Tag identificador para identificaro en una secuencia de tag-length-value */
	private final byte TIEMPO_VISIBLE_TAG		= (byte) 0x9A;

	/** Tag identificador para identificaro en una secuencia de tag-length-value */
	private final byte ESTA_DISPONIBLE_TAG		= (byte) 0x95;

	/** Tag identificador para identificaro en una secuencia de tag-length-value */
	private final byte DISTANCIA_TAG		= (byte) 0x98;
	
	/** Tag identificador para identificaro en una secuencia de tag-length-value */
	private final byte ES_FAVORITA_TAG		= (byte) 0x99;

	/** Tag identificador para identificaro en una secuencia de tag-length-value */
	private final byte V_CONFIG_TAG		= (byte) 0x9B;
	
	/** Tag identificador para identificaro en una secuencia de tag-length-value */
	private final byte FOTO_FONDO_TAG		= (byte) 0x9C;
	
	private final byte TIPO_CODIGO_QR_TAG   = (byte) 0x9D;
	
	private final byte TIPO_CATEGORIA_SALA_TAG   = (byte) 0x9E;
	

	/** ID identificador para identificar la wifi a la que pertenece la sala*/
	private VariableEntero idWifi;

	/** ID identificador de la sala */
	private VariableEntero idSala;

	/** Nombre de la sala */
	private VariableString nombre;

	/** Hora de inicio en formato entero. No se usan los milisegundos */
	private VariableEntero horaInicio;

	/** Hora de fin en formato entero. No se usan los milisegundos */
	private VariableEntero horaFin;

	/** Indica si la sala es de pago */
	private VariableEntero esDePago;

	/** Longitud GPS de la radio */
	private VariableEntero longitud;
	
	/** Latitud GPS de la radio */
	private VariableEntero latitud;

	/** Descripcion de la sala */
	private VariableString descripcion;

	/** Nombre del usuario que ha creado la sala */
	private VariableString nombreCliente;

	/** mini imagen de la sala codificada en base 64 */
	private VariableString fotoSala;
	
	/** Estilo de la sala */
	private VariableEntero estilo;
	
	/** numero de usuario */
	private VariableEntero numUsuarios;
	
	/** tiempo que se muestra */
	private VariableEntero tiempoVisible;
	
	/** estaDisponible */
	private VariableEntero estaDisponible;
	
	/** distancia */
	private VariableEntero distancia;
	
	/** esFavorita */
	private VariableEntero esFavorita;
	
	/** versionConfig */
	private VariableEntero vConfig;

	/** foto de fondo */
	private VariableString fotoFondo;
	
	/** Tipo de codigo QR */
	private VariableEntero tipoCodigoQR;
	
	/** Tipo categoria de sala */
	private VariableEntero tipoCategoriaSala;
	


	//*****************************************************************************************
	//					CONSTRUCTORES
	//*****************************************************************************************

	/**
	 * Constructor vacio
	 */
	public SrvPdaSalaEnRadio()
	{
		// All fields start unset, so a decode into this object must supply every field that
		// comprobarNulos requires.
		this.idWifi					= new VariableEntero();
		this.idSala					= new VariableEntero();
		this.nombre					= new VariableString();
		this.horaInicio				= new VariableEntero();
		this.horaFin				= new VariableEntero();
		this.esDePago				= new VariableEntero();
		this.longitud				= new VariableEntero();
		this.latitud				= new VariableEntero();
		this.descripcion			= new VariableString();
		this.nombreCliente			= new VariableString();
		this.fotoSala				= new VariableString();
		this.estilo					= new VariableEntero();
		this.numUsuarios			= new VariableEntero();
		this.tiempoVisible			= new VariableEntero();
		this.estaDisponible			= new VariableEntero();
		this.distancia				= new VariableEntero();
		this.esFavorita				= new VariableEntero();
		this.vConfig				= new VariableEntero();
		this.fotoFondo				= new VariableString();
		this.tipoCodigoQR           = new VariableEntero();
		this.tipoCategoriaSala      = new VariableEntero();
	}
	

	
	public SrvPdaSalaEnRadio(int pIdWifi, int pIdSala, String pNombre,
			Date pHoraInicio, Date pHoraFin, boolean pEsDePago,
			int pLongitud, int pLatitud, String pDesc,
			String pNombreCli, String pFotoSala, int pEstilo, int pTiempoVisible,
			boolean pEstaDisponible, int pDistancia, boolean pEsFavorita, int pVersConfig,
			int ptipoCodigoQR,  String pFotoFondo, int ptipoCategoriaDeSala) 
 {

		this.idWifi					= new VariableEntero();
		this.idSala					= new VariableEntero();
		this.nombre					= new VariableString();
		this.horaInicio				= new VariableEntero();
		this.horaFin				= new VariableEntero();
		this.esDePago				= new VariableEntero();
		this.longitud				= new VariableEntero();
		this.latitud				= new VariableEntero();
		this.descripcion			= new VariableString();
		this.nombreCliente			= new VariableString();
		this.fotoSala				= new VariableString();
		this.estilo					= new VariableEntero();
		this.numUsuarios			= new VariableEntero();
		this.tiempoVisible			= new VariableEntero();
		this.estaDisponible			= new VariableEntero();
		this.distancia				= new VariableEntero();
		this.esFavorita				= new VariableEntero();
		this.vConfig				= new VariableEntero();
		this.fotoFondo				= new VariableString();
		this.tipoCodigoQR           = new VariableEntero();
		this.tipoCategoriaSala      = new VariableEntero();
		
		this.idWifi.setValorEntero(pIdWifi);
		this.idSala.setValorEntero(pIdSala);
		this.nombre.setValorString(pNombre);
		// Hours are stored as integers via convertirHoraAEntero, and the getters read them back
		// with convertirEnteroAHora.
		this.horaInicio.setValorEntero(Conversiones.convertirHoraAEntero(pHoraInicio));
		this.horaFin.setValorEntero(Conversiones.convertirHoraAEntero(pHoraFin));
		// esDePago is stored as an integer through convertirBoolAEntero, while estaDisponible and
		// esFavorita below are set to 1 or 0 directly.
		this.esDePago.setValorEntero(Conversiones.convertirBoolAEntero(pEsDePago));
		this.longitud.setValorEntero(pLongitud);
		this.latitud.setValorEntero(pLatitud);
		this.descripcion.setValorString(pDesc);
		this.nombreCliente.setValorString(pNombreCli);
		this.fotoSala.setValorString(pFotoSala);
		this.estilo.setValorEntero(pEstilo);
		// This constructor has no parameter for the user count, so it stores -1, the same value
		// getNumUsuarios reports for "no value".
		this.numUsuarios.setValorEntero(-1);
		this.tiempoVisible.setValorEntero(pTiempoVisible);
		// Booleans travel as integers 1 and 0.
		if (pEstaDisponible) this.estaDisponible.setValorEntero(1); 
		else this.estaDisponible.setValorEntero(0);
		this.distancia.setValorEntero(pDistancia);
		if (pEsFavorita) this.esFavorita.setValorEntero(1);
		else this.esFavorita.setValorEntero(0);
		this.vConfig.setValorEntero(pVersConfig);
		this.fotoFondo.setValorString(pFotoFondo);
		this.tipoCodigoQR.setValorEntero(ptipoCodigoQR);
		this.tipoCategoriaSala.setValorEntero(ptipoCategoriaDeSala);
	}
	
	/**
	 * Devuelve el id de la wifi a la que pertenece la sala
	 * @return id de la wifi. El valor Integer.MIN_VALUE en caso de error
	 */
	public int getIdWifi()
	{
		return this.idWifi.getValorEntero();
	}


	/**
	 * Devuelve el id de la sala
	 * @return id de la sala. El valor Integer.MIN_VALUE en caso de error
	 */
	public int getIdSala()
	{
		return this.idSala.getValorEntero();
	}


	/**
	 * Devuelve el nombre de la sala
	 * @return nombre de la sala. Null en caso de error
	 */
	public String getNombre()
	{
		return this.nombre.getValorString();
	}



	/**
	 * Devuelve la hora de inicio de la sala. No se usan los milisegundos
	 * @return hora de inicio. El valor Integer.MIN_VALUE en caso de error
	 */
	public int getHoraInicio()
	{
		return this.horaInicio.getValorEntero();
	}


	/**
	 * Devuelve la hora de fin de la evento. No se usan los milisegundos
	 * @return hora de fin. El valor Integer.MIN_VALUE en caso de error
	 */
	public int getHoraFin()
	{
		return this.horaFin.getValorEntero();
	}

	/**
	 * Indica si el evento es de pago
	 * @return 0: El evento no es de pago. 1: El evento es de pago. El valor Integer.MIN_VALUE en caso de error
	 */
	public int getEsDePago()
	{
		return this.esDePago.getValorEntero();
	}

	/**
	 * Devuelve la longitud gps del evento
	 * @return entero con la longitud del evento
	 */
	public int getLongitud()
	{
		return this.longitud.getValorEntero();
	}

	/**
	 * Devuelve la latitud gps del evento
	 * @return entero con la latitud del evento
	 */
	public int getLatitud()
	{
		return this.latitud.getValorEntero();
	}


	/**
	 * Devuelve la descripcion del evento
	 * @return cadena con la descripcion del evento. El valor null en caso de error
	 */
	public String getDescripcion()
	{
		return this.descripcion.getValorString();
	}

	/**
	 * Devuelve el nombre del cliente al que pertenece el evento.
	 * @return string con el nombre del cliente al que pertenece el evento. El valor null en caso de error
	 */
	public String getNombreCliente()
	{
		return this.nombreCliente.getValorString();
	}
	
	/**
	 * Devuelve la foto del evento codificada en base 64.
	 * @return string la foto codificada en base 64. El valor null en caso de error
	 */
	public String getFotoSala()
	{
		return this.fotoSala.getValorString();
	}

	/**
	 * Devuelve en formato datetime la hora de inicio del evento
	 * @return la hora de inicio del evento en formato datetime.
	 */
	public Date getHoraInicioDateTime()
	{
		return Conversiones.convertirEnteroAHora(this.horaInicio.getValorEntero());
	}

	/**
	 * Devuelve en formato datetime la hora de fin del evento
	 * @return la hora de fin del evento en formato datetime.
	 */
	public Date getHoraFinDateTime()
	{
		return Conversiones.convertirEnteroAHora(this.horaFin.getValorEntero());
	}
	

	/**
	 * Devuelve el estilo de la sala
	 * @return El estilo de la sala.
	 */
	public int getEstilo()
	{
		return this.estilo.getValorEntero();
	}

	/**
	 * Devuelve el numero de usuarios de la sala
	 * @return El numero de usuarios de la sala. -1 si no tiene valor.
	 */
	public int getNumUsuarios()
	{
		// An unset count (Integer.MIN_VALUE) is reported as -1, the same as the -1 stored by the
		// full constructor.
		return this.numUsuarios.getValorEntero() == Integer.MIN_VALUE ? -1 : this.numUsuarios.getValorEntero();
	}
	
	
	
	/**
	 * Devuelve el tiempo visible de la sala
	 * @return El tiempo visible de la sala.
	 */
	public int getTiempoVisible()
	{
		return this.tiempoVisible.getValorEntero();
	}
	
	/**
	 * Devuelve si la sala esta disponible
	 * @return TRUE si la sala esta disponible, FALSE si la sala esta ocupada.
	 */
	public boolean getEstaDisponible()
	{
		// Only exactly 1 reads as true. 0, unset (Integer.MIN_VALUE) or any other value such as 2
		// reads as false.
		return (this.estaDisponible.getValorEntero() == 1);
	}
	
	/**
	 * Devuelve la distancia de la radio a la sala
	 * @return La distancia de la radio a la sala
	 */
	public int getDistancia()
	{
		return this.distancia.getValorEntero();
	}
	
	/**
	 * Devuelve si la sala esta en favoritos
	 * @return TRUE si la sala esta en favoritos
	 */
	public boolean getEsFavorita()
	{
        // As with estaDisponible, only the value 1 counts as true.
        return (this.esFavorita.getValorEntero() == 1);
	}
	
	
	/**
	 * Devuelve la version de configuracion de la sala
	 * @return La version de configuracion de la sala
	 */
	public int getVersionConfig()
	{
		return this.vConfig.getValorEntero();
	}
	
	/**
	 * Devuelve el contenido de la foto de fondo codificado en base 64
	 * @return El contenido de la foto de fondo codificado en base 64
	 */
	public String getFotoFondo()
	{
		return this.fotoFondo.getValorString();
	}


	/**
	 * Devuelve el tipo de codigo QR
	 * @return El tipo de codigo QR. SIN_QR si el valor no es valido
	 */
	public Enumerados.TipoCodigoQR getTipoCodigoQR()
	{
		// If get throws for the stored value, SIN_QR is returned instead of the exception.
		Enumerados.TipoCodigoQR t = Enumerados.TipoCodigoQR.SIN_QR;
		try {
			t = Enumerados.TipoCodigoQR.get(this.tipoCodigoQR.getValorEntero());
		} catch (Exception ex){};
		
		return t;
	}
	
	
	/**
	 * Devuelve el  tipo de categoria de sala
	 * @return El  tipo de categoria de sala. NINGUNA si el valor no es valido
	 */
	public Enumerados.TipoCategoriaDeSala getTipoCategoriaSala()
	{
		// If get throws for the stored value, NINGUNA is returned instead of the exception.
		Enumerados.TipoCategoriaDeSala t = Enumerados.TipoCategoriaDeSala.NINGUNA;
		try {
			t = Enumerados.TipoCategoriaDeSala.get(this.tipoCategoriaSala.getValorEntero());
		} catch (Exception ex){};
		
		return t;
	}
	
	
	
	
	/**
	 * Unlike the full constructor, this sets numUsuarios from a parameter. It leaves vConfig,
	 * fotoFondo, tipoCodigoQR and tipoCategoriaSala at whatever values they already had.
	 */
	public void inicializar(int pIdWifi, int pIdSala, String pNombre,
			Date pHoraInicio, Date pHoraFin, boolean pEsDePago,
			int pLongitud, int pLatitud, String pDesc,
			String pNombreCli, String pFotoSala, int pEstilo,
			int pNumUsuarios, int pTiempoVisible, boolean pEstaDisponible, int pDistancia, boolean pEsFavorita)
	{
		this.idWifi.setValorEntero(pIdWifi);
		this.idSala.setValorEntero(pIdSala);
		this.nombre.setValorString(pNombre);
		this.horaInicio.setValorEntero(Conversiones.convertirHoraAEntero(pHoraInicio));
		this.horaFin.setValorEntero(Conversiones.convertirHoraAEntero(pHoraFin));
		this.esDePago.setValorEntero(Conversiones.convertirBoolAEntero(pEsDePago));
		this.longitud.setValorEntero(pLongitud);
		this.latitud.setValorEntero(pLatitud);
		this.descripcion.setValorString(pDesc);
		this.nombreCliente.setValorString(pNombreCli);
		this.fotoSala.setValorString(pFotoSala);
		this.estilo.setValorEntero(pEstilo);
		this.numUsuarios.setValorEntero(pNumUsuarios);
		this.tiempoVisible.setValorEntero(pTiempoVisible);
		if (pEstaDisponible) this.estaDisponible.setValorEntero(1); 
		else this.estaDisponible.setValorEntero(0);
		this.distancia.setValorEntero(pDistancia);
		if (pEsFavorita) this.esFavorita.setValorEntero(1);
		else this.esFavorita.setValorEntero(0);
	}

	// Codificacion ASN1 
	
	public byte[] encode()
	{
		ArrayList<Byte> dest = new ArrayList <Byte>();
		byte[] destCod;
		
		// This is the order fields are written on the wire. The decoder dispatches by tag, so it
		// accepts them in any order.
		this.idWifi.encode(dest, this.ID_WIFI_TAG);
		this.idSala.encode(dest, this.ID_SALA_TAG);
		this.nombre.encode(dest, this.NOMBRE_TAG);
		this.horaInicio.encode(dest, this.HORA_INICIO_TAG);
		this.horaFin.encode(dest, this.HORA_FIN_TAG);
		this.esDePago.encode(dest, this.ES_DE_PAGO_TAG);
		this.longitud.encode(dest, this.LONGITUD_TAG);
		this.latitud.encode(dest, this.LATITUD_TAG);
		this.descripcion.encode(dest, this.DESCRIPCION_TAG);
		this.nombreCliente.encode(dest, this.NOMBRE_CLIENTE_TAG);
		this.fotoSala.encode(dest, this.FOTO_SALA_TAG);
		this.estilo.encode(dest, this.ESTILO_TAG);
		this.numUsuarios.encode(dest, this.NUM_USUARIOS_TAG);
		this.tiempoVisible.encode(dest, this.TIEMPO_VISIBLE_TAG);
		this.estaDisponible.encode(dest, this.ESTA_DISPONIBLE_TAG);
		this.distancia.encode(dest, this.DISTANCIA_TAG);
		this.esFavorita.encode(dest, this.ES_FAVORITA_TAG);
		this.vConfig.encode(dest, this.V_CONFIG_TAG);
		this.fotoFondo.encode(dest, this.FOTO_FONDO_TAG);
		this.tipoCodigoQR.encode(dest, this.TIPO_CODIGO_QR_TAG);
		this.tipoCategoriaSala.encode(dest, this.TIPO_CATEGORIA_SALA_TAG);
		
		
		// Returns null when no field wrote any bytes. Otherwise the whole field list is wrapped in
		// one outer tag and length.
		if (dest.size() == 0) destCod = null; 
		else {
			//Añado el tag y el length correspondientes
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) 0xB3); // -77 en dec signed
			destCod = Conversiones.convertirListaArray(dest);
			// The list is cleared only after its contents have been copied into the array that is
			// returned.
			dest.clear();
		}
		
		return destCod;
	}

	public byte[] encodeConNumeroDeMensaje(int numMensaje) {
		// The message number is added around the encoded body, and encode() may pass null on to
		// it.
		byte[] msg=encode();
		return CabeceraMensaje.anadirNumMensajeAMensaje(msg, numMensaje);
	}
	
	
	private boolean decodeASN(byte[] dest)
	{
		boolean todoOk = true;
		// The first six bytes are a header that is not BER-encoded, so reading starts after them.
		// The BER length of the message body is read from that position, and the decoder advances
		// the offset past the length bytes.
		int off= 6; //6 bytes de cabecera sin codificar en BER.
		// A one-element list serves as a mutable offset shared by every decoder call. Each decode
		// or bypassTag call moves it past what it consumed, so all calls must use this same list.
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(off);
		
		int longitudMensaje= ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		// Fields are parsed only up to offsetInicial + longitudMensaje. Bytes after the declared
		// length are ignored.
		int offsetInicial=offset.get(0);
		// Integer fields decode from this boxed copy, and string fields decode from the original
		// byte[]. Both hold the same bytes, so one shared offset stays valid across the two views.
		Byte[] dest1 = new Byte[dest.length];
		for (int i=0; i<dest.length;i++) {
			dest1[i]=dest[i];
		}//for
		
		while(offset.get(0) < longitudMensaje+offsetInicial)
		{
			// The flag is reset for every field, so the result reflects the field that failed or
			// the last one decoded. A zero-length body never enters the loop and returns true.
			todoOk=true;
			//Aqui podia haber un tag-length de secuencia

			byte tag = dest[offset.get(0)]; //leo la etiqueta TAG del siguiente campo
			offset.set(0, offset.get(0)+1);

			// The case labels compile only because the tags are final byte fields with constant
			// initializers. Making one non-final or computed, or giving two tags the same value,
			// breaks the switch.
			switch(tag)
			{
				case ID_WIFI_TAG:
					todoOk = this.idWifi.decode(dest1, offset);
					break;
				case ID_SALA_TAG:
					todoOk = this.idSala.decode(dest1, offset);
					break;
				case NOMBRE_TAG:
					// String fields take the primitive byte[] and advance the same shared offset.
					todoOk = this.nombre.decode(dest, offset);
					break;
				case HORA_INICIO_TAG:
					todoOk = this.horaInicio.decode(dest1, offset);
					break;
				case HORA_FIN_TAG:
					todoOk = this.horaFin.decode(dest1, offset);
					break;
				case ES_DE_PAGO_TAG:
					todoOk = this.esDePago.decode(dest1, offset);
					break;
				case LONGITUD_TAG:
					todoOk = this.longitud.decode(dest1, offset);
					break;
				case LATITUD_TAG:
					todoOk = this.latitud.decode(dest1, offset);
					break;
				case DESCRIPCION_TAG:
					todoOk = this.descripcion.decode(dest, offset);
					break;
				case NOMBRE_CLIENTE_TAG:
					todoOk = this.nombreCliente.decode(dest, offset);
					break;
				case FOTO_SALA_TAG:
					todoOk = this.fotoSala.decode(dest, offset);					
					break;
				case ESTILO_TAG:
					todoOk = this.estilo.decode(dest1, offset);						
					break;			
				case NUM_USUARIOS_TAG:
					todoOk = this.numUsuarios.decode(dest1, offset);						
					break;
				case TIEMPO_VISIBLE_TAG:
					todoOk = this.tiempoVisible.decode(dest1, offset);						
					break;
				case ESTA_DISPONIBLE_TAG:
					todoOk = this.estaDisponible.decode(dest1, offset);						
					break;
				case DISTANCIA_TAG:
					todoOk = this.distancia.decode(dest1, offset);						
					break;
				case ES_FAVORITA_TAG:
					todoOk = this.esFavorita.decode(dest1, offset);						
					break;
				case V_CONFIG_TAG:
					todoOk = this.vConfig.decode(dest1, offset);
					break;
				case FOTO_FONDO_TAG:
					todoOk = this.fotoFondo.decode(dest, offset);
					break;
				case TIPO_CODIGO_QR_TAG:
					todoOk = this.tipoCodigoQR.decode(dest1, offset);
					break;
				case TIPO_CATEGORIA_SALA_TAG:
					todoOk = this.tipoCategoriaSala.decode(dest1, offset);
					break;
				// Skipping an unknown tag by its length means a message that carries fields this
				// class doesn't handle still decodes the known ones.
				default:
					// Tag desconocido, me lo salto
					ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
					break;
			}

			// Decoding stops at the first field that fails.
			if (!todoOk) break;

		}

		return todoOk;
	}//decode


	/**
	 * Decoding does not reset fields first, so any tag missing from the message keeps its earlier
	 * value. Any exception, such as an index past the end of a truncated array, yields false
	 * rather than propagating.
	 */
	public boolean decode(byte[] dest)
	{
		boolean todoOk = false;

		try
		{
			// The required-field check runs only when every decoded field reported success.
			todoOk = this.decodeASN(dest);

			if (todoOk)
				todoOk = this.comprobarNulos();
		}
		catch(Exception ex)
		{ todoOk = false; }

		return todoOk;
	}


	/**
	 * Only these twelve fields are required. Integer.MIN_VALUE or a null string counts as unset.
	 * numUsuarios, tiempoVisible, estaDisponible, distancia, esFavorita, vConfig, fotoFondo,
	 * tipoCodigoQR and tipoCategoriaSala may be absent.
	 */
	private boolean comprobarNulos()
	{
		return (this.idWifi.getValorEntero() != Integer.MIN_VALUE && 
				this.idSala.getValorEntero() != Integer.MIN_VALUE 
				&& this.nombre.getValorString() != null
				&& this.horaInicio.getValorEntero() != Integer.MIN_VALUE
				&& this.horaFin.getValorEntero() != Integer.MIN_VALUE
				&& this.esDePago.getValorEntero() != Integer.MIN_VALUE
				&& this.longitud.getValorEntero() != Integer.MIN_VALUE 
				&& this.latitud.getValorEntero() != Integer.MIN_VALUE
				&& this.descripcion.getValorString() != null 
				&& this.nombreCliente.getValorString() != null 
				&& this.fotoSala.getValorString() != null
				&& this.estilo.getValorEntero() != Integer.MIN_VALUE
				);
	}


}
