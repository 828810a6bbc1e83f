/*
 * Holds a room identifier with an integer position and radius, read and changed through plain
 * getters and setters.
 */
package elbeTia;

public class Region{
	private int idSala;
	private int longitud;
	private	int latitud;
	private int radio;
	
	//Constructor
	
	public Region (int pIdSala, int pLongitud, int pLatitud, int pRadio){
		// Values are stored unchanged, with no range check on coordinates or radius.
		this.idSala=pIdSala;
		this.longitud=pLongitud;
		this.latitud=pLatitud;
		this.radio=pRadio;
	}
	
	//Gets
	
	public int getIdSala(){
		return idSala;
	}
	
	public int getLongitud(){
		return longitud;
	}
	
	public int getLatitud(){
		return latitud;
	}
	
	public int getRadio(){
		return radio;
	}

	
	//Sets

	public void setIdSala (int idSala){
		this.idSala=idSala;
	}

	public void setLongitud (int longitud){
		this.longitud=longitud;
	}
	public void setLatitud (int latitud){
		this.latitud=latitud;
	}

	public void setRadio (int radio){
		this.radio=radio;
	}

}
