/*
 * List row with a person's name, company, job title and photo. The empty constructor leaves all
 * four null.
 */
package elbeTia;

public class UsuarioLista {

	public String nombre;
	public String empresa;
	public String cargo;
	public String foto;
	
	
	public UsuarioLista(){}
	
	public UsuarioLista(String nombre, String empresa, String cargo, String foto) {
		super();
		this.nombre = nombre;
		this.empresa = empresa;
		this.cargo = cargo;
		this.foto = foto;
	}
	
	
}
