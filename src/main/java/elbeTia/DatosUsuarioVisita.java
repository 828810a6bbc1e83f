/*
 * Holds one visitor of a room's stand, with alias, photo, name and profile visibility. It also
 * stores how many visits they made and when the last one happened.
 */
package elbeTia;

import java.util.Date;

/**
 * 
 * Usuarios que han visitado el stand de una sala
 * 
 *
 */
public class DatosUsuarioVisita {

	public String alias;
	public String foto;
	public String nombreUsuario;
	public int perfilVisible;
	public int numVisitas;
	public Date fechaUltimaVisita;
	
	/**
	 * Every argument is stored as given, with no checks; the date is the caller's own object, not
	 * a copy.
	 */
	public DatosUsuarioVisita(String pAlias,String pFoto, String pNombreUsuario, int pPerfilVisible,int pNumVisitas,Date pFechaUltimaVisita){
		
		alias = pAlias;
		foto = pFoto;
		nombreUsuario = pNombreUsuario;
		perfilVisible = pPerfilVisible;
		numVisitas = pNumVisitas;
		fechaUltimaVisita = pFechaUltimaVisita;
	}
}
