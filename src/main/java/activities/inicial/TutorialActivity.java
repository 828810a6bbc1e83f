/*
 * Shows the tutorial screen full screen and keeps a Bbdd handle open while the activity is in the
 * foreground. It puts one of two button fragments into R.id.tutorialFragmentBotones, chosen from
 * the "interior" intent extra and ApplicationState.CLON. The database is opened in onCreate,
 * rebound to this activity and reopened in onResume, and closed in onPause. Analytics tracking is
 * paired through onStart and onStop.
 */
package activities.inicial;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import bbdd.Bbdd;

import elbeTia.Enumerados;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.analytics.tracking.android.EasyTracker;

import fragments.inicial.TutorialFragmentBotones;
import fragments.inicial.TutorialFragmentBotones2;

import util.Funciones;

public class TutorialActivity extends SherlockFragmentActivity {
	
    // VARIABLES GLOBALES
    public Bbdd bd;
    private boolean desdeSala = false;  
	
	// CICLO DE VIDA DE LA ACTIVIDAD-------------------------------------------------------------------------------------
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before any content is added, so it comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        
		setContentView(R.layout.activity_tutorial);    
		
    	//para evitar que cambie orientacion en un movil
		boolean esTablet = getResources().getBoolean(R.bool.esTablet);		      
		// R.bool.esTablet is a resource value, so it can differ per device configuration. Tablets
		// follow the sensor and phones are fixed to portrait.
		if (esTablet){
			Log.d("SPOTLINKER", "orientacion: estoy en un tablet");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}else{
			Log.d("SPOTLINKER", "orientacion: estoy en un movil");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}	
		// PANTALLA COMPLETA
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
        // OBTENER LA INSTANCIA A LAS BD
		bd = new Bbdd(this);
		bd.abrir();			
	    
	    // obtengo los extras del intent
	    Bundle extras = getIntent().getExtras();
	    if (extras != null) {
	    	try{
	    		// If the key is missing or reading it throws, desdeSala stays false and the plain
	    		// TutorialFragmentBotones is shown.
	    		desdeSala = extras.getBoolean("interior", false);
	    	}catch (Exception e) {}
	    }
	    
	    //PONGO EL FRAGMENT
	    if (desdeSala && ApplicationState.CLON!=Enumerados.TipoAppSpotlinker.SPOTLINKER){
	    	// TutorialFragmentBotones2 is used only when both hold: the screen was opened with
	    	// interior=true, and the clone type is not TipoAppSpotlinker.SPOTLINKER.
	    	getSupportFragmentManager().beginTransaction().replace(R.id.tutorialFragmentBotones, new TutorialFragmentBotones2()).commit();
	    }else{
	    	getSupportFragmentManager().beginTransaction().replace(R.id.tutorialFragmentBotones, new TutorialFragmentBotones()).commit();
	    }
	}
	
	@Override
    public void onDestroy(){	
		Funciones f = Funciones.getFunciones(this);
    	// Drawables are unbound before super.onDestroy, while the layout can still be found.
    	f.unbindDrawables(findViewById(R.id.layoutTutorialActivity));
    	
		super.onDestroy();
	}	 
	
    @Override
    public void onResume(){
    	// CAMBIO LA ACTIVIDAD ASOCIADA A LA BD
        bd.activity = this;
        
    	bd.abrir();
    	super.onResume();
    }
    
    @Override
    public void onPause(){
        // The database is closed before the superclass pause. The next onResume reopens it.
        bd.cerrar();
        super.onPause();
    }
    
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
