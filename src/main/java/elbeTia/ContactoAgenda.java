package elbeTia;

import android.app.Activity;

import evneLio.com.es.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * Clase que recoge los datos devueltos en el campo
 * ContactosUsuario, ademas de algunos campos del usuario asociado
 * a ese contacto 
 *
 */
public class ContactoAgenda {

	public String alias;
	public String foto; 
	public String nombre; 
	public String apellidos; 
	public int idSala;
	public Date fecha;
	public boolean verMasDatos;
	public int idNivel;
	public String idsEspectativas;
	public int idContacto; 
	public String notas;
	public int numTarjetasEnv; 
	public int numTarjetasRec;
	public int idGrupo;
	
	/**
	 * Text table for expectations. The ids in idsEspectativas are 1-based indexes into it.
	 */
	public String[] ESPECTATIVAS;
	
	
	public ContactoAgenda(String pAlias,String pFoto, String pNombre, String pApellidos, int pIdSala, 
			Date pFecha, boolean pVerMasDatos, int pIdNivel, String pIdEspectativa, int pIdContacto, 
			String pNotas, int pNumTarjetasEnv, int pNumTarjetasRec, int pidGrupo, String[] expectativas){
		
		alias = pAlias;
		foto = pFoto; 
		nombre = pNombre; 
		apellidos = pApellidos; 
		idSala = pIdSala;
		fecha = pFecha;
		verMasDatos = pVerMasDatos;
		idNivel = pIdNivel;
		idsEspectativas = pIdEspectativa;
		idContacto = pIdContacto; 
		notas = pNotas;
		numTarjetasEnv = pNumTarjetasEnv; 
		numTarjetasRec = pNumTarjetasRec;
		idGrupo = pidGrupo;
		
		ESPECTATIVAS = expectativas;
	}
	
	
	
	/**
	 * Los grupos de usuario conocidos, contactos y profesionales
	 * se agrupan por centenas
	 * @param idNivel
	 * @return
	 */
	public static int getIndiceGrupo(int idNivel){

		// Integer division by 100: 99 gives 0, 150 gives 1 and 250 gives 2.
		return idNivel/100;
	}

	/**
	 * Deveolvemos el nivel de usuario 
	 * @param idNivel
	 * @return
	 */
	public static int getIndiceNivel(int idNivel){

		// Levels are 1-based within each hundred: 1 gives 0, 105 gives 4 and 201 gives 0. 100
		// gives -1, and 300 or more gives 0.
		int indice=0;
		
		if(idNivel<100){

			indice = (idNivel-1);
		}
		else if(idNivel<200){

			indice = (idNivel-101);
		}
		else if(idNivel<300){

			indice = (idNivel-201);
		}

		return indice;
	}

	
	/**
	 * Dada la cadena de ids de expectativas devuelve 
	 * una lista con sus textos
	 * @return
	 */
	public  ArrayList<String> dameEspectativas(){
		// Returns null when the id string is "0" or null. A bad id stops the loop and returns the
		// texts collected so far. For example, "2,5" gives entries 1 and 4.
		ArrayList<String> lisEspectativas = null;
		
		try{
			
			if(!idsEspectativas.equals("0")){

				
				
				String[] aDatos = idsEspectativas.split(",");
				lisEspectativas = new ArrayList<String>(aDatos.length);
				
				for(int i=0;i<aDatos.length; i++){

		            // Spaces around a comma make valueOf throw; " 3" is not parsed.
		            int idEspectativa = Integer.valueOf(aDatos[i]).intValue();
					lisEspectativas.add(ESPECTATIVAS[idEspectativa-1]);
				}

			}
		}
		catch(Exception e){
			e.printStackTrace();
		}	
		
		return lisEspectativas;
	}
	
	/**
	 * Dado un nivel de usuario, mostramos el grupo y
	 * el nivel al que pertenece
	 * @param pIdNivel
	 * @return
	 */
	public static String getGrupoYNivel(int pIdNivel, Activity a){


		// Returned unchanged for levels of 300 or more.
		String s = "Desconocido";
		
		// All four arrays are read from the Activity's resources on every call.
		String[] GRUPOS_AGENDA  = a.getResources().getStringArray(R.array.grupos_agenda);
		String[] NIVELES_CONOCIDOS  = a.getResources().getStringArray(R.array.niveles_conocidos);
		String[] NIVELES_CONTACTOS  = a.getResources().getStringArray(R.array.niveles_contactos);
		String[] NIVELES_PROFESIONAL  = a.getResources().getStringArray(R.array.niveles_profesional);


		try{
			if(pIdNivel<100){

				s = GRUPOS_AGENDA[0];

				int i =(pIdNivel-1);
				
				// An index past the end is skipped, and a negative one throws inside the try; either
				// way s holds only the group name.
				if( i < NIVELES_CONOCIDOS.length){
					
					s+=" ("+NIVELES_CONOCIDOS[i]+")";
				}
			}
			else if(pIdNivel<200){
				s = GRUPOS_AGENDA[1];

				int i =(pIdNivel-101);
				
				if( i < NIVELES_CONTACTOS.length){
					
					s+=" ("+NIVELES_CONTACTOS[i]+")";
				}
			}
			else if(pIdNivel<300){
				s = GRUPOS_AGENDA[2];

				int i =(pIdNivel-201);
				
				if( i < NIVELES_PROFESIONAL.length){
					
					s+=" ("+NIVELES_PROFESIONAL[i]+")";
				}
			}	    		
		}
		catch(Exception ex){
			ex.printStackTrace();
		}




		return s;
	}
}
