/*
 * An Android screen that sends a typed push message to each room whose id arrives in the launching
 * intent under "idSalas". onCreate sets orientation, fonts and the action bar, titles the screen
 * with the room count, and wires the send button to start a background task. The task sends to the
 * rooms one by one with the progress bar shown, closes the screen when the combined result is 0,
 * and then re-enables the button. Analytics tracking follows the activity's start and stop.
 */
package activities.administracion;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

import aldeZo.Push;

import util.Funciones;

public class EnvioPushSalaActivity extends SherlockActivity {
	
	/**
	 * Room ids read from the intent extras; null when the intent carries no extras.
	 */
	private ArrayList<Integer> idSalas;
	/**
	 * Same object as this, saved in onCreate and later used by the background task and by
	 * onDestroy.
	 */
	private Activity actividad;
	/**
	 * Held per instance, so each screen's tasks show and hide its own bar.
	 */
	private ProgressBar progreso;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_envio_push_sala);
		
		// Tablets may rotate freely, phones stay in portrait
		boolean isTablet = getResources().getBoolean(R.bool.esTablet);
		if (isTablet) {
			Log.d("ORIENTACION", "orientacion: estoy en un tablet");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		else{
			Log.d("ORIENTACION", "orientacion: estoy en un movil");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		Funciones f = Funciones.getFunciones(this);
		f.setFonts(this, findViewById(R.id.layoutPushSala));
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setTitle(getString(R.string.enviarPushSala));
		
		actividad = this;
		
		Bundle extras = getIntent().getExtras();
		
		
		if (extras != null) {
			idSalas = (ArrayList<Integer>)extras.get("idSalas");
		}
		
		Button enviar = (Button)findViewById(R.id.enviarPush);
		final EditText text = (EditText)findViewById(R.id.textoPush);
		progreso    = (ProgressBar) findViewById(R.id.progressbar);
		
		TextView titulo = (TextView)findViewById(R.id.titulo);
		
		try {
			// The plural form and the number both come from the room count. If idSalas is null,
			// size() throws here, the catch below swallows it, and the send button never gets a
			// listener.
			titulo.setText(getResources().getQuantityString(R.plurals.mensajeASala, idSalas.size(), idSalas.size()));
			
			enviar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String mensaje = text.getText().toString();
					// An empty message shows an error toast instead of starting a task.
					if (!mensaje.equals("")) {
						v.setEnabled(false);
						enviarPush tarea = new enviarPush(mensaje); 
						// Runs on the thread pool; the button stays disabled until the task ends,
						// so a second tap does not send the message again.
						tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					else{
						Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.errorRellenarCampos), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
						toast.show();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Background sender: onPreExecute shows the bar, doInBackground sends to every room, and
	 * onPostExecute hides the bar and re-enables the send button disabled by the click handler.
	 */
	private class enviarPush extends AsyncTask<Void, Void, Integer> {
		
		private String mensaje = "";

        public enviarPush(String mensaje) {
        	this.mensaje = mensaje;
        }

        @Override
        protected Integer doInBackground(Void... params) {
        	int r = 0;
        	try {
        		Push push = Push.getPush();
        		// Starting at -1 means an empty id list leaves r at -1, so the screen does not
        		// close. With results 0, 0, -2, 0, r goes 0, 0, -2 and then stays -2, so the
        		// screen stays open.
        		r=-1;
        		// The first failing result is kept in r, so the screen closes only if every room
        		// was sent to successfully.
        		for(int i=0; i<idSalas.size(); i++){
					int res = push.enviarMensajeASala(idSalas.get(i), mensaje, actividad);
					if (i==0 || r==0) {
						r = res;
					}
				}
				if (r==0) {
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}
           
            
            // The result is always 0 and onPostExecute ignores it; success is signalled only by
            // closing the screen.
            return 0;
        }

        @Override
        protected void onPreExecute() {
        	progreso.setVisibility(ProgressBar.VISIBLE);
        }

        @Override
        protected void onPostExecute(Integer result) {
                progreso.setVisibility(ProgressBar.GONE);
                findViewById(R.id.enviarPush).setEnabled(true);
        }

        @Override
        protected void onCancelled() {
        	// AsyncTask calls this instead of onPostExecute, so after a cancel the bar stays
        	// visible and the button stays disabled.
        	Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
        }
	}
	
	
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
      // The home arrow closes the screen; returning true marks every item as handled.
      if (item.getItemId()==android.R.id.home) {
          finish();
      }
      return true;
  }
  
  @Override
	public void onDestroy() {
		Funciones f = Funciones.getFunciones(actividad);
		// Runs before super.onDestroy so the layout's drawables are released while the views are
		// still reachable.
		f.unbindDrawables(findViewById(R.id.layoutPushSala));
		super.onDestroy();
	}
  
  @Override
  public void onStart() {
      super.onStart();
      // Paired with activityStop in onStop so the tracker counts only the time the screen is
      // visible.
      EasyTracker.getInstance(this).activityStart(this);
  }

  @Override
  public void onStop() {
      super.onStop();
      EasyTracker.getInstance(this).activityStop(this);
  }
	
	
}
