package elbeTia;

import java.util.HashMap;

/**
 * Las salas disponibles por su id, para guardarlas en las preferencias.
 */
public class SalasDisponibles {

	public HashMap<Integer, SalaRadio> salas;

	public SalasDisponibles(HashMap<Integer, SalaRadio> salas){
		this.salas = salas;
	}
}
