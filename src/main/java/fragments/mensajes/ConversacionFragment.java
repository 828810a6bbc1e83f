/*
 * Shows one group conversation in a pull-to-refresh list and lets the user send messages and mute,
 * delete or block it. onActivityCreated wires the views and starts cargaConversacionBD, which
 * displays the locally stored messages and then chains into cargaConversacionServidor with the
 * newest stored id. cargaConversacionServidor saves what the server returns and redisplays the
 * full list. Pulling the list and a successful send start the same server task. Menu actions go
 * through a yes/no dialog into accion, and a static bitmap map is shared with the adapter for the
 * life of the view.
 */
package fragments.mensajes;

import activities.menuLateral.BaseAppActivity;
import activities.menuLateral.BaseAppInterface;

import adapters.AdapterConversacion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.Enumerados;
import elbeTia.MensajeDeGrupo;
import elbeTia.Sms;

import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.crashlytics.android.Crashlytics;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import aldeZo.Mensajes;

import util.Funciones;
import util.TypefaceSpan;

public class ConversacionFragment extends SherlockFragment {

	/**
	 * Host activity viewed as BaseAppInterface; only used to report a connection state after each
	 * server fetch.
	 */
	private BaseAppInterface interfaz2;
	/**
	 * Taken from the host BaseAppActivity in onActivityCreated, so every task here depends on that
	 * step having succeeded first.
	 */
	private Bbdd				bd;
	/**
	 * Key for every local database read and write of this conversation; idGrupo is what is sent to
	 * the server instead.
	 */
	private String alias = "";
	private String foto = "";
	
	private int idGrupo = 0;

	private PullToRefreshListView	mPullRefreshListView;
	private ListView			listView;
	private ImageButton			enviar;
	private ProgressBar			progreso;
	private EditText			texto;
	/**
	 * Static, so it is shared across instances; it is replaced in onCreateView and set to null in
	 * onDestroy, so setImagenCache and getCache only work while a view exists.
	 */
	public static HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	
	//1 silenciado
	//2 borrado
	//3 bloqueado
	private final int SILENCIADO = 1;
	/**
	 * Action codes handed from the menu to accion; only their distinctness matters.
	 */
	private final int BORRADO = 2;
	private final int BLOQUEADO = 3;

	/**
	 * Current mute state; it picks the dialog text and is flipped by accion only after the server
	 * accepts the change.
	 */
	private boolean silenciado = false;
	
	/**
	 * Created on the first list update, then reused through refill so the list keeps its adapter.
	 */
	private AdapterConversacion adapter = null;
	/**
	 * Blocks a second send while one is in flight; cleared on click and set back in the
	 * onPostExecute of enviarMensaje and cargaConversacionServidor.
	 */
	private boolean clikeable = true;
	
	public ConversacionFragment(String alias, String foto, int idGrupo, boolean silenciado) {
		super();
		this.alias = alias;
		this.foto = foto;
		this.idGrupo = idGrupo;
		this.silenciado = silenciado;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A fresh map per inflated view, so bitmaps held from an earlier view are dropped.
		cache = new HashMap<String, Bitmap>();
		return inflater.inflate(R.layout.fragment_conversacion, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle state) {

		super.onActivityCreated(state);
		// All setup shares one try: any failure is logged to Crashlytics and the remaining
		// listeners and the initial load are skipped.
		try {
			bd = ((BaseAppActivity)getActivity()).bd;
			interfaz2 = ((BaseAppInterface) getActivity());
			
			/*ponemos el título en la barra*/
			SherlockFragmentActivity actividad = (SherlockFragmentActivity)getActivity();
			ActionBar toolbar = actividad.getSupportActionBar();
			
			SpannableString titulo = new SpannableString(getString(R.string.alias));
			// The span covers the whole title, from 0 to its length, so every character gets the
			// custom typeface.
			titulo.setSpan(new TypefaceSpan(getActivity()), 0, titulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			toolbar.setTitle(titulo);
			//mostramos el título y el botón de subir
			toolbar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP|ActionBar.DISPLAY_SHOW_TITLE);
			toolbar.setLogo(R.drawable.ic_action_menu);
			
			mPullRefreshListView = (PullToRefreshListView)getView().findViewById(R.id.lista);
			listView = (ListView)mPullRefreshListView.getRefreshableView();
			progreso = (ProgressBar)getView().findViewById(R.id.progressbar);
			
			texto = (EditText)getView().findViewById(R.id.mensaje);

			mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// The last-updated label is rebuilt on each pull with the current abbreviated
					// date and time.
					String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);

					refreshView.getLoadingLayoutProxy()
					.setLastUpdatedLabel(label);
					// The newest stored id is read on the UI thread and handed to the server task.
					cargaConversacionServidor tarea = new cargaConversacionServidor(bd.ultimoSms(alias));
					tarea.execute();
				}
			});

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent,
						View view, int posicion, long id) {
				}
			});
			
			enviar = (ImageButton)getView().findViewById(R.id.btnEnviar);
			
			enviar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The flag and the disabled button together stop repeated taps from starting
					// parallel sends.
					if (clikeable)
					{
						clikeable = false;
						enviar.setClickable(false);
						enviar.setEnabled(false);
						// The text is captured at click time with no length check, so an empty
						// field is also sent.
						enviarMensaje tarea = new enviarMensaje(texto.getText().toString());
						tarea.execute();
					}
				}
			});

			cargaConversacionBD tarea = new cargaConversacionBD();
			// Runs on the thread pool rather than the default serial executor that the other tasks
			// use via execute().
			tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	/**
	 * Creates the adapter on the first call and refills it afterwards, then scrolls to the bottom.
	 */
	private void actualizarLista(Activity actividad,ArrayList<Sms> lConversacion){
		try{
			if (adapter == null)
			{
				adapter = new AdapterConversacion(actividad,lConversacion,cache,foto,alias,bd);
				listView.setAdapter(adapter);
				listView.invalidate();
			}
			else
			{
				adapter.refill(lConversacion);
			}

			// Keeps the list pinned to the newest message whenever data changes.
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

			// Posted so the selection is applied after the list has laid out the new data.
			listView.post(new Runnable() {
				@Override
				public void run() {
					listView.setSelection(listView.getAdapter().getCount() - 1);
					listView.invalidate();
				}
			});	
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Outside the try, so the pull indicator is reset even when updating the list throws.
		mPullRefreshListView.onRefreshComplete();
	}

	/**
	 * Loads the stored conversation and its newest message id, then triggers the server fetch.
	 */
	private class cargaConversacionBD extends AsyncTask<Void, Void, Integer> {
		private ArrayList<Sms> lConversacion;
		public cargaConversacionBD() {
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int idMensaje = 0;
			try {
				lConversacion = bd.getSms(alias);
				idMensaje = bd.ultimoSms(alias);
			}
			catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}
			// Stays 0 if the database read throws; in that case lConversacion also stays null and
			// is passed on as-is.
			return idMensaje;
		}
		protected void onProgressUpdate(Void... values) {
		}
		protected void onPreExecute() {
		}
		protected void onPostExecute(Integer result) {
			actualizarLista(getActivity(),lConversacion);
			
            // Chained after the local display so stored messages appear before the network round
            // trip.
            cargaConversacionServidor tarea = new cargaConversacionServidor(result);
            tarea.execute();
		}
		@Override
		protected void onCancelled() {
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	/**
	 * Fetches group messages from the server, stores them under alias, then rereads the whole
	 * stored list for display.
	 */
	private class cargaConversacionServidor extends AsyncTask<Void, Void, Integer> {
		private ArrayList<Sms> lConversacion;
		private int idUltimoMensaje = 0;

		public cargaConversacionServidor(int idUltimoMensaje) {
			this.idUltimoMensaje = idUltimoMensaje;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				Mensajes mensajes = Mensajes.getMensajes();
				// Both idUltimoMensaje and idGrupo come from this fragment; the 0L argument is
				// fixed.
				ArrayList<MensajeDeGrupo> mensajesDeGrupo = mensajes.cargarMensajesDeGrupo(idUltimoMensaje, 0L, idGrupo, getActivity());

				bd.addSms(mensajesDeGrupo,alias);
				lConversacion = bd.getSms(alias);
				
				// The connection state is posted to the UI thread: an empty stored list reports
				// MALA and any other size reports REGULAR.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						if (lConversacion.size() == 0)
							interfaz2.setEstadoConexion(Enumerados.TipoEstadoConexion.MALA.valor);
						else
							if (lConversacion.size() != 0)
								interfaz2.setEstadoConexion(Enumerados.TipoEstadoConexion.REGULAR.valor);
							else
								interfaz2.setEstadoConexion(Enumerados.TipoEstadoConexion.BUENA.valor);

					}
				});
			}
			catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}
			// The return value is fixed; onPostExecute relies on lConversacion instead.
			return 0;
		}
		protected void onProgressUpdate(Void... values) {
		}
		protected void onPreExecute() {
			progreso.setVisibility(View.VISIBLE);
		}
		protected void onPostExecute(Integer result) {
			actualizarLista(getActivity(),lConversacion);
			progreso.setVisibility(View.GONE);
			// Only the flag is reset here; the button's enabled state is restored by
			// enviarMensaje.
			clikeable = true;
		}
		@Override
		protected void onCancelled() {
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * Sends the typed text to the group; the result is -1 on failure, otherwise the newest stored
	 * id.
	 */
	private class enviarMensaje extends AsyncTask<Void, Void, Integer> {
		private String mensaje;

		public enviarMensaje(String mensaje) {
			this.mensaje = mensaje;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int idMensaje = -1;
			try {
				Mensajes mensajes = new Mensajes();

				int resultado = mensajes.enviarMensaje(0, idGrupo, mensaje, getActivity());
				// A non-negative server result means success; a negative result or an exception
				// leaves -1.
				if (resultado >= 0)
					idMensaje = bd.ultimoSms(alias);
			}
			catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}
			return idMensaje;
		}
		protected void onProgressUpdate(Void... values) {
		}
		protected void onPreExecute() {
		}
		protected void onPostExecute(Integer result) {
			try{
				// On success the input is cleared and a server refresh starts from the returned
				// id; on failure the text is kept for another try.
				if (result >= 0){
					texto.setText("");
					cargaConversacionServidor tarea = new cargaConversacionServidor(result);
					tarea.execute();
				}
			}
			catch (Exception e){
				e.printStackTrace();
			}
			// Reached on both success and failure, so the send button is always usable again.
			clikeable = true;
			enviar.setClickable(true);
			enviar.setEnabled(true);
		}
		@Override
		protected void onCancelled() {
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
    /**
     * Runs the mute, delete or block request chosen in confirmacion and mirrors it in the local
     * database.
     */
    private class accion extends AsyncTask<Void, Void, Boolean> {
		private int tipo;
		public accion(int tipo){
			this.tipo = tipo;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean resultado = false;
			
			Mensajes mensajes = new Mensajes();
			
			// The device identifier falls back from the telephony id to ANDROID_ID, then to
			// Build.SERIAL, using each one only when the previous is null.
			TelephonyManager telephonyManager = (TelephonyManager) 
					  getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			String imei = telephonyManager.getDeviceId();
			
			if (imei == null){
				imei = Settings.System.getString(
			            getActivity().getContentResolver(), 
			            Settings.System.ANDROID_ID);
			}
			
			if (imei == null)
			        imei = Build.SERIAL;

			// Sends the opposite of the current state; for example, with silenciado false it asks
			// to mute, and on success it stores true and flips the field.
			if (tipo == SILENCIADO)
			{
				resultado = mensajes.btnSilenciarNoSilenciar(idGrupo, !silenciado, getActivity(), imei);
				if (resultado){
					bd.setUsuarioSmsSilenciado(!silenciado,alias);
					silenciado = (silenciado) ? false : true;
				}
			}
			else if (tipo == BORRADO)
			{
				// Passes the newest stored id with the delete request; on success both the user
				// row and the stored messages for this alias are removed.
				resultado = mensajes.btnBorrar(idGrupo, bd.ultimoSms(alias), getActivity(), imei);
				if (resultado)
				{
					bd.delUsuariosSms(idGrupo, alias);
					bd.delSMSGrupo(alias);
				}
			}
			else if (tipo == BLOQUEADO)
			{
				// Block uses the same local cleanup as delete when the server call succeeds.
				resultado = mensajes.btnBloquear(idGrupo, getActivity(), imei,true);
				if (resultado)
				{
					bd.delUsuariosSms(idGrupo,alias);
					bd.delSMSGrupo(alias);
				}
			}
			// onPostExecute ignores this value and only hides the progress bar.
			return true;
		}
		protected void onProgressUpdate(Void... values) {
		}
		protected void onPreExecute() {
			progreso.setVisibility(View.VISIBLE);
		}
		protected void onPostExecute(Boolean result) {
	
			progreso.setVisibility(View.GONE);
		}
		@Override
		protected void onCancelled() {
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu is cleared first so entries added by other fragments are not kept alongside
		// this menu.
		menu.clear();
		inflater.inflate(R.menu.menu_conversacion, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Método que atiende los eventos de click en los botones del menu de opciones
	 * @param item el item que ha sido pulsado
	 * */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{		
	   boolean res = false;
	   
	   switch (item.getItemId())
	   {
		   case R.id.itemBorrar:
			   confirmacion(getActivity().getString(R.string.borrarText,alias),BORRADO);
			    res=true;
		    	break;
		    	
		   case R.id.itemBloquear:
			   confirmacion(getActivity().getString(R.string.bloquearText,alias),BLOQUEADO);
			   res=true;
		    	break;
		    	
		   case R.id.itemSilenciar:
			   // Both branches use the same action code; only the dialog wording follows the
			   // current state.
			   if (!silenciado)
				   confirmacion(getActivity().getString(R.string.silenciarText,alias),SILENCIADO);
			   else
				   confirmacion(getActivity().getString(R.string.noSilenciarText,alias),SILENCIADO);
			   res=true;
		    	break;
		   default:
			    // Unhandled items fall through to the superclass, whose return value is passed
			    // back.
			    res= super.onOptionsItemSelected(item);
	   }
	   
	   return res;
	}
	
	/**
	 * Shows a dialog that can't be dismissed by back; "yes" starts accion with tipo and "no" just
	 * closes it.
	 */
	private void confirmacion(String mensaje, final int tipo)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(mensaje)
			.setIcon(R.drawable.icon_warning)
		       .setCancelable(false)
		       .setPositiveButton(getActivity().getString(R.string.Si), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        		accion tarea = new accion(tipo);
		        		tarea.execute();
		           }

		       })
		       .setNegativeButton(getActivity().getString(R.string.No), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, the fragment's options menu callbacks would not be invoked.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onDestroy() {
		
		try
		{
			// Any failure while clearing is ignored so teardown continues.
			cache.clear();
		}
		catch(Exception e)
		{
			
		}
		cache = null;
		
		Funciones funciones = Funciones.getFunciones(getActivity());
		// Releases drawables under the conversation layout before the fragment goes away.
		funciones.unbindDrawables(getActivity().findViewById(R.id.layoutConversacion));
		super.onDestroy();
	}
	
	/**
	 * Handles back by replacing this fragment in layoutListadoFragment with the message list.
	 */
	public void myOnKeyDownBack() {
		Log.d("SPOTLINKER","borrando fragmento conversacion");
		ListadosMensajesFragment fragmento = new ListadosMensajesFragment(Enumerados.TipoOrigen.FRAGMENTO);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.layoutListadoFragment, fragmento);
		transaction.commit();
	}

	public void setImagenCache(String alias, Bitmap bm)
	{
		// Stores a bitmap under the given alias, replacing any earlier one for that key.
		cache.put(alias, bm);
	}
	
	public HashMap<String, Bitmap> getCache(){
		return cache;
	}
}
