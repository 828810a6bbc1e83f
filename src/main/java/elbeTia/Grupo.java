/*
 * Wraps a String array nivel; the second constructor keeps the caller's array itself, not a copy.
 */
package elbeTia;

public class Grupo
{
    public String[] nivel;

    public Grupo (){
    }

    public Grupo (String[] nivel){
        this.nivel=nivel;
    }
}
