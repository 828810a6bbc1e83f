/*
 * Holds a room's identifier, name, pictures, description, integer position and radius as public
 * fields set by the constructor.
 */
package elbeTia;

public class RegionSalaStaff{

	public Long idSala;
	public String nombre;
	public String fotoSala;
	public String fotoFondo;
	public String descripcion;
	public int longitud;
	public int latitud;
	public int radio;
	
	public RegionSalaStaff(long pIdSala, String pNombre, String pFotoSala, String pFotoFondo, String pDescripcion, int pLongitud, int pLatitud, int pRadio){
		// The long argument is boxed into the Long field.
		idSala=pIdSala;
		nombre=pNombre;
		fotoSala=pFotoSala;
		fotoFondo=pFotoFondo;
		descripcion=pDescripcion;
		longitud=pLongitud;
		latitud=pLatitud;
		radio=pRadio;
	}
	
}
