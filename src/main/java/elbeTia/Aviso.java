/*
 * Pairs a group id with an integer value in two public, mutable fields.
 */
package elbeTia;

public class Aviso {

	public int idGrupo;
	public int valor;

	
	public Aviso(int idGrupo, int valor){
		this.idGrupo =idGrupo;
		this.valor =valor;
	}
}
