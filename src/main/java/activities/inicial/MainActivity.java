/*
 * Runs the startup work each time the launcher screen is created. It resets the current room id to
 * 0 in both ApplicationState and shared preferences, prepares the user photo manager, records
 * whether Wi-Fi was on at first launch, and starts the location service stored in
 * ApplicationState. The database handle is opened in onCreate and onResume and closed in onPause
 * and onDestroy.
 */
package activities.inicial;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.WindowManager.LayoutParams;

import bbdd.Bbdd;

import elbeTia.Enumerados;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.google.analytics.tracking.android.EasyTracker;

import imagenes.GestorFotosUsuarios;

import util.Funciones;
import util.LocationGoogleServices;

public class MainActivity extends FragmentActivity
{
	public Bbdd bd;
		
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);        
		// Full-screen is set before setContentView so the layout is drawn without the status bar.
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
	    setContentView(R.layout.activity_main);

	    boolean esTablet = getResources().getBoolean(R.bool.esTablet);
	    if (esTablet){
			Log.d("APPLOG", "orientacion: estoy en un tablet");
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}else{
			Log.d("APPLOG", "orientacion: estoy en un movil");
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	    
	    bd=new Bbdd(this);
		bd.abrir();
	    
	    try
	    {
	    	// Reset on every creation, so a restart through CLEAR_TOP also starts with no current
	    	// room.
	    	ApplicationState.idSalaActual=0;
	    	Log.d("APPLOG", "idSALAACTUAL:"+ApplicationState.idSalaActual);
			// commit writes synchronously, so the stored value is 0 before the rest of startup
			// runs.
			SharedPreferences settings = this.getSharedPreferences(ApplicationState.estadoPref, Activity.MODE_PRIVATE); 
			//cargamos el editor de dichas preferencias
			SharedPreferences.Editor editor = settings.edit();
			//guardamos en "idSalaActual" el valor de la sala actual
			editor.putInt("idSalaActual", ApplicationState.idSalaActual);
			//aplicamos los cambios
			editor.commit();
			// Called only for its side effect; the returned instance is not kept.
			GestorFotosUsuarios.getGestorFotosUsuarios(this);

			// Recorded only while the state still holds SIN_VALOR. Later creations keep the value
			// captured first, whatever the Wi-Fi state is by then.
			if (ApplicationState.estadoWifi==Enumerados.TipoEstadoWifi.SIN_VALOR.valor)
			{
				final WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);

				if(!wifiManager.isWifiEnabled())
				{
					ApplicationState.estadoWifi=Enumerados.TipoEstadoWifi.APAGADA.valor;
					Log.d("APPLOG","estado inicial de wifi: apagado");
				}
				else
				{
					ApplicationState.estadoWifi=Enumerados.TipoEstadoWifi.ENCENDIDA.valor;
					Log.d("APPLOG","estado inicial de wifi: encendido");
				}
			}
			
			//Obtenemos y arrancamos el servicio de localizacion
			ApplicationState.locationService = LocationGoogleServices.getLocationService(this);	
			ApplicationState.locationService.start();
	    }catch (Exception e) 
		{
	      	e.printStackTrace();
		}
	}
		
	@Override
	public void onDestroy()
	{
		Funciones f;  	
        f=Funciones.getFunciones(this);
        f.unbindDrawables(findViewById(R.id.layoutMainActivity));
       
        // Closed after the drawables are unbound, as the last step before the platform's teardown.
        this.bd.cerrar();
       	super.onDestroy();
	}
	
	@Override
	public void onResume()
	{
		// The owner is set before reopening, so the database is bound to this activity for the
		// resumed session.
		this.bd.activity=this;
		this.bd.abrir();
	    super.onResume();
	}
	
	@Override 
	public void onPause()
	{
		this.bd.cerrar();
	    super.onPause();
	}
	
	// EasyTracker
	 @Override
	 public void onStart() 
	 {
	     super.onStart();
	     EasyTracker.getInstance(this).activityStart(this);
	 }

	 @Override
	 public void onStop() 
	 {
	     super.onStop();
	     EasyTracker.getInstance(this).activityStop(this); 
	 }
}
