/*
 * Holds a room's terms, built in one step by the constructor and read or replaced through getters
 * and setters. It stores the room and terms ids, full and short text, a URL, a flag for letting
 * the user in, and whether the terms were accepted.
 */
package elbeTia;

/**
 *
 * Mapea los datos de los campos DetalleCondicionesEventoDeSala
 *
 */
public class CondicionesDeSala {

	private boolean estanAceptadas;

	private long idSala;
	/**
	 * This is a boxed Long, but the constructor and setter only take a primitive long, so through
	 * them it is never null.
	 */
	private Long idCondiciones;
	private String texto;
    private String textoCorto;
	private String url;
	private boolean dejarEntrar;

	public CondicionesDeSala(long pIdSala, long pIdCondiciones,String pTexto, String pTextoCorto, String pUrl, boolean pDejarEntrar, boolean estanAceptadas){

		this.idSala = pIdSala;
		idCondiciones = pIdCondiciones;
		texto = pTexto;
        textoCorto = pTextoCorto;
		url = pUrl;
		dejarEntrar = pDejarEntrar;
		// The accepted state comes last in the constructor, after the terms data.
		this.estanAceptadas = estanAceptadas;
	}

	
	public long getidSala() {
		return idSala;
	}
	public Long getidCondiciones() {
		return idCondiciones;
	}


	public String gettexto() {
		return texto;
	}

    public String gettextoCorto(){
        return textoCorto;
    }
	public String geturl() {
		return url;
	}

	public boolean isdejarEntrar() {
		return dejarEntrar;
	}

	public void setidSala(long idSala) {
		this.idSala = idSala;
	}
	public void setidCondiciones(long idCondiciones) {
		this.idCondiciones = idCondiciones;
	}


	public void settexto(String texto) {
		this.texto = texto;
	}
	public void settextoCorto(String textoCorto) {
		this.textoCorto = textoCorto;
	}

	public void seturl(String url) {
		this.url = url;
	}

	public void setdejarEntrar(boolean dejarEntrar) {
		this.dejarEntrar = dejarEntrar;
	}


	public boolean isEstanAceptadas() {
		return estanAceptadas;
	}


	public void setEstanAceptadas(boolean estanAceptadas) {
		this.estanAceptadas = estanAceptadas;
	}
}
