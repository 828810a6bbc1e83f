package elbeTia;

import android.graphics.drawable.Drawable;

/**
 * Mapea cada elemento con su información 
 * en la lista de salas (menu lateral)
  */
public class ElementoMenu {

	public String cabecera;
	public String elemento;
	public String detalle;
	public Drawable imagen;
	public Enumerados.MenuLateral id;
	
	/**
	 * The id comes first among the parameters, unlike in the field order. All values, including
	 * the Drawable reference, are stored as given.
	 */
	public ElementoMenu(Enumerados.MenuLateral id, String cabecera, String elemento,String detalle, Drawable imagen){
		
		this.cabecera = cabecera;
		this.elemento = elemento;
		this.detalle = detalle;
		this.imagen = imagen;
		this.id = id;
	}
	
}
