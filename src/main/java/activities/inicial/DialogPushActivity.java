/*
 * Shows an incoming push notice as an alert dialog and, for message-type notices, refreshes the
 * stored message groups from the server in the background. The title, text and notice type come
 * from intent extras. The activity and the background task share one database handle. The handle
 * is closed either in onPause or in the task's onPostExecute, depending on which finishes last.
 * The accept button, or any touch that reaches the activity, ends it.
 */
package activities.inicial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.Enumerados;
import elbeTia.GrupoUsuarios;

import evneLio.com.es.R;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

import aldeZo.Mensajes;

public class DialogPushActivity extends Activity
{
	private String mensaje="";
	private String titulo="";
	/**
	 * Read from the "id" extra. Bundle.getInt gives 0 when that key is absent.
	 */
	private int tipoAviso=0; // 0: no se sabe
	private Activity actividad;
	private Bbdd bd;
	/**
	 * Stays null unless a message-type notice starts it. onPause checks it to decide whether it
	 * may close the database yet.
	 */
	private cargaMensajesServidor tarea;
	/**
	 * Set in onPause and cleared in onResume. onPostExecute reads it on the UI thread to decide
	 * whether it must close the database itself.
	 */
	private boolean pausada=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		final Bundle extras = getIntent().getExtras();
        
		if(extras != null)
        {
            try
            {
            	titulo=extras.getString("titulo");
            	mensaje=extras.getString("mensaje");
            	tipoAviso=extras.getInt("id");
            }catch(Exception e){}
        }
		// Kept so the inner task can pass the activity to the message loader.
		actividad=this;
		this.bd=new Bbdd(this);
		// Opened here and opened again in every onResume, with this activity set as owner.
		bd.abrir();
		
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// With FLAG_NOT_TOUCH_MODAL, touches outside the window go to the windows behind it.
		// FLAG_WATCH_OUTSIDE_TOUCH still reports them here as ACTION_OUTSIDE.
		getWindow().setFlags(LayoutParams.FLAG_NOT_TOUCH_MODAL, LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		setContentView(R.layout.activity_dialog_push);
		
		boolean esTablet = getResources().getBoolean(R.bool.esTablet);
        if (esTablet){
			Log.d("APPLOG", "orientacion: estoy en un tablet");
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}else{
			Log.d("APPLOG", "orientacion: estoy en un movil");
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
        
        try
        {
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle(this.titulo);
	        builder.setCancelable(true);
	        
	        
	        // The setCancelable(false) in this chain replaces the earlier true, so the back key
	        // and outside taps do not dismiss the dialog; the accept button finishes the activity.
	        builder.setMessage(this.mensaje)
	        	    .setIcon(R.drawable.icon_small)
	        	    .setCancelable(false)
	        	    .setPositiveButton(this.getString(R.string.aceptar), new DialogInterface.OnClickListener() 
	        	    {
	        	        @Override
	        	        public void onClick(DialogInterface dialog, int id) 
	        	        {
	        				finish();
	        	        }
	        	    });
	        		       
	        AlertDialog alert = builder.create();
	        alert.show();
	        
	        // Only message notices start the server load; every other type just shows the dialog.
	        if (this.tipoAviso==Enumerados.TipoPush.MENSAJE.valor)
	        {
	        	// si es un mensaje carga en segundo plano los mensajes del servidor
	        	int id=bd.ultimoUsuarioSms();
	        	// The id of the last stored message user is read from the database on the UI
	        	// thread before the task starts, and the task loads from that point.
	        	tarea=new cargaMensajesServidor(id);
				// THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
				// queuing behind them on the serial executor.
				tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        }
	        
        }catch (Exception e) 
		{
        	e.printStackTrace();
		}
	}
	
	@Override
	protected void onPause() 
	{
		 // Closed on pause, or when the background load ends if it is still running, and reopened
		 // in onResume, with this activity set as owner.
		 this.pausada=true;
		 // Example: the user leaves while the load is still running. The database stays open here,
		 // and the task's onPostExecute sees pausada true and closes it.
		 if (tarea==null || tarea.getStatus()==AsyncTask.Status.FINISHED)
			 this.bd.cerrar();
	     super.onPause();
	}
	 
	 @Override
	 protected void onResume() 
	 {
		  this.pausada=false;
		  try
		  {
			  // Any failure while reassigning the owner or reopening is swallowed, so the activity
			  // resumes either way.
			  this.bd.activity=this;
		      this.bd.abrir();
		  }catch(Exception e){}
		  super.onResume();
	 }

	 @Override
	 public boolean onTouchEvent(MotionEvent ev)
	 {
	     // Any touch event delivered to the activity ends it, and returning true marks the event
	     // as consumed.
	     this.finish();
	     return true;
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
	 
	// --------------------------------------------------------------------------- cargaMensajes (tarea asíncrona)
	private class cargaMensajesServidor extends AsyncTask<Void, Void, Boolean> 
	{
			/**
			 * @param id el id del último usuario de mensajes guardado
			 */
		    public cargaMensajesServidor(int id)
		    {
		    	this.idUltimoMensaje=id;
		    }
		    
		    private int idUltimoMensaje=0;
		
		    @Override
			protected Boolean doInBackground(Void... params)
		    {	
		    	// Starts false, so an exception anywhere in the load returns false.
		    	Boolean resultado=false;
		    	ArrayList<GrupoUsuarios> mensajesAux= new ArrayList<GrupoUsuarios>();
				try
				{
					mensajesAux=Mensajes.getMensajes().cargarGruposDeUsuarios(actividad,idUltimoMensaje);
					// The groups are stored before the unread count is taken, so the count
					// includes the groups just loaded.
					bd.addUsuariosSms(mensajesAux);
					if (bd.getGrupoSmsNoLeidos()>0)
						resultado=true;
				}catch (Exception e) 
				{
					e.printStackTrace();
				}
				return resultado;
		   }//--------------- Fin doInBackground

			@Override
			protected void onProgressUpdate(Void... progreso) {}
			
			@Override
		    protected void onPreExecute()
		    {}
			
			@Override
		    protected void onPostExecute(final Boolean result) 
		    {
				// Runs on the UI thread once loading ends. It closes the handle only when the
				// activity is paused, because a running activity still uses it and its own onPause
				// will close it.
				if (pausada)
					bd.cerrar();
		    }
			
			@Override
		    protected void onCancelled()
		    {
				// Runs instead of onPostExecute when the task is cancelled, and shows a long toast
				// in the centre of the screen.
				int toastDuration=Toast.LENGTH_LONG;
				Toast toast=Toast.makeText(getApplicationContext(), getString(R.string.opCancelada), toastDuration);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
		    }
	 }// ------------------------------------------------------------------------------ FIN CARGAMENSAJES
}
