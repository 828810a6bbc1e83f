/*
 * Check-in record for a guest: alias, photo, room number, names, and entry and exit dates, set
 * once by the constructor and read through public fields.
 */
package elbeTia;

import java.util.Date;

public class UsuarioCheckin {

	
	public String alias;
	public String fotoUsuario;
	public int numHabitacion;
	public String nombre;
	public String apellidos;
	public Date fechaEntrada;
	public Date fechaSalida;

	public UsuarioCheckin(String a, String f, int num, String n, String ap, Date e, Date s) {
		alias = a;
		fotoUsuario = f;
		numHabitacion = num;
		nombre = n;
		apellidos = ap;
		fechaEntrada = e;
		fechaSalida  = s;
		
	}
	
	
}
