package elbeTia;

import java.util.ArrayList;

import selriVik.SrvPdaDatosSala;

/**
 * Clase para meter los datos de una sala:
 * sus datos, sus comentarios y sus usuarios
 *
 */
public class DatosSala {

	/**
	 * All three fields start null. The full constructor stores the references it receives without
	 * copying the lists.
	 */
	public SrvPdaDatosSala pDatosSala = null;
	public ArrayList<Comentario> pLisComentarios =null;
	public ArrayList<DatosUsuarioEnSala> pLisUsuarios =null;
	
	public DatosSala(){}
	
	public DatosSala(SrvPdaDatosSala pDatosSala, ArrayList<Comentario> pLisComentarios, ArrayList<DatosUsuarioEnSala> pLisUsuarios){
		this.pDatosSala = pDatosSala;
		this.pLisComentarios = pLisComentarios;
		this.pLisUsuarios = pLisUsuarios;
				
	}
	
	
	
	
}
