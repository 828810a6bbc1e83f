/*
 * Shows the users blocked in one room and lets the user block or unblock one of them from a tapped
 * row. onCreate reads the room id and starts a background load that fills lUsuarios, then
 * actualizarLista binds that list to the ListView. A row tap opens a choice menu and then a
 * confirmation dialog, and confirming runs a background block or unblock task. That task rewrites
 * the row's unlock-time text and refreshes the list. A row counts as unblocked only when its
 * unlock-time text equals the desbloqueado string resource, and each task shows the progress bar
 * before it runs and hides it after.
 */
package activities.administracion;

import adapters.AdapterUsuariosBloqueadosSala;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import elbeTia.UsuarioBloqueadoEnSala;

import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;

import aldeZo.Usuarios;

import util.Funciones;

public class UsuariosBloqueadosActivity extends SherlockActivity {
	
	/**
	 * Set to this in onCreate so the anonymous listeners and inner tasks can reach the activity as
	 * a Context.
	 */
	private Activity activity;
	private ListView listView;
	/**
	 * Each instance holds the progress bar of its own layout, bound in onCreate.
	 */
	private ProgressBar progreso;
	/**
	 * Replaced by the load task on a worker thread and edited in place by the block and unblock
	 * tasks, which change one entry's unlock-time text.
	 */
	private ArrayList<UsuarioBloqueadoEnSala> lUsuarios = new ArrayList<UsuarioBloqueadoEnSala>();
	
	/**
	 * Stays 0 when the intent has no extras or reading idSala throws, and that value is still sent
	 * to every server call.
	 */
	private int idSala = 0;

	/**
	 * This is shared by all instances and given to the adapter. onDestroy recycles its bitmaps and
	 * replaces it with an empty map.
	 */
	public static HashMap<String,Bitmap> cache = new HashMap<String,Bitmap>();
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_usuarios_bloqueados);
		
		activity = this;
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP |ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setTitle(getString(R.string.usuBloqueados));
		
		boolean isTablet = getResources().getBoolean(R.bool.esTablet);
		
		// A tablet may rotate freely, while a phone is locked to portrait.
		if(isTablet){
			//Estamos en modo dual. Orientacion sin restriccion
			Log.d("SPOTLINKER", "orientacion: estoy en un tablet");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}else{
			//Estamos en modo despliegue. Bloqueo en vertical
			Log.d("SPOTLINKER", "orientacion: estoy en un movil");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		//Recupero los bundles recibidos
		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			try	{
				idSala = extras.getInt("idSala");
				
			}catch(Exception e){}
		}
		
		listView = (ListView) findViewById(R.id.lista);
		progreso = (ProgressBar) findViewById(R.id.progressbar);
		
		try {
			cargaBloqueados tarea = new cargaBloqueados();
			// The load starts before the click listener is set, but its result reaches the list
			// only in onPostExecute on the UI thread.
			tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int posicion, long id) {
					
					menuSelecccion(posicion);
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Actualiza el listView tras alguna de las operaciones de bloqueo, desbloqueo, etc
	 */
	private void actualizarLista(){
		try {
			// The first refresh creates the adapter over the current list and the shared cache,
			// and later refreshes hand the list to refill instead of building a new adapter.
			if(listView.getAdapter() == null){
				//Creo el adapter para el listView
				AdapterUsuariosBloqueadosSala eventLogAdapter= new AdapterUsuariosBloqueadosSala(activity, lUsuarios, cache);
				listView.setAdapter(eventLogAdapter);
				listView.invalidate();
			}else{
				((AdapterUsuariosBloqueadosSala)listView.getAdapter()).refill(lUsuarios);
				listView.invalidate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Muestra el menu al seleccionar un item de la lista
	 * @param posLista posicion del usuario seleccionado en la lista
	 */
	private void menuSelecccion(final int posLista){
		try {
			String[] items;
			// The first menu item is Bloquear or Desbloquear, depending on whether the row's text
			// equals the desbloqueado string, and the second is always Cancelar.
			if(lUsuarios.get(posLista).getStrTiempoDesbloqueo().equals(String.valueOf(activity.getString(R.string.desbloqueado)))){
				//Si el usuario esta desbloqueado le ofrezco la posibilidad de bloquearlo
				items = new String[] {getString(R.string.bloquear), getString(R.string.cancelar)};	
			}else{
				//Si el usuario esta bloquedo le ofrezco la posibilidad de desbloquearlo
				items = new String[] {getString(R.string.desbloquear), getString(R.string.cancelar)};
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(getString(R.string.elige));
			builder.setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int pos) {

			    	// Only index 0 acts, so choosing Cancelar (index 1) just closes the menu.
			    	if(pos == 0){
			    		//Bloqueo o desbloqueo segun el estado del usuario
			    		AlertDialog.Builder b = new AlertDialog.Builder(activity);
			    		
			    		if(lUsuarios.get(posLista).getStrTiempoDesbloqueo().equals(String.valueOf(activity.getString(R.string.desbloqueado)))){
							//Si el usuario esta desbloqueado le ofrezco la posibilidad de bloquearlo
			    			b.setMessage(activity.getString(R.string.volverABloquear));
			    		}else{
			    			//Si el usuario esta bloquedo le ofrezco la posibilidad de desbloquearlo
			    			b.setMessage(activity.getString(R.string.bloquearUsuario));
			    		}
			    		
			    		// The dialog is not cancelable, so it closes only through Aceptar or
			    		// Cancelar, and Cancelar's listener does nothing.
			    		b.setIcon(R.drawable.ic_notificacion_admin)
			    		.setCancelable(false)
			    		.setPositiveButton(activity.getString(R.string.aceptar), new DialogInterface.OnClickListener() {
			    			
			    			public void onClick(DialogInterface dialog, int id) {
			    				
			    				// The state is checked again when the user confirms, so the action
			    				// follows the row's text at that moment, not when the menu opened.
			    				if(lUsuarios.get(posLista).getStrTiempoDesbloqueo().equals(String.valueOf(activity.getString(R.string.desbloqueado)))){
									//Si el usuario esta desbloqueado lo bloqueo
			    					ArrayList<String> alias = new ArrayList<String>();
			    					// bloquearUsuarios takes a list of aliases, so the single
			    					// alias is wrapped in a one-element list.
			    					alias.add(lUsuarios.get(posLista).getAlias());
			    					
			    					bloquearUsuario tarea = new bloquearUsuario(alias,posLista);
			    					tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			    					
								}else{
									//Desbloqueo el usuario que hemos seleccionado
									desbloquearUsuario tarea = new desbloquearUsuario(posLista);
									tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								}
			    			}
			    		})
			    		.setNegativeButton(activity.getString(R.string.cancelar), new DialogInterface.OnClickListener() {
			    			public void onClick(DialogInterface dialog,
			    					int id) {
			    			}
			    		});

			    		AlertDialog alert = b.create();
			    		alert.show();
			    	}			    	
			    }
			});
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private class cargaBloqueados extends AsyncTask<Void, Void, Integer>{
		
		public cargaBloqueados() {}
		
		@Override
		protected Integer doInBackground(Void... params) {
			
			try {
				
				// On success the field gets the server's new list, but if the call throws, the old
				// list is kept and the empty-or-stale list is still shown.
				Usuarios u = Usuarios.getUsuarios();
				lUsuarios = u.listarBloqueados(idSala, activity);
				
				
			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}
			return 0;
		}
		@Override
		protected void onProgressUpdate(Void... values) {}
		@Override
		protected void onPreExecute() { progreso.setVisibility(0); }
		@Override
		protected void onPostExecute(Integer result) {
			
			try {
				actualizarLista();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			progreso.setVisibility(8);
		}
		
		@Override
		protected void onCancelled() {
			// Shows a centred long toast with the opCancelada text if the task is cancelled, and
			// this same handler appears in all three tasks.
			Toast toast = Toast.makeText(UsuariosBloqueadosActivity.this.getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		
	}
	
	/////////////////////////////////////////////////////////////////////////
	//Funcion	: bloquearUsuarios
	//Parametros: ArrayList<String> alias (lista de alias de los perfiles que 
	//			  queremos bloquear)
	//Valor 	: None
	//Objetivo	: Bloquea en la sala el/los usuario/s indicado/s por "alias"
	/////////////////////////////////////////////////////////////////////////
	private class bloquearUsuario extends AsyncTask<Void, Void, Integer>{
		private ArrayList<String> alias;
		private int posLista;
		
		public bloquearUsuario(ArrayList<String> alias, int posLista) { 
			this.alias = alias; 
			this.posLista = posLista;
		}
		@Override
		protected Integer doInBackground(Void... params) {
			
			try {
				Usuarios u = Usuarios.getUsuarios();
				// The third argument, 8, matches the 8 written into the row text below, so a block
				// shows as the desbloqueoAutomatico text followed by "8h".
				u.bloquearUsuarios(idSala, alias, 8, activity);
				
				// This line runs only if bloquearUsuarios returned without throwing, but
				// onPostExecute refreshes the list in both cases.
				lUsuarios.get(posLista).setStrTiempoDesbloqueo(activity.getString(R.string.desbloqueoAutomatico) + " " + 8+"h");
				
			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}
			return 0;
		}
		@Override
		protected void onProgressUpdate(Void... values) {}
		@Override
		protected void onPreExecute() { progreso.setVisibility(0); }
		@Override
		protected void onPostExecute(Integer result) {
			
			try {
				actualizarLista();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			progreso.setVisibility(8);
		}
		
		@Override
		protected void onCancelled() {
			Toast toast = Toast.makeText(UsuariosBloqueadosActivity.this.getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		
	}
	
	private class desbloquearUsuario extends AsyncTask<Void, Void, Boolean>{

		private int posLista;
		
		public desbloquearUsuario(int posLista) { 
			this.posLista = posLista;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			
			boolean correcto = false;
			
			try {
				Usuarios u = Usuarios.getUsuarios();
				// The returned flag decides everything after it: when false or when an exception
				// occurs, the row keeps its text and onPostExecute skips the refresh.
				correcto = u.desbloquear(idSala, activity, lUsuarios.get(posLista).getAlias());
				
				if(correcto){
					lUsuarios.get(posLista).setStrTiempoDesbloqueo(String.valueOf(activity.getString(R.string.desbloqueado)));
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}
			
			return correcto;
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {}
		@Override
		protected void onPreExecute() { progreso.setVisibility(0); }
		@Override
		protected void onPostExecute(Boolean result) {
			
			try {
				// result cannot be null because doInBackground always returns the primitive
				// correcto, so unboxing here does not fail.
				if(result){
					actualizarLista();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			progreso.setVisibility(8);
		}
		
		@Override
		protected void onCancelled() {
			Toast toast = Toast.makeText(UsuariosBloqueadosActivity.this.getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}	
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	 	case android.R.id.home:
		    finish();
		    break;
        }

        // Returns true for every item, not only for home, so no menu item falls through to the
        // default handling.
        return true;
    }
	
	@Override
	public void onDestroy() {
				
		try {
			// Each row's photo key is checked against the shared cache, its bitmap is recycled,
			// and the entry is set to null.
			for (int i = 0; i < lUsuarios.size(); i++) {
				// The inner try keeps one failing row from stopping the loop. For example, if two
				// rows share a photo, the second finds a null value and the NullPointerException
				// is caught and ignored.
				try{
					if(cache.containsKey(lUsuarios.get(i).getFoto())){
						cache.get(lUsuarios.get(i).getFoto()).recycle();
						cache.put(lUsuarios.get(i).getFoto(), null);
					}
				}catch(Exception e){}
			}
		} catch (Exception e) {}
		
		// A fresh map replaces the static cache, so a later instance does not receive the recycled
		// or nulled entries.
		cache = new HashMap<String,Bitmap>();
		Funciones f = Funciones.getFunciones(this);
		// Drawables are released from the root layout before super.onDestroy runs.
		f.unbindDrawables(findViewById(R.id.layoutUsuariosBloqueados));
		super.onDestroy();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// activityStart here and activityStop in onStop are made as a pair on the same EasyTracker
		// instance.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
