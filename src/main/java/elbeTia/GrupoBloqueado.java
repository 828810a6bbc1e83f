package elbeTia;

public class GrupoBloqueado {
    private int idGrupo;
    private String nombreGrupo;
    /**
     * foto has package access, unlike the other fields, so classes in elbeTia can read or
     * change it without going through the accessors.
     */
    String foto;

    public GrupoBloqueado(int idGrupo, String nombreGrupo,String foto){
        this.idGrupo=idGrupo;
        this.nombreGrupo=nombreGrupo;
        this.foto=foto;
    }

    public int getIdGrupo() {
        return idGrupo;
    }

    public String getNombreGrupo() {
        return nombreGrupo;
    }

    public String getFoto() {
        return foto;
    }

    public void setIdGrupo(int idGrupo) {
        this.idGrupo = idGrupo;
    }

    public void setNombreGrupo(String nombreGrupo) {
        this.nombreGrupo = nombreGrupo;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }
}
