/*
 * Mutable pair of name and photo strings; the no-argument constructor leaves both null.
 */
package elbeTia;

public class FotoUsuario
{
    public String nombre;
    public String foto;

    public FotoUsuario(){
    }

    public FotoUsuario(String n, String f){
        nombre=n;
        foto=f;
    }
}
