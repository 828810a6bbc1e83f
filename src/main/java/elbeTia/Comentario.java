/*
 * Holds one comment with its author's user name, text, timestamp, id, photos, full name and two
 * flags: anonymous and posted from a room. It can be built from booleans, from integer flags where
 * only 1 means true, or as a copy of another instance. The copy goes through the getters, so it
 * inherits their conversions.
 */
package elbeTia;

public class Comentario {

	private String usuario;
	private String comentario;
	private long fecha;
	private boolean esAnonimo;
	private long idComentario;
    private String fotoUsuario;
    private boolean desdeSala;
    private String fotoComentario;
	private String nombreYApe;
	

	/**
	 * Leaves every String null, fecha and idComentario at 0 and both flags false.
	 */
	public Comentario(){}
	
	/**
	 * Contructor principal
	 * @param pUsuario
	 * @param pComentario
	 * @param pFecha
	 * @param pEsAnonimo
	 */
	public Comentario(String pUsuario, String pComentario, long pFecha,
            boolean pEsAnonimo, long pIdComentario, String pFotoUsuario, boolean pDesdeSala, String fotoComentario,String nombreYApe){
		
		usuario = pUsuario;
		comentario = pComentario;
		fecha = pFecha;
		esAnonimo = pEsAnonimo;
		idComentario= pIdComentario;
        fotoUsuario=pFotoUsuario;
        desdeSala = pDesdeSala;
        this.fotoComentario=fotoComentario;
		this.nombreYApe=nombreYApe;
	}

    /**
     * Constructor copia
     * @param c
     */
    public Comentario(Comentario c){

        // Copies field by field. The Strings are shared with the source, which is harmless because
        // String cannot change.
        this.usuario=c.getUsuario();
        this.comentario=c.getComentario();
        this.fecha=c.getFecha();
        this.esAnonimo=c.esAnonimo;
        // getIdComentario narrows the id to int, so an id above the int range does not survive the
        // copy: 4294967301 in the source becomes 5 here.
        this.idComentario=c.getIdComentario();
        this.fotoUsuario=c.getFotoUsuario();
        this.desdeSala=c.isDesdeSala();
        this.fotoComentario=c.getFotoComentario();
        this.nombreYApe=c.getNombreYApe();
    }

	/**
	 * Contructor con los indicadores como enteros (1 = verdadero)
	 * @param pUsuario
	 * @param pComentario
	 * @param pFecha
	 * @param pEsAnonimo
	 */
	public Comentario(String pUsuario, String pComentario, long pFecha,
            int pEsAnonimo, int pIdComentario, String pFotoUsuario, int pDesdeSala, String fotoComentario, String nombreYApe){
		
		usuario = pUsuario;
		comentario = pComentario;
		fecha = pFecha;
		// Only exactly 1 gives true; 0, 2 or -1 all give false. desdeSala below follows the same
		// rule.
		esAnonimo = pEsAnonimo==1?true:false;
		idComentario = pIdComentario;
        this.fotoUsuario = pFotoUsuario;
        this.desdeSala = pDesdeSala==1?true:false;
        this.fotoComentario=fotoComentario;
		this.nombreYApe=nombreYApe;
	}
	public long getFecha() {
		return fecha;
	}
	public void setFecha(long fecha) {
		this.fecha = fecha;
	}
	public String getUsuario() {
		return usuario;
	}
	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}
	public String getComentario() {
		return comentario;
	}
	public void setComentario(String comentario) {
		this.comentario = comentario;
	}
	public boolean isEsAnonimo() {
		return esAnonimo;
	}
	public void setEsAnonimo(boolean esAnonimo) {
		this.esAnonimo = esAnonimo;
	}
	/**
	 * The long is cast to int before boxing, so only the low 32 bits are kept: 4294967301 returns
	 * 5 and 2147483648 returns -2147483648.
	 */
	public Integer getIdComentario() {
		return (int) idComentario;
	}
	public void setIdComentario(long idComentario) {
		this.idComentario = idComentario;
	}
    public String getFotoUsuario() {
        return fotoUsuario;
    }
    public void setFotoUsuario(String fotoUsuario) {
        this.fotoUsuario = fotoUsuario;
    }
    public boolean isDesdeSala() {
        return desdeSala;
    }
    public void setDesdeSala(boolean desdeSala) {
        this.desdeSala = desdeSala;
    }
    public String getFotoComentario() {
        return fotoComentario;
    }
    public void setFotoComentario(String fotoComentario) {
        this.fotoComentario = fotoComentario;
    }

	public String getNombreYApe() {
		return nombreYApe;
	}

	public void setNombreYApe(String nombreYApe) {
		this.nombreYApe = nombreYApe;
	}
}
