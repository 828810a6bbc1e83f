/*
 * Holds one message of a conversation as a plain value object: the all-arguments constructor fills
 * every field, getters read them, and only texto and nombreSala can be changed afterwards.
 */
package elbeTia;

/**
 * Un mensaje de una conversacion. Se guarda en la tabla sms.
 */
public class MensajeDeGrupo {

	private long idMensaje;
	private boolean esEmisor;
	private String fecha;
	private String texto;
	private int estado;
	private int idSala;
	private String nombreSala;

	/**
	 * The no-argument constructor leaves idMensaje, estado and idSala at 0, esEmisor false and the
	 * three strings null.
	 */
	public MensajeDeGrupo(){}

	public MensajeDeGrupo(long idMensaje, boolean esEmisor, String fecha, String texto, int estado, int idSala,
			String nombreSala){
		this.idMensaje = idMensaje;
		this.esEmisor = esEmisor;
		this.fecha = fecha;
		this.texto = texto;
		this.estado = estado;
		this.idSala = idSala;
		this.nombreSala = nombreSala;
	}

	public long getIdMensaje() {
		return idMensaje;
	}

	public boolean isEsEmisor() {
		return esEmisor;
	}

	public String getFecha() {
		return fecha;
	}

	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public int getEstado() {
		return estado;
	}

	public int getIdSala() {
		return idSala;
	}

	public String getNombreSala() {
		return nombreSala;
	}

	public void setNombreSala(String nombreSala) {
		this.nombreSala = nombreSala;
	}
}
