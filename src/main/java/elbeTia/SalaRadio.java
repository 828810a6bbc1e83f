/*
 * Describes a room found near the user as one serializable record. Three shorter constructors each
 * forward to the full constructor, filling what they lack with fixed values: the server
 * constructor sets fecha to 0, the favourites constructor sets tiempoVisible to 0, and all three
 * set both header marks to false. Only the full constructor can set the header marks to other
 * values. A few setters (position, availability, QR type) let the record be updated after
 * creation.
 */
package elbeTia;

import java.io.Serializable;
import java.util.Date;

/**
 * Sala encontrada alrededor del usuario (por radio, wifi, beacon o QR), tal como se muestra en las
 * listas y se guarda en la cache local (tablas salas, favoritos y adminSalas).
 * tiempoVisible va en milisegundos y fecha es la fecha (ms) guardada en la cache.
 */
public class SalaRadio implements Serializable {

	/**
	 * Fixing serialVersionUID at 1 means the runtime does not compute one from the class shape, so
	 * adding a field does not by itself make previously serialized copies unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private int idWifi;
	private int idSala;
	private String nombre;
	private Date horaInicio;
	private Date horaFin;
	private boolean esDePago;
	private int longitud;
	private int latitud;
	private String descripcion;
	private String fotoSala;
	private String nombreCliente;
	private int estilo;
	private int numUsuarios;
	private long tiempoVisible;
	private boolean estaDisponible;
	private int distancia;
	private boolean esFavorita;
	private long fecha;
	private int versionConfig;
	// Indican si la sala encabeza el bloque de disponibles o el de cercanas en la lista
	private boolean esCabeceraDisponibles;
	private boolean esCabeceraCercanas;
	private Enumerados.TipoCodigoQR tipoCodigoQR;
	private String fotoFondo;
	private Enumerados.TipoCategoriaDeSala tipoCategoriaDeSala;

	/**
	 * The no-argument constructor leaves every reference field null, every number 0 and every flag
	 * false.
	 */
	public SalaRadio(){}

	/**
	 * Sala recibida del servidor (sin fecha de cache).
	 */
	public SalaRadio(int idWifi, int idSala, String nombre, Date horaInicio, Date horaFin, boolean esDePago,
			int longitud, int latitud, String descripcion, String fotoSala, String nombreCliente, int estilo,
			int numUsuarios, long tiempoVisible, boolean estaDisponible, int distancia, boolean esFavorita,
			int versionConfig, Enumerados.TipoCodigoQR tipoCodigoQR, String fotoFondo,
			Enumerados.TipoCategoriaDeSala tipoCategoriaDeSala){
		// Fills the two missing pieces with fixed values: fecha becomes 0 and both header marks
		// false; every other argument is passed through unchanged in the same order.
		this(idWifi, idSala, nombre, horaInicio, horaFin, esDePago, longitud, latitud, descripcion, fotoSala,
				nombreCliente, estilo, numUsuarios, tiempoVisible, estaDisponible, distancia, esFavorita, 0,
				versionConfig, false, false, tipoCodigoQR, fotoFondo, tipoCategoriaDeSala);
	}

	/**
	 * Sala leida de la cache sin tiempo visible (favoritos).
	 */
	public SalaRadio(int idWifi, int idSala, String nombre, Date horaInicio, Date horaFin, boolean esDePago,
			int longitud, int latitud, String descripcion, String fotoSala, String nombreCliente, int estilo,
			int numUsuarios, boolean estaDisponible, int distancia, boolean esFavorita, long fecha,
			int versionConfig, Enumerados.TipoCodigoQR tipoCodigoQR, String fotoFondo,
			Enumerados.TipoCategoriaDeSala tipoCategoriaDeSala){
		// Here tiempoVisible is forced to 0 while fecha comes from the caller; the rest matches
		// the server constructor argument for argument, header marks false included.
		this(idWifi, idSala, nombre, horaInicio, horaFin, esDePago, longitud, latitud, descripcion, fotoSala,
				nombreCliente, estilo, numUsuarios, 0, estaDisponible, distancia, esFavorita, fecha,
				versionConfig, false, false, tipoCodigoQR, fotoFondo, tipoCategoriaDeSala);
	}

	/**
	 * Sala leida de la cache con su tiempo visible.
	 */
	public SalaRadio(int idWifi, int idSala, String nombre, Date horaInicio, Date horaFin, boolean esDePago,
			int longitud, int latitud, String descripcion, String fotoSala, String nombreCliente, int estilo,
			int numUsuarios, long tiempoVisible, boolean estaDisponible, int distancia, boolean esFavorita,
			long fecha, int versionConfig, Enumerados.TipoCodigoQR tipoCodigoQR, String fotoFondo,
			Enumerados.TipoCategoriaDeSala tipoCategoriaDeSala){
		// Differs from the previous constructor only by taking tiempoVisible; as with the others,
		// both header marks come out false, so only the full constructor below can make a room
		// head a block.
		this(idWifi, idSala, nombre, horaInicio, horaFin, esDePago, longitud, latitud, descripcion, fotoSala,
				nombreCliente, estilo, numUsuarios, tiempoVisible, estaDisponible, distancia, esFavorita, fecha,
				versionConfig, false, false, tipoCodigoQR, fotoFondo, tipoCategoriaDeSala);
	}

	/**
	 * Sala leida de la cache para la lista ordenada, con las marcas de cabecera de bloque.
	 */
	public SalaRadio(int idWifi, int idSala, String nombre, Date horaInicio, Date horaFin, boolean esDePago,
			int longitud, int latitud, String descripcion, String fotoSala, String nombreCliente, int estilo,
			int numUsuarios, long tiempoVisible, boolean estaDisponible, int distancia, boolean esFavorita,
			long fecha, int versionConfig, boolean esCabeceraDisponibles, boolean esCabeceraCercanas,
			Enumerados.TipoCodigoQR tipoCodigoQR, String fotoFondo,
			Enumerados.TipoCategoriaDeSala tipoCategoriaDeSala){
		// Every other constructor ends here, so a new field has to be assigned in this body and
		// threaded through all three forwarding calls.
		this.idWifi = idWifi;
		this.idSala = idSala;
		this.nombre = nombre;
		this.horaInicio = horaInicio;
		this.horaFin = horaFin;
		this.esDePago = esDePago;
		this.longitud = longitud;
		this.latitud = latitud;
		this.descripcion = descripcion;
		this.fotoSala = fotoSala;
		this.nombreCliente = nombreCliente;
		this.estilo = estilo;
		this.numUsuarios = numUsuarios;
		this.tiempoVisible = tiempoVisible;
		this.estaDisponible = estaDisponible;
		this.distancia = distancia;
		this.esFavorita = esFavorita;
		this.fecha = fecha;
		this.versionConfig = versionConfig;
		this.esCabeceraDisponibles = esCabeceraDisponibles;
		this.esCabeceraCercanas = esCabeceraCercanas;
		this.tipoCodigoQR = tipoCodigoQR;
		this.fotoFondo = fotoFondo;
		this.tipoCategoriaDeSala = tipoCategoriaDeSala;
	}

	/**
	 * getIdWifi and getIdSala box the int field into an Integer, so the result is never null, and
	 * comparing two results with == compares objects rather than values once ids leave the small
	 * range Integer caches.
	 */
	public Integer getIdWifi() {
		return idWifi;
	}

	public Integer getIdSala() {
		return idSala;
	}

	public String getNombre() {
		return nombre;
	}

	public Date getHoraInicio() {
		return horaInicio;
	}

	public Date getHoraFin() {
		return horaFin;
	}

	public boolean isEsDePago() {
		return esDePago;
	}

	public int getLongitud() {
		return longitud;
	}

	/**
	 * The position setters and setEstaDisponible change the record in place rather than returning
	 * a copy, so any list or map holding this object sees the new value.
	 */
	public void setLongitud(int longitud) {
		this.longitud = longitud;
	}

	public int getLatitud() {
		return latitud;
	}

	public void setLatitud(int latitud) {
		this.latitud = latitud;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public String getFotoSala() {
		return fotoSala;
	}

	public String getNombreCliente() {
		return nombreCliente;
	}

	public int getEstilo() {
		return estilo;
	}

	public int getNumUsuarios() {
		return numUsuarios;
	}

	public long getTiempoVisible() {
		return tiempoVisible;
	}

	public boolean isEstaDisponible() {
		return estaDisponible;
	}

	public void setEstaDisponible(boolean estaDisponible) {
		this.estaDisponible = estaDisponible;
	}

	public int getDistancia() {
		return distancia;
	}

	public boolean isEsFavorita() {
		return esFavorita;
	}

	public long getFecha() {
		return fecha;
	}

	public int getVersionConfig() {
		return versionConfig;
	}

	public boolean isEsCabeceraDisponibles() {
		return esCabeceraDisponibles;
	}

	public boolean isEsCabeceraCercanas() {
		return esCabeceraCercanas;
	}

	public Enumerados.TipoCodigoQR getTipoCodigoQR() {
		return tipoCodigoQR;
	}

	/**
	 * setTipoCodigoQR is the only way to change the QR type after construction; the category and
	 * the background photo have no setters.
	 */
	public void setTipoCodigoQR(Enumerados.TipoCodigoQR tipoCodigoQR) {
		this.tipoCodigoQR = tipoCodigoQR;
	}

	public String getFotoFondo() {
		return fotoFondo;
	}

	public Enumerados.TipoCategoriaDeSala getTipoCategoriaDeSala() {
		return tipoCategoriaDeSala;
	}
}
