package elbeTia;

import android.view.View;

/**
 * Elemento que usamos para relacionar
 * un indice de una lista con una vista.
 * Se utilza en los adapter en los que pueden borrarse
 * elementos intermedios de una lista, para no depender
 * de la posición devuelta por el adapter.
 * 
 *
 */
public class ElementoView {

	/**
	 * Nothing updates indice after construction, so callers must keep it in step with removals.
	 */
	public int indice;
	public View vista;
	
	public ElementoView(int indice, View vista) {
		
		this.indice = indice;
		this.vista = vista;
	}

}
