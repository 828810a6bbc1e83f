package elbeTia;

/*
 * Clase con la informacion de las redes wifi escaneadas por el movil
 * 
 */

public class Wifi implements java.lang.Comparable {

	public String mac;
	public Integer nivel;
		
	/**
	 * Constructor
	 * @param mac
	 * @param nivel
	 */
	public Wifi(String mac, int nivel) 
	{
		super();
		this.mac = mac;
		this.nivel = nivel;
	}

	/**
	 * Comparador para ordenar segun el nivel de la wifi.
	 */
	@Override
	public int compareTo(Object obj) 
	{
		Wifi otra = (Wifi) obj;
					
		// Ascending by nivel, so sorting puts the lowest level first; a non-Wifi argument throws
		// ClassCastException.
		return this.nivel.compareTo(otra.nivel);
	}

}
