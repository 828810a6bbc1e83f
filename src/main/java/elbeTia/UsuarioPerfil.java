/*
 * Profile view with alias, photo, names and a show-name flag. The constructor overwrites the "S/F"
 * and "S/D" defaults with whatever it receives, null included.
 */
package elbeTia;

public class UsuarioPerfil {

	public String alias="";
	public String foto="S/F";
	public String nombre="S/D";
	public String apellidos="S/D";
	public boolean mostrarNombre;
	public UsuarioPerfil(String alias, String foto, String nombre,
			String apellidos, boolean mostrarNombre) {
		super();
		this.alias = alias;
		this.foto = foto;
		this.nombre = nombre;
		this.apellidos = apellidos;
		this.mostrarNombre = mostrarNombre;
	}
	
	
	
}
