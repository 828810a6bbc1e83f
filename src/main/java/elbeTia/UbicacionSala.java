/*
 * Location of a room: its name, longitude, latitude and a text of wifi data, all in public fields.
 */
package elbeTia;

public class UbicacionSala {

	public int idSala;
	public String nombre;
	public double longitud;
	public double latitud;
	public String wifis;
	
	/**
	 * Leaves idSala at its default of 0. The five-argument form sets it.
	 */
	public UbicacionSala(String pNombre, double pLongitud, double pLatitud, String pWifis){
		nombre = pNombre;
		longitud = pLongitud;
		latitud = pLatitud;
		wifis = pWifis;
	}
	
	public UbicacionSala(int pIdSala,String pNombre, double pLongitud, double pLatitud, String pWifis){
		idSala = pIdSala;
		nombre = pNombre;
		longitud = pLongitud;
		latitud = pLatitud;
		wifis = pWifis;
	}
}
