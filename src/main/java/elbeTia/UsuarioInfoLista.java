/*
 * Holds one user row of a room's recent-users list: five strings set once by the constructor and
 * read through getters, with no setters and no checks, so any of them may be null.
 */
package elbeTia;

/**
 * Usuario de la lista de usuarios recientes de una sala.
 */
public class UsuarioInfoLista {

	private String alias;
	private String foto;
	private String nombre;
	private String empresa;
	private String cargo;

	public UsuarioInfoLista(String alias, String foto, String nombre, String empresa, String cargo){
		this.alias = alias;
		this.foto = foto;
		this.nombre = nombre;
		this.empresa = empresa;
		this.cargo = cargo;
	}

	public String getAlias() {
		return alias;
	}

	public String getFoto() {
		return foto;
	}

	public String getNombre() {
		return nombre;
	}

	public String getEmpresa() {
		return empresa;
	}

	public String getCargo() {
		return cargo;
	}
}
