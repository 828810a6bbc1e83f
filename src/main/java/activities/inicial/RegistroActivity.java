/*
 * Runs a two-screen sign-up flow driven by the Facebook session: the CONECTAR fragment shows while
 * no session is open, and DATOS shows once one opens. UiLifecycleHelper receives the lifecycle
 * calls and reports session changes to onSessionStateChange, which, like onResumeFragments, acts
 * only while the activity is resumed and islogin is false. Alongside this it keeps the latest
 * latitude and longitude from three sources: the shared LocationGoogleServices instance, a
 * receiver for Variables.NEW_UPDATE broadcasts, and a fallback LocationManager listener used when
 * the service cannot enable updates. Back and home both log out of Facebook, then either return to
 * TutorialActivity from the first screen or pick the screen again.
 */
package activities.inicial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import bbdd.Bbdd;

import elbeTia.Variables;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.Date;

import util.Funciones;
import util.LocationGoogleServices;
import util.TypefaceSpan;

public class RegistroActivity extends SherlockFragmentActivity {

    private UiLifecycleHelper uiHelper;
    /**
     * Public indexes into fragments; FRAGMENT_COUNT follows from the last one, giving two slots.
     */
    public static final int CONECTAR = 0;
    public static final int DATOS = 1;
    private static final int FRAGMENT_COUNT = DATOS +1;
	public Bbdd bd;
	private Fragment[] fragments = new Fragment[FRAGMENT_COUNT];
	/**
	 * Set in onResume and cleared in onPause; together with islogin it gates the screen switches
	 * made in onResumeFragments and onSessionStateChange.
	 */
	private boolean isResumed = false;
	public boolean islogin = false;
    /**
     * Forwards Facebook session changes to onSessionStateChange; it is registered through
     * UiLifecycleHelper in onCreate.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };
    
    //para localizacion
    private Double longitud = 0.0;
    /**
     * Last known coordinates; they stay 0.0 until some location source reports a fix.
     */
    private Double latitud = 0.0;
    private final static int MILLISEGUNDOS = 1000;
    private final static int SEGUNDOS = 60 * MILLISEGUNDOS;
    /**
     * MINUTOS is 15 * 60 * 1000 = 900000 ms, the largest age of a last-known network fix that
     * onResume accepts.
     */
    private final static int MINUTOS = 15 * SEGUNDOS;
    /**
     * Static, so it is shared across instances. The listener registered on it is removed in
     * onPause and onDestroy.
     */
    private static LocationManager gps;
    
    /**
     * Fallback listener, registered only in onResume when the location service cannot enable
     * updates; it overwrites latitud and longitud with each fix.
     */
    private final LocationListener locationListener = new LocationListener() {
 	   public void onLocationChanged(Location location) {
 		   latitud= location.getLatitude();
 		   longitud = location.getLongitude();
 	   }

 	   public void onProviderDisabled(String provider) {
 		   Log.i("SPOTLINKER","Gps desabilitado");
 	   }

 	   public void onProviderEnabled(String provider) {
 		   Log.i("SPOTLINKER","Gps habilitado");
 	   }

 	   public void onStatusChanged(String provider, int status,
 			   Bundle extras) {
 		   Log.i("SPOTLINKER","cambio de estado");
 	   }
    };
    
    /**
	 * Para recibir localizaciones en segundo plano.
	 */
	protected BroadcastReceiver updateLocation = new BroadcastReceiver() { 
	    // Registered in onCreate for Variables.NEW_UPDATE and unregistered in onDestroy; it reads
	    // the "location" extra as a Location and ignores broadcasts that lack it.
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	Bundle extras = intent.getExtras();
	      	try {
	      		Location loc;
				if (intent.hasExtra("location")) {
					loc = (Location) extras.get("location");
					if (loc!=null){
						latitud= loc.getLatitude();
					    longitud = loc.getLongitude();
					    
					    Log.i("SPOTLINKER","localizacion de actualizacion registro:("+loc.getLatitude()+
 	                    		","+loc.getLongitude()+")");
					}else{
						Log.i("SPOTLINKER","esperando localizacion");
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
	    }
	};
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened before the layout is set; onPause closes it and onResume reopens it.
        bd = new Bbdd(this);
        bd.abrir();
        uiHelper = new UiLifecycleHelper(this, callback);
        // The helper receives the saved state here, and the lifecycle methods below forward their
        // calls to it as well.
        uiHelper.onCreate(savedInstanceState);

        setContentView(R.layout.activity_registro);
        boolean isTablet = getResources().getBoolean(R.bool.esTablet);
        if (isTablet){
        	Log.d("SPOTLINKER","orientacion: estoy en un tablet");
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }else{
        	Log.d("SPOTLINKER","orientacion: estoy en un movil");
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        try {
	        FragmentManager fm = getSupportFragmentManager();
	        // Both fragments come from the layout by id and start hidden; onResumeFragments later
	        // shows the one that matches the session state.
	        fragments[CONECTAR] = fm.findFragmentById(R.id.registroFragment);
	        fragments[DATOS] = fm.findFragmentById(R.id.registroFacebookFragment);
	        FragmentTransaction transaction = fm.beginTransaction();
	        for(int i = 0; i < fragments.length; i++) {
	            transaction.hide(fragments[i]);
	        }
	        transaction.commit();
	        
	        // Set up the action bar.
	    	final ActionBar actionBar = getSupportActionBar();
	    	SpannableString titulo = new SpannableString(getString(R.string.registro));
	        titulo.setSpan(new TypefaceSpan(this), 0, titulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        actionBar.setTitle(titulo);
	    	actionBar.setDisplayOptions(0xC);
	        
	    	//arrancamos el servicio de localizacion si no esta conectado.
	    	if (ApplicationState.locationService == null){
	    		// The location service is kept in ApplicationState, so it is created only if
	    		// absent and then shared; it is started only if it is not already connected.
	    		ApplicationState.locationService = LocationGoogleServices.getLocationService(this);
	    	}
        	if (!ApplicationState.locationService.estaConectado()) ApplicationState.locationService.start();
        	// A one-off fix seeds the coordinates; it can be null, and then the 0.0 defaults
        	// remain.
        	Location location= ApplicationState.locationService.getLocationUnica();
        	
        	if (location != null){
        		Log.i("SPOTLINKER","localizacion de actualizacion unica registro:("+location.getLatitude()+
         	      		","+location.getLongitude()+")");
        		 latitud= location.getLatitude();
         		   longitud = location.getLongitude();
        	}
        	
        	//activamos el receiver para recibir localizaciones en segundo plano.
        	IntentFilter intentFilter1 = new IntentFilter(Variables.NEW_UPDATE);
        	// Unregistered only in onDestroy, so this receiver keeps updating the coordinates
        	// while the activity is paused.
        	registerReceiver(updateLocation, intentFilter1);
	        
        }catch (Exception e){
        	e.printStackTrace();
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try{
        	// Home always logs out first. From the connect screen it opens the tutorial and
        	// finishes this activity; otherwise onResumeFragments is called directly to pick the
        	// screen from the session state.
        	if(item.getItemId() == android.R.id.home) {
        		//Si pulsamos en el boton de actionBar home hacemos lo mismo siempre.
        		onClickLogout();
            	if(fragments[CONECTAR].isVisible()){
            		//mostramos la pantalla de tutorial.
                	Intent i = new Intent(this, TutorialActivity.class);
          	    	// finish() closes registration, so Back from the tutorial does not return
          	    	// here.
          	    	i.putExtra("inicio", true);
          	    	startActivity(i);
          	    	//cerramos esta actividad.
          	    	finish();
            	}else{
            		onResumeFragments();
        	    }
        	}
        	
         }catch(Exception e){
        	e.printStackTrace();
        }
        return true;
    } 
    
    /**
     * Takes a View so a layout onClick attribute can call it; it opens
     * CondicionesGeneralesActivity.
     */
    public void enlace(View v){
    	Intent i = new Intent(this, CondicionesGeneralesActivity.class);
	    startActivity(i);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        try {
        	Session session = Session.getActiveSession();

        	// Skipped while paused or when islogin is set; an open session selects DATOS, and
        	// anything else, including no active session, selects CONECTAR.
        	if (isResumed && !islogin) {
        		if (session != null && session.isOpened()) {
        			showFragment(DATOS, false);
        		} else {
        			showFragment(CONECTAR, false);
        		}
        	}
        }catch (Exception e){
        	e.printStackTrace();
        }
    }

    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
    	try {
	    	if (isResumed && !islogin) {
	    		FragmentManager manager = getSupportFragmentManager();
	    		// Get the number of entries in the back stack
	    		int backStackSize = manager.getBackStackEntryCount();
	    		// Clear the back stack
	    		for (int i = 0; i < backStackSize; i++) {
	    			manager.popBackStack();
	    		}
	    		// States that are neither OPENED nor closed, such as OPENED_TOKEN_UPDATED, leave
	    		// the current screen unchanged.
	    		if (state.equals(SessionState.OPENED)) {
	    			// If the session state is open:
	    			// Show the authenticated fragment
	    			showFragment(DATOS, false);
	    		} else if (state.isClosed()) {
	    			// If the session state is closed:
	    			// Show the login fragment
	    			showFragment(CONECTAR, false);
	    		}
	    	}
    	}catch (Exception e){
    		e.printStackTrace();
    	}
    }
 
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the Facebook login flow can receive its activity result.
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }
    
    /**
     * Closes the active session and clears its token, unless the session is already closed.
     */
    private void onClickLogout() {
        Session session = Session.getActiveSession();
        if (!session.isClosed()) {
            session.closeAndClearTokenInformation();
        }
    }
    
    /**
     * Muestra el fragment especificado
     * @param fragmentIndex
     * @param addToBackStack
     */
    public  void showFragment(int fragmentIndex, boolean addToBackStack) {
    	// Shows the slot at fragmentIndex and hides the other in one transaction; unlike the title
    	// set in onCreate, nothing here touches the action bar.
    	try {
    			FragmentManager fm = getSupportFragmentManager();
    	        FragmentTransaction transaction = fm.beginTransaction();
    	        for (int i = 0; i < fragments.length; i++) {
    	            if (i == fragmentIndex) {
    	                transaction.show(fragments[i]);
    	            } else {
    	                transaction.hide(fragments[i]);
    	            }
    	        }
    	        if (addToBackStack) {
    	            transaction.addToBackStack(null);
    	        }
    	        
    	        transaction.commit();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back mirrors home: after logout it either opens the tutorial, finishes and falls through
        // to super, or picks the screen again and returns false without calling super, so the
        // activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	onClickLogout();
        	if(fragments[CONECTAR].isVisible()){
        		//mostramos la pantalla de tutorial.
        		Intent i = new Intent(this, TutorialActivity.class);
      	    	i.putExtra("inicio", true);
      	    	startActivity(i);
      	    	finish();
        	}else{
        		onResumeFragments();
        		return false;
    	    }
   	    }	
        // For any other key, super is called and its result is returned.
    	return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        try{
        	bd.activity = this;
        	bd.abrir();
	        uiHelper.onResume();
	        isResumed = true;

	        if (ApplicationState.locationService==null){
	        	ApplicationState.locationService = LocationGoogleServices.getLocationService(this);
	        }
        	if (!ApplicationState.locationService.estaConectado()) ApplicationState.locationService.start();
        	// activarActualizaciones reports whether the service could enable updates; when it
        	// cannot, LocationManager is asked for GPS and network updates with zero minimum time
        	// and distance.
        	boolean habilitados = ApplicationState.locationService.activarActualizaciones();
        	Location location;
        	if (!habilitados){
        		//si no tenemos habilitados los gps
	        	gps = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE); 
	        	//pedimos actualizaciones de localizacion por gps y por red
	        	gps.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, locationListener);
	        	gps.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 0, 0, locationListener );
	        	// The last network fix is used only if it is newer than 15 minutes: with now =
	        	// 1,000,000,000 ms, maxTime is 999,100,000, so a fix stamped 999,000,000 is
	        	// ignored.
	        	location = gps.getLastKnownLocation( LocationManager.NETWORK_PROVIDER );
	        	if (location != null){
	        		//solo usamos la ultima localizacion si tiene menos de 15 minutos
	        		long time = location.getTime();
	        		Date d = new Date();
	        		long maxTime = d.getTime() - MINUTOS;
	        		if (time > maxTime){        			
		        		latitud= location.getLatitude();
		        		longitud = location.getLongitude();
	        		}
	        	}
        	}
        }catch(Exception e){
        	e.printStackTrace();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        bd.cerrar();
        uiHelper.onPause();
        isResumed = false;
        try{
        	// gps is set only once the fallback branch of onResume has run; the service's updates
        	// are stopped either way, and the service is created first if it is absent.
        	if (gps != null) gps.removeUpdates(locationListener);
        	if (ApplicationState.locationService==null){
        		ApplicationState.locationService = LocationGoogleServices.getLocationService(this);
        	}
	        ApplicationState.locationService.pararActualizaciones();
        } catch (Exception e){
        	
        }
    }
    
    @Override
    public void onDestroy() {
    	if (gps != null)gps.removeUpdates(locationListener);
    	/**
		 * Despersisto los layout
		 */
		Funciones f = Funciones.getFunciones(this);
		f.unbindDrawables(findViewById(R.id.layoutRegistroActivity));
		super.onDestroy();
        uiHelper.onDestroy();
        try{
        	// Pairs with registerReceiver in onCreate; if onCreate failed before registering, the
        	// exception raised here is only logged.
        	unregisterReceiver(updateLocation);
        	if (ApplicationState.locationService==null){
        		ApplicationState.locationService = LocationGoogleServices.getLocationService(this);
        	}
	        ApplicationState.locationService.pararActualizaciones();
        }catch (Exception e){
        	e.printStackTrace();
        }
    }

	/**
	 * Coordinate accessors; they return 0.0 until a location source has reported a fix.
	 */
	public Double getLongitud() {
		return longitud;
	}

	public Double getLatitud() {
		return latitud;
	}

	/**
	 * Values set here are overwritten by the next update from any location source.
	 */
	public void setLongitud(Double longitud) {
		this.longitud = longitud;
	}

	public void setLatitud(Double latitud) {
		this.latitud = latitud;
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    // Analytics tracking is started here and stopped in onStop, following the visible
	    // lifetime.
	    EasyTracker.getInstance(this).activityStart(this);
	  }

	  @Override
	  public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	  }
}
