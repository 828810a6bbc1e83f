/*
 * Summary of a conversation entry: alias, photo, message, group id and date. The five-argument
 * constructor parses the date from text. The empty constructor leaves every field unset, to be
 * filled through the setters.
 */
package elbeTia;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UsuariosSms {
	
	private String alias;
	private String foto;

	private Date fecha;
	private String mensaje;
	private int idGrupo;
	
	public UsuariosSms(){}
	
	public UsuariosSms(String a, String f, String fe, String m, int idg){
		alias = a;
		foto = f;
		mensaje = m;
		idGrupo = idg;
		// Expects day-first 24-hour text such as "25/12/2013 18:05:30". A malformed value is only
		// logged, and fecha becomes null.
		SimpleDateFormat formatoDelTexto = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		Date fecha = null;
		try {
			fecha = formatoDelTexto.parse(fe);
		} catch (ParseException ex) {
			ex.printStackTrace();
		}
		this.fecha = fecha;
	}

	public String getAlias() {
		return alias;
	}

	public String getFoto() {
		return foto;
	}

	public Date getFecha() {
		return fecha;
	}

	public String getMensaje() {
		return mensaje;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setFoto(String foto) {
		this.foto = foto;
	}

	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}

	public void setMensaje(String mensaje) {
		this.mensaje = mensaje;
	}
	

	public int getIdGrupo() {
		return idGrupo;
	}

	public void setIdGrupo(int idGrupo) {
		this.idGrupo = idGrupo;
	}
	
	

}
