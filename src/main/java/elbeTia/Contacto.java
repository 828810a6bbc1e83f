package elbeTia;

/**
 * Clase para usar en la lista de contactos del chat
 *
 */
public class Contacto {

	public String nombre;
	public String descripcion;

	public Contacto(String nombre, String descripcion){
		this.nombre = nombre;
		this.descripcion =descripcion;
	}
	
	/**
	 * Empty constructor leaves nombre and descripcion null until they are assigned directly.
	 */
	public Contacto(){}
}
