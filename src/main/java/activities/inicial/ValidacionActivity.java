/*
 * Lets a user who has not yet validated their account either request a new activation code or
 * change the email, or go back to MainActivity to try again. The email field starts with
 * ApplicationState.usuario.correo. The first button runs cambioMail off the main thread. That task
 * compares the typed address with the stored one to decide between recuperarCodActivacion and
 * cambiarEmail. It shows the progress bar while it runs and a toast on failure. The second button
 * restarts MainActivity and closes this screen.
 */
package activities.inicial;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;

import aldeZo.Usuarios;

import util.TypefaceSpan;

public class ValidacionActivity extends SherlockFragmentActivity {

	//VARIABLES GLOBALES
	private ProgressBar progreso;	
	/**
	 * This is a field because the click listener reads the text at the moment of the click.
	 */
	private AutoCompleteTextView email;	
    /**
     * Kept so the background task can hand this activity to the Usuarios calls.
     */
    private Activity activity;
	
	// ONCREATE
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.activity_validacion);
		
		//TITULO DE LA BARRA CON LA FUENTE PROPIA
        ActionBar actionBar = getSupportActionBar();
        SpannableString s = new SpannableString(getString(R.string.validacion));
        // The span covers the whole title, from 0 to its length, so every character uses the
        // custom typeface.
        s.setSpan(new TypefaceSpan(this), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);
        // setDisplayOptions replaces all options with these two flags, so no up arrow is shown
        // here.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        
    	//para evitar que cambie orientacion en un movil
		boolean esTablet = getResources().getBoolean(R.bool.esTablet);		      
		if (esTablet){
			Log.d("SPOTLINKER", "orientacion: estoy en un tablet");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}else{
			Log.d("SPOTLINKER", "orientacion: estoy en un movil");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}	
		
		// CREANDO INSTANCIAS
		activity = this;
		
		progreso = (ProgressBar)findViewById(R.id.progressbar);
		
        // This view id comes from the com.welritro.wiget R class, not from the app's own R.
        email = (AutoCompleteTextView) findViewById(com.welritro.wiget.R.id.email);		
        // ApplicationState.usuario must be set before this screen starts. If it is null, onCreate
        // fails here.
        email.setText(ApplicationState.usuario.correo);
        
        // One try covers both buttons. If the first lookup or listener setup throws, the retry
        // button is left without a listener.
        try{
			Button botonNuevoEmail = (Button) findViewById(R.id.btnNuevoEmail);
			botonNuevoEmail.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View viewBoton) {
					try{
                        // Each click creates a new task. On the thread pool executor, several
                        // clicks can run at the same time instead of waiting in line.
                        cambioMail tarea= new cambioMail(email.getText().toString());
                        tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});  			
        
			Button botonReintentar = (Button) findViewById(R.id.btnReintentar);
			botonReintentar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View viewBoton) {
					
					//me redirijo al MainActivity
				    Intent i=new Intent(ValidacionActivity.this, MainActivity.class);
				    startActivity(i);
				    // Finishing removes this screen from the back stack, so Back from MainActivity
				    // does not return here.
				    finish();		    					
				}
			});  			
        } catch (Exception e) {
			e.printStackTrace();
		}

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
	
    /**
     * Background task that either resends the activation code or changes the email. It returns 0
     * when the Usuarios call does not throw and 1 when it does.
     */
    private  class cambioMail extends AsyncTask<Void,Void,Integer> {
        private String emaill="";
        
        public cambioMail(String pEmail){
        	emaill = pEmail;
        }
        
        @Override
        protected Integer doInBackground(Void... params) {
            try{
            	Usuarios u = Usuarios.getUsuarios();
            	// mismo correo: se vuelve a pedir el codigo de activacion
            	if (ApplicationState.usuario.correo.equals(emaill)){
            		u.recuperarCodActivacion(activity);
            	}else{
                	u.cambiarEmail(emaill, activity);   
            	}
            }catch (Exception e) {
        		e.printStackTrace();
        		// The failure is also reported to Crashlytics before the task returns 1.
        		Crashlytics.logException(e);
        		return 1;
        	}           

            // Returns 0 on success. Failures are logged and return 1, which onPostExecute reports
            // to the user.
            return 0;
        }

        @Override
        protected void onPreExecute() {
        	// Runs on the UI thread before doInBackground, so the bar is visible for the whole
        	// request.
        	progreso.setVisibility(View.VISIBLE);
           
        }

        @Override
        protected void onPostExecute(Integer result) {
        	progreso.setVisibility(View.GONE);
        	// Only failures get a toast. A result of 0 just hides the progress bar.
        	if (result != 0){
        		Toast toast= Toast.makeText(getApplicationContext(),getString(R.string.opCancelada), Toast.LENGTH_LONG);
        		toast.setGravity(Gravity.CENTER, 0, 0);
        		toast.show();
        	}
        }

        @Override
        protected void onCancelled() {
            Toast toast= Toast.makeText(getApplicationContext(),getString(R.string.opCancelada), Toast.LENGTH_LONG);
      	    toast.setGravity(Gravity.CENTER, 0, 0);
      	    toast.show();
        }

		
    }	
}
