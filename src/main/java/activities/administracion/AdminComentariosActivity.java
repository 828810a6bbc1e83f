/*
 * Shows the comments of one room, whose id comes from the intent extras, in a pull-to-refresh
 * list, and lets an admin delete selected comments or block the aliases of selected users. All
 * server work runs in AsyncTasks on the thread pool. Pulling down reloads the newest page and
 * rebuilds the list; pulling up appends older comments after the last listed one. The list, the
 * id-indexed map seguimiento and the bitmap cache are shared with the adapter that actualizarLista
 * and resetLista create. The adapter also supplies the selection (getids, getAlias) when a menu
 * item is chosen.
 */
package activities.administracion;

import adapters.AdapterAdminComentarios;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import elbeTia.Comentario;
import elbeTia.Enumerados;

import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import aldeZo.Salas;
import aldeZo.Usuarios;

import util.Funciones;

public class AdminComentariosActivity extends SherlockActivity {
	
	
	/**
	 * Room whose comments are shown; it stays 0 when the activity starts without extras, and it is
	 * sent with every query, delete and block request.
	 */
	private int idSala = 0;
	/**
	 * Comments in the order the server returned them. Null until the first load with results. The
	 * last element is treated as the oldest, and its id is the cursor for loading older pages.
	 */
	private ArrayList<Comentario> listaComentarios;
	private AdapterAdminComentarios adapter = null;
	private ListView listView;
	private PullToRefreshListView mPullRefreshListView;
	private Activity actividad;
	private ProgressBar progreso;
	/**
	 * Maps comment id to comment object. A full reload uses it to skip repeated ids, and deletion
	 * uses it to find the object to take out of listaComentarios.
	 */
	public static HashMap<Integer, Comentario> seguimiento = new HashMap<Integer, Comentario>();
	/**
	 * Bitmaps keyed by the comment's user-photo string and handed to the adapter. onDestroy
	 * recycles the ones belonging to listed comments.
	 */
	public static HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	/**
	 * Kept so a second connection dialog is not opened while one is still showing.
	 */
	private AlertDialog mensajeAviso;
	/**
	 * Set in onCreateOptionsMenu and null until then; setEstadoConexion reads it.
	 */
	private Menu menu;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_admin_comentarios);
	    
	    // Tablets may rotate freely, while phones are locked to portrait.
	    boolean isTablet = getResources().getBoolean(R.bool.esTablet);
		if (isTablet==true) {
			Log.d("SPOTLINKER", "orientacion: estoy en un tablet");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		else {
			Log.d("SPOTLINKER", "orientacion: estoy en un movil");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	    final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setTitle(getString(R.string.comentarios));
	    
		actividad = this;
		
		Bundle extras = getIntent().getExtras ();
		if (extras != null) {
			idSala = extras.getInt("idSala");
		}
		
		// The static maps are replaced for each new instance, so entries from an earlier instance
		// do not carry over.
		cache = new HashMap<String, Bitmap>();
		seguimiento = new HashMap<Integer, Comentario>();
			
		progreso = (ProgressBar) findViewById(R.id.progressbar);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lista);
	    
	    try {
			listView = mPullRefreshListView.getRefreshableView();
			// Set a listener to be invoked when the list should be refreshed.
			mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					cargaComentariosServidor tarea = new cargaComentariosServidor(0);
					tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					
					// With a null or empty list the cursor stays 0. For example, listed ids [50,
					// 49, 48] give cursor 48.
					int idComentarioMasAntiguo=0;
					if (listaComentarios!=null && listaComentarios.size()>0)
						idComentarioMasAntiguo = listaComentarios.get(listaComentarios.size()-1).getIdComentario();
					cargaComentariosAntiguosServidor tarea = new cargaComentariosAntiguosServidor(idComentarioMasAntiguo);
					tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

				}
			});					
			listView.setClickable(false);
			listView.setFocusable(false);
			// The initial load is the same task a pull down starts.
			cargaComentariosServidor tarea = new cargaComentariosServidor(0);
			tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
				
	}
	
	/**
	 * On the first call this creates the adapter with the current list and the cache; after that
	 * it passes the list to refill. onRefreshComplete sits outside the try, so the pull-to-refresh
	 * animation ends even when the adapter step throws.
	 */
	private void actualizarLista() {
		try {
			if (adapter==null) {
				adapter = new AdapterAdminComentarios (actividad, listaComentarios, cache);
				listView.setAdapter(adapter);
				// refresh listview
				listView.invalidate();
			}
			else {
				adapter.refill(listaComentarios);	
				listView.invalidate();
			}
			
    	}catch (Exception e) {e.printStackTrace();}
		mPullRefreshListView.onRefreshComplete();
	}
	
	/**
	 * Same as actualizarLista, except that an existing adapter gets reset() instead of refill. It
	 * too always ends the refresh animation.
	 */
	private void resetLista() {
		try {
			if (adapter==null) {
				adapter = new AdapterAdminComentarios (actividad, listaComentarios, cache);
				listView.setAdapter(adapter);
				// refresh listview
				listView.invalidate();
			}
			else {
				adapter.reset();	
				listView.invalidate();
			}
			
    	}catch (Exception e) {e.printStackTrace();}
		mPullRefreshListView.onRefreshComplete();
	}
	
	@Override
	public void onDestroy() {
		
	    // Recycles the cached photo of each listed comment and stores null under its key. A
	    // failure on one entry is swallowed so the loop goes on; failures outside the loop go to
	    // Crashlytics.
	    try {
	    	if (listaComentarios!=null) {
		    	for (int i =0; i<listaComentarios.size(); i++) {
			    	try {
			    		if (cache.containsKey(listaComentarios.get(i).getFotoUsuario())) {
			    			cache.get(listaComentarios.get(i).getFotoUsuario()).recycle();
				    		cache.put(listaComentarios.get(i).getFotoUsuario(), null);
			    		}
			    		
			    	}catch (Exception e) {}
		    	}
	    	}
	    }catch (Exception e) {
	    	Crashlytics.logException(e);
	    }
	    // The static field stays null until the next onCreate creates a new map.
	    cache = null;
	    Funciones f = Funciones.getFunciones(actividad);
	    f.unbindDrawables(findViewById(R.id.layoutListadoAdminComentarios));
	    
		super.onDestroy();
		
	}
	
	/**
	 * cargamos la lista de comentarios de la sala si hay
	 *
	 */
	private class cargaComentariosServidor extends AsyncTask <Void, Void, Integer> {
		
		private ArrayList<Comentario> comentarios;
		/**
		 * Passed to consultarUltimosComentarios; every caller in this class passes 0.
		 */
		private int idComentarioMax;
		
		public cargaComentariosServidor(int idComentarioMax) {
			this.idComentarioMax=idComentarioMax;
		}	

		@Override
		protected Integer doInBackground(Void... params) {
				
			try {
				Salas salas = Salas.getSalas();
				// A null result counts as a bad connection. The icon is changed through
				// runOnUiThread because doInBackground runs off the UI thread. An exception leaves
				// both the icon and comentarios untouched.
				comentarios = salas.consultarUltimosComentarios(idComentarioMax, idSala, true, actividad);
				if (comentarios!=null) {
					actividad.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setEstadoConexion(Enumerados.TipoEstadoConexion.BUENA.valor);
						}
					});
					
				}
				else {
					actividad.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setEstadoConexion(Enumerados.TipoEstadoConexion.MALA.valor);
						}
					});
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The result is always 0; the outcome is carried by comentarios and the
			// connection icon.
			return 0;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPreExecute() {
			progreso.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Integer result) {
		    try {
		    	// A null or empty result keeps the previous list; any other result rebuilds it
		    	// from scratch.
		    	if (comentarios!=null && comentarios.size()> 0) {
		    		seguimiento.clear();
		    		listaComentarios = new ArrayList<Comentario>();
		    		// Walking backwards and inserting at index 0 keeps the server's order, and for
		    		// a repeated id only the copy nearest the end survives. For example, ids [9,
		    		// 7, 9]: i=2 gives [9], i=1 gives [7, 9], and i=0 skips 9.
		    		for (int i =comentarios.size()-1; i>-1; i--) {
		    			if (!seguimiento.containsKey(comentarios.get(i).getIdComentario())) {
		    				listaComentarios.add(0, comentarios.get(i));
		    				seguimiento.put(comentarios.get(i).getIdComentario(), comentarios.get(i));
		    			}
		    		}
		    	}
		    	// Both calls run. actualizarLista creates or refills the adapter, and then
		    	// resetLista calls reset on it, including an adapter that was just created.
		    	actualizarLista();
		    	resetLista();
			}catch (Exception e) {e.printStackTrace();}
		    // Hidden even when updating the list throws.
		    progreso.setVisibility(View.GONE);
		}
		
		@Override
		protected void onCancelled() {
			Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	/**
	 * consultamos el servidor para cargar comentarios antiguos
	 *
	 */
	private class cargaComentariosAntiguosServidor extends AsyncTask <Void, Void, Integer> {
		
		private ArrayList<Comentario> comentarios;
		/**
		 * Id of the last listed comment, or 0 when the list is empty.
		 */
		private int idComentarioMin;
		
		public cargaComentariosAntiguosServidor(int idComentarioMin) {
			this.idComentarioMin=idComentarioMin;
		}	

		@Override
		protected Integer doInBackground(Void... params) {
				
			try {
				
				Salas salas = Salas.getSalas();
				// An exception leaves comentarios null, which onPostExecute treats as a bad
				// connection.
				comentarios = salas.consultarComentariosPaginaAnteriorOSig(false, idComentarioMin, idSala, true, actividad);
				
			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}
			return 0;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPreExecute() {
			progreso.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Integer result) {
		    try {
		    	// Here the icon is set in onPostExecute, already on the UI thread. A non-null but
		    	// empty page still counts as a good connection.
		    	if (comentarios!=null) {
		    		if (comentarios.size()>0) {
		    			if (listaComentarios==null)
		    				listaComentarios = new ArrayList<Comentario>();
		    			// Appended at the end in the order returned. Each id is recorded in
		    			// seguimiento so a later delete can find the object.
		    			listaComentarios.addAll(comentarios);
		    			for (int i = 0; i<comentarios.size(); i++) {
		    				seguimiento.put(comentarios.get(i).getIdComentario(), comentarios.get(i));
		    			}
		    		}
		    		setEstadoConexion(Enumerados.TipoEstadoConexion.BUENA.valor);
		    	}
		    	else {
		    		setEstadoConexion(Enumerados.TipoEstadoConexion.MALA.valor);
		    	}
		    	// Only actualizarLista runs here, so an existing adapter is refilled but not
		    	// reset.
		    	actualizarLista();
			}catch (Exception e) {e.printStackTrace();}
		    progreso.setVisibility(View.GONE);
		}
		
		@Override
		protected void onCancelled() {
			Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	/**
	 * borrado  de comentarios
	 *
	 */
	private class borrarComentarios extends AsyncTask <Void, Void, Integer> {
		/**
		 * Comma-separated ids taken from adapter.getids(), for example "12,15".
		 */
		private String idsComentariosABorrar="";
		public borrarComentarios(String idsComentariosABorrar) {
			this.idsComentariosABorrar = idsComentariosABorrar;
		}
		@Override
		protected Integer doInBackground(Void... params) {
			int error = -1;
			try {
				Salas s = Salas.getSalas();
				// The list changes only when borrarComentario returns 0 or more. The task returns
				// that code, or -1 when the call throws.
				error = s.borrarComentario(idSala, idsComentariosABorrar, actividad);
				if (error>= 0) {
					
					// borramos de la lista los comentarios borrados
					String[] ids = idsComentariosABorrar.split(",");
					for (int i = 0; i<ids.length; i++) {
						Comentario c = seguimiento.remove(Integer.valueOf(ids[i]));
						listaComentarios.remove(c);
					}
					idsComentariosABorrar="";
				}
			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}
			return error;
		}

		@Override
		protected void onPreExecute() {
			progreso.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Integer result) {
		    try {
		    	actualizarLista();
		    	resetLista();		
			} catch (Exception e) {
				e.printStackTrace();
			}
		    progreso.setVisibility(View.GONE);
		}
		
	}
	
	
	
	/**
	 * Bloquea a los usuarios según lista de alias
	 *
	 */
	private class bloquearUsuarios extends AsyncTask <Void, Void, Integer> {
		/**
		 * Aliases of the selected comments, taken from adapter.getAlias().
		 */
		private ArrayList<String> lAliasBloquear;
		
		public bloquearUsuarios(ArrayList<String> lAliasBloquear) {
			this.lAliasBloquear = lAliasBloquear;
		}
		@Override
		protected Integer doInBackground(Void... params) {
			try {
				Usuarios s = Usuarios.getUsuarios();
				s.bloquearUsuarios(idSala, lAliasBloquear, 8, actividad);
					
			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}
			return 0;
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
		}
		
		@Override
		protected void onPreExecute() {
			progreso.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// After the block call, whether it succeeded or threw, the comments are reloaded from
			// the newest page.
			try {
				cargaComentariosServidor tarea = new cargaComentariosServidor(0);
				tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			progreso.setVisibility(View.GONE);
		}
		
		@Override
		protected void onCancelled() {
			Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		
	}

	
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// Clearing first keeps repeated calls from adding the items twice. The menu is kept so
		// setEstadoConexion can reach the connection item.
		menu.clear();			
		getSupportMenuInflater().inflate(R.menu.menu_admin_comentarios, menu);
		this.menu = menu;
        return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
	
	    try {
	    	
	    	switch (item.getItemId()) {
			case android.R.id.home:
			    finish();
			    return true;
	    	case R.id.itemConexion:
				Funciones f = Funciones.getFunciones(this);
				// The dialog text depends on the allowed location providers. If the network
				// provider is missing, one note is appended. If network is present but GPS is
				// missing, another note is appended. With both present, nothing is added.
				String locationProviders = Settings.Secure.getString(getContentResolver(),Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
				String mensaje = getString(R.string.mensajeAvisoEstadoConexion);
				if (!locationProviders.contains(LocationManager.NETWORK_PROVIDER)) {
					mensaje += getString(R.string.mensajeAvisoEstadoConexionNoWifi);
				}
				else if (!locationProviders.contains(LocationManager.GPS_PROVIDER))
					mensaje += getString(R.string.mensajeAvisoSoloWifi);
				// A new dialog is created only when none exists or the previous one is no longer
				// showing.
				if ((mensajeAviso!=null && mensajeAviso.isShowing()==false) || mensajeAviso==null)
					mensajeAviso = f.muestraAviso(getString(R.string.estadoConexion), mensaje, getString(R.string.aceptar), getString(R.string.ajustes), this, R.drawable.ic_action_conexion__gris);
				return true;
			case R.id.itemBorrar:
				// obtenemos la lista de comentarios a borrar si hay
				final String idsComentariosABorrar= adapter.getids();
				if (idsComentariosABorrar.equals("")==false) {
					
					// Only used to count the selection for the confirmation text; for example,
					// "12,15" gives 2.
					String[] ids = idsComentariosABorrar.split(",");
					
					AlertDialog.Builder builder = new AlertDialog.Builder(actividad);
					builder.setMessage(actividad.getString(R.string.confirmacionBorrado, ids.length))
					.setIcon(R.drawable.ic_notificacion_admin)
					.setCancelable(false)
					.setPositiveButton(actividad.getString(R.string.continuar), new DialogInterface.OnClickListener() {
						public void onClick(
		    					final DialogInterface dialog, final int id) {
		    				borrarComentarios tarea = new borrarComentarios(idsComentariosABorrar);
		    				tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		    			}
		    		})
		    		.setNegativeButton(actividad.getString(R.string.cancelar), new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog,int id) {
		    				dialog.cancel();
		    			}
		    		});
					AlertDialog alert = builder.create();
					alert.show();
				}
				else {
					Toast toast = Toast.makeText(actividad, actividad.getString(R.string.selectComentario), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				return true;
			case R.id.itemBloquear:
				// Unlike deletion, blocking starts at once with no confirmation.
				final ArrayList<String> lAliasBloquear = adapter.getAlias();
		    	if (lAliasBloquear.size()>0) {
		    		bloquearUsuarios tarea = new bloquearUsuarios(lAliasBloquear);
					tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		    	}
		    	
		    	else {
		    		Toast toast = Toast.makeText(actividad, actividad.getString(R.string.selectComentario), Toast.LENGTH_LONG);
		    		toast.setGravity(Gravity.CENTER, 0, 0);
		    		toast.show();
		    	}
				
				return true;
			}
		}
		catch(Exception e) {
	    	e.printStackTrace();
	    }
	
	    // Ids not handled above, and items whose handling threw, fall through to the superclass.
	    return super.onOptionsItemSelected(item);
	}

	/**
	 * Maps the three known states to the good, fair and bad icons. Any other value, or a missing
	 * menu or item, leaves the icon as it is.
	 */
	public void setEstadoConexion (int estadoConexion) {
		// la primera carga puede acabar antes de que exista el menú
		MenuItem item = menu == null ? null : menu.findItem(R.id.itemConexion);
		if (item!=null) {
			if (estadoConexion == Enumerados.TipoEstadoConexion.BUENA.valor)
				item.setIcon(R.drawable.ic_action_conexion);
			else if (estadoConexion==Enumerados.TipoEstadoConexion.REGULAR.valor)
				item.setIcon(R.drawable.ic_action_conexion_naranja);
			else if (estadoConexion==Enumerados.TipoEstadoConexion.MALA.valor)
				item.setIcon(R.drawable.ic_action_conexion_rojo);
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
