package elbeTia;

/**
 * Imagen subida al servidor de imagenes: el nombre con el que queda guardada.
 */
public class Imagen {

	public String nombreImagen;

	public Imagen(){}

	public void setNombreImagen(String nombreImagen) {
		this.nombreImagen = nombreImagen;
	}
}
