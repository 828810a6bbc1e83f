/*
 * Hosts the messages screen: it inflates its layout, locks phones to portrait while leaving
 * tablets free to rotate, and keeps a Bbdd database helper that is opened in onCreate and onResume
 * and closed in onPause. The action bar offers an up button that finishes the activity and a
 * connection item that opens a dialog built from the allowed location providers. setEstadoConexion
 * recolours that item once the menu exists. The BaseAppInterface callbacks have empty bodies here,
 * and analytics tracking brackets onStart and onStop.
 */
package activities.mensajes;

import activities.menuLateral.BaseAppInterface;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import bbdd.Bbdd;

import elbeTia.ConfiguracionDeSala;
import elbeTia.DatosSala;
import elbeTia.Enumerados;

import evneLio.com.es.R;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

import util.Funciones;

public class MensajesActivity extends SherlockFragmentActivity implements BaseAppInterface {
	/**
	 * Public so other code can reach the helper; onResume points its activity field back at this
	 * instance.
	 */
	public Bbdd bd;
	/**
	 * Kept so that another tap on the connection item does not stack a second dialog while the
	 * first is still showing.
	 */
	private AlertDialog mensajeAviso;
	
	/**
	 * Captured in onCreateOptionsMenu and null until then, which is why setEstadoConexion checks
	 * it first.
	 */
	Menu menu = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mensajes);
		
		// esTablet is a boolean resource, so its value follows the resource qualifiers chosen for
		// the device configuration.
		boolean isTablet = this.getResources().getBoolean(R.bool.esTablet);
		
		if(isTablet){
	        Log.d("SPOTLINKER","orientacion: estoy en un tablet");
    		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		else{
	        Log.d("SPOTLINKER","orientacion: estoy en un movil");
    		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
 
		// Opened here and again in onResume, so the first start calls abrir twice before any
		// cerrar in onPause.
		bd = new Bbdd(this);
        bd.abrir();      
	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		try{
		      switch (item.getItemId()) {
		      
		      	case android.R.id.home:
		 	    	finish();
		        return true;
		        
		      	case R.id.itemConexion:
		      		Funciones f = Funciones.getFunciones(this);
					
					String providers = Settings.Secure.getString(getContentResolver(), 
							Settings.Secure.LOCATION_PROVIDERS_ALLOWED); 
					String mensaje = getString(R.string.mensajeAvisoEstadoConexion);
					// The message is built from the allowed providers setting. For example, "gps"
					// alone lacks network and appends the no-wifi text; "network" alone appends
					// the wifi-only text; "network,gps" leaves the base message unchanged.
					if(!providers.contains("network"))
						mensaje = mensaje + getString(R.string.mensajeAvisoEstadoConexionNoWifi);
					else if(!providers.contains("gps"))
						mensaje = mensaje + getString(R.string.mensajeAvisoSoloWifi);
					
					// The condition reduces to "no dialog yet, or dialog not showing"; in both
					// cases a fresh dialog replaces the stored one.
					if( (mensajeAviso!=null && !mensajeAviso.isShowing()) || mensajeAviso == null)
						mensajeAviso = f.muestraAviso(getString(R.string.estadoConexion), 
								mensaje, getString(R.string.aceptar),getString(R.string.ajustes), this, R.drawable.ic_action_conexion__gris);					
					
					return true;	      		
		      }
	     }catch(Exception e){
	    	// Any exception, including contains on a null providers string, is printed, and
	    	// control falls through to the superclass handler.
	    	e.printStackTrace();
	    }
		
		// Reached for items the switch does not handle and after a caught exception.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menugeneral, menu);
		this.menu = menu;
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDestroy(){
		// Drawables under the root layout are released through the Funciones helper before the
		// superclass teardown runs.
		View content = (View)findViewById(R.id.layoutMensajesActivity);
		Funciones f = Funciones.getFunciones(this);
    	f.unbindDrawables(content);
		super.onDestroy();
	}
	
	@Override
	public void onResume(){
		// Rebinds the helper to this activity and reopens the database that onPause closed.
		bd.activity = this;
		bd.abrir();
		super.onResume();
	}

	public void onPause(){
		// Closed on every pause, so code that uses bd must run between onResume and onPause.
		bd.cerrar();
		super.onPause();
	}
	
	/**
	 * This screen does not act on the BaseAppInterface navigation and profile callbacks, so they
	 * are left empty.
	 */
	@Override
	public void switchContent(Fragment fragment) {}
	
	@Override
	public void quitarQrMenu() {}
	
	@Override
	public void cargarVentana(int id){}
	
	@Override
	public void startScan(SherlockFragment atras){}
	
	@Override
	public void guardarPerfilUsuario(boolean fotoModificada, Bitmap imgMapBitBase, String rutaImagen, String nombre, String apellidos, boolean mostrarNombreAmigos, String emailAsociado, int perfilVisible, boolean visibleMapa) {}

	@Override
	public void cargarVentana(int opt, DatosSala datosSala, ConfiguracionDeSala configuracionDeSala) {}
	
	/**
	 * BUENA sets the plain icon, REGULAR the orange one and MALA the red one. Any other value
	 * leaves the icon as it is, and nothing happens before the menu is inflated.
	 */
	public void setEstadoConexion(int estado){
		try{
			
			if(menu!=null){
				MenuItem item = menu.findItem(R.id.itemConexion);
				
				if(item!=null){
					if(estado == Enumerados.TipoEstadoConexion.BUENA.valor)
						item.setIcon(R.drawable.ic_action_conexion);
					else if(estado == Enumerados.TipoEstadoConexion.REGULAR.valor)
						item.setIcon(R.drawable.ic_action_conexion_naranja);				
					else if(estado == Enumerados.TipoEstadoConexion.MALA.valor){
					
						item.setIcon(R.drawable.ic_action_conexion_rojo);
				
					}
				}
			}	
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Starts the analytics session; onStop pairs it with activityStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
}
