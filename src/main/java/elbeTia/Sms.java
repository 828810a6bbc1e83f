/*
 * Holds one chat message with its sender alias, room id and name, type, read flag and date. The
 * two constructors differ in how the date arrives: one parses the text into a Date in fecha, the
 * other keeps the raw text in fe. So construction fills only one of the two date fields. Each
 * getter and setter simply reads or replaces its field.
 */
package elbeTia;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Sms {
	private int idMensaje;
	private String alias;
	private Date fecha;
	private String mensaje;
	private int tipo;
	private int leido;
	private int idUsuario;
	private int idSala;
	private String nombreSala;
	/**
	 * Raw date text. Only the ten-argument constructor or setFe sets it, so it is otherwise null.
	 */
	private String fe;
	
	public Sms(int idMensaje, String alias, String fe,
			String mensaje, int tipo, int leido, int idUsuario, int pidSala, String pnombreSala) {
		super();
		this.idMensaje = idMensaje;
		this.alias = alias;
		// The text must be day-first with a 24-hour clock, for example "25/12/2013 18:05:30".
		SimpleDateFormat formatoDelTexto = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		// This starts as null, so a failed parse only logs the error and leaves fecha null while
		// the message is still built.
		Date fecha = null;
		try {
			fecha = formatoDelTexto.parse(fe);
		} catch (ParseException ex) {
			ex.printStackTrace();
		}
		this.fecha = fecha;
		this.mensaje = mensaje;
		this.tipo = tipo;
		this.leido = leido;
		this.idUsuario = idUsuario;
		idSala = pidSala;
		nombreSala = pnombreSala;
	}
	

	/**
	 * This overload keeps the date as unparsed text in fe and leaves fecha null. Callers of it
	 * must read getFe, not getFecha.
	 */
	public Sms(int idMensaje, String alias, String fe,
			String mensaje, int tipo, int leido, int idUsuario, int pidSala, String pnombreSala, int p) {
		super();
		this.idMensaje = idMensaje;
		this.alias = alias;
		this.fe=fe;
		this.mensaje = mensaje;
		this.tipo = tipo;
		this.leido = leido;
		this.idUsuario = idUsuario;
		idSala = pidSala;
		nombreSala = pnombreSala;
	}
	

	public int getIdMensaje() {
		return idMensaje;
	}

	public String getAlias() {
		return alias;
	}

	public Date getFecha() {
		return fecha;
	}

	public String getMensaje() {
		return mensaje;
	}

	public int getTipo() {
		return tipo;
	}

	public void setIdMensaje(int idMensaje) {
		this.idMensaje = idMensaje;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}

	public void setMensaje(String mensaje) {
		this.mensaje = mensaje;
	}

	public void setTipo(int tipo) {
		this.tipo = tipo;
	}

	public int getLeido() {
		return leido;
	}

	public int getIdUsuario() {
		return idUsuario;
	}

	public void setLeido(int leido) {
		this.leido = leido;
	}

	public void setIdUsuario(int idUsuario) {
		this.idUsuario = idUsuario;
	}
	

	public int getIdSala() {
		return idSala;
	}

	public String getNombreSala() {
		return nombreSala;
	}

	public void setIdSala(int idSala) {
		this.idSala = idSala;
	}

	public void setNombreSala(String nombreSala) {
		this.nombreSala = nombreSala;
	}


	public String getFe() {
		return fe;
	}


	public void setFe(String fe) {
		this.fe = fe;
	}
	
}
