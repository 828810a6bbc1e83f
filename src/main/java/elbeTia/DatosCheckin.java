/*
 * Holds a check-in as public fields: room number, guest's name and surname, and departure date,
 * all set in one constructor.
 */
package elbeTia;

import java.util.Date;

/**
 * 
 * Clase con los datos del checkin
 * 
 *
 */
public class DatosCheckin {

	public int numHabitacion;
	public String nombre;
	public String apellidos;
	public Date fechaSalida;
	
	
	public DatosCheckin(int numHabitacion, String nombre, String apellidos, Date fechaSalida){
		this.numHabitacion = numHabitacion;
		this.nombre = nombre;
		this.apellidos = apellidos;
		this.fechaSalida = fechaSalida;
	}
	
}
