/*
 * Holds the basic data of a room: every field is private, set once by the only constructor and
 * read through getters, with no setters.
 */
package elbeTia;

import java.util.Date;

/**
 * Datos basicos de una sala asociada a una wifi.
 */
public class Sala {

	private int idSala;
	private String nombre;
	/**
	 * horaInicio and horaFin are stored and returned as the same Date objects the caller passed,
	 * without copying, so changing one of those objects elsewhere also changes what this room
	 * returns.
	 */
	private Date horaInicio;
	private Date horaFin;
	private boolean esDePago;
	private String descripcion;
	private String nombreCliente;
	private String fotoSala;
	private int estilo;

	public Sala(int idSala, String nombre, Date horaInicio, Date horaFin, boolean esDePago, String descripcion,
			String nombreCliente, String fotoSala, int estilo){
		this.idSala = idSala;
		this.nombre = nombre;
		this.horaInicio = horaInicio;
		this.horaFin = horaFin;
		this.esDePago = esDePago;
		this.descripcion = descripcion;
		this.nombreCliente = nombreCliente;
		this.fotoSala = fotoSala;
		this.estilo = estilo;
	}

	public int getIdSala() {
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

	public String getDescripcion() {
		return descripcion;
	}

	public String getNombreCliente() {
		return nombreCliente;
	}

	public String getFotoSala() {
		return fotoSala;
	}

	public int getEstilo() {
		return estilo;
	}
}
