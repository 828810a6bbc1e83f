package elbeTia;

import java.util.ArrayList;

/**
 * Resultado de invitar a usuarios por telefono o por correo: codigo del servidor, los contactos
 * devueltos y cuantos de los invitados ya estaban registrados.
 */
public class Invitacion {

	public int codError;
	public ArrayList<Contacto> listaUsuarios = null;
	public int numUsuariosEnSpotlinker = 0;

	public Invitacion(){}
}
