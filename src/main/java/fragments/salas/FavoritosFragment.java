/*
 * Shows the user's favourite rooms and lets them delete a favourite or enter a room. A background
 * task first reads the favourites from the local database, along with a lookup of which rooms are
 * available. It then starts a second task that asks the server for the favourites, replaces the
 * cached copy and redraws the list. Tapping a paid room runs a chain of tasks, each started from
 * the end of the one before. Depending on what is cached, they download the room configuration or
 * its general conditions, ask the user to accept conditions or type a password, and finally open a
 * window through the host activity's cargarVentana. The tasks share the salas list, the
 * salasDisponibles map, the static bitmap cache and the progress bar, and they touch the UI only
 * in onPreExecute, onPostExecute or through runOnUiThread.
 */
package fragments.salas;

import activities.menuLateral.BaseAppActivity;
import activities.menuLateral.BaseAppInterface;

import adapters.AdapterListaFavoritos2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

import selriVik.SrvPdaDatosSala;

import aldeZo.Favoritos;

import util.Funciones;
import util.TypefaceSpan;

/**
 * FavoritosFragment se encarga de mostrar las salas favoritas que se encuentran en la base de datos (cache).
 * Tambien, pide al servidor la lista de favoritos y refresca las salas mostradas.
 */
public class FavoritosFragment extends SherlockFragment
{
	/**
	 * Host activity seen through BaseAppInterface; it is used only to report connection quality
	 * after the server query.
	 */
	private BaseAppInterface interfaz;
	private ListView listView;//Listview que mostrara las salas, llamada "lista" en el layout
	/**
	 * Taps and long presses index into this list by adapter position, so it has to stay in the
	 * same order as the rows on screen. It is replaced wholesale, first by the database load and
	 * then by the server load.
	 */
	private ArrayList<SalaRadio> salas=new ArrayList<SalaRadio>();//Salas que se mostraran por pantalla
	/**
	 * progreso is shared by all of this fragment's tasks, so whichever task finishes first hides it.
	 */
	private ProgressBar progreso;//Progressbar que se mostrara cuando se este realizando trabajo
	/**
	 * Static map from a room's photo key (getFotoSala) to its bitmap, handed to the adapter.
	 * onCreateView recreates it and onDestroy recycles the bitmaps of the listed rooms and then
	 * sets it to null.
	 */
	public static HashMap <String,Bitmap> cache=new HashMap<String,Bitmap>();
	private Bbdd bd;
	/**
	 * Static, so one lock is shared by every instance of this fragment; it serializes creating or
	 * refilling the adapter.
	 */
	private static ReentrantLock bloqueoActualizarLista=new ReentrantLock();
	/**
	 * Layout inflated for the long-press delete dialog; it is kept in a field so the anonymous
	 * listeners can reach it through f.
	 */
	private View view=null;
	/**
	 * Reference to this fragment, used from the anonymous listeners.
	 */
	private FavoritosFragment f;
	/**
	 * Delete dialog currently shown; the delete button's click handler dismisses it.
	 */
	private AlertDialog alert=null;
	private RelativeLayout emptyLayout;
	/**
	 * Maps a room id to the SalaRadio from the sorted room cache. A room that is missing from the
	 * map is treated as not available when its window type is chosen.
	 */
	private HashMap<Integer, SalaRadio> salasDisponibles;
	/**
	 * Shared helper that runs the server checks for entering a room: password, conditions,
	 * configuration and entry.
	 */
	private EntradaASala entradaASala;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// A fresh map is needed here because onDestroy leaves the static field null, and the
		// adapter receives this map later.
		cache=new HashMap<String,Bitmap>();
		salasDisponibles=new HashMap<Integer, SalaRadio>();
		View vista=inflater.inflate(R.layout.fragment_favoritos, container, false);

		// This local f hides the field f of the same name; here it is the Funciones helper, not
		// the fragment.
		Funciones f=Funciones.getFunciones(getActivity());

		f.setFonts(getActivity(),vista);


		return vista;
	}

	@Override
	public void onActivityCreated(Bundle state)
	{
		super.onActivityCreated(state);

		// All setup runs inside this try. If any step throws, the trace is printed and the list
		// may be left without its listeners.
		try{
			final LayoutInflater mInflater = LayoutInflater.from(getActivity());

			f=this;
			interfaz=(BaseAppInterface) getActivity();
			// Assumes the host is a BaseAppActivity; its database handle is shared by every task
			// below.
			bd=((BaseAppActivity)getActivity()).bd;
			entradaASala=EntradaASala.getEntradaASala();

			SherlockFragmentActivity s=(SherlockFragmentActivity) getActivity();
			ActionBar toolbar = s.getSupportActionBar();

			SpannableString titulo=new SpannableString(getString(R.string.favoritos));
			titulo.setSpan(new TypefaceSpan(getActivity()), 0,titulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			toolbar.setTitle(titulo);
			toolbar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP| ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE| ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_CUSTOM);
			toolbar.setLogo(R.drawable.ic_action_menu);

			listView=(ListView)this.getView().findViewById(R.id.lista);
			progreso=(ProgressBar) this.getView().findViewById(R.id.progressbar);
			emptyLayout=(RelativeLayout) this.getView().findViewById(R.id.layoutEmpty);


			// executeOnExecutor on the thread pool lets the cache read start without queueing
			// behind tasks started with execute(). On newer Android versions those share a single
			// serial executor.
			cargaSalasBd tarea= new cargaSalasBd();
			tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			listView.setLongClickable(true);
			listView.setOnItemLongClickListener(new OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View view,
						final int pos, long id) {
					AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
					ViewHolder holder=null;
					// The stored view is reused only when it carries a ViewHolder tag. Otherwise
					// eliminar_menu is inflated and its button is looked up.
					if(f.view!=null && f.view.getTag()!=null && f.view.getTag() instanceof ViewHolder)
					{
						holder=(ViewHolder)f.view.getTag();
					}else
					{
						f.view = mInflater.inflate(R.layout.eliminar_menu, null);	
						holder=new ViewHolder();
						holder.campo=(Button)f.view.findViewById(R.id.texto);
					}
					// pos is captured as final, so the delete task later removes whatever row is
					// at that index when it runs.
					holder.campo.setText(getString(R.string.eliminar,salas.get(pos).getNombre()));
					holder.campo.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View arg0)
						{
							// The dialog closes right away without waiting for the result; the
							// list refreshes only if the deletion succeeds.
							borraFavorito tarea=new borraFavorito(pos);
							tarea.execute();
							f.alert.dismiss();
						}
						
					});
					
					builder.setView(f.view);
					f.alert=builder.create();
					f.alert.show();
					
					return true;
				}
			});
			
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int posicion, long id) {

					// The room at this position decides the flow. Paid rooms go through
					// configuration, conditions and password checks; all other rooms go straight
					// to entry.
					SalaRadio sala=salas.get(posicion);
					CondicionesDeSala mCondicSala=null;
					boolean condicionesAceptadas=false;

					// Conditions are read only when a configuration is cached, and their
					// acceptance only when the conditions are cached too. Otherwise both keep
					// their defaults of null and false.
					ConfiguracionDeSala mConfigSala=bd.getConfiguracionSala(sala.getIdSala());

					if(mConfigSala!=null)
					{
						mCondicSala=bd.getCondicionesSala(sala.getIdSala());
						if (mCondicSala!=null)
							condicionesAceptadas=bd.getAceptacionCondiciones(sala.getIdSala());
					}

					// Example: a paid room whose cached configuration has version 3 while the room
					// list reports version 4 gets its configuration downloaded again. The same
					// happens when no configuration is cached at all.
					if(sala.isEsDePago())
					{
						if(mConfigSala==null)
						{
							cargaConfiguracionServidor tarea=new cargaConfiguracionServidor(sala);
							tarea.execute();
						}
						else
						{
							//comprobamos la version de la configuracion
							if(mConfigSala.versionConfiguracion<sala.getVersionConfig())//si hay una version mas actual
							{
								cargaConfiguracionServidor tarea=new cargaConfiguracionServidor(sala);
								tarea.execute();
							}
							else
							{
								// With an up-to-date configuration that has general conditions,
								// the user enters if already accepted. If not, the conditions are
								// downloaded when they aren't cached, or the cached ones are
								// shown.
								if(mConfigSala.tieneCondicionesGenerales){					
									//nos conectamos con el servidor y descargamos las condiciones generales
									if(condicionesAceptadas)
									{
										entrarEnSala(mConfigSala, sala);
									}
									else
									{
										if(mCondicSala==null)
										{
											cargaCondicionesServidor tarea=new cargaCondicionesServidor(sala, mConfigSala);
											tarea.execute();
										}
										else
										{
											muestraCondiciones(mCondicSala, sala, mConfigSala);
										}
									}
								}
								//si no tiene condiciones generales
								else
								{
									entrarEnSala(mConfigSala, sala);
								}
							}

						}
					}// sala pago
					else
					{
						// Free rooms skip the configuration entirely: config is null and "S/D" is
						// passed as the password marker.
						contrasenaEntradaSala tarea=new contrasenaEntradaSala(null, sala, "S/D");
						tarea.execute();
					}

				}	
			});
		}catch(Exception e)
		{
			e.printStackTrace();
		}

	}
	/**
	 * Builds the conditions dialog with the full text, the room name and an underlined short link.
	 * Both buttons send the user's answer through aceptarCondiciones and then close the dialog.
	 */
	private void muestraCondiciones(final CondicionesDeSala c, final SalaRadio s, final ConfiguracionDeSala configSala)
	{
		LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout=li.inflate(R.layout.dialogcondiciones, null);
		TextView descripcion=(TextView)layout.findViewById(R.id.descripcionMenu);
		descripcion.setText(c.gettexto());
		TextView opcion=(TextView)layout.findViewById(R.id.opcionMenu);
		opcion.setText(s.getNombre());
		TextView enlace=(TextView)layout.findViewById(R.id.enlaceCondiciones);
		enlace.setText(c.gettextoCorto());
		enlace.setClickable(true);
		SpannableString content= new SpannableString(enlace.getText().toString());
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		enlace.setText(content);
		// The conditions URL is stored in the host activity's urlEnlace field, not opened here.
		String url=c.geturl();
		((BaseAppActivity)getActivity()).urlEnlace=url;
		final Button aceptar = (Button)layout.findViewById(R.id.aceptar);
		CheckBox ChkBx = (CheckBox) layout.findViewById(R.id.checkBox1); 
		// Accept is enabled only while the checkbox is ticked and disabled again when it is
		// unticked.
		ChkBx.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if(arg1){
					aceptar.setEnabled(true);
				}
				else{
					aceptar.setEnabled(false);
				}

			}
		}); 

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(layout);
		final AlertDialog alert=builder.create();

		aceptar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				aceptarCondiciones tarea=new aceptarCondiciones(c, s, configSala, true);
				tarea.execute();
				alert.cancel();
			}
		});
		Button cancelar=(Button)layout.findViewById(R.id.cancelar);
		cancelar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Refusing still goes to the server. aceptarCondiciones may still let the user in
				// if the call succeeds and the conditions allow entry.
				aceptarCondiciones tarea=new aceptarCondiciones(c, s, configSala, false);
				tarea.execute();
				alert.cancel();
			}
		});

		alert.show();

	}
	/**
	 * Asks for the room password in a dialog that has only an accept button. Whatever is typed,
	 * including an empty string, is passed to contrasenaEntradaSala.
	 */
	private void muestraPeticionContrasena(final SalaRadio s, final ConfiguracionDeSala configSala)
	{
		LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layout=li.inflate(R.layout.dialogtextolibre, null);

		final EditText texto=(EditText)layout.findViewById(R.id.texto);
		texto.setHint(getString(R.string.hintPassSala));
		// Masks the typed text as a password.
		texto.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(layout);

		builder.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				String pass=texto.getText().toString();
				contrasenaEntradaSala tarea=new contrasenaEntradaSala(configSala, s, pass);
				tarea.execute();
			}
		});

		builder.show();

	}
	/**
	 * If the configuration requires a password, a stored one is checked with the server first and
	 * the user is prompted only when none is stored. Rooms without a password enter with the "S/D"
	 * marker.
	 */
	private void entrarEnSala(final ConfiguracionDeSala config, final SalaRadio sala)
	{
		if(config.tienePass)
		{
			String pass=bd.getContrasenaSala(sala.getIdSala());

			// An empty stored password means none is saved. The call assumes getContrasenaSala
			// returns a non-null string.
			if(!pass.equals(""))//tiene la clave guardada en base de datos
			{
				comprobarPassSala tarea=new comprobarPassSala(sala,pass, config);
				tarea.execute();
			}
			else//no la tiene guardada
			{
				muestraPeticionContrasena(sala, config);
			}
		}else
		{
			contrasenaEntradaSala tarea=new contrasenaEntradaSala(config, sala,"S/D");
			tarea.execute();
		}
	}
	/**
	 * actualizarLista se encarga de refescar el adaptador y la vista cada vez que se actualicen los datos.
	 * 
	 *
	 */
	private void actualizarLista(Activity a,ArrayList<SalaRadio> s)
	{
		// The first call creates the adapter with the shared bitmap cache; later calls refill the
		// existing adapter with the new list.
		try{
			bloqueoActualizarLista.lock();
			if (listView.getAdapter() == null) {
				AdapterListaFavoritos2 eventLogAdapter = new AdapterListaFavoritos2(s,a,cache, listView);
				listView.setAdapter(eventLogAdapter);
				listView.invalidate();
			} else {
				// refill the adapter!
				((AdapterListaFavoritos2) listView.getAdapter()).refill(s);
			}
			bloqueoActualizarLista.unlock();
		}catch(Exception e){
			e.printStackTrace();
			// isLocked reports whether any thread holds the lock, so this unlocks only when the
			// exception came after lock() succeeded.
			if (bloqueoActualizarLista.isLocked())
				bloqueoActualizarLista.unlock();
		}

	}

	/*
	 * Funcion llamada cuando se destruye el fragmento actual.
	 */
	@Override
	public void onDestroy()
	{		

		// Recycles the bitmap of each listed room and nulls its entry. Exceptions for one room are
		// ignored so the loop goes on to the rest.
		try
		{
			int i=0;
			for(;i<salas.size();i++){
				try
				{
					if(cache.containsKey(salas.get(i).getFotoSala())){
						cache.get(salas.get(i).getFotoSala()).recycle();
						cache.put(salas.get(i).getFotoSala(), null);
					}
				}catch(Exception e){
				}
			}

		}catch(Exception e)
		{

		}
		// The field is static, so this clears the map for every instance; the next onCreateView
		// creates a new one.
		cache=null;

		Funciones f=Funciones.getFunciones(getActivity());
		// Releases the drawables under the fragment's root layout before the superclass runs.
		f.unbindDrawables(getActivity().findViewById(R.id.layoutFragmentFavoritos));

		super.onDestroy();
	}


	/**
	 * AsyncTask que comprueba la contrasena guardada de una sala y, si es correcta, entra en ella.
	 * 
	 *
	 */
	private class comprobarPassSala extends AsyncTask<Void,Void,Boolean>
	{
		private String pass="";
		private SalaRadio sala;
		private ConfiguracionDeSala config;
		public comprobarPassSala(SalaRadio sala, String pass, ConfiguracionDeSala config)
		{
			this.sala=sala;
			this.pass=pass;
			this.config=config;
		}
		@Override
		protected Boolean doInBackground(Void... params) 
		{		
			// Checks the stored password on a background thread. On success it starts entry; on
			// failure, including an exception, onPostExecute asks the user to type the password.
			boolean passCorrecta=false; 
			try
			{
				passCorrecta=entradaASala.comprobarPassSala(sala, pass, config, getActivity(), bd);
				if(passCorrecta)
				{
					// An AsyncTask must be created and executed on the UI thread, so the entry
					// task is posted there instead of being started from doInBackground.
					getActivity().runOnUiThread(new Runnable() 
					{
	                    public void run() 
	                    {
	    					contrasenaEntradaSala tarea=new contrasenaEntradaSala(config, sala, pass);
	    					tarea.execute();
	                    }
	                });


				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			return passCorrecta;

		}

		@Override
		protected void onPostExecute(final Boolean passCorrecta)
		{
			if(!passCorrecta)
			{
				muestraPeticionContrasena(sala, config);
			}

		}

		
	}
	/**
	 * Asks the server to enter the room and then picks the window type. If the server call fails,
	 * it falls back to the room data cached in the database.
	 */
	private class contrasenaEntradaSala extends AsyncTask<Void,Void,Boolean>
	{
		private DatosSala datosSala=null;
		private boolean disponible=false;
		private ConfiguracionDeSala config;
		private SalaRadio sala;
		private String pass;
		public contrasenaEntradaSala(ConfiguracionDeSala config, SalaRadio sala, String pass)
		{
			this.config=config;
			this.sala=sala;
			this.pass=pass;
		}
		@Override

		protected Boolean doInBackground(Void... params) 
		{
			// entradaASala fills this list, and only its first element is used as the room data.
			ArrayList<DatosSala> listaRef=new ArrayList<DatosSala>();
			if(salasDisponibles!=null)
			{
				SalaRadio salaDisponible=salasDisponibles.get(sala.getIdSala());
				if(salaDisponible!=null)
				{
					disponible=salaDisponible.isEstaDisponible();
				}
			}
			// disponible is false unless the room is in salasDisponibles and reports itself
			// available.
			boolean correcto=entradaASala.contrasenaEntradaSala(config, sala, pass, getActivity(), bd, listaRef, disponible);
			if (listaRef.size()>0)
				datosSala=listaRef.get(0);
			return correcto;
		}

		@Override
		protected void onPreExecute()
		{
			progreso.setVisibility(View.VISIBLE);//visible. 
		}

		@Override
		protected void onPostExecute(final Boolean result)
		{
			try
			{
				int tipoSala=0;
				
				// On failure the cached room data, latest comments and latest users are used.
				// Without cached data, a connection error toast is shown instead.
				if(!result){
					SrvPdaDatosSala pDatosSala=bd.getDatosSalaCache(sala.getIdSala());
					ArrayList<Comentario> pLisComentarios=bd.getUltimosComentarios(sala.getIdSala());
					ArrayList<DatosUsuarioEnSala> pLisUsuarios=bd.getUltimosUsuariosSala(sala.getIdSala());
					if(pDatosSala!=null){

						String pas=bd.getContrasenaSala(sala.getIdSala());
						// Cached data is used only for rooms entered without a password ("S/D") or
						// with a password already stored.
						if(pass.equals("S/D") || pas.length()>0)
							datosSala=new DatosSala(pDatosSala, pLisComentarios, pLisUsuarios);
					}else{
						Toast toast = Toast.makeText(getActivity(), getString(R.string.errorConexionSala), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}

				// datosSala can still be null at this point; the resulting exception is caught so
				// that window selection goes on.
				try{
					datosSala.pDatosSala.setEstaDisponible(disponible);

				}catch(Exception e)
				{
					e.printStackTrace();
				}

				// Available rooms get types 2, 4, 6, 8 or 10 and unavailable ones 3, 5, 7 or 9. An
				// unavailable room whose configuration type matches none of the listed cases keeps
				// 0.
				if(disponible){
					if(config!=null)
					{
						// The order of these checks matters. Example: an available CONHTML room
						// whose urlPrivada is "S/D" and whose user alias lacks "anonimo" fails the
						// first three checks and matches the fourth, giving 2. An ANONIMOHTML room
						// with "S/D" and an "anonimo" alias falls through to 10.
						if(config.tipoConfSala==Enumerados.TipoConfigSala.CONFICHERO){
							tipoSala=6;
						}
						else if(config.tipoConfSala==Enumerados.TipoConfigSala.PUBLICIDADSOLOHTML)
						{
							tipoSala=8;
						}
						else if(!config.urlPrivada.equals("S/D")
								&&(config.tipoConfSala!=Enumerados.TipoConfigSala.ANONIMOHTML ||  !ApplicationState.usuario.alias.contains("anonimo")))
						{

							// Reached when the configuration has a private URL and is not an
							// ANONIMOHTML room opened by an anonymous alias.
							tipoSala=2;

						}
						else if(config.tipoConfSala==Enumerados.TipoConfigSala.CONHTML || (config.tipoConfSala==Enumerados.TipoConfigSala.ANONIMOHTML &&  !ApplicationState.usuario.alias.contains("anonimo")))
						{				
							tipoSala=2;
						}
						else if(config.tipoConfSala==Enumerados.TipoConfigSala.SIMPLE)
						{
							tipoSala=4;
						}
						else{
							if(config.tipoConfSala==Enumerados.TipoConfigSala.ANONIMOHTML && ApplicationState.usuario.alias.contains("anonimo")){
								tipoSala=10;
							}else{
								tipoSala=4;
							}
						}

					}
					else
					{
						tipoSala=4;
					}
				}
				else
				{
					if(config!=null){
						if(config.tipoConfSala==Enumerados.TipoConfigSala.CONHTML || config.tipoConfSala==Enumerados.TipoConfigSala.ANONIMOHTML){
							tipoSala=3;
						}else{

							if(config.tipoConfSala==Enumerados.TipoConfigSala.SIMPLE)
							{
								tipoSala=5;
							}
							else if(config.tipoConfSala==Enumerados.TipoConfigSala.CONFICHERO){
								tipoSala=7;
							}
							else if(config.tipoConfSala==Enumerados.TipoConfigSala.PUBLICIDADSOLOHTML)
							{
								tipoSala=9;
							}
						}
					}
					else{
						tipoSala=5;
					}
				}

				// The QR type comes from the room list when the server call succeeded, and from
				// the cached room data otherwise.
				if(result && config!=null)
				{
					config.tipoCodigoQR=sala.getTipoCodigoQR();
				}
				else if(datosSala!=null && config!=null)
				{
					config.tipoCodigoQR=datosSala.pDatosSala.getTipoCodQr();
				}
				// The window opens on server success, or on a cache fallback that produced data
				// and has a configuration. Free rooms, which have no configuration, need the
				// server call to succeed.
				if(result || (datosSala!=null && config!=null))
				{//correcto
					((BaseAppActivity) getActivity()).cargarVentana(tipoSala, datosSala, config);

				}

			}catch(Exception e)
			{
				e.printStackTrace();
			}
			// Runs after the try as well, so the progress bar is hidden even when window selection
			// throws.
			progreso.setVisibility(View.GONE);
		}

		@Override
		protected void onCancelled() 
		{
			// this is executed on UI thread
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	/**
	 * Sends the user's acceptance or refusal of the conditions, then decides whether to continue
	 * into the room.
	 */
	private class aceptarCondiciones extends AsyncTask<Void,Void,Boolean>
	{
		private boolean aceptado=false;
		private CondicionesDeSala condiciones;
		private SalaRadio s;
		private ConfiguracionDeSala configSala;
		public aceptarCondiciones(CondicionesDeSala c, SalaRadio s, ConfiguracionDeSala configSala, boolean aceptado)
		{
			this.condiciones=c;
			this.s=s;
			this.configSala=configSala;
			this.aceptado=aceptado;

		}
		@Override
		protected Boolean doInBackground(Void... params) 
		{
			return entradaASala.aceptarCondiciones(condiciones, s, configSala, aceptado, getActivity(), bd);
		}

		@Override
		protected void onProgressUpdate(Void... values) 
		{
		}

		@Override
		protected void onPreExecute()
		{
			progreso.setVisibility(View.VISIBLE);//visible. 
		}

		@Override
		protected void onPostExecute(final Boolean result)
		{
			// When the user accepted, entry goes ahead if the server confirmed it or if the
			// conditions allow entry anyway (isdejarEntrar).
			if(aceptado)
			{

				if(result)
				{
					entrarEnSala(configSala, s);
				}
				else
				{
					if(condiciones.isdejarEntrar())
					{
						entrarEnSala(configSala, s);

					}
				}
			}else
			{
				// When the user refused, entry happens only if the server call succeeded and the
				// conditions allow entry.
				if(result)
				{
					if(condiciones.isdejarEntrar())
						entrarEnSala(configSala, s);
				}
			}

			progreso.setVisibility(View.GONE);
		}

		@Override
		protected void onCancelled() 
		{
			// this is executed on UI thread
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * Downloads the room configuration and then continues the entry flow with it.
	 */
	private class cargaConfiguracionServidor extends AsyncTask<Void,Void,Integer>
	{
		private SalaRadio sala;
		private ConfiguracionDeSala configSala;

		public cargaConfiguracionServidor(SalaRadio sala)
		{
			this.sala=sala;

		}
		@Override
		protected Integer doInBackground(Void... params) 
		{
			// The result is kept in a field and the returned 0 carries no meaning; a null
			// configuration stops the flow in onPostExecute.
			configSala=entradaASala.cargarConfiguracionServidor(sala, getActivity(), bd);
			return 0;
		}

		@Override
		protected void onPreExecute()
		{
			progreso.setVisibility(View.VISIBLE);//visible. 
		}

		@Override
		protected void onPostExecute(final Integer result)
		{
			// Nothing continues if the fragment is no longer attached. A configuration that has
			// general conditions but no conditions object also stops here, with only the progress
			// bar hidden.
			if(configSala!=null && getActivity()!=null)
			{
				if(configSala.tieneCondicionesGenerales){			
					if(configSala.condiciones!=null)
					{
						if(configSala.condiciones.isEstanAceptadas())
							entrarEnSala(configSala, sala);
						else
							muestraCondiciones(configSala.condiciones, sala, configSala);
					}
				}
				else
					entrarEnSala(configSala, sala);
			}

			progreso.setVisibility(View.GONE);
		}

		@Override
		protected void onCancelled() 
		{
			// this is executed on UI thread
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	/**
	 * Downloads the general conditions for a room whose configuration is already known, then
	 * enters or shows them.
	 */
	private class cargaCondicionesServidor extends AsyncTask<Void,Void,Integer>
	{
		private SalaRadio sala;
		private CondicionesDeSala condiciones;
		private ConfiguracionDeSala configSala;

		public cargaCondicionesServidor(SalaRadio sala, ConfiguracionDeSala configSala)
		{
			this.sala=sala;
			this.configSala=configSala;

		}
		@Override
		protected Integer doInBackground(Void... params) 
		{
			condiciones=entradaASala.cargaCondicionesServidor(sala, configSala, getActivity(), bd);
			return 0;
		}

		@Override
		protected void onPreExecute()
		{
			progreso.setVisibility(View.VISIBLE);//visible. 
		}

		@Override
		protected void onPostExecute(final Integer result)
		{
			// A null download stops the flow; only the progress bar is hidden.
			if(configSala.tieneCondicionesGenerales){					
				if(condiciones!=null)
				{
					if(condiciones.isEstanAceptadas())
					{
						entrarEnSala(configSala, sala);
					}
					else
					{
						muestraCondiciones(condiciones, sala, configSala);
					}
				}
			}

			progreso.setVisibility(View.GONE);
		}

		@Override
		protected void onCancelled() 
		{
			// this is executed on UI thread
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

	}
	/**
	 * Removes the favourite at the captured position, first on the server and then in the cache
	 * and the in-memory list.
	 */
	private class borraFavorito extends AsyncTask<Void,Void,Boolean>
	{
		private int posicion=0;
		public borraFavorito(int pos)
		{
			this.posicion=pos;
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean correcto=false;
			try{
				// The database and list are changed only after the server reports success, so a
				// failed call leaves everything as it was.
				Favoritos fav=Favoritos.getFavoritos(getActivity());
				correcto=fav.borrarDeFavoritos(salas.get(posicion).getIdSala(),getActivity());
				if(correcto){
					bd.deleteFavoritosCache(salas.get(posicion).getIdSala());
					// salas is changed on the background thread; actualizarLista pushes the change
					// to the adapter afterwards.
					salas.remove(posicion);
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			return correcto;
		}
		@Override
		protected void onProgressUpdate(Void... values) {
		}
		@Override
		protected void onPreExecute() {
			progreso.setVisibility(View.VISIBLE);//visible. 
		}
		@Override
		protected void onPostExecute(Boolean result)
		{
			// The list is redrawn only on success, but the progress bar is hidden either way.
			if (salas != null)
			{
				if(result)
				{
					actualizarLista(getActivity(),salas);
				}
			}

			progreso.setVisibility(View.GONE);
		}

		@Override
		protected void onCancelled() 
		{
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}


	}
	/**
	 * Fetches the favourites from the server, stores them in the database cache and reports
	 * connection quality to the host.
	 */
	private class cargaSalasServidor extends AsyncTask<Void,Void,Integer>
	{

		private ArrayList<SalaRadio> salasServidor;

		public cargaSalasServidor(){
		}
		@Override
		protected Integer doInBackground(Void... params) 
		{
			try{
				// This local f is the Favoritos helper, not the fragment field of the same name.
				Favoritos f=Favoritos.getFavoritos(getActivity());
				salasServidor=f.consultarFavoritos(getActivity());
				if(salasServidor!=null)
				{
					// The cache is replaced only while the database is open; the list is still
					// updated from the server result when it is closed.
					if(bd.isOpen())
					{
						Log.d("SPOTLINKER","borrar salas cache");
						bd.deleteFavoritosCache();
						Log.d("SPOTLINKER","anadir salas cache");
						bd.addFavoritoCache(salasServidor);
					}
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							interfaz.setEstadoConexion(Enumerados.TipoEstadoConexion.BUENA.valor);
						} 
					});
				}else{
					// A null result counts as failure. The state is MALA when nothing is shown yet
					// and REGULAR when cached rooms are already listed.
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							if(salas.size()==0)
								interfaz.setEstadoConexion(Enumerados.TipoEstadoConexion.MALA.valor);
							else
								interfaz.setEstadoConexion(Enumerados.TipoEstadoConexion.REGULAR.valor);
						} 
					});
				}
			}catch(Exception e){
				e.printStackTrace();
			}


			return 0;
		}
		@Override
		protected void onProgressUpdate(Void... values) {
		}
		@Override
		protected void onPreExecute() {
			progreso.setVisibility(View.VISIBLE);//visible. 
		}
		@Override
		protected void onPostExecute(final Integer result)
		{
			if (salasServidor != null)
			{
				// The server list replaces what the database load showed; an empty server list is
				// accepted as it is.
				salas=salasServidor;
				actualizarLista(getActivity(),salasServidor);
			}

			progreso.setVisibility(View.GONE);

			// The empty-state layout follows whatever salas holds now, whether the list came from
			// the server or the database.
			if(salas.size()==0)
			{
				emptyLayout.setVisibility(View.VISIBLE);
			}else
			{
				emptyLayout.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onCancelled() 
		{
			// this is executed on UI thread
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}


	}
	/**
	 * AsyncTask de consulta de informacion de la cache de la base de datos acerca de las salas.
	 * 
	 *
	 */
	private class cargaSalasBd extends AsyncTask<Void,Void,Integer>
	{

		/**
		 * Favourites read from the database cache; they are shown before the server answers.
		 */
		private ArrayList<SalaRadio> salasBd;

		public cargaSalasBd(){
		}
		@Override
		protected Integer doInBackground(Void... params) 
		{
			try{
				Log.d("SPOTLINKER","pre get salas cache");
				// Favourites and the sorted room cache are read together, so availability is known
				// before any room is tapped.
				salasBd=bd.getFavoritosCache();
				ArrayList<SalaRadio> salasListado=bd.getSalasCacheOrdenadas();
				// The lookup is rebuilt from scratch, keyed by room id. A duplicate id keeps the
				// later room in the sorted order.
				salasDisponibles=new HashMap<Integer, SalaRadio>();
				for(int i=0; i<salasListado.size(); i++)
				{
					salasDisponibles.put(salasListado.get(i).getIdSala(), salasListado.get(i));
				}

				// The server query starts only after the available-room map is filled. It is
				// posted to the UI thread because an AsyncTask has to be started there.
				getActivity().runOnUiThread(new Runnable() {
                    public void run() {
						cargaSalasServidor tareaServidor=new cargaSalasServidor();
						tareaServidor.execute();
                    } 
                });

				salas=salasBd;
			}catch(Exception e){
				e.printStackTrace();
			}
			return 0;
		}
		@Override
		protected void onProgressUpdate(Void... values) {
		}
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected void onPostExecute(final Integer result)
		{
			// Shows the cached list as soon as the database read finishes.
			actualizarLista(getActivity(),salasBd);
		}

		@Override
		protected void onCancelled() 
		{
			// this is executed on UI thread
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}


	}
	/**
	 * Holds the delete button of the long-press dialog layout so it can be relabelled for each
	 * room.
	 */
	private class ViewHolder
	{
		Button campo;
	}
}
