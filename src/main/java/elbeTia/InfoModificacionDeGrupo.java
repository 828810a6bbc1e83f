package elbeTia;

/**
 * Un cambio en un grupo de mensajes (tipo de modificacion, su numero y el valor nuevo).
 */
public class InfoModificacionDeGrupo {

	private int idGrupo;
	private int tipoModificacion;
	private int numModificacion;
	private int valor;

	public InfoModificacionDeGrupo(int idGrupo, int tipoModificacion, int numModificacion, int valor){
		this.idGrupo = idGrupo;
		this.tipoModificacion = tipoModificacion;
		this.numModificacion = numModificacion;
		this.valor = valor;
	}

	public int getIdGrupo() {
		return idGrupo;
	}

	public int getTipoModificacion() {
		return tipoModificacion;
	}

	public int getNumModificacion() {
		return numModificacion;
	}

	public int getValor() {
		return valor;
	}
}
