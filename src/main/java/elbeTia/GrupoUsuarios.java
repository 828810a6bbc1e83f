/*
 * Plain holder of one conversation's summary: the ids of the group, of its last message and of the
 * last message read, plus the alias, photo, date and text of the last message, a read value, a
 * user id and whether the group is silenced. Only alias, foto and textoUltimoMensaje can change
 * after construction; every other field is fixed by the full constructor.
 */
package elbeTia;

/**
 * Una conversacion (grupo) de mensajes del usuario, con los datos de su ultimo mensaje.
 * Se guarda en la tabla usuariosSms.
 */
public class GrupoUsuarios {

	private long idGrupo;
	private long idUltimoMensaje;
	private String alias;
	private String foto;
	private String fechaUltimoMensaje;
	private String textoUltimoMensaje;
	private int leido;
	private int idUsuario;
	private boolean grupoSilenciado;
	private long idUltimoMensajeLeido;

	/**
	 * Leaves the ids at 0, the strings null and grupoSilenciado false, and no setter exists to
	 * change the ids or flags later.
	 */
	public GrupoUsuarios(){}

	public GrupoUsuarios(long idGrupo, long idUltimoMensaje, String alias, String foto, String fechaUltimoMensaje,
			String textoUltimoMensaje, int leido, int idUsuario, boolean grupoSilenciado, long idUltimoMensajeLeido){
		this.idGrupo = idGrupo;
		this.idUltimoMensaje = idUltimoMensaje;
		this.alias = alias;
		this.foto = foto;
		this.fechaUltimoMensaje = fechaUltimoMensaje;
		this.textoUltimoMensaje = textoUltimoMensaje;
		this.leido = leido;
		this.idUsuario = idUsuario;
		this.grupoSilenciado = grupoSilenciado;
		this.idUltimoMensajeLeido = idUltimoMensajeLeido;
	}

	/**
	 * The long field is boxed to Long on return, so callers get an object and compare it with
	 * equals.
	 */
	public Long getIdGrupo() {
		return idGrupo;
	}

	public Long getIdUltimoMensaje() {
		return idUltimoMensaje;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getFoto() {
		return foto;
	}

	public void setFoto(String foto) {
		this.foto = foto;
	}

	public String getFechaUltimoMensaje() {
		return fechaUltimoMensaje;
	}

	public String getTextoUltimoMensaje() {
		return textoUltimoMensaje;
	}

	public void setTextoUltimoMensaje(String textoUltimoMensaje) {
		this.textoUltimoMensaje = textoUltimoMensaje;
	}

	public int getLeido() {
		return leido;
	}

	public int getIdUsuario() {
		return idUsuario;
	}

	public boolean isGrupoSilenciado() {
		return grupoSilenciado;
	}

	public long getIdUltimoMensajeLeido() {
		return idUltimoMensajeLeido;
	}
}
