/*
 * Hosts the room-administration screen and keeps a local database object open while the activity
 * is in the foreground. It is opened in onCreate and on every resume, and closed on every pause.
 * The action bar offers up-navigation and a connection item whose dialog explains which location
 * providers are off; setEstadoConexion swaps that item's icon. Apart from setEstadoConexion, the
 * BaseAppInterface methods have empty bodies here.
 */
package activities.administracion;

import activities.menuLateral.BaseAppInterface;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;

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

public class AdminSalasActivity extends SherlockFragmentActivity  implements BaseAppInterface {
	
	/**
	 * Opened here and in each onResume, closed in each onPause. On resume its activity field is
	 * pointed at this instance.
	 */
	public Bbdd bd;
	private AlertDialog mensajeAviso;
	/**
	 * Null until onCreateOptionsMenu runs; until then setEstadoConexion does nothing.
	 */
	Menu menu=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_admin_salas);
	    
	    boolean isTablet = getResources().getBoolean(R.bool.esTablet);
		if (isTablet==true) {
			Log.d("SPOTLINKER", "orientacion: estoy en un tablet");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		else {
			Log.d("SPOTLINKER", "orientacion: estoy en un movil");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
    
	    // onResume follows onCreate and calls abrir again.
	    bd = new Bbdd(this);
	    bd.abrir();
	}
	
	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {

		try {
			Funciones f;
			if (item.getItemId() == android.R.id.home) {
				finish();
				return true;
			}
			else if (item.getItemId() == R.id.itemConexion) {
				f = Funciones.getFunciones(this);
				String locationProviders = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
				String mensaje = getString(R.string.mensajeAvisoEstadoConexion);
				if (!locationProviders.contains(LocationManager.NETWORK_PROVIDER)) {
					mensaje += getString(R.string.mensajeAvisoEstadoConexionNoWifi);
				}
				else if (!locationProviders.contains(LocationManager.GPS_PROVIDER))
					mensaje += getString(R.string.mensajeAvisoSoloWifi);
				// Only one connection dialog is kept open at a time.
				if ((mensajeAviso!=null && mensajeAviso.isShowing()==false) || mensajeAviso==null)
					mensajeAviso = f.muestraAviso(getString(R.string.estadoConexion), mensaje, getString(R.string.aceptar), getString(R.string.ajustes), this, R.drawable.ic_action_conexion__gris);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getSupportMenuInflater().inflate(R.menu.menugeneral, menu);
		this.menu = menu;
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDestroy() {
	
		Funciones f = Funciones.getFunciones(this);
	    f.unbindDrawables(findViewById(R.id.layoutMensajesActivity));
		super.onDestroy();
	    
	}
	@Override
	public void onResume() {
		
		// The database is pointed at this activity before it is reopened.
		bd.activity = this;
		bd.abrir();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		// Closed on every pause, so it is only open while the activity is resumed.
		bd.cerrar();
		super.onPause();
	}
	
	/**
	 * These interface callbacks do nothing in this activity.
	 */
	@Override
	public void startScan(SherlockFragment f) {
	
	}
	
	@Override
	public void cargarVentana(int tipo) {
		
	}
	
	@Override
	public void switchContent(Fragment fragment) {
		
	}
	
	@Override
	public void quitarQrMenu() {
	
	}
	
	@Override
	public void cargarVentana(int tipo, DatosSala s,
			ConfiguracionDeSala config) {
		
	}
	
	@Override
	public void guardarPerfilUsuario(boolean modificado, Bitmap imgSala,
			String fotoOriginal, String nombre, String apellidos,
			boolean nombreVisible, String imgPruebas, int perfilVisible,
			boolean invisible) {
		
	}

	/**
	 * Only the three known states change the icon; any other value, or a missing menu or item,
	 * leaves it unchanged.
	 */
	@Override
	public void setEstadoConexion (int estadoConexion) {
		if (menu!=null) {
			MenuItem item = menu.findItem(R.id.itemConexion);
			if (item!=null)
			{
				if (estadoConexion==Enumerados.TipoEstadoConexion.BUENA.valor)
				item.setIcon(R.drawable.ic_action_conexion);
				else if (estadoConexion==Enumerados.TipoEstadoConexion.REGULAR.valor)
					item.setIcon(R.drawable.ic_action_conexion_naranja);
				else if (estadoConexion==Enumerados.TipoEstadoConexion.MALA.valor)
					item.setIcon(R.drawable.ic_action_conexion_rojo);
			}
		}
	}
	@Override
	public void onStart() {
	  super.onStart();
	  EasyTracker.getInstance(this).activityStart(this); // Add this method at onStart.
	}

	@Override
	public void onStop() {
	  super.onStop();
	  EasyTracker.getInstance(this).activityStop(this); // Add this method at onStop.
	}
	
}
