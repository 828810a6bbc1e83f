/*
 * Lets the user write a new message for a group in a room. The group id, room id and alias come
 * from the intent extras, and the alias fills the action bar title. The send button checks the
 * text field and starts the enviar task on the thread pool. The task calls Mensajes.enviarMensaje
 * off the main thread, then, back on the main thread, recolours the connection icon through
 * setEstadoConexion, closes the screen on success and re-enables the button. The menu reference
 * saved in onCreateOptionsMenu is shared with setEstadoConexion.
 */
package activities.mensajes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import elbeTia.Enumerados;

import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;

import aldeZo.Mensajes;

import util.Funciones;
import util.TypefaceSpan;

public class NuevoSmsActivity extends SherlockActivity {

	/**
	 * Held as a Long; doInBackground narrows it with intValue, so values above Integer.MAX_VALUE
	 * would wrap.
	 */
	private Long idGrupo =0L;
	private int idSala = 0;
	private String alias = "";
	private Button enviar;
	/**
	 * The same object as this, used as the context by the click listener and by the task.
	 */
	private Activity actividad;
	private AlertDialog mensajeAviso;
	
	/**
	 * Null until onCreateOptionsMenu runs; setEstadoConexion dereferences it inside its try, so a
	 * call made earlier is caught and printed.
	 */
	private Menu menu;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nuevosms);		
		
		boolean isTablet = this.getResources().getBoolean(R.bool.esTablet);
		
		if(isTablet){
	        Log.d("SPOTLINKER","orientacion: estoy en un tablet");
    		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		else{
	        Log.d("SPOTLINKER","orientacion: estoy en un movil");
    		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		try{
			
			
			actividad = (Activity)this;
			
			Funciones f = Funciones.getFunciones(this);
			f.setFonts(this, (View)this.findViewById(R.id.layoutNuevoSms));		
			
			/* Cogemos el Extra del intent*/
			Bundle extras = getIntent().getExtras();
			
			// If no extras arrive, the field defaults stand. If extras exist, getLong and getInt
			// give 0 for missing keys, and getString gives null for a missing alias, which is then
			// passed into the title format.
			if (extras != null) {
				idGrupo = extras.getLong("grupo");
				idSala = extras.getInt("idSala");
				alias = extras.getString("alias");
			}
			
			com.actionbarsherlock.app.ActionBar actionBar = getSupportActionBar();
			SpannableString ss = new SpannableString(this.getString(R.string.smsNuevo, alias));
			// The span runs from 0 to the full length, so the custom typeface covers every
			// character of the title.
			ss.setSpan(new TypefaceSpan(this), 0, ss.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			actionBar.setTitle(ss);
			
			actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
			  
			enviar = (Button)findViewById(R.id.banadirSms);
			enviar.setVisibility(View.VISIBLE);
			enviar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					EditText aux = (EditText)findViewById(R.id.tAnadirComentario);
					
					// Only an exactly empty string is rejected; text made only of spaces passes
					// and is sent.
					if(aux.getText().toString().equals("")){
						Toast  toast = Toast.makeText(actividad.getApplicationContext(), 
								getString(R.string.errorRellenarCampos), Toast.LENGTH_LONG);
	 			        toast.setGravity(Gravity.CENTER, 0,0);
	 			        toast.show();
					}
					else{
						// Disabled before the task starts so that repeated taps cannot launch
						// parallel sends; onPostExecute enables it again.
						enviar.setClickable(false);
						enviar.setEnabled(false);
						
						enviar tarea = new enviar(actividad, aux.getText().toString());
						// The thread-pool executor runs this task in parallel with other
						// AsyncTasks rather than on the serial default executor.
						tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
			});
		}catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_conexion, menu);
		this.menu = menu;
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
		      switch (item.getItemId()) {

		      	case android.R.id.home:
		 	    	finish();
		        return true;
		        
		        case R.id.itemConexion:
					
					Funciones f = Funciones.getFunciones(this);
					
					String providers = Settings.Secure.getString(getContentResolver(), 
							Settings.Secure.LOCATION_PROVIDERS_ALLOWED); 
					String mensaje = getString(R.string.mensajeAvisoEstadoConexion);
					if(!providers.contains("network"))
						mensaje = mensaje + getString(R.string.mensajeAvisoEstadoConexionNoWifi);
					else if(!providers.contains("gps"))
						mensaje = mensaje + getString(R.string.mensajeAvisoSoloWifi);
					
					if( (mensajeAviso!=null && !mensajeAviso.isShowing()) || mensajeAviso == null)
						mensajeAviso = f.muestraAviso(getString(R.string.estadoConexion), 
								mensaje, getString(R.string.aceptar),getString(R.string.ajustes), this, R.drawable.ic_action_conexion__gris);
			
			// Despite its indentation, this ends the itemConexion case.
			return true;

			default:
		    	  // Unhandled items go straight to the superclass; the call after the catch is
		    	  // reached only when an exception was thrown.
		    	  return super.onOptionsItemSelected(item);
		      }  	
		}
		catch(Exception e){
			e.printStackTrace();
		}
	  return super.onOptionsItemSelected(item);
	}
	
	
	private class enviar extends AsyncTask<Void, Void, Boolean>{
		
		private Activity act;
		private String mensaje;
		
		public enviar(Activity act, String mensaje){
			this.act = act;
			this.mensaje = mensaje;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			
			// Starts at -1 so an exception leaves it negative. Any result of 0 or more counts as
			// sent: 0 succeeds, while -1 fails.
			int result = -1;
			
			try{
				
				Mensajes m = Mensajes.getMensajes();
				// Runs on a worker thread, with the activity passed as the context.
				result = m.enviarMensaje(idSala,idGrupo.intValue(), mensaje, act);
				
			}catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}
			
			return result>=0;
		}
		
		protected void onProgressUpdate(Void... progress) {
		}

	    protected void onPreExecute() {
	    	
	    }

	    protected void onPostExecute(Boolean result) {
	    	try{
	    		// On success the icon turns to BUENA and the screen finishes; on failure it turns
	    		// to MALA and the text stays, so the user can retry.
	    		if(result){
	    			setEstadoConexion(Enumerados.TipoEstadoConexion.BUENA.valor);
					        finish();
	    		}
	    		else{
	    			setEstadoConexion(Enumerados.TipoEstadoConexion.MALA.valor);
	    		}
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
	    	
	    	try{
				// Re-enabled after both outcomes, even after finish has been called on success.
				enviar.setClickable(true);
				enviar.setEnabled(true);
			}catch(Exception e){
				e.printStackTrace();
			}
	    }
	    
	    @Override
	    protected void onCancelled() {
	    	// Runs only if the task is cancelled, and nothing in this class calls cancel.
	    	Toast  toast = Toast.makeText(getApplicationContext(), 
					 getString(R.string.opCancelada), Toast.LENGTH_LONG);
			        toast.setGravity(Gravity.CENTER, 0,0);
			        toast.show();
	    }
	}
	
	/**
	 * BUENA sets the plain icon, REGULAR the orange one and MALA the red one; other values leave
	 * the icon unchanged.
	 */
	public void setEstadoConexion(int estado){
		try{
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
