/*
 * Connects the app to a room on the server and keeps the local database in step with it: it
 * accepts or rejects a room's conditions, downloads a room's conditions or configuration, checks a
 * room password, and runs the room-entry flow. Each public method gets the shared Salas object,
 * makes the remote call and writes what it got to the Bbdd passed in only when that call
 * succeeded. Exceptions are caught and printed, so callers get false or null, never an exception.
 * The entry flow reads and updates ApplicationState.idSalaActual and saves it to
 * SharedPreferences.
 */
package fragments.salas;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import bbdd.Bbdd;

import elbeTia.CondicionesDeSala;
import elbeTia.ConfiguracionDeSala;
import elbeTia.DatosSala;
import elbeTia.Enumerados;
import elbeTia.SalaRadio;

import evneLio.com.es.ApplicationState;

import java.util.ArrayList;
import java.util.Locale;

import selriVik.SrvPdaDatosSala;

import aldeZo.Salas;

public class EntradaASala {
	
	/**
	 * Instance handed out by getEntradaASala; the constructor is public too, so other instances
	 * can still be made.
	 */
	private static EntradaASala entradaASala=null;

	
	public EntradaASala(){
		
	}
	
	/**
	 * Creates the instance on the first call and returns that same object on later calls.
	 */
	public static EntradaASala getEntradaASala(){
		if(entradaASala==null){
			entradaASala=new EntradaASala();
		}
		return entradaASala;
	}
	
	
	
	public boolean aceptarCondiciones(CondicionesDeSala condiciones,SalaRadio sala,ConfiguracionDeSala configSala,boolean aceptado,Activity actividad,Bbdd bd){
		boolean correcto=false;
		
		try{
			Salas salas=Salas.getSalas();
			// The server decides with the logged-in user's id; the local flag is written below
			// only if it reports success, so a failed call leaves the stored acceptance unchanged.
			correcto=salas.aceptarORechazarCondicionesdeSala(ApplicationState.usuario.idUsuario, sala.getIdSala(), condiciones.getidCondiciones(), aceptado,actividad );
			if(correcto) 
				bd.setCondicionesAceptadas(sala.getIdSala(),aceptado);
		
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return correcto;
			
	}
	
	public CondicionesDeSala cargaCondicionesServidor(SalaRadio sala,ConfiguracionDeSala configSala,Activity actividad,Bbdd bd){
		CondicionesDeSala condiciones=null;
		try{
			Salas salas=Salas.getSalas();
			// Returns null when the server gives no conditions; in that case nothing is written
			// locally.
			condiciones=salas.DameCondicionesSala(actividad,sala.getIdSala());
			if(condiciones!=null)
				bd.addCondicionesSala(sala.getIdSala(),condiciones.getidCondiciones(),condiciones.gettexto(),condiciones.gettextoCorto(), condiciones.geturl(),condiciones.isdejarEntrar(),condiciones.isEstanAceptadas());
		
		}catch(Exception e){
			e.printStackTrace();
			
		}
		
		return condiciones;
			
	}
	
	
	
	public ConfiguracionDeSala cargarConfiguracionServidor(SalaRadio sala,Activity actividad,Bbdd bd){
		ConfiguracionDeSala configSala=null;
		try{
			Salas salas=Salas.getSalas();
			configSala=salas.DameDatosConfiguracionSala(actividad,sala.getIdSala());
			if(configSala!=null){
				// getDisplayLanguage names the language in the default locale's own language, so
				// "español" matches only on a Spanish-language device; every other device gets
				// "/en/".
				String id=Locale.getDefault().getDisplayLanguage();
				String idioma="/es/";
				if(!id.equals("español")){
					idioma="/en/";
				}
				// Only URLs flagged with autenticar=1 or cambiaridioma=1 are localised, and
				// replace changes every "/es/" segment: on an English device a path such as
				// "/es/info?cambiaridioma=1" becomes "/en/info?cambiaridioma=1". URLs without
				// either flag keep "/es/".
				if(configSala.urlPrivada.contains("autenticar=1")||configSala.urlPrivada.contains("cambiaridioma=1")){
					configSala.urlPrivada=configSala.urlPrivada.replace("/es/", idioma);
				}
				if(configSala.urlPublica.contains("autenticar=1")||configSala.urlPublica.contains("cambiaridioma=1")){
					configSala.urlPublica=configSala.urlPublica.replace("/es/", idioma);
				}
				// Stores the configuration after the URL rewrite, so the local copy holds the
				// localised URLs.
				bd.addConfiguracionSala(sala.getIdSala(), configSala.tipoConfSala.valor, configSala.tienePass, configSala.permitirFotosGaleria, configSala.permitirComentarios, configSala.hashtagTwitter, configSala.paginaFacebook, configSala.likeFacebook, configSala.tieneCondicionesGenerales,configSala.versionFichero,configSala.fichero,configSala.versionConfiguracion, configSala.urlPublica, configSala.urlPrivada, configSala.autenticarUrlPub,configSala.autenticarUrlPri,configSala.descargaZip,configSala.tipoFormularioStaff.valor,configSala.mostrarMapa,configSala.permitirAnonimo);
				// Conditions sent inside the configuration are stored along with their accepted
				// flag, which keeps the local acceptance state in line with the server.
				if(configSala.condiciones!=null){
					bd.addCondicionesSala(sala.getIdSala(),configSala.condiciones.getidCondiciones(),configSala.condiciones.gettexto(),configSala.condiciones.gettextoCorto(), configSala.condiciones.geturl(),configSala.condiciones.isdejarEntrar(),configSala.condiciones.isEstanAceptadas());
					bd.setCondicionesAceptadas(sala.getIdSala(),configSala.condiciones.isEstanAceptadas());
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return configSala;
			
	}
	
	
	
	/**
	 * Remote-only check: the stored password is neither read nor written here.
	 */
	public boolean comprobarPassSala(SalaRadio sala,String pass,ConfiguracionDeSala config,Activity actividad,Bbdd bd){
		boolean passCorrecta=false;
	
		try{
			Salas salas=Salas.getSalas();
			
			passCorrecta=salas.comprobarPassSala(sala.getIdSala(), pass, actividad,bd);
			Log.d("SPOTLINKER","Comprobacion de contrasena remota= "+passCorrecta);
			
		
			
		}catch(Exception e){
				e.printStackTrace();
		}

		
		
		return passCorrecta;
		
	}
	
	
	
	/**
	 * Returns true when the user may enter, and always appends exactly one DatosSala to ldatosSala
	 * as a second result, which is null on failure. With estaDisponible true the user really
	 * enters the room on the server, becomes its current room and has the password saved.
	 * Otherwise the password is only checked and the room data loaded, with no entry recorded.
	 */
	public boolean contrasenaEntradaSala(ConfiguracionDeSala config,SalaRadio sala,String pass,Activity actividad ,Bbdd bd,ArrayList<DatosSala> ldatosSala,boolean estaDisponible){
	
		
		boolean correcto=false,passCorrecta=false;
		DatosSala datosSala=null;
		Salas salas=Salas.getSalas();
		try{
			
			if(estaDisponible){
				int tipoEntradaSala=Enumerados.TipoEntradaASala.NORMAL.valor;
				// A room with a positive QR code type is reported to the server as a QR entry; all
				// others count as NORMAL.
				if(sala.getTipoCodigoQR().valor>0){
					tipoEntradaSala=Enumerados.TipoEntradaASala.QR.valor;
				}	
				Log.d("SPOTLINKER","Entro en sala "+sala.getNombre());
			
				// When config is set but its type matches none of the branches below, correcto
				// stays false and the entry is refused.
				if(config!=null){
					// Salas con contenido HTML o fichero (y anonimas para usuarios no anonimos) solo registran la entrada
					if(config.tipoConfSala==Enumerados.TipoConfigSala.CONHTML||config.tipoConfSala==Enumerados.TipoConfigSala.CONFICHERO||config.tipoConfSala==Enumerados.TipoConfigSala.PUBLICIDADSOLOHTML||(config.tipoConfSala==Enumerados.TipoConfigSala.ANONIMOHTML&&!ApplicationState.usuario.alias.contains("anonimo"))){								
					    correcto=salas.entrandoEnSala(sala.getIdSala(),pass,true, actividad,bd,ApplicationState.idSalaActual, tipoEntradaSala,ApplicationState.usuario.esInvisible);
					    if(correcto) {
					    	datosSala=new DatosSala();
					    	datosSala.pDatosSala=new SrvPdaDatosSala(sala);
					    }
					}else if(config.tipoConfSala==Enumerados.TipoConfigSala.SIMPLE){
						// SIMPLE rooms take the full entry call, which returns the room data;
						// success means only that this data is not null.
						datosSala = salas.entrarEnSalaYRecibirDatos(sala.getIdSala(), pass, sala.isEsDePago(), actividad,bd,ApplicationState.idSalaActual, tipoEntradaSala,ApplicationState.usuario.esInvisible);
						if(datosSala!=null){
							datosSala.pDatosSala.setEstaDisponible(estaDisponible);
							datosSala.pDatosSala.setDistancia(sala.getDistancia());
						}
						
						if(datosSala!=null) correcto=true;
						else	correcto=false;
					}else if(config.tipoConfSala==Enumerados.TipoConfigSala.ANONIMOHTML&&ApplicationState.usuario.alias.contains("anonimo")){
						
						// Anonymous users in an ANONIMOHTML room enter on a password check alone,
						// with nothing registered on the server.
						passCorrecta=salas.comprobarPassSala(sala.getIdSala(), pass, actividad,bd);
						Log.d("SPOTLINKER","Comprobacion de contrasena remota= "+passCorrecta);
						
						if(passCorrecta){
							datosSala=new DatosSala();
					    	datosSala.pDatosSala=new SrvPdaDatosSala(sala);					    	 
						}
						correcto=passCorrecta;
					
					}
				}else{
					// Without a configuration, the room is handled as SIMPLE.
					datosSala = salas.entrarEnSalaYRecibirDatos(sala.getIdSala(), pass, sala.isEsDePago(), actividad,bd,ApplicationState.idSalaActual, tipoEntradaSala,ApplicationState.usuario.esInvisible);
					if(datosSala!=null){
						datosSala.pDatosSala.setEstaDisponible(estaDisponible);
						datosSala.pDatosSala.setDistancia(sala.getDistancia());
					}
					if(datosSala!=null) correcto=true;
					else correcto=false;
				}
				// An empty password is never stored, so rooms without a password leave no saved
				// entry.
				if(!pass.equals("")&&correcto)
				 	bd.addContrasenaSala(sala.getIdSala(), pass);
			
				// The entry calls above are given the old ApplicationState.idSalaActual; it is
				// replaced by the new room only here, after success.
				if(correcto){
					ApplicationState.idSalaActual=sala.getIdSala();
					Log.d("SPOTLINKER"," Entrando en sala idSALAACTUAL:"+ApplicationState.idSalaActual);
					SharedPreferences settings= actividad.getSharedPreferences(ApplicationState.estadoPref, 0);
					SharedPreferences.Editor editor= settings.edit();
					editor.putInt("idSalaActual",ApplicationState.idSalaActual);
					// commit writes synchronously, so the saved current room is on disk before the
					// method returns.
					editor.commit();
					// Entry succeeded, so datosSala is not null here; the room's start and end
					// dates are cached with it.
					bd.setFechasSala(datosSala.pDatosSala.getFechaIni().getTime(), datosSala.pDatosSala.getFechaFin().getTime(), sala.getIdSala());
				}
			}else{
				//Comprobar contraseña en remoto
				if(config!=null){
					
					passCorrecta=salas.comprobarPassSala(sala.getIdSala(), pass, actividad,bd);
					Log.d("SPOTLINKER","Comprobacion de contrasena remota= "+passCorrecta);
					// Entry to an unavailable room also needs a password stored by an earlier
					// entry; without one, even a correct remote check is turned into false below.
					String pas=bd.getContrasenaSala(sala.getIdSala());
					if(passCorrecta&&pas.length()>0) 
						passCorrecta=true;
					else passCorrecta=false;
					if(config.tipoConfSala==Enumerados.TipoConfigSala.CONHTML||config.tipoConfSala==Enumerados.TipoConfigSala.CONFICHERO||config.tipoConfSala==Enumerados.TipoConfigSala.PUBLICIDADSOLOHTML||config.tipoConfSala==Enumerados.TipoConfigSala.ANONIMOHTML){
						
					    if(passCorrecta){
					    	datosSala=new DatosSala();
					    	datosSala.pDatosSala=new SrvPdaDatosSala(sala);					    	 
						}
					    correcto=passCorrecta;
					}else if(config.tipoConfSala==Enumerados.TipoConfigSala.SIMPLE){
						if(passCorrecta){
							// The room data is fetched only once the password has passed both
							// checks.
							datosSala=salas.dameDatosSala(sala.getIdSala(), estaDisponible, actividad);
														
							if(datosSala!=null){
								datosSala.pDatosSala.setEstaDisponible(estaDisponible);
								datosSala.pDatosSala.setDistancia(sala.getDistancia());
							}
							
							
							
							if(datosSala!=null) correcto=true;
							else	correcto=false;
						}else{
							correcto=passCorrecta;
						}
					}
				}else{
					// Without a configuration the data is loaded with no password check at all.
					datosSala=salas.dameDatosSala(sala.getIdSala(), estaDisponible, actividad);
					
					if(datosSala!=null){
						datosSala.pDatosSala.setEstaDisponible(estaDisponible);
						datosSala.pDatosSala.setDistancia(sala.getDistancia());
					}
					
					
					
					if(datosSala!=null) correcto=true;
					else	correcto=false;
				}
				
				if(correcto){
					bd.setFechasSala(datosSala.pDatosSala.getFechaIni().getTime(), datosSala.pDatosSala.getFechaFin().getTime(), sala.getIdSala());
				}
			}
		
		
		
		}catch(Exception e){
				e.printStackTrace();
		}

		// Runs after the catch too, so the caller always receives an element, even when an
		// exception was thrown.
		ldatosSala.add(datosSala);
		
		return correcto;
		
	}
	

}
