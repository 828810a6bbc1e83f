package activities.menuLateral;

import activities.inicial.AbrirWebActivity;
import activities.inicial.DialogPushActivity2;
import activities.inicial.InicioSesionActivity;
import activities.inicial.PerfilActivoInterface;
import activities.inicial.RegistroActivity;
import activities.inicial.TutorialActivity;
import activities.mensajes.MensajesActivity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.renderscript.RenderScript;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import evneLio.com.es.R;

import bbdd.Bbdd;

import elbeTia.ConfiguracionDeSala;
import elbeTia.CuentaSocial;
import elbeTia.DatosSala;
import elbeTia.Enumerados;
import elbeTia.Imagen;
import elbeTia.SalaRadio;
import elbeTia.UsuarioApp;

import evneLio.com.es.ApplicationState;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.crashlytics.android.Crashlytics;
import com.facebook.Session;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.code.linkedinapi.schema.Person;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import zenreLin.AlarmaHomeReceiver;
import zenreLin.WifiChangedReceiver;

import fragments.interiorSala.SalaHtmlFragment;
import fragments.interiorSala.SalaHtmlRemotaFragment;
import fragments.interiorSala.SalaZipFragment;
import fragments.interiorSala.SalaZipRemotaFragment;
import fragments.menuLateral.MenuListFragment2;
import fragments.perfiles.PerfilFragment;
import fragments.redes.LinkedinFragment;
import fragments.redes.RedesSocialesFragment;
import fragments.redes.TwitterWebviewFragment;
import fragments.salas.CrearSalaFragment;
import fragments.salas.ListadoSalasFragments;
import fragments.tabs.TabsFragment;
import fragments.tabs.TabsIconsFragment;

import imagenes.GestorFotosUsuarios;
import imagenes.ServidorDeImagenes;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import selriVik.Conversiones;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

import aldeZo.Salas;
import aldeZo.Usuarios;

import twitter4j.User;

import util.ComplexPreferences;
import util.Funciones;
import util.GCM;
import util.TypefaceSpan;

/**
 * Actividad principal con menú lateral que gestiona el contenido que se
 * muestra en pantalla
 */
public class BaseAppActivity extends SlidingFragmentActivity
		implements BaseAppInterface, PerfilActivoInterface, BeaconConsumer {

	public static final int MENSAJES = 1;
	public static final int INTERIORSALAHTML = 2;
	public static final int INTERIORSALAHTMLREMOTA = 3;
	public static final int INTERIORSALASIMPLE = 4;
	public static final int INTERIORSALASIMPLEREMOTA = 5;
	public static final int INTERIORSALAZIP = 6;
	public static final int INTERIORSALAZIPREMOTA = 7;
	public static final int PUBLICIDADHTML = 8;
	public static final int PUBLICIDADHTMLREMOTA = 9;
	public static final int INTERIORSALAHTMLANONIMO = 10;
	public static final int REGISTRO = 11;

	public static final int LOGIN = 12;
	private WifiManager wifi;

	private Fragment mContent;
	private boolean hayWifi;

	private Handler handler;
	private Handler handler2;
	private Runnable noHayWifisPendiente;
	public Bbdd bd;
	private Activity actividad;
	private RenderScript renderScript;

	Menu menu = null;

	public String urlEnlace = "";

	private BroadcastReceiver broadcastWIFI;

	private BeaconConsumer beaconConsumer;
	/**
	 * Null identifiers in an AltBeacon Region act as wildcards, so this region matches any beacon.
	 */
	private Region region = new Region("SpotlinkerBeacon", null, null, null);

	private boolean inicio = true;

	/**
	 * Evento inicial de la actividad. Configura la orientación, el menú lateral
	 * y carga el contenido inicial con el listado de salas
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(at.bookworm.R.string.app_name);

		setContentView(R.layout.responsive_content_frame);

		boolean esTablet = getResources().getBoolean(R.bool.esTablet);
		if (esTablet) {
			Log.d("SPOTLINKER", "orientacion: estoy en un tablet");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		} else {
			Log.d("SPOTLINKER", "orientacion: estoy en un movil");

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		actividad = this;
		beaconConsumer = this;
		// los beacons al alcance llegan a onBeaconServiceConnect cuando el servicio de AltBeacon se une
		BeaconManager beaconManager = BeaconManager.getInstanceForApplication(this);
		if (beaconManager.getBeaconParsers().size() == 1) // sólo trae el de AltBeacon: se añade el de iBeacon
			beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
		beaconManager.bind(beaconConsumer);
		bd = new Bbdd(this);
		bd.abrir();

		try {
			handler = new Handler();
			handler2 = new Handler();

			if (savedInstanceState != null) {
				// After recreation the fragment that was on screen is restored. Only when there is
				// none is the default room-list tabs fragment created.
				mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
			}
			if (mContent == null) {
				String[] titulos = new String[] { getString(R.string.salasVirtuales), getString(R.string.novedades) };
				mContent = TabsFragment.newInstance(titulos, Enumerados.ConfiguracionPestanas.SALAS);
			}
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();

			// When the layout has no menu_frame, the menu lives in the sliding panel. When the
			// layout already contains menu_frame, a dummy view is placed behind and sliding is
			// disabled, because the menu is part of the screen.
			if (findViewById(R.id.menu_frame) == null) {
				setBehindContentView(R.layout.menu_frame);
				getSlidingMenu().setSlidingEnabled(true);
				getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			} else {

				// add a dummy view
				View v = new View(this);
				setBehindContentView(v);
				getSlidingMenu().setSlidingEnabled(false);
				getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			}

			// set the Behind View Fragment

			getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new MenuListFragment2()).commit();

			// customize the SlidingMenu
			SlidingMenu sm = getSlidingMenu();
			sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
			sm.setShadowWidthRes(R.dimen.shadow_width);
			sm.setShadowDrawable(R.drawable.shadow);
			sm.setBehindScrollScale(0.25f);
			sm.setFadeDegree(0.25f);
			sm.setTouchModeBehind(SlidingMenu.TOUCHMODE_MARGIN);
			// This call replaces the touch mode set in the branch above, so the value set here is
			// the one in effect afterwards.
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

			// ACCESO A LA WIFI
			this.wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);

			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			// getNetworkInfo can return null on devices without Wi-Fi. The inner try keeps that
			// from skipping anything, since all setup above is already done.
			try {
				if (ni.isConnected()) {
					// si estamos conectados a una wifi mandamos un broadcast
					// para comprobarla
					Intent intent = new Intent(getApplicationContext(), WifiChangedReceiver.class);
					// When already connected to Wi-Fi, WifiChangedReceiver is asked to check the
					// network now instead of waiting for a connectivity change.
					intent.setAction("evneLio.com.es.COMPROBAR_WIFI");
					sendBroadcast(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// el aviso push guardado que MainFragment pasa al abrir la app: un mensaje abre los mensajes, un
			// aviso de sala o de administrador se muestra
			Bundle extras = getIntent().getExtras();
			if (extras != null && extras.getInt("pos") == MENSAJES) {
				startActivityForResult(new Intent(this, MensajesActivity.class), MENSAJES);
			} else if (extras != null && extras.getString("mensaje", "").length() > 0) {
				startActivity(new Intent(this, DialogPushActivity2.class).putExtras(extras));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Método encargado de detectar cambios de orientación
	 * @param newConfig Objeto que contiene la nueva configuración de la aplicación
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			// The offset dimension is resolved for the current configuration, so it is reapplied
			// after a rotation or size change.
			getSlidingMenu().setBehindOffsetRes(R.dimen.slidingmenu_offset);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Método encargado de cargar la vista correspondiente dependiendo del dispositivo, tablet o móvil
	 */
	private void cargarVista() {
		try {
			boolean esTablet = getResources().getBoolean(R.bool.esTablet);
			if (esTablet) {
				Log.d("SPOTLINKER", "orientacion: estoy en un tablet");
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

			} else {
				Log.d("SPOTLINKER", "orientacion: estoy en un movil");

				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			bd = new Bbdd(this);
			bd.abrir();
			handler = new Handler();

			if (mContent == null) {
				String[] titulos = new String[] { getString(R.string.salasVirtuales), getString(R.string.novedades) };
				mContent = TabsFragment.newInstance(titulos, Enumerados.ConfiguracionPestanas.SALAS);
			}

			// The layout is chosen before the fragment is put into content_frame: room tabs use
			// the layout without the side menu, and everything else uses the responsive frame.
			if (mContent instanceof TabsFragment) {
				setContentView(R.layout.responsive_content_frame);

			} else if (mContent instanceof TabsIconsFragment) {
				setContentView(R.layout.responsivewithoutmenu);
			} else {
				setContentView(R.layout.responsive_content_frame);
			}
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();

			if (findViewById(R.id.menu_frame) == null) {
				setBehindContentView(R.layout.menu_frame);
				getSlidingMenu().setSlidingEnabled(true);
				getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			} else {

				// add a dummy view
				View v = new View(this);
				setBehindContentView(v);
				getSlidingMenu().setSlidingEnabled(false);
				getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			}

			// set the Behind View Fragment

			getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new MenuListFragment2()).commit();

			// customize the SlidingMenu
			SlidingMenu sm = getSlidingMenu();
			sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
			sm.setShadowWidthRes(R.dimen.shadow_width);
			sm.setShadowDrawable(R.drawable.shadow);
			sm.setBehindScrollScale(0.25f);
			sm.setFadeDegree(0.25f);
			sm.setTouchModeBehind(SlidingMenu.TOUCHMODE_MARGIN);
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

			this.wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Evento que se produce cuando se guarda algo en el Bundle
	 * @param outState 
	 */
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The visible fragment is stored under "mContent", the key onCreate and
		// onRestoreInstanceState read back.
		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
	}

	/**
	 * Evento que se produce cuando se recupera un objeto del Bundle
	 * @param savedInstanceState Parámetros guardados en el bundle
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// mContent is read from the bundle before the superclass restores state.
		mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Método encargado de procesar las opciones seleccionadas en la barra de acciones.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean resultado = true;
		try {
			if (item.getItemId() == android.R.id.home) {
				// volverPantallaPrincipal returns true when a nested screen took the home press.
				// Only otherwise does the sliding menu open or close.
				if (!volverPantallaPrincipal()) {
					toggle();
				}
				return resultado;
			} else if (item.getItemId() == R.id.itemMensajes) {
				Intent i = new Intent(this, MensajesActivity.class);
				startActivityForResult(i, MENSAJES);
				return resultado;
			} else if (item.getItemId() == R.id.itemConexion) {
				if (mContent instanceof TabsIconsFragment) {

					String locationProviders = Settings.Secure.getString(getContentResolver(),
							Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
					String mensaje = getString(R.string.mensajeAvisoEstadoConexion);
					// LOCATION_PROVIDERS_ALLOWED is a comma-separated list of provider names. Only
					// one extra warning is added: when "network" is missing, "gps" is not checked.
					if (!locationProviders.contains("network")) {
						mensaje = mensaje + getString(R.string.mensajeAvisoEstadoConexionNoWifi);
					} else if (!locationProviders.contains("gps")) {
						// EL BLUETOOTH NO HACE FALTA QUE ESTE ACTIVO PARA LOS
						// IBEACON

						mensaje = mensaje + getString(R.string.mensajeAvisoSoloWifi);
					}

					Funciones f = Funciones.getFunciones(this);
					f.muestraAviso(getString(R.string.estadoConexion),
							mensaje, getString(R.string.aceptar), getString(R.string.ajustes), this,
							R.drawable.ic_action_conexion__gris);
				} else if (mContent instanceof TabsFragment) {

				} else {

					String locationProviders = Settings.Secure.getString(getContentResolver(),
							Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
					String mensaje = getString(R.string.mensajeAvisoEstadoConexion);
					if (!locationProviders.contains("network")) {
						mensaje = mensaje + getString(R.string.mensajeAvisoEstadoConexionNoWifi);
					} else if (!locationProviders.contains("gps")) {
						// EL BLUETOOTH NO HACE FALTA QUE ESTE ACTIVO PARA LOS
						// IBEACON

						mensaje = mensaje + getString(R.string.mensajeAvisoSoloWifi);
					}

					Funciones f = Funciones.getFunciones(this);
					f.muestraAviso(getString(R.string.estadoConexion),
							mensaje, getString(R.string.aceptar), getString(R.string.ajustes), this,
							R.drawable.ic_action_conexion__gris);
				}

			} else if (item.getItemId() == R.id.itemAyuda) {

				Intent i = new Intent(this, TutorialActivity.class);
				i.putExtra("interior", true);
				startActivityForResult(i, LOGIN);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Home and messages return early. The connection and help items, and any other item, also
		// go through the superclass handler.
		resultado = super.onOptionsItemSelected(item);
		return resultado;
	}

	/**
	 * El objeto Fragment que nos devuelve debe ser sustituido en la actividad principal para que sea en el que
	 * se muestre la información deseada en la pantalla
	 * @param fragment El nuevo objeto Fragment con el contenido que se cargara en pantalla
	 */
	public void switchContent(Fragment fragment) {
		try {
			mContent = fragment;
			// The replace commit is asynchronous, and the menu is closed 50 ms later on the main
			// thread.
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					getSlidingMenu().showContent();
				}
			}, 50);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empieza el escaneo de wifis y programa el aviso para cuando no haya resultados.
	 */
	public void startScan(SherlockFragment f) {
		try {
			// Order matters: the receiver is registered and hayWifi reset before the scan starts,
			// so a fast result is not lost. The fallback posted 4000 ms later only acts if no scan
			// broadcast has set hayWifi in the meantime.
			detectarWifis(f);
			hayWifi = false;
			wifi.startScan();
			if (noHayWifisPendiente != null)
				handler.removeCallbacks(noHayWifisPendiente);
			Runnable noHayWifis = getNoHayWifis(f);
			noHayWifisPendiente = noHayWifis;
			handler.postDelayed(noHayWifis, 4000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Crea la tarea que pide las salas sin wifis si el escaneo no ha devuelto resultados.
	 * @param f El objeto SherlockFragment donde debe ir la lista de salas
	 * @return Runnable que se ejecutará al acabar la detección
	 */
	private Runnable getNoHayWifis(final SherlockFragment f) {
		Runnable aRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					// hayWifi is set to true by the scan receiver, so this request without
					// networks runs only when no scan result arrived within the 4000 ms delay.
					if (hayWifi == false) {
						Log.d("SPOTLINKER", "pidiendo salas sin wifis!");

						if (f instanceof ListadoSalasFragments) {
							ListadoSalasFragments fragment = (ListadoSalasFragments) f;
							fragment.setResultadosScan("0");
						} else if (f instanceof CrearSalaFragment) {
							CrearSalaFragment fragment = (CrearSalaFragment) f;
							fragment.setResultadosScan("0");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		return aRunnable;
	}

	/**
	 * Saca un listado de las wifis que detecta en un momento determinado con los correspondientes
	 * identificadores de las salas
	 * @param f El objeto SherlockFragment donde se imprimirá dicho listado
	 */
	public void detectarWifis(final SherlockFragment f) {
		// Any receiver from an earlier scan is removed first. unregisterReceiver throws when the
		// receiver is not registered, for example on the first call, and that exception is
		// ignored.
		try {
			unregisterReceiver(broadcastWIFI);
		} catch (Exception e) {
			// error no asignado
		}
		broadcastWIFI = new BroadcastReceiver() {
			public void onReceive(Context c, Intent intent) {
				Log.d("SPOTLINKER", "resultados de las wifis");
				hayWifi = true;
				resultadosWifis tarea = new resultadosWifis(f);
				tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

				// The receiver unregisters itself after the first SCAN_RESULTS_AVAILABLE
				// broadcast, so one startScan leads to at most one resultadosWifis task.
				try {
					unregisterReceiver(broadcastWIFI);
				} catch (Exception e) {
				}
			}
		};

		registerReceiver(broadcastWIFI, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
	}

	/**
	 * Método que nos permite volver a la pantalla anterior con el botón de atrás
	 * @return cierto o falso dependiendo de si se realiza la operación
	 */
	private boolean volverPantallaPrincipal() {
		boolean r = false;
		try {
			if (mContent instanceof PerfilFragment) {
				Fragment f = getSupportFragmentManager().findFragmentById(R.id.perfilFragment);

				if (f != null) {
					ActionBar toolbar = getSupportActionBar();
					
					if (f instanceof TwitterWebviewFragment) {
						TwitterWebviewFragment twitter = (TwitterWebviewFragment) f;
						twitter.myOnKeyDownBack();
						r = true;
					}
					if (f instanceof LinkedinFragment) {
						LinkedinFragment linkedin = (LinkedinFragment) f;
						linkedin.myOnKeyDownBack();
						r = true;
					}
					((LinearLayout) findViewById(R.id.perfilFragment)).setVisibility(View.GONE);
					((RelativeLayout) findViewById(R.id.layoutPerfilFragment)).setVisibility(View.VISIBLE);
					SpannableString titulo = new SpannableString(getString(R.string.miPerfil));
					titulo.setSpan(new TypefaceSpan(this), 0, titulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					toolbar.setTitle(titulo);
					toolbar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME
							| ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
					toolbar.setLogo(R.drawable.ic_action_menu);

				} else {
					// A profile with no nested social fragment is saved here, and the result of
					// guardar decides whether the home/back press counts as handled.
					PerfilFragment perfil = (PerfilFragment) mContent;
					r = perfil.guardar(this);
				}

			} else if (mContent instanceof RedesSocialesFragment) {
				RedesSocialesFragment redes = (RedesSocialesFragment) mContent;

				Fragment f = getSupportFragmentManager().findFragmentById(R.id.anadirCuenta);
				if (f != null) {
					if (f instanceof TwitterWebviewFragment) {
						TwitterWebviewFragment perfil = (TwitterWebviewFragment) f;
						perfil.myOnKeyDownBack();

						ActionBar toolbar = getSupportActionBar();
						SpannableString titulo = new SpannableString(getString(R.string.redesSociales));
						titulo.setSpan(new TypefaceSpan(this), 0, titulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						toolbar.setTitle(titulo);
						toolbar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME
								| ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE
								| ActionBar.DISPLAY_HOME_AS_UP);
						toolbar.setLogo(R.drawable.ic_action_menu);
						r = true;
					}
				} else {
					// Social networks are saved and false is returned, so back and home carry on
					// with their normal action after saving.
					redes.guardar();
					r = false;
				}

				// The progress indicator is cancelled whether or not a nested fragment was open.
				redes.cancelarProgreso();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return r;

	}
	
	/**
	 * Vuelve a marcar el estado de inicio para la revisión de beacons
	 */
	public void revisarIbeacon(){
		// Setting inicio back to true makes the next beacon check behave as the first one.
		inicio = true;
	}
	
	/**
	 * Evento que se ejecuta al iniciar la pantalla principal de la app, carga un menú distinto en función del tipo de
	 * usuario que abre la app
	 * @param menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getSupportMenuInflater();
		// Anonymous users are recognised by an alias equal to the usuarioAnonimo string, and get a
		// reduced menu. The menu is kept so the icon setters below can reach it; until then they
		// do nothing.
		if (ApplicationState.usuario.alias.equals(getString(R.string.usuarioAnonimo))) {
			inflater.inflate(R.menu.menu_anonimo, menu);
		} else
			inflater.inflate(R.menu.menugeneral, menu);
		this.menu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Evento que se produce al destruir la app, cierra el proceso de detección de wifis
	 */
	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(broadcastWIFI);
		} catch (Exception e) {

		}
		BeaconManager.getInstanceForApplication(this).unbind(beaconConsumer);
		if (renderScript != null) {
			renderScript.destroy();
			renderScript = null;
		}

		super.onDestroy();
	}

	/**
	 * Sobreescribe el uso del botón de atrás, según donde se este teniendo en cuenta que podamos ir hacía atrás o no
	 * @param keyCode
	 * @param event
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key pressed
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				// The unread-messages icon is refreshed 250 ms after every back press, whichever
				// branch below runs.
				handler2.postDelayed(actualizarMensajes, 250);

				// A true result means a nested fragment (Twitter/LinkedIn web view or profile
				// save) handled back. Returning without calling super keeps the default back
				// action from finishing the activity.
				if (volverPantallaPrincipal()) {
					return false;
				} else if (mContent instanceof TabsFragment) {
					Funciones.confirmacionSalidaApp(this, broadcastWIFI);
					Log.w("SPOTLINKER", "BOTON ATRAS");
					return false;
				} else if (mContent instanceof TabsIconsFragment) {
					TabsIconsFragment fragment = (TabsIconsFragment) mContent;
					int id = fragment.pager.getCurrentItem();
					boolean canGoBack = false;
					Fragment f = fragment.adapter.getItem(id);
					// Only the first page of the room tabs is asked whether its web content can go
					// back. On any other page, or when the content cannot go back, the user leaves
					// the room and returns to the room list.
					if (id == 0) {
						if (f instanceof SalaHtmlFragment) {
							canGoBack = ((SalaHtmlFragment) f).onKeyDown();
							((SalaHtmlFragment) f).hayError();
						} else if (f instanceof SalaHtmlRemotaFragment) {
							canGoBack = ((SalaHtmlRemotaFragment) f).onKeyDown();
							((SalaHtmlRemotaFragment) f).hayError();
						} else if (f instanceof SalaZipFragment) {
							canGoBack = ((SalaZipFragment) f).onKeyDown();
							((SalaZipFragment) f).hayError();
						} else if (f instanceof SalaZipRemotaFragment) {
							canGoBack = ((SalaZipRemotaFragment) f).onKeyDown();
							((SalaZipRemotaFragment) f).hayError();
						}
					}
					if (!canGoBack) {
						// Leaving the room on the server runs in the background while the list of
						// rooms is shown right away.
						salirSala tarea = new salirSala();
						tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

						String[] titulos = new String[] { getString(R.string.salasVirtuales),
								getString(R.string.novedades) };
						mContent = new TabsFragment(titulos, Enumerados.ConfiguracionPestanas.SALAS);

						switchContent(mContent);

					}
					return false;
				} else {
					try {

						unregisterReceiver(broadcastWIFI);
					} catch (Exception e) {
						// error no asignado
					}
					String[] titulos = new String[] { getString(R.string.salasVirtuales),
							getString(R.string.novedades) };
					mContent = new TabsFragment(titulos, Enumerados.ConfiguracionPestanas.SALAS);
					switchContent(mContent);
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Cancela la alarma de desconexión al volver a la actividad
	 */
	@Override
	public void onResume() {
		Log.d("SPOTLINKER", "cancelar alarma");
		try {
			final AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			final Intent intent = new Intent(this, AlarmaHomeReceiver.class);
			// Request code 1 and the same AlarmaHomeReceiver intent match the PendingIntent built
			// in onStop, so this cancels the alarm set when the activity was last stopped.
			final PendingIntent pIntent = PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			manager.cancel(pIntent);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The database is reopened on every resume because onPause closes it.
		bd.activity=this;
		bd.abrir();

		super.onResume();
	}

	/**
	 * Evento que se ejecuta cuando se pone la app en pausa
	 */
	@Override
	public void onPause() {
		bd.cerrar();
		super.onPause();
	}

	@Override
	public void setUsuarioTw(User usuario, String imagen, Fragment fredes) {
		try {
			if (mContent instanceof PerfilFragment) {
				((RelativeLayout) findViewById(R.id.layoutPerfilFragment)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.perfilFragment)).setVisibility(View.GONE);

				ActionBar toolbar = getSupportActionBar();
				SpannableString titulo = new SpannableString(getString(R.string.miPerfil));
				titulo.setSpan(new TypefaceSpan(this), 0, titulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				toolbar.setTitle(titulo);
				toolbar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME
						| ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
				toolbar.setLogo(R.drawable.ic_action_menu);

				PerfilFragment f = (PerfilFragment) mContent;
				if (f != null) {
					f.setImagen(imagen);
				}
			} else if (mContent instanceof RedesSocialesFragment) {
				ActionBar toolbar = getSupportActionBar();
				SpannableString titulo = new SpannableString(getString(R.string.redesSociales));
				titulo.setSpan(new TypefaceSpan(this), 0, titulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				toolbar.setTitle(titulo);
				toolbar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME
						| ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
				toolbar.setLogo(R.drawable.ic_action_menu);

				RedesSocialesFragment f = (RedesSocialesFragment) mContent;
				if (f != null) {
					f.actualizar(CuentaSocial.TWITTER);
				}
			}

			Log.d("SPOTLINKER", "Borrar fragmento twitter");
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.remove(fredes);
			transaction.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setImagen(String imagen, Fragment fredes) {
		try {
			((RelativeLayout) findViewById(R.id.layoutPerfilFragment)).setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.perfilFragment)).setVisibility(View.GONE);
			ActionBar toolbar = getSupportActionBar();
			SpannableString titulo = new SpannableString(getString(R.string.miPerfil));
			titulo.setSpan(new TypefaceSpan(this), 0, titulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			toolbar.setTitle(titulo);
			toolbar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME
					| ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
			toolbar.setLogo(R.drawable.ic_action_menu);
			PerfilFragment f = (PerfilFragment) mContent;
			if (f != null) {
				f.setImagen(imagen);
			}
			Log.d("SPOTLINKER", "Borramos  fragmento");
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.remove(fredes);
			transaction.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setUsuarioLinkedin(Person persona, LinkedinFragment lifrag) {

	}

	/**
	 * Establece el icono de conexión en función de la calidad de conexión a internet que
	 * tengamos
	 * @param estadoConexion Entero con el estado de conexión en que estamos
	 */
	public void setEstadoConexion(final int estadoConexion) {
		try {
			if (menu != null) {

				MenuItem item = menu.findItem(R.id.itemConexion);
				if (item != null) {

					// Values that match none of the three states leave the current icon unchanged.
					if (estadoConexion == Enumerados.TipoEstadoConexion.BUENA.valor) {
						item.setIcon(R.drawable.ic_action_conexion);
					} else if (estadoConexion == Enumerados.TipoEstadoConexion.REGULAR.valor) {
						item.setIcon(R.drawable.ic_action_conexion_naranja);
					} else if (estadoConexion == Enumerados.TipoEstadoConexion.MALA.valor) {
						item.setIcon(R.drawable.ic_action_conexion_rojo);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Runnable actualizarMensajes = new Runnable() {
		@Override
		public void run() {
			try {
				// The icon shows unread messages when at least one message group is unread.
				boolean noLeidos = (bd.getGrupoSmsNoLeidos()>0);
				setEstadoMensajes(noLeidos);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public void setEstadoMensajes(Boolean noLeidos) {
		try {
			if (menu != null) {
				MenuItem item = menu.findItem(R.id.itemMensajes);
				if (item != null) {
					if (noLeidos) {
						item.setIcon(R.drawable.ic_action_mensajes_no_leidos);
					} else {
						item.setIcon(R.drawable.ic_action_mensajes);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void quitarQrMenu() {
		try {
			if (menu != null) {
				menu.removeItem(R.id.itemQr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void salir(Fragment f) {
		try {
			Log.d("SPOTLINKER", "Borrar fragmento generico");
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.remove(f);
			transaction.commit();

			ActionBar toolbar = getSupportActionBar();
			toolbar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME
					| ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
			toolbar.setLogo(R.drawable.ic_action_menu);
			// como al volver atrás: el perfil vuelve a verse y redes sociales deja de cargar
			if (mContent instanceof PerfilFragment) {
				findViewById(R.id.perfilFragment).setVisibility(View.GONE);
				findViewById(R.id.layoutPerfilFragment).setVisibility(View.VISIBLE);
			} else if (mContent instanceof RedesSocialesFragment)
				((RedesSocialesFragment) mContent).cancelarProgreso();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Método que nos permite hacer una llamada a una ventana externa
	 * @param tipo Identificador numérico que nos indicará que pantalla debe cargar
	 */
	public void cargarVentana(int tipo) {
		switch (tipo) {
		case MENSAJES:
			Intent i = new Intent(this, MensajesActivity.class);
			startActivityForResult(i, MENSAJES);
			break;
		}

	}

	/**
	 * Método encargado de iniciar una sala con la configuración que se le indica
	 * @param tipo Identificador numérico que nos indica qué ventana debe cargar
	 * @param datosSala Objetro DatosSala con información como la foto de fondo, el nombre...
	 * @param config Objeto ConfiguraciónDeSala con información sobre el diseño de la sala
	 */
	public void cargarVentana(int tipo, DatosSala datosSala, ConfiguracionDeSala config) {
		try {
			// The anonymous HTML room type gets the full tab set only when the alias does not
			// contain "anonimo". Otherwise it falls to the last branch, which shows only the start
			// and comments tabs.
			if (tipo == INTERIORSALAHTML || tipo == INTERIORSALASIMPLE || tipo == INTERIORSALAZIP
					|| (tipo == INTERIORSALAHTMLANONIMO && !ApplicationState.usuario.alias.contains("anonimo"))) {
				String[] titulos;
				if (config != null) {
					// Event and hotel staff forms add a fourth attendance tab. A null config gets
					// the three basic tabs.
					if (config.tipoFormularioStaff == Enumerados.TipoFormularioStaff.EVENTO
							|| config.tipoFormularioStaff == Enumerados.TipoFormularioStaff.HOTEL) {
						titulos = new String[] { getString(R.string.inicio), getString(R.string.usuarios),
								getString(R.string.comentarios), getString(R.string.asistencia) };
					} else {
						titulos = new String[] { getString(R.string.inicio), getString(R.string.usuarios),
								getString(R.string.comentarios) };
					}
				} else {
					titulos = new String[] { getString(R.string.inicio), getString(R.string.usuarios),
							getString(R.string.comentarios) };
				}

				mContent = new TabsIconsFragment(titulos, Enumerados.ConfiguracionPestanas.INTERIORSALA, datosSala,
						config, tipo);
			} else if (tipo == PUBLICIDADHTML) {
				String[] titulos = new String[] { getString(R.string.inicio) };

				// Advertising types show the room fragment directly, without tabs, and read
				// datosSala.pDatosSala, so datosSala must not be null here.
				mContent = new SalaHtmlFragment(config, datosSala.pDatosSala);

			} else if (tipo == PUBLICIDADHTMLREMOTA) {
				String[] titulos = new String[] { getString(R.string.inicio) };

				mContent = new SalaHtmlRemotaFragment(config, datosSala.pDatosSala);
			} else {
				String[] titulos = new String[] { getString(R.string.inicio), getString(R.string.comentarios) };

				mContent = new TabsIconsFragment(titulos, Enumerados.ConfiguracionPestanas.INTERIORSALA, datosSala,
						config, tipo);
			}

			switchContent(mContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clase interna para guardar el perfil del usuario mediante una tarea asíncrona
	 */
	private class guardarPerfil extends AsyncTask<Void, Void, Integer> {
		private Activity actividad;
		private boolean modificado;
		private Bitmap imgSala;
		private String fotoOriginal;
		private String nombre;
		private String apellidos;
		private boolean nombreVisible;

		private boolean invisible;

		private GestorFotosUsuarios gestorFotos;
		String imgPruebas;
		private int perfilVisible;

		/**
		 * Constructor de la clase
		 * @param actividad Objeto actividad con los datos modificados
		 * @param modificado Booleano que nos indica si existe alguna modificación a guardar
		 * @param imgSala  
		 * @param fotoOriginal
		 * @param nombre Nombre del usuario
		 * @param apellidos Apellidos del usuario
		 * @param nombreVisible Indica si el usuario quiere su nombre visible o no
		 * @param imgPruebas
		 * @param perfilVisible Indica el grado de visibilidad del usuario en el perfil
		 * @param esInvisible Indida si el usuario quiere aparecer como invisible o tener presencia (online, ausente, etc)
		 */
		public guardarPerfil(Activity actividad, boolean modificado, Bitmap imgSala, String fotoOriginal,
				String nombre, String apellidos, boolean nombreVisible, String imgPruebas, int perfilVisible,
				boolean esInvisible) {
			this.actividad = actividad;
			this.modificado = modificado;
			this.imgSala = imgSala;
			this.fotoOriginal = fotoOriginal;
			this.nombre = nombre;
			this.apellidos = apellidos;
			this.nombreVisible = nombreVisible;
			this.perfilVisible = perfilVisible;
			this.invisible = esInvisible;

		}

		@Override
		protected Integer doInBackground(Void... params) {

			try {
				imgPruebas = "S/F";
				if (modificado) {
					String alias = "";

					// The photo is scaled to 200 x 200 before upload and stored under the name
					// "u-" plus the user's alias, as a jpg.
					int newWidth = 200;
					int newHeight = 200;
					byte[] bytesImagen = Funciones.getFunciones(actividad).escalarImagen(newWidth, newHeight, imgSala);

					alias = ApplicationState.usuario.alias;
					ServidorDeImagenes srvImagen = new ServidorDeImagenes();

					Imagen res = null;

					try {
						res = srvImagen.SubirImagen2(bytesImagen, "u-" + alias, "jpg", actividad);

					} catch (Exception e) {
						Log.e("SPOTLINKER", "Error, subir imagen en misDatos:", e);
						e.printStackTrace();

					}

					if (res != null) {
						imgPruebas = res.nombreImagen;
						modificado = false;
						
					} else {
						actividad.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast toast = Toast.makeText(actividad.getApplicationContext(),
										getString(R.string.errorSubirImagen), Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						});
					}
				} else {
					imgPruebas = fotoOriginal;

				}

			}
			catch (Exception e) {
				Log.e("SPOTLINKER", "Error, subir imagen en mis datos 2:", e);
				e.printStackTrace();
				try {
					BaseAppActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {

							Toast toast = Toast.makeText(actividad.getApplicationContext(), "error subida imagen",
									Toast.LENGTH_LONG);

							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}

					});
				} catch (Exception e2) {
				}
			}

			try {
				// "S/F" is the marker for "no new photo". When the upload returns null or fails,
				// the original photo is kept. The image is cached locally only when a new name differs from
				// fotoOriginal. The server update still runs with whatever imgPruebas holds.
				if (modificado && "S/F".equals(imgPruebas))
					imgPruebas = fotoOriginal;
				if (!imgPruebas.equals("S/F")) {
					if (!imgPruebas.equals(fotoOriginal))
						// guardamos la foto en memoria
						gestorFotos.GuardarImagenEnMemoria(imgSala, imgPruebas, 200, 200);
				}
				// MODIFICAR NOMBRE Y APELLIDOS DEL USUARIO
				Usuarios conexion = Usuarios.getUsuarios();
				int resultado = conexion.modificarDatosUsuario(ApplicationState.usuario.idUsuario.intValue(),
						ApplicationState.usuario.pass, nombre, apellidos, imgPruebas, actividad, nombreVisible,
						perfilVisible);

				// The local database, ApplicationState and the stored "usuario" preference object
				// are updated only when the server returns 0. On any other result the device keeps
				// the old profile.
				if ((resultado == 0)) {
					bd.setDatosUsuarioPerfil(nombre, apellidos, imgPruebas, perfilVisible, nombreVisible, invisible);
					ApplicationState.usuario.foto = imgPruebas;
					
					ApplicationState.usuario.esInvisible = invisible;
					ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(actividad,
							ApplicationState.estadoPref, MODE_PRIVATE);
					UsuarioApp usuarioActual = complexPreferences.getObject("usuario", UsuarioApp.class);
					usuarioActual.foto = imgPruebas;
					usuarioActual.esInvisible = invisible;
					complexPreferences.putObject("usuario", usuarioActual);
					complexPreferences.commit();
				}

			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);

			}

			// The task always returns 0, so its result says nothing about whether the save
			// succeeded.
			return 0;
		}

		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPreExecute() {

			// gestorFotos is created here on the UI thread, before doInBackground uses it to store
			// the image.
			gestorFotos = GestorFotosUsuarios.getGestorFotosUsuarios(actividad);

		}

		@Override
		protected void onCancelled() {
			Toast toast = Toast.makeText(actividad.getApplicationContext(),
					getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

		}

	}

	public void guardarPerfilUsuario(boolean modificado, Bitmap imgSala, String fotoOriginal, String nombre,
			String apellidos, boolean nombreVisible, String imgPruebas, int perfilVisible, boolean invisible) {

		guardarPerfil tarea = new guardarPerfil(this, modificado, imgSala, fotoOriginal, nombre, apellidos,
				nombreVisible, imgPruebas, perfilVisible, invisible);

		tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	
	/**
	 * Método que nos sirve para abrir la url guardada en urlEnlace
	 * @param v Objeto View que ha lanzado el evento
	 */
	public void enlace(View v) {

		try {
			// Send the url to webview actividad
			Intent i = new Intent(this, AbrirWebActivity.class);
			i.putExtra("url", urlEnlace);
			startActivity(i);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Método encargado de gestionar los resultados que obtenemos de otras actividades, como el login, registro, etc
	 * @param requestCode Entero con el tipo de actividad analizada
	 * @param resultCode Entero que contiene el resultado de la llamada a la otra actividad
	 * @param data Objeto Intent que contiene los datos devueltos por dicha actividad
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 1 is MENSAJES: coming back from MensajesActivity reopens the database and
		// refreshes the unread-messages icon.
		if (requestCode == 1) {

			try {
				
				bd.abrir();
				boolean noLeidos = bd.getGrupoSmsNoLeidos() > 0;
				setEstadoMensajes(noLeidos);

				super.onActivityResult(requestCode, resultCode, data);
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}

		} 
		else if ((requestCode == 196858 || requestCode == 64206
				|| requestCode == 250)) {
			try {
				super.onActivityResult(requestCode, resultCode, data);
				Session session = Session.getActiveSession();
            	Intent intent = new Intent("evneLio.com.es.POST_FACEBOOK");
            	sendBroadcast(intent);
				session.onActivityResult(this, requestCode, resultCode, data);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		} else if (requestCode != 9000 || resultCode != RESULT_OK) {
			// Any request code that reaches here, including TutorialActivity started with code
			// LOGIN (12), logs the user out when the result code is LOGIN (12) or REGISTRO (11),
			// then opens the matching login or registration screen.
			if (resultCode == LOGIN || resultCode == REGISTRO) {
				try {
					CerrarSesion tarea = new CerrarSesion(resultCode);
					tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sobreescribimos el método onStart para poder realizar seguimiento en google estadísticas
	 */
	@Override
	public void onStart() {
		super.onStart();

		// Estadísticas
		EasyTracker.getInstance(this).activityStart(this);
	}

	/**
	 * Programa la alarma de desconexión y detiene el seguimiento en google estadísticas
	 */
	@Override
	public void onStop() {
		try {
			Log.d("SPOTLINKER", "entrando en ONSTOP");

			final AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			final Intent intent = new Intent(this, AlarmaHomeReceiver.class);
			// FLAG_CANCEL_CURRENT replaces any alarm intent left from an earlier stop, so only one
			// disconnection alarm is pending.
			final PendingIntent pIntent = PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			// la alarma salta a los 15 minutos
			manager.set(AlarmManager.RTC, new GregorianCalendar().getTimeInMillis() + 900000L, pIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Método que nos sirve para obtener la ruta de la caché 
	 */
	@Override
	public File getCacheDir() {
		// The application context's cache directory is returned, so every caller shares the
		// app-wide cache.
		return getApplicationContext().getCacheDir();
	}

	/**
	 * Devuelve la instancia de RenderScript, creándola si todavía no existe
	 */
	public RenderScript getRenderScript() {
		// Created lazily on first use and then reused for the life of the activity.
		if (renderScript == null) {
			renderScript = RenderScript.create(this);
		}

		return renderScript;
	}

	@Override
	public void onBeaconServiceConnect() {
		// cada beacon al alcance va a BeaconsReceiver, que busca su sala por el código del beacon
		BeaconManager beaconManager = BeaconManager.getInstanceForApplication(this);
		beaconManager.setRangeNotifier(new RangeNotifier() {
			@Override
			public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
				for (Beacon b : beacons) {
					Intent intent = new Intent("evneLio.com.es.BEACON").setPackage(getPackageName());
					intent.putExtra("uuid", b.getId1().toString());
					intent.putExtra("mayor", b.getId2().toInt());
					intent.putExtra("minor", b.getId3().toInt());
					sendBroadcast(intent);
				}
			}
		});
		try {
			beaconManager.startRangingBeaconsInRegion(region);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clase interna para cerrar la sesión de usuario mediante un proceso asíncrono
	 */
	private class CerrarSesion extends AsyncTask<Void, Void, Integer> {

		private int tipo = 0;

		public CerrarSesion(int tipo) {
			this.tipo = tipo;

		}

		@Override
		protected Integer doInBackground(Void... params) {

			int error = -1;
			try {
				// Logout clears in this order: current room, stored accounts, the Facebook
				// session, and the stored user, which is replaced by an empty UsuarioApp. Then the
				// id is set to 0 and the push device is removed.
				ApplicationState.idSalaActual = 0;

				bd.delCuentas();
				onClickLogout();

				UsuarioApp u = new UsuarioApp();

				ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(actividad,
						ApplicationState.estadoPref, MODE_PRIVATE);
				complexPreferences.putObject("usuario", u);
				complexPreferences.commit();
				ApplicationState.usuario.idUsuario = 0L;

				GCM push = new GCM();
				push.borrarDispositivo(actividad);

			} catch (Exception e) {
				e.printStackTrace();
			}

			// The result is always -1. onPostExecute ignores it and opens the next screen
			// according to tipo.
			return error;
		}

		private void onClickLogout() {

			// Cierra la sesión de Facebook
			try {
				Session session = Session.getActiveSession();
				// Closing an already closed session is skipped. Any error here is ignored, so
				// logout carries on.
				if (!session.isClosed()) {
					session.closeAndClearTokenInformation();
				}
			} catch (Exception e) {

			}

		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Integer result) {
			Intent i;
			// tipo is the result code that started the logout: LOGIN opens the login screen, and
			// any other value opens registration. The activity then finishes.
			if (tipo == LOGIN)
				i = new Intent(actividad, InicioSesionActivity.class);
			else
				i = new Intent(actividad, RegistroActivity.class);

			startActivity(i);
			finish();

		}

		@Override
		protected void onCancelled() {
			Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.opCancelada),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * Clase interna para obtener los resultados de detección de wifis
	 */
	private class resultadosWifis extends AsyncTask<Void, Void, Integer> {

		private String wifisEscaneadas;

		private SherlockFragment fragment = null;

		public resultadosWifis(SherlockFragment f) {
			fragment = f;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				if (wifi != null) {
					List<ScanResult> wifis = wifi.getScanResults();

					wifisEscaneadas = "";

					if (wifis != null) {
						int cont = 1;
						for (ScanResult result : wifis) {
							// Only the first 10 BSSIDs are kept, joined by commas with no trailing
							// comma. Three results give "a,b,c". Twelve results give the first
							// ten, and the tenth is not followed by a comma because cont < 10
							// fails at cont = 10.
							if (cont <= 10) {
								wifisEscaneadas += result.BSSID;
								if (wifis.size() > cont) {
									if (cont < 10) {
										wifisEscaneadas += ",";
									}
								}
							} else {
								break;// salimos del bucle
							}

							cont = cont + 1;
						}

					}
				}
				// An empty scan is reported as "0", the same value the 4000 ms fallback in
				// getNoHayWifis sends, so the fragment sees one marker for "no networks".
				if (wifisEscaneadas.equals("")) {
					wifisEscaneadas = "0";
				}

				Log.d("SPOTLINKER", "wifis:" + wifisEscaneadas);
				if (fragment instanceof ListadoSalasFragments) {
					ListadoSalasFragments fragment = (ListadoSalasFragments) this.fragment;
					fragment.setResultadosScan(wifisEscaneadas);
				} else if (fragment instanceof CrearSalaFragment) {
					CrearSalaFragment fragment = (CrearSalaFragment) this.fragment;
					fragment.setResultadosScan(wifisEscaneadas);
				}

			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);

			}

			return 0;
		}

		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPreExecute() {

		}

		protected void onPostExecute(Integer result) {

		}

		@Override
		protected void onCancelled() {
			Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.opCancelada),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

	}

	/**
	 * Clase interna para salir de la sala actual
	 */
	private class salirSala extends AsyncTask<Void, Void, Integer> {

		public salirSala() {
			super();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				// The server is told about leaving only when a room is active. The id is then set
				// to 0 so a second back press does not leave again.
				if (ApplicationState.idSalaActual != 0) {

					Salas salas = Salas.getSalas();
					salas.salirDeSala(actividad, ApplicationState.idSalaActual);
					ApplicationState.idSalaActual = 0;
					Log.d("SPOTLINKER", "salir de sala desde seleccion elemento menu. IDSALA:"
							+ ApplicationState.idSalaActual);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}
	}

	/**
	 * Clase interna usada para validar los códigos QR
	 */
	private class mandarCodigoQr extends AsyncTask<Void, Void, Integer> {
		private String codigo = "S/D";
		SalaRadio sala = null;

		public mandarCodigoQr(String string) {
			codigo = string;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int lat = 4045126;
			int longi = -348298;
			try {
				Salas s = Salas.getSalas();
				sala = s.validarCodigoQR(codigo, lat, longi, actividad);

				if (sala != null) {
					Log.d("SPOTLINKER-BLUETOOTH", "sala beacon: " + sala.getNombre());

					Date d1 = new Date();
					// The expiry is now plus the room's visible time. For example, 1,000,000 ms +
					// 60,000 ms = 1,060,000 ms.
					long fecha = d1.getTime() + sala.getTiempoVisible();
					// When the server reports the room as unavailable but the cache holds an
					// available copy, the room is kept available with the cached expiry time.
					if (!sala.isEstaDisponible()) {
						SalaRadio salaCache = bd.isSalaenCache(sala.getIdSala().intValue());
						if (salaCache != null && salaCache.isEstaDisponible()) {
							sala.setEstaDisponible(true);
							fecha = salaCache.getFecha();
						}
					}
					// guardamos la sala en caché
					updateCacheSala(sala, fecha);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}

		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onCancelled() {
			Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.opCancelada),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	private void updateCacheSala(SalaRadio sala, long fecha) {

		int esDePago = 0;
		int esFavorita = 0;
		int estaDisponible = 0;
		// The database stores the booleans as 0/1 integers.
		if (sala.isEsDePago())
			esDePago = 1;
		if (sala.isEstaDisponible())
			estaDisponible = 1;
		if (sala.isEsFavorita())
			esFavorita = 1;

		bd.addSalaCache(sala.getIdSala().intValue(), sala.getIdWifi().intValue(), sala.getNombre(),
				Conversiones.convertirHoraAEntero(sala.getHoraInicio()),
				Conversiones.convertirHoraAEntero(sala.getHoraFin()), esDePago, sala.getLongitud(), sala.getLatitud(),
				sala.getDescripcion(), sala.getFotoSala(), sala.getNombreCliente(), sala.getEstilo(),
				sala.getNumUsuarios(), sala.getTiempoVisible(), estaDisponible, sala.getDistancia(), esFavorita,
				sala.getVersionConfig(), fecha, sala.getTipoCodigoQR().valor, sala.getFotoFondo(),
				sala.getTipoCategoriaDeSala().valor);
	}
}
