/*
 * Holds one expectation as three public ints; the two-argument constructor leaves idExpectativa at
 * its default of zero.
 */
package elbeTia;

public class Expectativa {
    public int idCategoria;
    public int idElemento;
    public int idExpectativa;

    public Expectativa(int idExpectativa, int idCategoria, int idElemento){
        this.idExpectativa=idExpectativa;
        this.idCategoria=idCategoria;
        this.idElemento=idElemento;
    }

    public Expectativa(int idCategoria, int idElemento){
        this.idCategoria=idCategoria;
        this.idElemento=idElemento;
    }
}
