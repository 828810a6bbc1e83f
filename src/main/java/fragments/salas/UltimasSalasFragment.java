/*
 * Shows a pull-to-refresh list of rooms fetched from a server and, when one is tapped, takes the
 * user through configuration, conditions and password checks before asking the host activity to
 * open it. Work runs in chained AsyncTask subclasses: each one calls the shared `entradaASala`
 * helper off the UI thread, and its `onPostExecute` decides which task or dialog comes next. The
 * fragment keeps the current room list in `salas`, shows a single `progreso` bar for every task,
 * and reads and writes local state through the activity's `bd`. The host activity must implement
 * `BaseAppInterface` and be a `BaseAppActivity`, because both casts are made when the fragment
 * attaches.
 */
package fragments.salas;

import activities.menuLateral.BaseAppActivity;
import activities.menuLateral.BaseAppInterface;

import adapters.AdapterListaFavoritos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.Comentario;
import elbeTia.CondicionesDeSala;
import elbeTia.ConfiguracionDeSala;
import elbeTia.DatosSala;
import elbeTia.DatosUsuarioEnSala;
import elbeTia.Enumerados;
import elbeTia.SalaRadio;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import selriVik.SrvPdaDatosSala;

import aldeZo.Salas;

import util.Funciones;

public class UltimasSalasFragment extends SherlockFragment {

	private ArrayList<SalaRadio> salas = new ArrayList<SalaRadio>();
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	/**
	 * Static, so every instance of this fragment shares one bitmap map; it is handed to each new
	 * adapter and persists as long as the class is loaded.
	 */
	public static HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private AdapterListaFavoritos adapter = null;
	private BaseAppInterface interfaz;
	private Bbdd bd;
	/**
	 * Obtained through `getEntradaASala()` rather than constructed, and every room-entry task in
	 * this fragment goes through this one helper.
	 */
	private EntradaASala entradaASala;
	private ProgressBar progreso;
	private AlertDialog mensajeAviso;
	public UltimasSalasFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_listado_salas,container, false);
	}

	/**
	 * Wires the views and listeners and starts the first server load; any exception is only
	 * printed, which leaves the fragment without its refresh and click listeners.
	 */
	@Override
	public void onActivityCreated(Bundle state){
		super.onActivityCreated(state);
		try{
			interfaz = (BaseAppInterface)getActivity();
			bd = ((BaseAppActivity)getActivity()).bd;
			entradaASala = EntradaASala.getEntradaASala();
			mPullRefreshListView = (PullToRefreshListView)getView().findViewById(R.id.lista);
			listView = mPullRefreshListView.getRefreshableView();
			progreso = (ProgressBar)getView().findViewById(R.id.progressbar);
			// The first load starts as soon as the views are found; later loads happen only when
			// the user pulls the list down.
			cargaSalasServidor tarea1 = new cargaSalasServidor();
			tarea1.execute();
			mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override  
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {  
					// Stamps the pull header with the current date and time before each reload, so
					// the label records when the last refresh was started.
					String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);  
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);  
					cargaSalasServidor tarea1 = new cargaSalasServidor();
					tarea1.execute();  
				}  
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
				@Override  
				public void onItemClick(AdapterView<?> parent, View view, int posicion, long id) {  
					// la cabecera del pull-to-refresh ocupa la posicion 0
					SalaRadio sala = salas.get(posicion-1);
					ConfiguracionDeSala mConfigSala = null;
					CondicionesDeSala mCondicSala = null;
					boolean condicionesAceptadas = false;
					// Configuration, conditions and acceptance are read from local storage in that
					// order; the conditions are only looked up when a cached configuration exists,
					// and acceptance only when cached conditions exist.
					mConfigSala = bd.getConfiguracionSala(sala.getIdSala());
					if(mConfigSala != null){
						mCondicSala = bd.getCondicionesSala(sala.getIdSala());
						if (mCondicSala != null){
							condicionesAceptadas = bd.getAceptacionCondiciones(sala.getIdSala());
						}
					}
					// Paid rooms go through the configuration and conditions checks below; other
					// rooms go straight to entry with no configuration.
					if(sala.isEsDePago()){
						 if(mConfigSala != null){
							// A cached configuration whose version differs from the one the list
							// reports is treated as stale and fetched again. For example, cached
							// version 3 against listed version 4 triggers
							// `cargaConfiguracionServidor`, and the conditions flow then runs on
							// the fresh copy.
							if(mConfigSala.versionConfiguracion != sala.getVersionConfig()){
								cargaConfiguracionServidor tarea = new cargaConfiguracionServidor(sala);
								tarea.execute();
							}
							else if(mConfigSala.tieneCondicionesGenerales){
								if(condicionesAceptadas){
										entrarEnSala(mConfigSala, sala);
								}
								else{
									// The conditions are not cached, so they are fetched first;
									// `cargaCondicionesServidor` then either enters the room or
									// shows the dialog.
									if (mCondicSala == null){
										cargaCondicionesServidor tarea = new cargaCondicionesServidor(sala,mConfigSala);
										tarea.execute();
									}
									else{
										muestraCondiciones(mCondicSala,sala, mConfigSala);
									}
								}
							}
							else{
								entrarEnSala(mConfigSala, sala);
							}
						}
						else{
							cargaConfiguracionServidor tarea = new cargaConfiguracionServidor(sala);
							tarea.execute();
						}
						
					}
					else{
						// The literal "S/D" is passed as the password.
						// `contrasenaEntradaSala.onPostExecute` checks for the same literal before
						// it builds room data from the cache.
						contrasenaEntradaSala tarea = new contrasenaEntradaSala(null,sala,"S/D");
						tarea.execute();
					}
				}  
			});  
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Builds the conditions dialog. Ticking the checkbox toggles the accept button. Both the
	 * accept and cancel buttons send the user's answer to the server through `aceptarCondiciones`
	 * and then close the dialog, so declining is reported too, not just dismissed.
	 */
	private void muestraCondiciones(final CondicionesDeSala condiciones, final SalaRadio sala, final ConfiguracionDeSala conf){
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
		View layout = inflater.inflate(R.layout.dialogcondiciones, null);
		TextView text = (TextView) layout.findViewById(R.id.descripcionMenu);
		text.setText(condiciones.gettexto());
		TextView textoNombre = (TextView) layout.findViewById(R.id.opcionMenu);
		textoNombre.setText(sala.getNombre());
		TextView textoEnlace = (TextView) layout.findViewById(R.id.enlaceCondiciones);
		textoEnlace.setText(condiciones.gettextoCorto());
		textoEnlace.setClickable(true); 
		// Underlines the whole short text so it reads as a link. The text is copied into a
		// `SpannableString` because a plain `String` cannot carry spans.
		SpannableString content = new SpannableString(textoEnlace.getText().toString());
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		textoEnlace.setText(content);
		String url = condiciones.geturl();
		((BaseAppActivity)getActivity()).urlEnlace = url;
		final Button aceptar = (Button) layout.findViewById(R.id.aceptar);
		CheckBox ChkBx = (CheckBox) layout.findViewById(R.id.checkBox1);
		// The accept button follows the checkbox state, so conditions can only be accepted after
		// the box is ticked.
		ChkBx.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() 
						{
							@Override
							public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
								aceptar.setEnabled(isChecked);
							}

						});
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		
		builder.setView(layout);
		final AlertDialog alert = builder.create();

		aceptar.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				aceptarCondiciones tarea = new aceptarCondiciones(condiciones,sala,conf,true);
				tarea.execute();
				alert.cancel();
			}
		});
		Button cancelar = (Button) layout.findViewById(R.id.cancelar);

		cancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aceptarCondiciones tarea = new aceptarCondiciones(condiciones,sala,conf,false);
				tarea.execute();
				alert.cancel();
			}
		});
		alert.show();


	}
	/**
	 * Asks for the room password in a masked text field. The positive button passes whatever was
	 * typed, including an empty string, to `contrasenaEntradaSala` along with the configuration.
	 */
	private void muestraPeticionContrasena(final SalaRadio sala,final ConfiguracionDeSala configSala){
				LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
				View layout = inflater.inflate(R.layout.dialogtextolibre, null);
				final EditText texto = (EditText) layout.findViewById(R.id.texto);
				texto.setHint(getString(R.string.hintPassSala));
				texto.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

				builder.setView(layout);
				builder.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String pass = texto.getText().toString();
						contrasenaEntradaSala tarea = new contrasenaEntradaSala(configSala, sala, pass);
						tarea.execute();
					}
				});
				builder.show();

	}
	/**
	 * For rooms with a password, a locally stored password is checked against the server first,
	 * and the prompt appears only when none is stored. Rooms without a password enter directly
	 * with the "S/D" literal.
	 */
	private void entrarEnSala(ConfiguracionDeSala config,SalaRadio sala){
		if(config.tienePass){
			String pass = bd.getContrasenaSala(sala.getIdSala());
			if(!pass.equals("")){
				comprobarPassSala tarea = new comprobarPassSala(sala, pass,config);
				tarea.execute();
			}
			else{
				muestraPeticionContrasena(sala, config);
			}
		}
		else{
			contrasenaEntradaSala tarea = new contrasenaEntradaSala(config,sala,"S/D");
			tarea.execute();
		}
	}
	/**
	 * Creates the adapter on the first call and reuses it afterwards through `refill`, so the list
	 * keeps its adapter across reloads.
	 */
	private void actualizarLista(Activity activity, ArrayList<SalaRadio> salas) {
		try{
			if(adapter == null){
				adapter = new AdapterListaFavoritos(salas,activity,cache);
				listView.setAdapter(adapter);
				listView.invalidate();
			}
			else{
				adapter.refill(salas);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		// Runs even when the adapter step throws, so the pull-to-refresh header always stops its
		// spinner.
		mPullRefreshListView.onRefreshComplete();
	}

	public void recargar(){

	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears items added by the activity or other fragments before inflating this fragment's
		// own menu; the callback only runs because `onCreate` calls `setHasOptionsMenu(true)`.
		menu.clear();
		inflater.inflate(R.menu.menugeneral, menu);
		super.onCreateOptionsMenu(menu,inflater);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean resultado = false;
		switch (item.getItemId()) {
		
		case R.id.itemConexion:
			Funciones funciones = Funciones.getFunciones(getActivity());
			String locationProviders = Settings.Secure
					.getString(getActivity().getContentResolver(),
							Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

			
			String mensaje = getString(R.string.mensajeAvisoEstadoConexion);
			// The message is built from the allowed location providers. Without "network" one
			// warning is appended; with "network" but no "gps" another is appended; with both,
			// only the base text is shown.
			if (!locationProviders.contains("network")) {
				mensaje += getString(R.string.mensajeAvisoEstadoConexionNoWifi);
			} else if (!locationProviders.contains("gps")){
				mensaje += getString(R.string.mensajeAvisoSoloWifi);
			}
			// A new notice is created only when none exists or the previous one is no longer
			// showing, so repeated taps do not stack dialogs.
			if ((mensajeAviso != null && !mensajeAviso.isShowing())
					|| mensajeAviso == null) {
				mensajeAviso = funciones.muestraAviso(getString(R.string.estadoConexion),
						mensaje, getString(R.string.aceptar),getString(R.string.ajustes),
						getActivity(),R.drawable.ic_action_conexion__gris);
			}
			
			resultado = true;
			break;

		default:
			resultado = super.onOptionsItemSelected(item);
		}

		return resultado;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true); 
	}
	/**
	 * Starts a server load on the UI thread, copies its own `salasBd` into `salas`, and passes
	 * `salasBd` to `actualizarLista` when it finishes.
	 */
	private class cargaUltimasSalasBd extends AsyncTask<Void, Void, Integer>{
		private ArrayList<SalaRadio> salasBd;

		public cargaUltimasSalasBd(){
			super();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try{
				Log.d("SPOTLINKER","pre get salas cache");
				
				// `AsyncTask.execute` has to be called from the UI thread, so the nested task is
				// posted there rather than started from the background thread.
				getActivity().runOnUiThread(new Runnable(){
						@Override
						public void run() {
							cargaSalasServidor tarea2 = new cargaSalasServidor();
							tarea2.execute();
						}
					});
				salas = salasBd;
			
			}
			catch(Exception e){
				e.printStackTrace();
			}


			return 0;
		}
		@Override
		protected void onProgressUpdate(Void... values) {
		}
		protected void onPreExecute() {   
		}
		protected void onPostExecute(Integer result){
				actualizarLista(getActivity(),salasBd);
		}
		protected void onCancelled() {
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER,0, 0);
			toast.show();
		}
	}

	/**
	 * Downloads the latest rooms, reports the connection state to the host, and refreshes the
	 * list. A failed download keeps the previous `salas`, and the old list is shown again.
	 */
	private class cargaSalasServidor extends AsyncTask<Void, Void, Integer>{
		private ArrayList<SalaRadio> salasServidor = null;


		public cargaSalasServidor(){
			super();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try{
				// Chooses an identifier for the server query: the telephony device id first, then
				// `ANDROID_ID`, then `Build.SERIAL`, each tried only when the one before it is
				// null.
				TelephonyManager telephonyManager = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
				String imei = telephonyManager.getDeviceId();
				if (imei == null){
					imei = android.provider.Settings.System.getString(getActivity().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
				}
				if (imei == null){
					imei = android.os.Build.SERIAL;
				}
				Salas servicioSalas = Salas.getSalas();
				ArrayList<SalaRadio> nuevasSalas = servicioSalas.consultarUltimasSalasCreadas(imei, getActivity());
				if (nuevasSalas != null){
					salasServidor = nuevasSalas;
					// The connection indicator belongs to the activity's views, so both the good
					// and the bad state are posted to the UI thread.
					getActivity().runOnUiThread(new Runnable(){

						@Override
						public void run() {
							interfaz.setEstadoConexion(Enumerados.TipoEstadoConexion.BUENA.valor);
						}

					});
				}
				else{
					getActivity().runOnUiThread(new Runnable(){

						@Override
						public void run() {
							interfaz.setEstadoConexion(Enumerados.TipoEstadoConexion.MALA.valor);
						}

					});
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}

			return 0;
		}
		@Override
		protected void onProgressUpdate(Void... values) {
		}
		protected void onPreExecute() {   
			progreso.setVisibility(View.VISIBLE);
		}
		/**
		 * `salas` is replaced only when the download returned a list. The list is redrawn in both
		 * cases and the progress bar is hidden afterwards.
		 */
		protected void onPostExecute(Integer result){
			if(salasServidor != null){
				salas = salasServidor;
			}
			if(salas != null){
				actualizarLista(getActivity(),salas);
			}
			progreso.setVisibility(View.GONE);
		}
		protected void onCancelled() {
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER,0, 0);
			toast.show();
		}
	}
	/**
	 * Checks a stored password with the server. A match starts `contrasenaEntradaSala` with that
	 * password. A mismatch, or an exception that leaves the flag false, shows the password prompt
	 * again.
	 */
	private class comprobarPassSala  extends AsyncTask<Void, Void, Boolean>{
		private SalaRadio sala;
		private String pass= "";
		private ConfiguracionDeSala config;
		public comprobarPassSala(SalaRadio sala,String pass,ConfiguracionDeSala config){
			this.sala = sala;
			this.pass = pass;
			this.config = config;
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean passCorrecta = false;
			try{
				passCorrecta = entradaASala.comprobarPassSala(sala, pass, config,getActivity(),bd);
				if(passCorrecta){
					// Entry is started from the background thread through `runOnUiThread`, before
					// `onPostExecute` runs, because `execute` must happen on the UI thread.
					getActivity().runOnUiThread(new Runnable(){
						public void run() {
							contrasenaEntradaSala tarea = new contrasenaEntradaSala(config,sala,pass);
							tarea.execute();
						}
					});
				}
			}
			catch(Exception e){
				e.printStackTrace();
				
			}
			return passCorrecta;
		}
		protected void onPostExecute(Boolean passCorrecta){
			if(!passCorrecta)
				muestraPeticionContrasena(sala,config);
		}
	}
	/**
	 * Performs the room entry and turns the configuration and the room's availability into the
	 * window type passed to `cargarVentana`. If the server entry fails, it falls back to room data
	 * cached in `bd`.
	 */
	private class contrasenaEntradaSala extends AsyncTask<Void, Void, Boolean>{
		private ConfiguracionDeSala config = null;
		private SalaRadio sala = null;
		private DatosSala datosSala = null;
		private String pass = "";
		/**
		 * Stays false unless `ApplicationState.salasDisponibles` has an entry for this room id; it
		 * selects between the two groups of window types.
		 */
		private boolean disponible = false;

		public contrasenaEntradaSala(ConfiguracionDeSala config,SalaRadio sala,String pass){
			this.config = config;
			this.sala = sala;
			this.pass = pass;
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean correcto = true;
			// Used as an output parameter: `entradaASala.contrasenaEntradaSala` may add room data
			// to it, and only the first element is kept.
			ArrayList<DatosSala> listaRef = new ArrayList<DatosSala>();
			if(ApplicationState.salasDisponibles != null){
				SalaRadio salaDisponible = ApplicationState.salasDisponibles.get(sala.getIdSala());
				if(salaDisponible != null)
					disponible = salaDisponible.isEstaDisponible();
				}
			correcto = entradaASala.contrasenaEntradaSala(config, sala, pass, getActivity(), bd,listaRef,disponible);
			if (listaRef.size() > 0){
				datosSala = listaRef.get(0);
			}
			return correcto;
		}
		protected void onPreExecute() {
			progreso.setVisibility(View.VISIBLE);
		}
		protected void onPostExecute(Boolean result){
			int tipoSala = 0;
			ArrayList<Comentario> pLisComentarios  = null;
			ArrayList<DatosUsuarioEnSala> pLisUsuarios  = null;
			SrvPdaDatosSala pDatosSala = null;
			// On failure, the cached room details, recent comments and recent users are loaded.
			// Room data is rebuilt from them only on the "S/D" path, and a toast appears when no
			// cached details exist.
			if(!result){
				pDatosSala = bd.getDatosSalaCache(sala.getIdSala());
				pLisComentarios = bd.getUltimosComentarios(sala.getIdSala());
				pLisUsuarios = bd.getUltimosUsuariosSala(sala.getIdSala());
				if(pDatosSala != null){
					if(pass.equals("S/D"))
						datosSala = new DatosSala(pDatosSala,pLisComentarios,pLisUsuarios);
				}
				else{
					Toast toast = Toast.makeText(getActivity(),getString(R.string.errorConexionSala), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER,0, 0);
					toast.show();
				}
			}
			// Window type is chosen from availability and configuration. Available with a private
			// URL other than "S/D" gives 2, otherwise `CONHTML` 2, `SIMPLE` 4,
			// `PUBLICIDADSOLOHTML` 8, or 4 with no configuration. Unavailable gives 3, 5, 9, or 5
			// with no configuration. Any other configuration type leaves 0.
			if(disponible){
				if(config != null){
					if(!config.urlPrivada.equals("S/D")){
						tipoSala = 2;	
					}
					else{
						if(config.tipoConfSala == Enumerados.TipoConfigSala.CONHTML){
							tipoSala = 2;
						}
						else if(config.tipoConfSala == Enumerados.TipoConfigSala.SIMPLE){
							tipoSala = 4;
						}
						else if(config.tipoConfSala == Enumerados.TipoConfigSala.PUBLICIDADSOLOHTML){
							tipoSala = 8;
						}
					}
				}
				else{
					tipoSala = 4;
				}
			}
			else{
				if(config != null){
					if(config.tipoConfSala == Enumerados.TipoConfigSala.CONHTML){
						tipoSala = 3;
					}
					else if(config.tipoConfSala == Enumerados.TipoConfigSala.SIMPLE){
						tipoSala = 5;
					}
					else if(config.tipoConfSala == Enumerados.TipoConfigSala.PUBLICIDADSOLOHTML){
						tipoSala = 9;
					}
				}
				else{
					tipoSala = 5;
				}
			}
			// The QR code type comes from the list entry after a successful entry, or from the
			// cached room data when the fallback produced one.
			if(result && config != null){
				config.tipoCodigoQR = sala.getTipoCodigoQR();
			}
			else if (datosSala != null && config != null){
				config.tipoCodigoQR = datosSala.pDatosSala.getTipoCodQr();
			}
			// The window opens after a successful entry, or after a failure that still has both
			// cached room data and a configuration; otherwise only the progress bar is hidden.
			if(result || (datosSala != null && config != null) ){
				((BaseAppActivity)getActivity()).cargarVentana(tipoSala,datosSala,config);
			}
			progreso.setVisibility(View.GONE);
		}
		protected void onCancelled(){
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER,0, 0);
			toast.show();
		}

	}
	/**
	 * Fetches the room configuration and continues the entry flow with it. If the configuration is
	 * null, or conditions are required but none came with it, the flow stops here with only the
	 * progress bar hidden.
	 */
	private class cargaConfiguracionServidor extends AsyncTask<Void, Void, Integer>{
		private ConfiguracionDeSala configSala = null;
		private SalaRadio sala;
		public cargaConfiguracionServidor(SalaRadio sala){
			this.sala = sala;
		}
		@Override
		protected Integer doInBackground(Void... params) {
			configSala = entradaASala.cargarConfiguracionServidor(sala,getActivity(), bd);
			return 0;
		}
		protected void onPreExecute() {   
			progreso.setVisibility(View.VISIBLE);
		}
		@Override
		protected void onPostExecute(Integer result){
			if(configSala!= null){
				if(configSala.tieneCondicionesGenerales){
					// Conditions that came with the configuration and are already accepted lead
					// straight to entry; otherwise the acceptance dialog is shown.
					if(configSala.condiciones != null){
						if(configSala.condiciones.isEstanAceptadas()){
							entrarEnSala(configSala, sala);
						}
						else{
							muestraCondiciones(configSala.condiciones, sala, configSala);
						}
					}
				}
				else{
					entrarEnSala(configSala, sala);
				}
			}
			progreso.setVisibility(View.GONE);
		}
		protected void onCancelled(){
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER,0, 0);
			toast.show();
		}

	}
	/**
	 * Fetches the conditions for a configuration already known to require them, then either enters
	 * the room or shows the dialog, depending on whether they are already accepted.
	 */
	private class cargaCondicionesServidor extends AsyncTask<Void, Void, Integer>{
		private CondicionesDeSala condiciones = null;
		private SalaRadio sala;
		private ConfiguracionDeSala configSala;
		public cargaCondicionesServidor(SalaRadio sala,ConfiguracionDeSala configSala){
			this.sala = sala;
			this.configSala = configSala;
		}
		@Override
		protected Integer doInBackground(Void... params) {
			condiciones = entradaASala.cargaCondicionesServidor(sala,configSala, getActivity(), bd);
			return 0;
		}
		protected void onPreExecute() {   
			progreso.setVisibility(View.VISIBLE);
		}
		@Override
		protected void onPostExecute(Integer result){
			if(configSala.tieneCondicionesGenerales && condiciones != null){
				if(condiciones.isEstanAceptadas()){
					entrarEnSala(configSala, sala);
				}
				else{
					muestraCondiciones(condiciones, sala, configSala);
				}
			}
			progreso.setVisibility(View.GONE);
		}
		protected void onCancelled(){
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER,0, 0);
			toast.show();
		}
	}
	/**
	 * Sends the user's accept or decline answer to the server, then decides from the server result
	 * and the conditions' `isdejarEntrar` flag whether to continue into the room.
	 */
	private class aceptarCondiciones extends AsyncTask<Void, Void, Boolean>{
		private CondicionesDeSala condiciones;
		private SalaRadio sala;
		private ConfiguracionDeSala configSala;
		private boolean aceptado = false;
		public aceptarCondiciones(CondicionesDeSala condiciones,SalaRadio sala, ConfiguracionDeSala configSala,boolean aceptado){
			this.condiciones = condiciones;
			this.sala = sala;
			this.configSala = configSala;
			this.aceptado = aceptado;
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			return entradaASala.aceptarCondiciones(condiciones,sala,configSala,aceptado, getActivity(), bd);

		}
		@Override
		protected void onProgressUpdate(Void... values) {
		}
		protected void onPreExecute() {
			progreso.setVisibility(View.VISIBLE);
		}
		@Override
		protected void onPostExecute(Boolean result){
			// After accepting, entry follows a successful server call, or a failed one if the
			// conditions still allow entry. After declining, entry needs both a successful call
			// and that flag.
			if(aceptado){
				if(result){
					entrarEnSala(configSala, sala);
				}
				else if(condiciones.isdejarEntrar()){
					entrarEnSala(configSala, sala);
				}
			}
			else{
				if(result && condiciones.isdejarEntrar()){
					entrarEnSala(configSala, sala);
				}
			}
			progreso.setVisibility(View.GONE);
		}
		protected void onCancelled(){
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER,0, 0);
			toast.show();
		}
	}
}
