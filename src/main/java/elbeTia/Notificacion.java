/*
 * Holds one notification in public fields filled by constructors; the second constructor turns a
 * millisecond timestamp into a Date and hands everything else to the first, so both paths set the
 * same eleven fields.
 */
package elbeTia;

import java.util.Date;

/**
 * Una notificacion (novedad) recibida por push o descargada del servidor. Se guarda en la tabla
 * notificaciones.
 */
public class Notificacion {

	/**
	 * The fields are public, so code can read and change them directly as well as through the
	 * getters, which cover only some of them.
	 */
	public int idNotif;
	public Enumerados.TipoPush tipoNotif;
	public String mensaje;
	public Date fecha;
	public String masDatos;
	public String alias;
	public String foto;
	public String nombre;
	public String apellidos;
	public Enumerados.TipoPerfil tipoPerfilVisible;
	public int idSalaDesde;

	public Notificacion(int idNotif, Enumerados.TipoPush tipoNotif, String mensaje, Date fecha, String masDatos,
			String alias, String foto, String nombre, String apellidos, Enumerados.TipoPerfil tipoPerfilVisible,
			int idSalaDesde){
		this.idNotif = idNotif;
		this.tipoNotif = tipoNotif;
		this.mensaje = mensaje;
		this.fecha = fecha;
		this.masDatos = masDatos;
		this.alias = alias;
		this.foto = foto;
		this.nombre = nombre;
		this.apellidos = apellidos;
		this.tipoPerfilVisible = tipoPerfilVisible;
		this.idSalaDesde = idSalaDesde;
	}

	/**
	 * Notificacion leida de la cache, que guarda la fecha en milisegundos: fechaMs es esa misma fecha.
	 */
	public Notificacion(int idNotif, Enumerados.TipoPush tipoNotif, String mensaje, Date fecha, String masDatos,
			String alias, String foto, String nombre, String apellidos, Enumerados.TipoPerfil tipoPerfilVisible,
			int idSalaDesde, long fechaMs){
		// The Date parameter fecha is not used here; only fechaMs decides the stored date, so
		// whatever is passed as fecha has no effect.
		this(idNotif, tipoNotif, mensaje, new Date(fechaMs), masDatos, alias, foto, nombre, apellidos,
				tipoPerfilVisible, idSalaDesde);
	}

	public int getIdNotif() {
		return idNotif;
	}

	public String getMasDatos() {
		return masDatos;
	}

	public String getAlias() {
		return alias;
	}

	public String getFoto() {
		return foto;
	}

	public String getNombre() {
		return nombre;
	}

	public String getApellidos() {
		return apellidos;
	}
}
