/*
 * Shows a pull-to-refresh list of nearby rooms and runs the steps needed to enter the room the
 * user taps. At start cargaSalasBd fills the list from the local cache table and asks the host
 * activity to scan Wi-Fi. The scan result returns through setResultadosScan, whose cargaSalas task
 * sends the MAC list and scaled coordinates to the server, merges the reply into the cache and
 * redraws the list. A tap walks a chain of AsyncTasks for configuration, conditions and password
 * that ends in contrasenaEntradaSala asking the activity to open a window. Coordinates live in
 * static fields written by a location service, a LocationManager listener and a broadcast
 * receiver.
 */
package fragments.salas;

import activities.inicial.AbrirWebActivity;
import activities.menuLateral.BaseAppActivity;
import activities.menuLateral.BaseAppInterface;
import activities.salas.BuscarSalasActivity;
import activities.salas.LectorQRActivity;

import adapters.AdapterListaSalas2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.InputType;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import bbdd.Bbdd;

import elbeTia.Comentario;
import elbeTia.CondicionesDeSala;
import elbeTia.ConfiguracionDeSala;
import elbeTia.DatosSala;
import elbeTia.DatosUsuarioEnSala;
import elbeTia.Enumerados;
import elbeTia.SalaRadio;
import elbeTia.SalasDisponibles;
import elbeTia.Variables;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import geoFence.GeofenceUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

import selriVik.Conversiones;
import selriVik.SrvPdaDatosSala;

import aldeZo.Salas;

import util.ComplexPreferences;
import util.Funciones;
import util.GCM;
import util.LocationGoogleServices;

/**
 * Acts as the ViewFactory of the carousel TextSwitcher, so makeView supplies each text view it
 * rotates. Many fields are static, so every instance shares the same views, coordinates, image
 * cache and handler, and the last instance to reach onActivityCreated owns them.
 */
public class ListadoSalasFragments extends SherlockFragment implements ViewSwitcher.ViewFactory
{
	/**
	 * Activity captured in onActivityCreated; background tasks use it to post work with
	 * runOnUiThread and to reach the activity's database and cargarVentana.
	 */
	private static Activity actividad;

	/**
	 * Host activity seen through its interface: startScan starts a Wi-Fi scan whose result comes
	 * back to setResultadosScan, and setEstadoConexion receives the MALA, REGULAR or BUENA level
	 * chosen by the tasks.
	 */
	private static BaseAppInterface interfaz = null;
	private static ListView listView;
	private static PullToRefreshListView mPullRefreshListView;
	private static ProgressBar progreso;
	/**
	 * Longitude and latitude in degrees, starting at 0; cargaSalas reads the pair 0,0 as no
	 * position yet when deciding whether to show the GPS-only or Wi-Fi-only warning.
	 */
	private static Double longitud = 0d;
	private static Double latitud = 0d;
	/**
	 * Bitmaps keyed by room photo, handed to the adapter in its constructor and filled through
	 * setImagenCache; it is replaced in onCreateView and set to null in onDestroy after the
	 * bitmaps of the shown rooms are recycled.
	 */
	public static HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	/**
	 * Holds this fragment so anonymous listeners and background tasks can call
	 * startActivityForResult and startScan on it; being static, it points at the latest instance
	 * that reached onActivityCreated.
	 */
	private static SherlockFragment fragment;
	private Bbdd bd;
	/**
	 * Last warning dialog; every warning path checks it and opens a new one only when none is
	 * showing, so repeated refreshes do not stack dialogs.
	 */
	private AlertDialog mensajeAviso;
	private static RelativeLayout layoutCarrusel;

	private static TextSwitcher carrusel;
	private static ImageButton btnBuscar;
	/**
	 * Count of carousel steps; updateCarrusel takes it modulo the number of texts, so the texts
	 * cycle in order.
	 */
	private static int contador = 0;
	private static String[] carruselTextos;
	/**
	 * Posts mueveCarrusel with a 5000 ms delay; each place that reloads the list removes pending
	 * callbacks first so only one rotation loop runs.
	 */
	private static Handler mHandler = new Handler();
	private static RelativeLayout layoutSatelite;

	/**
	 * Rooms currently in the list, in adapter order; a row at list position p maps to index p - 1.
	 * The whole list is replaced after each load, never edited in place.
	 */
	private ArrayList<SalaRadio> salas = new ArrayList<SalaRadio>();

	private String url = "";
	/**
	 * Set by the load tasks when the database was closed and nothing could be shown; onResume
	 * clears it, reloads from the database and scans again.
	 */
	private boolean recargar = false;

	/**
	 * Serialises creating and refilling the adapter in actualizarLista.
	 */
	private ReentrantLock lockLista = new ReentrantLock();
	private AdapterListaSalas2 adapter = null;

	/**
	 * When true, the first completed cargaSalasBd opens the QR reader and then clears the flag, so
	 * the reader opens once per instance.
	 */
	private boolean esQr = false;

	/**
	 * No-argument constructor the framework uses when it re-creates the fragment; esQr then stays
	 * false.
	 */
	public ListadoSalasFragments()
	{
	}

	/**
	 * Lets the caller ask for the QR reader to open right after the cached list is first shown.
	 */
	public ListadoSalasFragments(boolean esQr)
	{
		this.esQr = esQr;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// A new map for each view creation; onDestroy nulls the field, so images must not be put
		// in the cache until this runs again.
		cache = new HashMap<String, Bitmap>();
		// The carousel texts are loaded here, before onActivityCreated wires the switcher that
		// shows them.
		carruselTextos = getResources().getStringArray(R.array.carrusel);
		return inflater.inflate(R.layout.fragment_listado_salas, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle state)
	{
		super.onActivityCreated(state);
		try
		{
			// The statics are reassigned here, so the latest fragment owns the shared views and
			// activity; bd is borrowed from the host activity and is not opened or closed here.
			actividad = getActivity();
			Funciones.activaWifi(actividad);
			bd = ((BaseAppActivity) getActivity()).bd;
			fragment = this;

			// Push registration and geofencing are started again on every activity creation.
			GCM push = new GCM();
			push.registrarDispositivo(actividad);
			GeofenceUtils geofence = new GeofenceUtils();
			geofence.activarGeofence(actividad);

			interfaz = (BaseAppInterface) getActivity();
			// The refreshable ListView inside the pull-to-refresh wrapper is the one that gets the
			// adapter and item clicks.
			mPullRefreshListView = (PullToRefreshListView) getView()
					.findViewById(R.id.lista);
			listView = mPullRefreshListView.getRefreshableView();
			progreso = (ProgressBar) getView().findViewById(R.id.progressbar);
			layoutSatelite = (RelativeLayout) getView().findViewById(
					R.id.layoutSatelite);
			layoutCarrusel = (RelativeLayout) getView().findViewById(R.id.layoutcarrusel);
			carrusel = (TextSwitcher) getView().findViewById(R.id.carrusel);
			btnBuscar = (ImageButton) getView().findViewById(R.id.buscar);

			// The location service is shared through ApplicationState and created lazily; starting
			// it if disconnected and reading one fix seeds latitud and longitud, so the first
			// server query does not go out with 0,0 when a fix is at hand.
			if (ApplicationState.locationService == null)
				ApplicationState.locationService = LocationGoogleServices
						.getLocationService(getActivity());
			if (!ApplicationState.locationService.estaConectado())
				ApplicationState.locationService.start();
			Location location = ApplicationState.locationService
					.getLocationUnica();
			if (location != null)
			{
				Log.i("SPOTLINKER", "localizacion de actualizacion unica listado salas:("
						+ location.getLatitude() + ","
						+ location.getLongitude() + ")");
				latitud = location.getLatitude();
				longitud = location.getLongitude();
			}
			// Listens for Variables.NEW_UPDATE broadcasts carrying a "location" extra; onDestroy
			// unregisters it.
			IntentFilter intentFilter1 = new IntentFilter(Variables.NEW_UPDATE);
			getActivity().registerReceiver(updateLocation, intentFilter1);

			// Runs on the thread pool rather than the serial executor that execute() uses, so it
			// does not wait behind other AsyncTasks; it shows the cached rooms and then starts the
			// Wi-Fi scan.
			cargaSalasBd tarea = new cargaSalasBd();
			tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			mPullRefreshListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
					{
						@Override
						public void onRefresh(
								PullToRefreshBase<ListView> refreshView)
						{
							// The label shows the current date and time, abbreviated, as the pull
							// header's last update.
							String label = DateUtils.formatDateTime(
									getActivity().getApplicationContext(),
									System.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME
											| DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);
							// Update the LastUpdatedLabel
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);

							// The task only calls startScan; the list itself is reloaded later,
							// when the scan result reaches setResultadosScan.
							new recargar().execute();
						}
					});

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int posicion, long id)
				{
					// Mandamos los datos de la sala seleccionada
					// El -1 es porque se le une una cabecera del listview
					try
					{
						SalaRadio sala = salas.get(posicion - 1);
						ConfiguracionDeSala mConfigSala = null;
						CondicionesDeSala mCondicSala = null;
						boolean condicionesAceptadas = false;
						// Conditions are read only when a configuration exists, and the acceptance
						// flag only when conditions exist, so a room with no local configuration
						// keeps both null and false.
						mConfigSala = bd.getConfiguracionSala(sala
								.getIdSala().intValue());
						if (mConfigSala != null)
						{
							mCondicSala = bd.getCondicionesSala(sala
									.getIdSala().intValue());
							if (mCondicSala != null)
							{
								condicionesAceptadas = bd
										.getAceptacionCondiciones(sala
												.getIdSala().intValue());
							}
						}
						// Paid rooms need a configuration and may need conditions and a password;
						// other rooms go straight to contrasenaEntradaSala with a null
						// configuration.
						if (sala.isEsDePago())
						{
							if (mConfigSala != null)
							{
								// A stale local configuration is replaced: for example, a stored
								// version 3 against version 4 in the list row starts
								// cargaConfiguracionServidor, which repeats the checks below with
								// the fresh data.
								if (mConfigSala.versionConfiguracion < sala
										.getVersionConfig())
								{
									cargaConfiguracionServidor tarea = new cargaConfiguracionServidor(
											sala);
									tarea.execute();
								} else
								{
									// Since && binds tighter than ||, the test passes for every
									// user whose alias is not "anonimo", and for "anonimo" only
									// when the room allows anonymous users.
									if (mConfigSala.permitirAnonimo
											&& ApplicationState.usuario.alias
													.equals("anonimo")
											|| !ApplicationState.usuario.alias
													.equals("anonimo"))
									{
										if (mConfigSala.tieneCondicionesGenerales)
										{
											// comprobar si ha aceptado
											// condiciones
											if (condicionesAceptadas)
											{
												entrarEnSala(mConfigSala, sala);
											} else
											{
												// Conditions are required but not stored yet, so
												// they are fetched; cargaCondicionesServidor then
												// enters or shows the dialog itself.
												if (mCondicSala == null)
												{
													cargaCondicionesServidor tarea = new cargaCondicionesServidor(
															sala, mConfigSala);
													tarea.execute();

												} else
												{
													muestraCondiciones(
															mCondicSala, sala,
															mConfigSala);
												}
											}
										} else
										{
											entrarEnSala(mConfigSala, sala);
										}
									} else
									{
										// Reached by the "anonimo" user in a room that does not
										// allow anonymous entry.
										Toast toast = Toast
												.makeText(
														getActivity(),
														getString(R.string.errorEntradaSalaAnonimo),
														Toast.LENGTH_LONG);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
									}

								}

							} else
							{// no tenemos datos de configuracion, ir al
								// servidor
								cargaConfiguracionServidor tarea = new cargaConfiguracionServidor(
										sala);
								// No local configuration for a paid room: the server fetch decides
								// the next step in its onPostExecute.
								tarea.execute();
							}
						} else
						{
							// entrar en la sala sin configuracion
							contrasenaEntradaSala tarea = new contrasenaEntradaSala(
									null, sala, "S/D");
							// Free rooms enter with a null configuration and pass "S/D";
							// contrasenaEntradaSala checks for that same string when it falls back
							// to cached data.
							tarea.execute();
						}

					} catch (Exception e)
					{
						// Any failure, including a tap on the header row that gives index -1, is
						// printed and the tap does nothing.
						e.printStackTrace();
					}

				}
			});

			// Request code 1; onActivityResult reloads from the database when the search activity
			// returns result code 2.
			btnBuscar.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Intent i = new Intent(getActivity(), BuscarSalasActivity.class);
					fragment.startActivityForResult(i, 1);

				}
			});

			carrusel.setFactory(this);

			// New carousel text slides in from the left while the old text slides out to the
			// right.
			Animation in = AnimationUtils.loadAnimation(getActivity(),
					android.R.anim.slide_in_left);
			Animation out = AnimationUtils.loadAnimation(getActivity(),
					android.R.anim.slide_out_right);
			carrusel.setInAnimation(in);
			carrusel.setOutAnimation(out);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Called by the TextSwitcher for each of its child views; the root of the carousel layout must
	 * be a TextView for the cast to hold.
	 */
	@Override
	public View makeView()
	{
		TextView tvContent = (TextView) LayoutInflater.from(getActivity())
				.inflate(R.layout.carrusel, null);
		return tvContent;
	}

	/**
	 * Example: with 3 texts and contador at 4, index 4 % 3 = 1 is shown and contador becomes 5. An
	 * empty text array would make the modulo divide by zero.
	 */
	private static void updateCarrusel()
	{
		int i = contador % carruselTextos.length;
		carrusel.setText(carruselTextos[i]);
		contador++;
	}

	/**
	 * Writes one row of the room cache table, turning the booleans into 1 or 0, the start and end
	 * hours into ints through Conversiones.convertirHoraAEntero, and the QR and category enums
	 * into their int values. fecha is the timestamp stored with the row, which callers set to now
	 * plus the room's visible time or to the time already cached.
	 */
	private void updateCacheSala(SalaRadio sala, long fecha)
	{
		int esDePago = 0, esFavorita = 0, estaDisponible = 0;
		if (sala.isEsDePago())
			esDePago = 1;
		if (sala.isEstaDisponible())
			estaDisponible = 1;
		if (sala.isEsFavorita())
			esFavorita = 1;

		bd.addSalaCache(sala.getIdSala(), sala.getIdWifi(), sala.getNombre(),
				Conversiones.convertirHoraAEntero(sala.getHoraInicio()),
				Conversiones.convertirHoraAEntero(sala.getHoraFin()), esDePago,
				sala.getLongitud(), sala.getLatitud(), sala.getDescripcion(),
				sala.getFotoSala(), sala.getNombreCliente(), sala.getEstilo(),
				sala.getNumUsuarios(), sala.getTiempoVisible(),
				estaDisponible, sala.getDistancia(), esFavorita, sala
						.getVersionConfig(), fecha, sala.getTipoCodigoQR().valor, sala.getFotoFondo(), sala.getTipoCategoriaDeSala().valor);

	}

	/**
	 * Receives the scan result as a MAC list string and starts cargaSalas. AsyncTask.execute must
	 * be called on the main thread, hence runOnUiThread; the carousel is stopped because
	 * onPostExecute restarts it only when the list comes back empty.
	 */
	public void setResultadosScan(String wifis)
	{
		try
		{
			actividad.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{

					mHandler.removeCallbacks(mueveCarrusel);
					cargaSalas tarea = new cargaSalas(wifis);
					tarea.execute();
				}
			});

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The first call creates the adapter around the shared image cache and the ListView; later
	 * calls hand the new list to refill on the existing adapter.
	 */
	private void actualizarLista(Activity actividad,
			ArrayList<SalaRadio> salas)
	{
		try
		{
			lockLista.lock();
			if (adapter == null)
			{
				adapter = new AdapterListaSalas2(
						salas, actividad, cache, listView);
				listView.setAdapter(adapter);
				listView.invalidate();
			} else
			{
				adapter.refill(salas);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		// Called whether or not the adapter step threw, so the pull-to-refresh spinner always
		// stops.
		mPullRefreshListView.onRefreshComplete();
		try
		{
			// The unlock sits in its own try so that an exception from it does not escape the UI
			// callback.
			lockLista.unlock();
		} catch (Exception e)
		{

		}
	}

	/**
	 * Opens the conditions link last stored by muestraCondiciones in a web activity; before any
	 * conditions dialog it passes the empty string.
	 */
	public void enlace(View v)
	{
		Intent i = new Intent(getActivity(), AbrirWebActivity.class);
		i.putExtra("url", url);
		startActivity(i);
	}

	/**
	 * Builds the conditions dialog: full text, room name and an underlined short text that stands
	 * for the link, with the accept button tied to the checkbox. Both buttons send the decision to
	 * the server through aceptarCondiciones, true or false, and close the dialog;
	 * aceptarCondiciones then decides whether to enter.
	 */
	private void muestraCondiciones(final CondicionesDeSala condiciones,
			final SalaRadio sala, final ConfiguracionDeSala configSala)
	{

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialogcondiciones, null);

		TextView descripcionMenu = (TextView) layout
				.findViewById(R.id.descripcionMenu);
		descripcionMenu.setText(condiciones.gettexto());
		TextView opcionMenu = (TextView) layout.findViewById(R.id.opcionMenu);
		opcionMenu.setText(sala.getNombre());

		TextView enlaceCondiciones = (TextView) layout
				.findViewById(R.id.enlaceCondiciones);
		enlaceCondiciones.setText(condiciones.gettextoCorto());

		enlaceCondiciones.setClickable(true);
		// Poner subrayado
		SpannableString content = new SpannableString(
				enlaceCondiciones.getText().toString());
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		enlaceCondiciones.setText(content);

		// The link is kept both here for enlace and on the activity as urlEnlace.
		url = condiciones.geturl();
		((BaseAppActivity) getActivity()).urlEnlace = url;
		final Button aceptar = (Button) layout.findViewById(R.id.aceptar);
		CheckBox ChkBx = (CheckBox) layout.findViewById(R.id.checkBox1);

		ChkBx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{

				// Accept follows the checkbox once it changes; its state before the first change
				// comes from the layout.
				aceptar.setEnabled(isChecked);
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setView(layout);

		final AlertDialog alert = builder.create();

		aceptar.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				aceptarCondiciones tarea = new aceptarCondiciones(condiciones,
						sala, configSala, true);
				tarea.execute();
				alert.cancel();
			}
		});

		Button cancelar = (Button) layout.findViewById(R.id.cancelar);
		cancelar.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				aceptarCondiciones tarea = new aceptarCondiciones(condiciones,
						sala, configSala, false);
				tarea.execute();
				alert.cancel();
			}
		});

		alert.show();
	}

	/**
	 * Asks for the room password in a masked field with the keyboard shown; only the positive
	 * button starts an attempt, and whatever was typed, even an empty string, goes to
	 * contrasenaEntradaSala.
	 */
	private void muestraPeticionContrasena(final SalaRadio sala,
			final ConfiguracionDeSala configSala)
	{
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialogtextolibre, null);

		final EditText texto = (EditText) layout.findViewById(R.id.texto);
		texto.setHint(getString(R.string.hintPassSala));
		texto.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(layout);
		builder.setPositiveButton(getString(R.string.aceptar),
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						String pass = texto.getText().toString();
						contrasenaEntradaSala tarea = new contrasenaEntradaSala(
								configSala, sala, pass);
						tarea.execute();
					}
				});

		AlertDialog alert = builder.create();
		alert.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		alert.show();
	}

	/**
	 * A room with a password first tries the one saved locally through comprobarPassSala, which
	 * prompts again if the server rejects it; with nothing saved it prompts at once. Rooms without
	 * a password enter with pass "S/D".
	 */
	private void entrarEnSala(ConfiguracionDeSala config, SalaRadio sala)
	{
		if (config.tienePass)
		{
			String pass = bd.getContrasenaSala(sala.getIdSala());
			// getContrasenaSala must return the empty string rather than null when no password was
			// saved, or this equals call throws.
			if (!pass.equals(""))
			{
				comprobarPassSala tarea = new comprobarPassSala(sala, pass,
						config);
				tarea.execute();

			} else
			{
				// peticion de contrasena
				muestraPeticionContrasena(sala, config);
			}
		} else
		{
			contrasenaEntradaSala tarea = new contrasenaEntradaSala(config,
					sala, "S/D");
			tarea.execute();
		}
	}

	/**
	 * Restarts the Wi-Fi scan, whose result comes back through setResultadosScan, and stops the
	 * carousel meanwhile.
	 */
	public void recargar()
	{
		// refresco de la lista
		interfaz.startScan(this);
		mHandler.removeCallbacks(mueveCarrusel);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Needed for onCreateOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{

		// Cleared first so items from the activity or an earlier inflation are not duplicated;
		// anonymous users get their own menu.
		menu.clear();

		// inflate the menu
		if (ApplicationState.usuario.alias
				.equals(getString(R.string.usuarioAnonimo)))
		{
			inflater.inflate(R.menu.menu_anonimo, menu);
		} else
		{
			inflater.inflate(R.menu.menu_lista_salas, menu);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * The connection item shows one of four warnings chosen from the allowed location providers:
	 * neither network nor gps, gps only, network only, or both. The first three return true; the
	 * case with both falls through to the superclass call.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		if (item.getItemId() == R.id.itemConexion)
		{
			try
			{
				Funciones funciones = Funciones.getFunciones(getActivity());
				String locationProviders = Settings.Secure.getString(
						getActivity().getContentResolver(),
						Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
				// Matching is by substring on the comma-separated provider list, so "gps,network"
				// counts as both.
				if (!locationProviders.contains("network")
						&& !locationProviders.contains("gps"))
				{// Ningun proveedor de posicion activado
					// Opens a new warning only when no earlier one is still showing.
					if (mensajeAviso != null && !mensajeAviso.isShowing()
							|| mensajeAviso == null)
					{
						mensajeAviso = funciones.muestraAviso(
								getString(R.string.importante),
								getString(R.string.mensajeAvisoNoProvider),
								getString(R.string.aceptar),
								getString(R.string.ajustes), getActivity(),
								R.drawable.ic_action_conexion_rojo);
					}
					return true;
				} else if (!locationProviders.contains("network")
						&& locationProviders.contains("gps"))
				{// Solo GPS
					if (mensajeAviso != null && !mensajeAviso.isShowing()
							|| mensajeAviso == null)
					{
						mensajeAviso = funciones
								.muestraAviso(
										getString(R.string.importante),
										getString(R.string.mensajeAvisoSoloGPS),
										getString(R.string.aceptar),
										getString(R.string.ajustes),
										getActivity(),
										R.drawable.ic_action_conexion_rojo);
					}
					return true;
				} else if (locationProviders.contains("network")
						&& !locationProviders.contains("gps"))
				{// Solo wifi
					if (mensajeAviso != null && !mensajeAviso.isShowing()
							|| mensajeAviso == null)
					{
						mensajeAviso = funciones.muestraAviso(
								getString(R.string.notas),
								getString(R.string.mensajeAvisoSoloWifi),
								getString(R.string.aceptar),
								getString(R.string.ajustes), getActivity(),
								R.drawable.ic_action_conexion_naranja);
					}
					return true;
				} else
				{// ambos
					if (mensajeAviso != null && !mensajeAviso.isShowing()
							|| mensajeAviso == null)
					{
						mensajeAviso = funciones
								.muestraAviso(
										getString(R.string.estadoConexion),
										getString(R.string.mensajeAvisoEstadoConexion),
										getString(R.string.aceptar),
										getString(R.string.ajustes),
										getActivity(),
										R.drawable.ic_action_conexion__gris);
					}
				}

			} catch (Exception e)
			{
				e.printStackTrace();
			}
		} else if (item.getItemId() == R.id.itemQr)
		{
			try
			{
				// Request code 0 marks the QR reader; its result is handled in onActivityResult.
				Intent i = new Intent(actividad, LectorQRActivity.class);
				fragment.startActivityForResult(i, 0);
				return true;
			} catch (Exception e)
			{
				e.printStackTrace();
			}

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Request code 0 carries the scanned QR text in the "resultado" extra, sent to the server by
	 * mandarCodigoQr; request code 1 with result code 2 from the search screen reloads the cached
	 * list. Other combinations are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0)
		{
			if (data != null)
			{
				String result = data.getExtras().getString("resultado");
				Log.d("SPOTLINKER", "CODIFO QR:" + result);
				mandarCodigoQr tarea = new mandarCodigoQr(result);
				tarea.execute();
			}
		} else if (requestCode == 1)
		{
			if (resultCode == 2)
			{
				cargaSalasBd tarea = new cargaSalasBd();
				tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	/**
	 * Teardown in order: stop the carousel, stop LocationManager updates, unregister the receiver,
	 * recycle the bitmaps of the rooms on show and drop the cache, then unbind the drawables of
	 * the root layout. Each step has its own try so one failure does not skip the rest.
	 */
	@Override
	public void onDestroy()
	{
		try
		{
			mHandler.removeCallbacks(mueveCarrusel);
		} catch (Exception e)
		{

		}
		try
		{
			if (gps != null)
				gps.removeUpdates(locationListener);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			getActivity().unregisterReceiver(updateLocation);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			for (int i = 0; i < salas.size(); i++)
			{
				try
				{
					// Only bitmaps of rooms in the current list are recycled, and each such entry
					// is set to null.
					if (cache.containsKey(salas.get(i).getFotoSala()))
					{
						cache.get(salas.get(i).getFotoSala()).recycle();
						cache.put(salas.get(i).getFotoSala(), null);
					}
				} catch (Exception e)
				{

				}
			}
		} catch (Exception e)
		{

		}
		// From here getCache returns null and setImagenCache would throw until onCreateView makes
		// a new map.
		cache = null;

		Funciones funciones = Funciones.getFunciones(getActivity());
		funciones.unbindDrawables(getActivity().findViewById(R.id.layoutListadoSalas));

		super.onDestroy();
	}

	/**
	 * Location updates are stopped while paused; onResume starts them again.
	 */
	@Override
	public void onPause()
	{
		// Liberamos recursos del GPS
		super.onPause();
		try
		{
			if (ApplicationState.locationService == null)
				ApplicationState.locationService = LocationGoogleServices
						.getLocationService(getActivity());
			ApplicationState.locationService.pararActualizaciones();
			if (gps != null)
				gps.removeUpdates(locationListener);
		} catch (Exception e)
		{
		}

	}

	@Override
	public void onResume()
	{
		super.onResume();
		setHasOptionsMenu(true);
		// A load that found the database closed and no rooms is retried here, both from the
		// database and with a new scan.
		if (recargar)
		{
			recargar = false;
			cargaSalasBd tarea = new cargaSalasBd();
			tarea.execute();
			recargar();
		}
		if (ApplicationState.locationService == null)
			ApplicationState.locationService = LocationGoogleServices
					.getLocationService(getActivity());
		if (!ApplicationState.locationService.estaConectado())
			ApplicationState.locationService.start();
		boolean habilitados = ApplicationState.locationService
				.activarActualizaciones();
		if (!habilitados)// si devuelve false es que gps/network no estan
							// habilitados y se habilita por requestLocationUpdates
		{
			// The fallback listens to both providers with 0 ms and 0 m minimums, so every change
			// reaches locationListener; the manager is kept in gps so onPause and onDestroy can
			// remove the listener.
			gps = (LocationManager) getActivity().getSystemService(
					Context.LOCATION_SERVICE);

			gps.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
					locationListener);
			gps.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0,
					0, locationListener);
			// The last network fix is used only if it is under 15 minutes old.
			Location locationAux = gps.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			if (locationAux != null)
			{
				long time = locationAux.getTime();
				Date d = new Date();
				// 15 * 60 * 1000 = 900000 ms; with now at 1,000,000,000 ms, a fix taken at
				// 999,000,000 is older than 999,100,000 and is skipped.
				long maxTime = d.getTime() - (15 * 60 * 1000);
				if (time > maxTime)
				{
					Log.i("SPOTLINKER", "localizacion tradicional:("
							+ locationAux.getLatitude() + ","
							+ locationAux.getLongitude() + ")");
					latitud = locationAux.getLatitude();
					longitud = locationAux.getLongitude();
				}
			}

		}

	}

	/**
	 * Must not be called after onDestroy has set the cache to null.
	 */
	public void setImagenCache(String n, Bitmap b)
	{
		cache.put(n, b);
	}

	public HashMap<String, Bitmap> getCache()
	{
		return cache;
	}

	// ------------------------------- ASYNCTASK
	// --------------------------------------------------------------------
	private class cargaSalas extends AsyncTask<Void, Void, Integer>
	{

		/**
		 * Coordinates as sent to the server: degrees times 100000 truncated to int, so 40.416775
		 * gives 4041677 and -3.70379 gives -370379; they stay 0 when no value is set.
		 */
		private int lat = 0;
		private int longi = 0;
		/**
		 * MAC list from the scan; "0" only until the constructor replaces it.
		 */
		private String listaMacs = "0";
		/**
		 * List shown by onPostExecute; doInBackground replaces it with the sorted cache when the
		 * database is open.
		 */
		ArrayList<SalaRadio> auxiliar = new ArrayList<SalaRadio>();

		/**
		 * Queries rooms for the scanned MACs and current position, merges them into the cache
		 * table, republishes the available rooms and sets the connection state; in this class it
		 * is created only by setResultadosScan.
		 */
		public cargaSalas(String macs)
		{
			listaMacs = macs;
			auxiliar.addAll(salas); // copiamos las salas por si traer salas al
									// servicio da error y se queda el listview
									// en blanco
		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			try
			{
				if (latitud != null)
				{
					Double coord = (latitud * 100000);
					lat = coord.intValue();
				}
				if (longitud != null)
				{
					Double coord = (longitud * 100000);
					longi = coord.intValue();
				}
				Salas servicio = Salas.getSalas();
				Log.d("CACHESALAS", "localizacion antes de pedir (latitud, longitud): ("
						+ String.valueOf(latitud) + "," + String.valueOf(longitud)
						+ ") macs:" + listaMacs);

				Log.d("CACHESALAS", "antes de pedir salas");
				// The server picks rooms by the Wi-Fi MACs or by the scaled coordinates.
				ArrayList<SalaRadio> salasAux = servicio
						.dameSalasWifisOGps(listaMacs, lat, longi, actividad);
				Log.d("CACHESALAS", "despues de pedir salas");

				// Falls back to the activity's database if bd has not been set on this fragment
				// yet.
				if (bd == null)
					bd = ((BaseAppActivity) actividad).bd;
				// With the database closed the cache is left alone and auxiliar keeps the copy
				// made in the constructor.
				if (bd.isOpen())
				{
					long fechaActual = new Date().getTime();

					Log.d("CACHESALAS", "borrar salas cache");
					// Rows expired against the current time are removed before the server's rooms
					// are written.
					bd.deleteSalasCache(fechaActual);
					// Actualizamos los datos de la tabla del cache de salas
					// radio
					Log.d("CACHESALAS", "anadir salas del SERVIDOR a cache");
					for (int i = 0; i < salasAux.size(); i++)
					{

						Date ahora = new Date();
						SalaRadio sala = salasAux.get(i);
						// Timestamp of the new row: current time in milliseconds plus
						// getTiempoVisible; now T with a visible time of 600000 gives T + 600000.
						long fecha = sala.getTiempoVisible() + ahora.getTime();
						// Si la sala no esta disponible pero lo esta en cache
						// se mantiene disponible con la fecha de cache
						if (!salasAux.get(i).isEstaDisponible())
						{
							// When isSalaenCache gives null, the server's unavailable flag and the
							// new fecha are kept.
							SalaRadio salaCache = bd
									.isSalaenCache(salasAux.get(i)
											.getIdSala().intValue());
							if (salaCache != null)
							{
								if (salaCache.isEstaDisponible())
								{
									sala.setEstaDisponible(true);
									fecha = salaCache.getFecha();
								}
							}
						}
						updateCacheSala(sala, fecha);
					}

					// The list shown is what getSalasCacheOrdenadas returns after the merge, not
					// the raw server reply.
					auxiliar = bd.getSalasCacheOrdenadas();
					// Same class-wide lock as in cargaSalasBd, so the two tasks never interleave
					// clearing and refilling ApplicationState.salasDisponibles and its stored
					// copy.
					synchronized (ListadoSalasFragments.class)
					{
					if (ApplicationState.salasDisponibles == null)
					{
						ApplicationState.salasDisponibles = new HashMap<Integer, SalaRadio>();
					} else
						ApplicationState.salasDisponibles.clear();

					for (int i = 0; i < auxiliar.size(); i++)
					{
						ApplicationState.salasDisponibles.put(
								auxiliar.get(i).getIdSala(), auxiliar.get(i));
					}

					// The id-to-room map is saved under "salasDisponibles" in the estadoPref
					// preferences.
					SalasDisponibles disponibles = new SalasDisponibles(
							ApplicationState.salasDisponibles);
					ComplexPreferences complexPreferences = ComplexPreferences
							.getComplexPreferences(getActivity(),
									ApplicationState.estadoPref,
									Activity.MODE_PRIVATE);
					complexPreferences.putObject("salasDisponibles",
							disponibles);
					complexPreferences.commit();
					}

				}

				// Connection state: not connected with no rooms is MALA, not connected with rooms
				// is REGULAR, connected is BUENA; it runs on the UI thread because it touches the
				// activity.
				actividad.runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						if (!ApplicationState.estaConectado
								&& auxiliar.size() == 0)
						{
							interfaz.setEstadoConexion(Enumerados.TipoEstadoConexion.MALA.valor);
						} else if (!ApplicationState.estaConectado
								&& auxiliar.size() != 0)
						{
							interfaz.setEstadoConexion(Enumerados.TipoEstadoConexion.REGULAR.valor);
						} else
						{
							interfaz.setEstadoConexion(Enumerados.TipoEstadoConexion.BUENA.valor);
						}
					}
				});
				// The retry flag is set only when the database is closed and the shown list is
				// empty.
				if (!bd.isOpen() && salas.size() == 0)
				{
					recargar = true;
				} else
					recargar = false;
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			// The result is unused; onPostExecute works from auxiliar.
			return 0;
		}

		@Override
		protected void onProgressUpdate(Void... values)
		{
		}

		@Override
		protected void onPreExecute()
		{
			progreso.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			// An empty list, or a single row whose distance is -1, shows the satellite and
			// carousel panels and starts the carousel loop after 5 seconds; any other list hides
			// both panels.
			if ((auxiliar.size() == 1 && auxiliar.get(0).getDistancia() == -1)
					|| auxiliar.size() == 0){
				layoutSatelite.setVisibility(View.VISIBLE);
				layoutCarrusel.setVisibility(View.VISIBLE);
				mHandler.removeCallbacks(mueveCarrusel);
				mHandler.postDelayed(mueveCarrusel, 5000);
			}
			else{
				layoutSatelite.setVisibility(View.GONE);
				layoutCarrusel.setVisibility(View.GONE);
			}

			actualizarLista(actividad, auxiliar);

			// salas is replaced after the adapter, so item clicks index the list now on screen.
			salas = auxiliar;

			try
			{

				// Provider warnings are raised only when no rooms were found; with rooms only the
				// connection state is lowered, for the no-provider and GPS-only cases.
				String locationProviders = Settings.Secure.getString(
						getActivity().getContentResolver(),
						Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
				if (salas.size() == 0)
				{// el listado de salas esta vacio, solo se ponen los avisos
					// cuando no hay salas
					Funciones funciones = Funciones
							.getFunciones(getActivity());
					if (!locationProviders.contains("network")
							&& !locationProviders.contains("gps"))
					{// Ningun proveedor de posicion activado
						if (mensajeAviso != null && !mensajeAviso.isShowing()
								|| mensajeAviso == null)
						{
							mensajeAviso = funciones.muestraAviso(
									getString(R.string.importante),
									getString(R.string.mensajeAvisoNoProvider),
									getString(R.string.aceptar),
									getString(R.string.ajustes), getActivity(),
									R.drawable.ic_action_conexion_rojo);
						}
						interfaz.setEstadoConexion(Enumerados.TipoEstadoConexion.MALA.valor);
					} else if (!locationProviders.contains("network")
							&& locationProviders.contains("gps"))
					{// Solo GPS
						interfaz.setEstadoConexion(Enumerados.TipoEstadoConexion.MALA.valor);
						// Latitude and longitude both 0 mean no fix has arrived yet; only then is
						// the GPS-only warning shown.
						if (latitud == 0 && longitud == 0)
							if (mensajeAviso != null
									&& !mensajeAviso.isShowing()
									|| mensajeAviso == null)
							{
								mensajeAviso = funciones
										.muestraAviso(
												getString(R.string.importante),
												getString(R.string.mensajeAvisoSoloGPS),
												getString(R.string.aceptar),
												getString(R.string.ajustes),
												getActivity(),
												R.drawable.ic_action_conexion_naranja);
							}

					} else if (locationProviders.contains("network")
							&& !locationProviders.contains("gps"))
					{

						// Solo WIFI
						if (latitud == 0 && longitud == 0)
						{
							interfaz.setEstadoConexion(Enumerados.TipoEstadoConexion.REGULAR.valor);
							if (mensajeAviso != null
									&& !mensajeAviso.isShowing()
									|| mensajeAviso == null)
								mensajeAviso = funciones
										.muestraAviso(
												getString(R.string.importante),
												getString(R.string.mensajeAvisoSoloWifi),
												getString(R.string.aceptar),
												getString(R.string.ajustes),
												getActivity(),
												R.drawable.ic_action_conexion_naranja);
						}
					}

				} else
				{// hay salas

					// With rooms listed no warnings appear; the network-only and both cases leave
					// the state set in doInBackground.
					if (!locationProviders.contains("network")
							&& !locationProviders.contains("gps"))
					{// Ningun proveedor de posicion activado
						interfaz.setEstadoConexion(Enumerados.TipoEstadoConexion.MALA.valor);
					}
					else if (!locationProviders.contains("network")
							&& locationProviders.contains("gps"))
					{// Solo GPS
						interfaz.setEstadoConexion(Enumerados.TipoEstadoConexion.REGULAR.valor);
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			// Hidden last, after the list and warnings are in place.
			progreso.setVisibility(View.GONE);
		}

		/**
		 * Shows a centred toast if the task is cancelled; the same body is repeated in the other
		 * tasks.
		 */
		@Override
		protected void onCancelled()
		{
			Toast toast = Toast.makeText(actividad.getApplicationContext(),
					getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * Loads the list from the cache table alone, republishes the available-rooms map, then starts
	 * a Wi-Fi scan so cargaSalas can refresh from the server. It runs at start, after a search
	 * returns, after a matched QR code and on resume after a failed load.
	 */
	private class cargaSalasBd extends AsyncTask<Void, Void, Integer>
	{
		ArrayList<SalaRadio> auxiliar = new ArrayList<SalaRadio>();

		public cargaSalasBd()
		{
			auxiliar.addAll(salas); // copiamos las salas por si traer salas al
									// servicio da error y se queda el listview
									// en blanco
		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			try
			{
				long fechaActual = new Date().getTime();
				// Expired rows are removed before reading, as in cargaSalas.
				bd.deleteSalasCache(fechaActual);
				auxiliar = bd.getSalasCacheOrdenadas();

				synchronized (ListadoSalasFragments.class)
				{
				if (ApplicationState.salasDisponibles == null)
				{
					ApplicationState.salasDisponibles = new HashMap<Integer, SalaRadio>();
				} else
				{
					ApplicationState.salasDisponibles.clear();
				}
				for (int i = 0; i < auxiliar.size(); i++)
				{
					ApplicationState.salasDisponibles.put(auxiliar.get(i)
							.getIdSala(), auxiliar.get(i));
				}

				SalasDisponibles disponibles = new SalasDisponibles(
						ApplicationState.salasDisponibles);
				ComplexPreferences complexPreferences = ComplexPreferences
						.getComplexPreferences(getActivity(),
								ApplicationState.estadoPref,
								Activity.MODE_PRIVATE);
				complexPreferences.putObject("salasDisponibles", disponibles);
				complexPreferences.commit();
				}

				Log.d("SPOTLINKER", "post get salas cache");
				// The scan starts from this background thread, after the cached list is read but
				// before onPostExecute draws it.
				interfaz.startScan(fragment);

				// Same retry rule as cargaSalas, but tested on the freshly read list.
				if (!bd.isOpen() && auxiliar.size() == 0)
				{
					recargar = true;
				} else
					recargar = false;
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			return 0;
		}

		@Override
		protected void onProgressUpdate(Void... values)
		{

		}

		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			// Unlike cargaSalas, only the single row with distance -1 shows the panels here, an
			// empty list hides them, and the carousel loop is not started.
			if (auxiliar.size() == 1 && auxiliar.get(0).getDistancia() == -1)
			{
				layoutSatelite.setVisibility(View.VISIBLE);
				layoutCarrusel.setVisibility(View.VISIBLE);
			}
			else
			{
				layoutSatelite.setVisibility(View.GONE);
				layoutCarrusel.setVisibility(View.GONE);
			}

			actualizarLista(getActivity(), auxiliar);

			salas = auxiliar;
			// The QR reader asked for through the constructor flag opens once the cached list is
			// shown.
			if (esQr)
			{
				Intent i = new Intent(actividad, LectorQRActivity.class);
				fragment.startActivityForResult(i, 0);
				esQr = false;
			}

		}

		@Override
		protected void onCancelled()
		{
			Toast toast = Toast.makeText(getActivity().getApplicationContext(),
					getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * Starts a Wi-Fi scan off the main thread for pull-to-refresh; the pull spinner is stopped
	 * later by actualizarLista when cargaSalas finishes.
	 */
	private class recargar extends AsyncTask<Void, Void, Integer>
	{

		public recargar()
		{

		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			try
			{
				interfaz.startScan(fragment);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		protected void onProgressUpdate(Void... values)
		{
		}

		@Override
		protected void onPreExecute()
		{

		}

		@Override
		protected void onPostExecute(Integer result)
		{
		}

		@Override
		protected void onCancelled()
		{
			Toast toast = Toast.makeText(getActivity().getApplicationContext(),
					getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * Fetches the room's conditions from the server and stores them, then enters if they are
	 * already accepted or shows the dialog if not. Used when conditions are required but missing
	 * locally.
	 */
	private class cargaCondicionesServidor extends
			AsyncTask<Void, Void, Integer>
	{
		private CondicionesDeSala condiciones = null;
		private SalaRadio sala = null;
		private ConfiguracionDeSala configSala = null;

		public cargaCondicionesServidor(SalaRadio sala,
				ConfiguracionDeSala configSala)
		{
			this.sala = sala;
			this.configSala = configSala;
		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			try
			{
				Salas servicio = Salas.getSalas();
				condiciones = servicio.DameCondicionesSala(getActivity(), sala
						.getIdSala().intValue());
				// A null reply stores nothing, and onPostExecute then only hides the progress bar.
				if (condiciones != null)
				{
					bd.addCondicionesSala(sala.getIdSala(), condiciones
							.getidCondiciones(), condiciones.gettexto(), condiciones
							.gettextoCorto(), condiciones.geturl(), condiciones
							.isdejarEntrar(), condiciones.isEstanAceptadas());
				}

			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		protected void onPreExecute()
		{
			progreso.setVisibility(View.VISIBLE);
		}

		/**
		 * Acts only if the configuration still requires conditions and the server returned them.
		 */
		@Override
		protected void onPostExecute(Integer result)
		{
			// Si viene tenemos condicionesGenerales
			if (configSala.tieneCondicionesGenerales)
				if (condiciones != null)
				{
					if (condiciones.isEstanAceptadas())
					{
						entrarEnSala(configSala, sala);
					} else
					{
						muestraCondiciones(condiciones, sala, configSala);
					}
				}
			progreso.setVisibility(View.GONE);
		}

		@Override
		protected void onCancelled()
		{
			Toast toast = Toast.makeText(getActivity().getApplicationContext(),
					getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * Fetches a room's configuration, adapts the language in its URLs, stores it with any embedded
	 * conditions, then repeats the tap logic with the fresh configuration.
	 */
	private class cargaConfiguracionServidor extends AsyncTask<Void, Void, Integer>
	{
		private ConfiguracionDeSala configSala = null;
		private SalaRadio sala = null;

		public cargaConfiguracionServidor(SalaRadio sala)
		{
			this.sala = sala;
		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			try
			{
				Salas servicio = Salas.getSalas();
				configSala = servicio.DameDatosConfiguracionSala(getActivity(),
						sala.getIdSala().intValue());
				if (configSala != null)
				{
					// getDisplayLanguage names the default language in that language, so a Spanish
					// locale yields "español" and keeps "/es/"; any other locale gives "/en/".
					String id = Locale.getDefault().getDisplayLanguage();
					String idioma = "/es/";
					if (!id.equals("español"))
					{
						idioma = "/en/";
					}
					// The language segment is swapped only in URLs that carry one of these two
					// query flags; String.replace changes every "/es/" in them.
					if (configSala.urlPrivada.contains("autenticar=1") || configSala.urlPrivada.contains("cambiaridioma=1"))
						configSala.urlPrivada = configSala.urlPrivada
								.replace("/es/", idioma);
					if (configSala.urlPublica.contains("autenticar=1") || configSala.urlPublica.contains("cambiaridioma=1"))
						configSala.urlPublica = configSala.urlPublica
								.replace("/es/", idioma);

					// Stored before onPostExecute runs, so the next tap finds the configuration
					// locally.
					bd.addConfiguracionSala(sala.getIdSala(), configSala.tipoConfSala.valor,
							configSala.tienePass, configSala.permitirFotosGaleria,
							configSala.permitirComentarios, configSala.hashtagTwitter,
							configSala.paginaFacebook, configSala.likeFacebook,
							configSala.tieneCondicionesGenerales,
							configSala.versionFichero, configSala.fichero,
							configSala.versionConfiguracion, configSala.urlPublica,
							configSala.urlPrivada, configSala.autenticarUrlPub,
							configSala.autenticarUrlPri, configSala.descargaZip,
							configSala.tipoFormularioStaff.valor,
							configSala.mostrarMapa, configSala.permitirAnonimo);
					if (configSala.condiciones != null)
					{

						bd.addCondicionesSala(sala.getIdSala(), configSala.condiciones
								.getidCondiciones(), configSala.condiciones.gettexto(),
								configSala.condiciones.gettextoCorto(),
								configSala.condiciones.geturl(),
								configSala.condiciones.isdejarEntrar(),
								configSala.condiciones.isEstanAceptadas());
						// The server's acceptance flag is copied into the local acceptance record,
						// which the tap handler reads through getAceptacionCondiciones.
						bd.setCondicionesAceptadas(sala.getIdSala(),
								configSala.condiciones.isEstanAceptadas());

					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		protected void onPreExecute()
		{
			progreso.setVisibility(View.VISIBLE);
		}

		/**
		 * A failed fetch leaves configSala null and only hides the progress bar; otherwise the
		 * anonymity rule and the conditions check run as in the tap handler, using the conditions
		 * carried by the configuration.
		 */
		@Override
		protected void onPostExecute(Integer result)
		{
			// comprobar si ha aceptado condiciones
			if (configSala != null)
				if (configSala.permitirAnonimo
						&& ApplicationState.usuario.alias
								.equals("anonimo")
						|| !ApplicationState.usuario.alias
								.equals("anonimo"))
				{
					if (configSala.tieneCondicionesGenerales)
					{
						if (configSala.condiciones != null)
						{
							if (configSala.condiciones.isEstanAceptadas())
							{
								entrarEnSala(configSala, sala);
							} else
							{
								muestraCondiciones(configSala.condiciones,
										sala, configSala);
							}
						} else
						{
							// Required conditions not carried by the configuration are fetched
							// separately.
							cargaCondicionesServidor tarea = new cargaCondicionesServidor(
									sala, configSala);
							tarea.execute();
						}
					} else
					{
						entrarEnSala(configSala, sala);
					}
				} else
				{

					Toast toast = Toast.makeText(getActivity(),
							getString(R.string.errorEntradaSalaAnonimo),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			progreso.setVisibility(View.GONE);
		}

		@Override
		protected void onCancelled()
		{
			Toast toast = Toast.makeText(getActivity().getApplicationContext(),
					getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * Sends the user's accept or reject decision to the server and stores it locally when the
	 * server confirms; onPostExecute then decides whether to enter.
	 */
	private class aceptarCondiciones extends AsyncTask<Void, Void, Boolean>
	{
		private CondicionesDeSala condiciones = null;
		private SalaRadio sala = null;
		private boolean aceptado = false;
		private ConfiguracionDeSala configSala = null;

		public aceptarCondiciones(CondicionesDeSala condiciones,
				SalaRadio sala, ConfiguracionDeSala configSala, boolean aceptado)
		{
			this.condiciones = condiciones;
			this.sala = sala;
			this.configSala = configSala;
			this.aceptado = aceptado;
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			boolean correcto = false;
			try
			{
				Salas servicio = Salas.getSalas();
				correcto = servicio.aceptarORechazarCondicionesdeSala(
						ApplicationState.usuario.idUsuario, sala.getIdSala(),
						condiciones.getidCondiciones(), aceptado,
						getActivity());

				// Local acceptance changes only on a confirmed reply, so a failed call leaves the
				// stored value as it was.
				if (correcto)
				{
					bd.setCondicionesAceptadas(sala.getIdSala(), aceptado);
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return correcto;
		}

		@Override
		protected void onProgressUpdate(Void... values)
		{
		}

		@Override
		protected void onPreExecute()
		{
			progreso.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			// Entry rules: accepted and confirmed enters; accepted but unconfirmed, or rejected
			// and confirmed, enter only if isdejarEntrar; rejected and unconfirmed never enters.
			if (aceptado)
			{
				if (result)
				{
					entrarEnSala(configSala, sala);
				} else
				{
					if (condiciones.isdejarEntrar())
					{
						entrarEnSala(configSala, sala);
					}
				}
			} else
			{
				if (result)
				{
					if (condiciones.isdejarEntrar())
					{
						entrarEnSala(configSala, sala);
					}
				} else
				{
					// condiciones no aceptadas y no tenemos respuesta del
					// servidor no podemos entrar en la sala

				}
			}
			progreso.setVisibility(View.GONE);
		}

		@Override
		protected void onCancelled()
		{
			Toast toast = Toast.makeText(getActivity().getApplicationContext(),
					getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * Enters a room and gathers its data, through the server when the room is available, otherwise
	 * through a remote password check and cached data, then picks the window type and hands it to
	 * the activity. config is null for free rooms, and pass is a password or "S/D".
	 */
	private class contrasenaEntradaSala extends AsyncTask<Void, Void, Boolean>
	{
		private DatosSala datosSala = null;
		private ConfiguracionDeSala config = null;
		private SalaRadio sala;
		private String pass;

		public contrasenaEntradaSala(ConfiguracionDeSala config,
				SalaRadio sala, String pass)
		{
			this.config = config;
			this.sala = sala;
			this.pass = pass;
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			boolean correcto = false;
			Salas servicio = Salas.getSalas();
			try
			{
				// Same anonymity rule as the tap handler, with a null config counting as allowing
				// anonymous users; if it fails nothing is tried and correcto stays false.
				if ((config != null && config.permitirAnonimo || config == null)
						&& ApplicationState.usuario.alias
								.equals("anonimo")
						|| !ApplicationState.usuario.alias
								.equals("anonimo"))
					{
						if (sala.isEstaDisponible())
						{// en el servidor
							Log.d("SPOTLINKER", "Entro en sala " + sala.getNombre());
							// Entry is reported as QR when the room's QR code type value is above
							// 0, otherwise as NORMAL.
							int tipoEntradaSala = Enumerados.TipoEntradaASala.NORMAL.valor;
							if (sala.getTipoCodigoQR().valor > 0)
								tipoEntradaSala = Enumerados.TipoEntradaASala.QR.valor;
							if (config != null)
							{
								// HTML-style rooms, and anonymous-HTML rooms for named users, only
								// register the entry; their DatosSala is built locally from the
								// list row.
								if (config.tipoConfSala == Enumerados.TipoConfigSala.CONHTML
									|| config.tipoConfSala == Enumerados.TipoConfigSala.CONFICHERO
									|| config.tipoConfSala == Enumerados.TipoConfigSala.PUBLICIDADSOLOHTML
									|| (config.tipoConfSala == Enumerados.TipoConfigSala.ANONIMOHTML 
											&& !ApplicationState.usuario.alias.contains("anonimo")))
								{
									correcto = servicio.entrandoEnSala(sala
											.getIdSala(), pass,
											true,
											getActivity(), bd,
											ApplicationState.idSalaActual,
											tipoEntradaSala, ApplicationState.usuario.esInvisible);
									if (correcto)
									{
										datosSala = new DatosSala();
										datosSala.pDatosSala = new SrvPdaDatosSala(
												sala);
									}

								} else if (config.tipoConfSala == Enumerados.TipoConfigSala.SIMPLE)
								{
									// SIMPLE rooms enter and receive their full data in one call;
									// success means data came back.
									datosSala = servicio
											.entrarEnSalaYRecibirDatos(
													sala.getIdSala(), pass,
													sala.isEsDePago(),
													getActivity(), bd,
													ApplicationState.idSalaActual,
													tipoEntradaSala, ApplicationState.usuario.esInvisible);
									if (datosSala != null)
									{
										datosSala.pDatosSala.setEstaDisponible(sala.isEstaDisponible());
										datosSala.pDatosSala.setDistancia(sala.getDistancia());
									}
									if (datosSala != null)
										correcto = true;
									else
										correcto = false;

								} 
								else if (config.tipoConfSala == Enumerados.TipoConfigSala.ANONIMOHTML 
										&& ApplicationState.usuario.alias.contains("anonimo"))
								{
									// comprobar que esta correcta la password
									boolean passCorrecta = servicio
											.comprobarPassSala(
													sala.getIdSala(), pass,
													getActivity(), bd);
									Log.d("SPOTLINKER", "Comprobacion de contrasena remota= "
											+ passCorrecta);
									// Anonymous users in anonymous-HTML rooms are checked by
									// password only, with no entry call.
									if (passCorrecta)
									{
										datosSala = new DatosSala();
										datosSala.pDatosSala = new SrvPdaDatosSala(
												sala);
									}
									correcto = passCorrecta;
								}
							} else
							{
								// Rooms with no configuration are handled like SIMPLE ones.
								datosSala = servicio
										.entrarEnSalaYRecibirDatos(
												sala.getIdSala(), pass,
												sala.isEsDePago(),
												getActivity(), bd,
												ApplicationState.idSalaActual,
												tipoEntradaSala, ApplicationState.usuario.esInvisible);
								if (datosSala != null)
								{
									datosSala.pDatosSala.setEstaDisponible(sala.isEstaDisponible());
									datosSala.pDatosSala.setDistancia(sala.getDistancia());
								}
								if (datosSala != null)
									correcto = true;
								else
									correcto = false;
							}
							// Any non-empty pass, "S/D" included, is saved after a successful
							// entry.
							if (!pass.equals("") && correcto)
								bd.addContrasenaSala(sala.getIdSala(), pass);

							if (correcto)
							{
								// The entered room becomes the current one in memory and in the
								// estadoPref preferences, and its start and end dates are stored.
								ApplicationState.idSalaActual = sala.getIdSala();
								Log.d("SPOTLINKER",
										"entrado en sala listado salas idSALAACTUAL:"
												+ ApplicationState.idSalaActual);
								SharedPreferences settings = getActivity()
										.getSharedPreferences(
												ApplicationState.estadoPref,
												0);
								SharedPreferences.Editor editor = settings
										.edit();
								editor.putInt(
										"idSalaActual",
										ApplicationState.idSalaActual);
								editor.commit();
								bd.setFechasSala(datosSala.pDatosSala.getFechaIni().getTime(), datosSala.pDatosSala.getFechaFin().getTime(), sala.getIdSala());
							}
						} else
						{// no esta en el servidor colocar datos de cache
							if (config != null)
							{
								// Offline path: the server password check must pass and a password
								// must be saved locally, otherwise passCorrecta becomes false.
								boolean passCorrecta = servicio
										.comprobarPassSala(sala.getIdSala(),
												pass, getActivity(), bd);
								Log.d("SPOTLINKER", "Comprobacion de contrasena remota= "
										+ passCorrecta);
								String pas = bd.getContrasenaSala(sala
										.getIdSala());
								if (passCorrecta && pas.length() > 0)
									passCorrecta = true;
								else
									passCorrecta = false;
								// The HTML-style types and anonymous-HTML build their data locally
								// once the password passes.
								if (config.tipoConfSala == Enumerados.TipoConfigSala.CONHTML
									|| config.tipoConfSala == Enumerados.TipoConfigSala.CONFICHERO
									|| config.tipoConfSala == Enumerados.TipoConfigSala.PUBLICIDADSOLOHTML
									|| config.tipoConfSala == Enumerados.TipoConfigSala.ANONIMOHTML)
								{
									if (passCorrecta)
									{
										datosSala = new DatosSala();
										datosSala.pDatosSala = new SrvPdaDatosSala(
												sala);
									}
									correcto = passCorrecta;
								} else if (config.tipoConfSala == Enumerados.TipoConfigSala.SIMPLE)
								{
									// SIMPLE rooms fetch their data with dameDatosSala only after
									// the password passes.
									if (passCorrecta)
									{
										datosSala = servicio.dameDatosSala(
												sala.getIdSala(),
												sala.isEstaDisponible(),
												getActivity());
										if (datosSala != null)
										{
											datosSala.pDatosSala.setEstaDisponible(sala.isEstaDisponible());
											datosSala.pDatosSala.setDistancia(sala.getDistancia());
										}
										if (datosSala != null)
											correcto = true;
										else
											correcto = false;
									} else
										correcto = passCorrecta;
								}
							} else
							{
								// Without configuration the data is fetched with no password
								// check.
								datosSala = servicio.dameDatosSala(
										sala.getIdSala(),
										sala.isEstaDisponible(),
										getActivity());
								if (datosSala != null)
								{
									datosSala.pDatosSala.setEstaDisponible(sala.isEstaDisponible());
									datosSala.pDatosSala.setDistancia(sala.getDistancia());
								}
								if (datosSala != null)
									correcto = true;
								else
									correcto = false;
							}
							if (correcto)
								bd.setFechasSala(datosSala.pDatosSala.getFechaIni().getTime(), datosSala.pDatosSala.getFechaFin().getTime(), sala.getIdSala());
						}
					} 
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return correcto;
		}

		@Override
		protected void onPreExecute()
		{
			progreso.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			try
			{
				// Same anonymity rule as doInBackground; failing it shows the anonymous error
				// toast.
				if ((config != null && config.permitirAnonimo || config == null)
						&& ApplicationState.usuario.alias
								.equals("anonimo")
						|| !ApplicationState.usuario.alias
								.equals("anonimo"))
					{

						// After a failed entry the window can still open from cache, if cached
						// room data exists and either pass is "S/D" or a password is saved.
						if (!result)
						{
							// pedimos los datos de cache;
							SrvPdaDatosSala pDatosSala = bd
									.getDatosSalaCache(sala.getIdSala());
							// Comments and users are read from cache even when pDatosSala turns
							// out null; they are used only when it is not.
							ArrayList<Comentario> pLisComentarios = bd
									.getUltimosComentarios(sala.getIdSala());
							ArrayList<DatosUsuarioEnSala> pLisUsuarios = bd
									.getUltimosUsuariosSala(sala.getIdSala());
							if (pDatosSala != null)
							{
								String pas = bd.getContrasenaSala(sala
										.getIdSala());
								if (pass.equals("S/D")
										|| pas.length() > 0)
									datosSala = new DatosSala(pDatosSala,
											pLisComentarios, pLisUsuarios);
							} else
							{
								Toast toast = Toast
										.makeText(
												getActivity(),
												getString(R.string.errorConexionSala),
												Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						}

						// datosSala can be null here when neither the server nor the cache gave
						// data; the exception is printed and the flow continues.
						try
						{
							datosSala.pDatosSala.setEstaDisponible(sala.isEstaDisponible());
						} catch (Exception e)
						{
							e.printStackTrace();
						}
						// tipoSala is chosen from availability, configuration type and user:
						// available rooms get even values from 2 to 10, unavailable ones odd
						// values from 3 to 9, with 4 and 5 as the fallbacks, and the value goes
						// unchanged to cargarVentana.
						int tipoSala;
						// categoria
						if (sala.isEstaDisponible())
						{// sala esta disponible
							if (config != null)
							{
								// Checks run in order, so the file and advertising types win over
								// the private URL; an available CONHTML room with urlPrivada "S/D"
								// skips the private-URL branch and still gets 2 from the next one.
								if (config.tipoConfSala == Enumerados.TipoConfigSala.CONFICHERO)
								{
									tipoSala = 6;

								} else if (config.tipoConfSala == Enumerados.TipoConfigSala.PUBLICIDADSOLOHTML)
								{
									tipoSala = 8;
								} else if (!config.urlPrivada.equals("S/D")
										&& (config.tipoConfSala != Enumerados.TipoConfigSala.ANONIMOHTML
										|| !ApplicationState.usuario.alias.contains("anonimo")))
								{// entra por la url privada
									tipoSala = 2;
								} else if (config.tipoConfSala == Enumerados.TipoConfigSala.CONHTML
										|| (config.tipoConfSala == Enumerados.TipoConfigSala.ANONIMOHTML
										&& !ApplicationState.usuario.alias.contains("anonimo")))
								{
									tipoSala = 2;
								} else if (config.tipoConfSala == Enumerados.TipoConfigSala.SIMPLE)
								{
									tipoSala = 4;
								} else if (config.tipoConfSala == Enumerados.TipoConfigSala.ANONIMOHTML
										&& ApplicationState.usuario.alias.contains("anonimo"))
								{
									tipoSala = 10;
								} else
								{
									tipoSala = 4;
								}
							} else
							{
								tipoSala = 4;// sala vieja GRATIS
							}
						} else
						{// sala no esta disponible
							// Offline rooms use the odd values; ANONIMOHTML is grouped with
							// CONHTML here whatever the user.
							if (config != null)
							{
								if (config.tipoConfSala == Enumerados.TipoConfigSala.CONHTML
									|| config.tipoConfSala == Enumerados.TipoConfigSala.ANONIMOHTML)
								{// con configuracion de servidor
									tipoSala = 3;
									
								} else if (config.tipoConfSala == Enumerados.TipoConfigSala.SIMPLE)
								{
									tipoSala = 5;
								} else if (config.tipoConfSala == Enumerados.TipoConfigSala.CONFICHERO)
								{
									tipoSala = 7;
								} else if (config.tipoConfSala == Enumerados.TipoConfigSala.PUBLICIDADSOLOHTML)
								{
									tipoSala = 9;
								} else
								{
									tipoSala = 5;
								}
							} else
							{
								tipoSala = 5;// sala vieja GRATIS PERO OFFLINE
							}
						}

						// On success the QR type comes from the list row; on a cache fallback it
						// comes from the cached data.
						if (result && config != null)
							config.tipoCodigoQR = sala.getTipoCodigoQR();
						else if (datosSala != null && config != null)
							config.tipoCodigoQR = datosSala.pDatosSala
									.getTipoCodQr();

						// && binds tighter, so the window opens on success, or when cached data
						// exists with a configuration; a free room with config null opens only on
						// success.
						if (result || datosSala != null && config != null)
							((BaseAppActivity) actividad).cargarVentana(
									tipoSala, datosSala, config);
					} else
					{// usuario anonimo en sala de pago
						Toast toast = Toast
								.makeText(getActivity(),
										getString(R.string.errorEntradaSalaAnonimo),
										Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			progreso.setVisibility(View.GONE);

		}

		@Override
		protected void onCancelled()
		{
			Toast toast = Toast.makeText(getActivity().getApplicationContext(),
					getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * Checks a locally saved password with the server; if it passes it starts
	 * contrasenaEntradaSala with that password, otherwise it asks the user for one.
	 */
	private class comprobarPassSala extends AsyncTask<Void, Void, Boolean>
	{
		private SalaRadio sala;
		private String pass = "";
		private ConfiguracionDeSala config;

		public comprobarPassSala(SalaRadio sala, String pass,
				ConfiguracionDeSala config)
		{
			this.sala = sala;
			this.pass = pass;
			this.config = config;
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			boolean passCorrecta = false;
			try
			{

				Salas salas = Salas.getSalas();
				passCorrecta = salas.comprobarPassSala(sala.getIdSala(), pass,
						getActivity(), bd);
				Log.d("SPOTLINKER", "Comprobacion de contrasena remota= " + passCorrecta);
				if (passCorrecta)
				{
					// Posted to the UI thread because AsyncTask.execute must be called from the
					// main thread.
					actividad.runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							contrasenaEntradaSala tarea = new contrasenaEntradaSala(
									config, sala, pass);
							tarea.execute();
						}
					});
				}

			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return passCorrecta;
		}

		@Override
		protected void onPostExecute(Boolean passCorrecta)
		{
			// On rejection or error the prompt appears; a password typed there goes straight to
			// contrasenaEntradaSala.
			if (!passCorrecta)
			{
				// peticion de contrasena
				muestraPeticionContrasena(sala, config);
			}

		}
	}

	/**
	 * Sends a scanned QR code with the current scaled coordinates to the server; a room it returns
	 * is written to the cache, and the list is then reloaded from the cache.
	 */
	private class mandarCodigoQr extends AsyncTask<Void, Void, Integer>
	{

		private String codigo = "S/D";
		SalaRadio sala = null;

		public mandarCodigoQr(String cod)
		{
			codigo = cod;
		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			int lat = 0;
			int longi = 0;
			try
			{
				// Same scaling as in cargaSalas: degrees times 100000, truncated.
				if (latitud != null)
				{
					Double coord = (latitud * 100000);
					lat = coord.intValue();
				}
				if (longitud != null)
				{
					Double coord = (longitud * 100000);
					longi = coord.intValue();
				}
				Salas servicio = Salas.getSalas();
				sala = servicio.validarCodigoQR(codigo, lat, longi,
						getActivity());
				if (sala != null)
				{
					Date d = new Date();
					long fecha = sala.getTiempoVisible() + d.getTime();
					// fecha is now plus the room's visible time, e.g. T + 600000 for a visible
					// time of 600000 ms; the cache rule below for unavailable rooms matches
					// cargaSalas.
					if (!sala.isEstaDisponible())
					{// no esta disponible en el servidor pero puede
						// estarlo en la bd local
						SalaRadio salaCache = bd.isSalaenCache(sala
								.getIdSala());
						if (salaCache != null)
						{
							if (salaCache.isEstaDisponible())
							{
								sala.setEstaDisponible(true);
								fecha = salaCache.getFecha();
							}
						}
					}

					updateCacheSala(sala, fecha);
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		protected void onProgressUpdate(Void... values)
		{

		}

		@Override
		protected void onPreExecute()
		{
			progreso.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			// Reloads only when the code matched a room; execute() here uses the serial executor,
			// unlike the start-up load.
			if (sala != null)
			{
				cargaSalasBd tarea = new cargaSalasBd();
				tarea.execute();
			}
			progreso.setVisibility(View.GONE);
		}

		@Override
		protected void onCancelled()
		{
			Toast toast = Toast.makeText(getActivity().getApplicationContext(),
					getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * Created only by onResume when the shared location service cannot enable updates; onPause and
	 * onDestroy remove the listener when it exists.
	 */
	private static LocationManager gps;
	private final LocationListener locationListener = new LocationListener()
	{
		@Override
		public void onLocationChanged(Location location)
		{
			// Every fix from the GPS or network provider overwrites the shared coordinates read by
			// the server queries.
			latitud = location.getLatitude();
			longitud = location.getLongitude();
		}

		@Override
		public void onProviderDisabled(String provider)
		{
			Log.i("SPOTLINKER", "Gps desabilitado");
		}

		@Override
		public void onProviderEnabled(String provider)
		{
			Log.i("SPOTLINKER", "Gps habilitado");
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
			Log.i("SPOTLINKER", "cambio de estado");
		}
	};

	// receiver
	protected BroadcastReceiver updateLocation = new BroadcastReceiver()
	{

		// Reads a Location from the "location" extra; intents without it are ignored and a null
		// value is only logged.
		public void onReceive(Context context, Intent intent)
		{
			Bundle extras = intent.getExtras();
			if (intent.hasExtra("location"))
			{
				Location loc = (Location) extras.get("location");

				if (loc != null)
				{
					latitud = loc.getLatitude();
					longitud = loc.getLongitude();
					Log.i("SPOTLINKER", "localizacion de actualizacion listado:("
							+ loc.getLatitude() + "," + loc.getLongitude() + ")");
				} else
				{
					Log.i("SPOTLINKER", "esperando localizacion");
				}
			}
		}
	};

	// rota el texto del carrusel cada 5 segundos mientras este visible
	private static Runnable mueveCarrusel = new Runnable()
	{
		// Each tick shows the next text and drops pending copies of itself before reposting, so
		// only one loop runs; once the panel is hidden, the next tick does not repost.
		public void run()
		{
			updateCarrusel();
			mHandler.removeCallbacks(mueveCarrusel);
			if (layoutCarrusel.getVisibility() == View.VISIBLE)
				mHandler.postDelayed(this, 5000);
		}
	};
}
