/*
 * Holds a user waiting on an agenda entry, with the room and agenda ids and a date. It also keeps
 * the profile fields: alias, photo, name, surname, name visibility, visible profile type and an
 * expectation-id string.
 */
package elbeTia;

import java.util.Date;

/**
 *
 * Mapea los datos de los campos DatosUsuariosEnEspera
 *
 */
public class DatosUsuarioConExpectAgenda {

	public long idSala;
	public long idAgenda;
	public Date fecha;

	public String alias;
	public String foto;
	public String nombre;
	public String apellidos;
	public boolean mostrarNombre;
	public int tipoPerfilVisible;
	public String idsExpectativas;

	public DatosUsuarioConExpectAgenda(long pIdAgenda, Date pFecha, long pIdSala, 
			String pAlias, String pFoto, String pNombre, String pApellidos,
			Boolean pMostrarNombre, int pTipoPerfilVisible, String pIdsEspectativas){

		idAgenda = pIdAgenda;
		fecha = pFecha;
		idSala = pIdSala;
		alias = pAlias;
		foto = pFoto;
		nombre = pNombre;
		apellidos = pApellidos;
		// The parameter is a boxed Boolean that is unboxed into the primitive field, so passing
		// null throws NullPointerException here.
		mostrarNombre = pMostrarNombre;
		tipoPerfilVisible = pTipoPerfilVisible;
		idsExpectativas = pIdsEspectativas;
	}
}
