/*
 * List row for a user who received a card: alias, photo, name, receipt date text, state code, view
 * count and user index, all public.
 */
package elbeTia;

public class UsuarioEnListaQueRecibeTarjeta {

	public String alias;
	public String foto;
	public String nombre;
	public String fechaRecibida;
	
	
	public UsuarioEnListaQueRecibeTarjeta(String alias, String foto,
			String nombre, String fechaRecibida, int estado, int numVecesVista, int idxUsuario) {
		super();
		this.alias = alias;
		this.foto = foto;
		this.nombre = nombre;
		this.fechaRecibida = fechaRecibida;
		this.estado = estado;
		this.numVecesVista = numVecesVista;
		this.idxUsuario = idxUsuario;
	}


	/**
	 * These zero initializers run before the constructor body, so the constructor's values always
	 * win.
	 */
	public  int estado  =0;
	public int numVecesVista = 0;
	public int idxUsuario = 0;
	
}
