/*
 * Shows one room's interior as a tabbed fragment built from room data and configuration read from
 * stored preferences, and closes at once when no room data is stored. The database helper is
 * opened in onCreate and onResume and closed in onPause. The menu captured in onCreateOptionsMenu
 * is what lets setEstadoConexion recolor the connection icon, and that same item opens a dialog
 * about enabled location providers. Analytics tracking is started and stopped with the activity's
 * visible lifetime.
 */
package activities.interiorSala;

import activities.menuLateral.BaseAppInterface;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import bbdd.Bbdd;

import elbeTia.ConfiguracionDeSala;
import elbeTia.DatosSala;
import elbeTia.Enumerados;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;

import fragments.tabs.TabsIconsFragment;

import util.ComplexPreferences;
import util.Funciones;

public class InteriorSalaRemotaActivity extends SherlockFragmentActivity implements BaseAppInterface{

	public Bbdd bd;
	
	Menu menu=null;

	private AlertDialog mensajeAviso;
	
	private ConfiguracionDeSala config=null;
	private DatosSala datosSala=null;
	/**
	 * Stays 0 when the intent has no extras; Bundle.getInt also yields 0 when the key is absent.
	 */
	private int tipoSala=0;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_interior_sala_remota);
		// Tablets may rotate freely, while phones are locked to portrait.
		boolean	isTablet = getResources().getBoolean(R.bool.esTablet);
		  if (isTablet) {
			  Log.d("SPOTLINKER","orientacion: estoy en un tablet");
			  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		  }
		  else{
			  Log.d("SPOTLINKER","orientacion: estoy en un movil");
			  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		  }
		bd=new Bbdd(this);
		bd.abrir();
		
		try{
			Bundle extras=getIntent().getExtras();
			if(extras!=null){
				tipoSala=extras.getInt("tipoSala");
			}
		}catch(Exception e){
			e.printStackTrace();
		}	
		
		try {
			ComplexPreferences prefPerfil=ComplexPreferences.getComplexPreferences(InteriorSalaRemotaActivity.this, ApplicationState.estadoPref,0);
			config=prefPerfil.getObject("config", ConfiguracionDeSala.class);
			datosSala=prefPerfil.getObject("datosSala", DatosSala.class);
			
			// Without room data there is nothing to show, so the activity finishes; config may
			// still be null here and is passed along as is.
			if(datosSala!=null){//Cargar la sala			
				String titulo[]={getString(R.string.inicio),getString(R.string.comentarios)};
				TabsIconsFragment tabsIconsFragment=new TabsIconsFragment(titulo,Enumerados.ConfiguracionPestanas.INTERIORSALA,datosSala,config,tipoSala,1);
				
				FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
				
				// Replace, not add, so only this tabs fragment occupies the container.
				ft.replace(R.id.layoutInteriorSalaRemota, tabsIconsFragment);
				ft.commit();
			}
			else{
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}
	
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		try{
			// The action bar home button simply closes this screen.
			if(item.getItemId()== android.R.id.home){
				finish();
			}
			else if(item.getItemId() == R.id.itemConexion){
				Funciones f=Funciones.getFunciones(this);
					
	            // This setting is a comma-separated list of enabled providers, so the checks below
	            // are substring tests.
	            String provider= Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
	            
	            String mensaje=getString(R.string.mensajeAvisoEstadoConexion);
	            
	            //Comprobamos los proveedores de ubicación disponibles
	            if(!provider.contains("network")){
	            	mensaje+=getString(R.string.mensajeAvisoEstadoConexionNoWifi);	            	
	            }
	            else if(!provider.contains("gps")){
	            	mensaje+=getString(R.string.mensajeAvisoSoloWifi);	            	
	            }
	            
	            // A new dialog is built only when none exists or the previous one is no longer
	            // showing, so repeated taps don't stack dialogs.
	            if((mensajeAviso!=null && !mensajeAviso.isShowing()) || mensajeAviso==null){
		            mensajeAviso=f.muestraAviso(getString(R.string.estadoConexion), 
		    				mensaje, 
		    				getString(R.string.aceptar),
		    				getString(R.string.ajustes), InteriorSalaRemotaActivity.this,
		    				R.drawable.ic_action_conexion__gris);	            
	            }
			}	
		}catch(Exception e){
			e.printStackTrace();
		}
		// Every item is reported as handled, including ones not matched above.
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean res=super.onCreateOptionsMenu(menu);		
		// Kept so setEstadoConexion can find the connection item; until this runs, icon updates
		// are skipped.
		this.menu=menu;
		
	    return res;
	}

	@Override
	public void onDestroy() {
			Funciones f=Funciones.getFunciones(this);
			// Runs before super.onDestroy so the root layout can still be found.
			f.unbindDrawables(findViewById(R.id.layoutInteriorSalaRemota));

			super.onDestroy();
	}
	
	@Override
	public void onResume() {	
        // The helper is pointed back at this activity and reopened, since onPause closed it.
        bd.activity=this;
    	bd.abrir();	
		super.onResume();
	}
	
	@Override
	public void onPause() {
		bd.cerrar();
		super.onPause();
	}
	
	@Override
	public void setEstadoConexion(int estado) {
		try{
			if(menu!=null){
				
				MenuItem itemConexion = menu.findItem(R.id.itemConexion);				

				if(itemConexion!=null){
					// Any state other than these three values leaves the icon unchanged.
					if(estado==Enumerados.TipoEstadoConexion.BUENA.valor){
						itemConexion.setIcon(R.drawable.ic_action_conexion);
					}
					else if(estado==Enumerados.TipoEstadoConexion.REGULAR.valor){
						itemConexion.setIcon(R.drawable.ic_action_conexion_naranja);
					}
					else if(estado==Enumerados.TipoEstadoConexion.MALA.valor){
						itemConexion.setIcon(R.drawable.ic_action_conexion_rojo);					
					}
				}
			}

		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * These interface callbacks do nothing on this screen.
	 */
	@Override
	public void cargarVentana(int pagina) {
		
	}


	@Override
	public void cargarVentana(int pagina, DatosSala sala,
			ConfiguracionDeSala config) {
		
	}


	@Override
	public void guardarPerfilUsuario(boolean cambioFotoUsuario, Bitmap imgUsuario,
			String emailUsuario, String nombreUsuario,
			String apellidosUsuario, boolean mostrarNombre,
			String tamanyoMostrarPerfil, int sitioMostrarPerfil, boolean recibirEmails) {
		
	}


	@Override
	public void switchContent(Fragment fragment) {
		
	}


	@Override
	public void quitarQrMenu() {
		
	}


	@Override
	public void onStart() {
		super.onStart();
        // Paired with activityStop in onStop so the screen is tracked only while visible.
        EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }


	@Override
	public void startScan(SherlockFragment fragment) {
		
	}	 	
}
