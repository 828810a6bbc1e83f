/*
 * Shows a room's web content in a WebView and keeps the room's settings across fragment
 * re-creation. onCreate rebuilds the ConfiguracionDeSala and room data from the Bundle written by
 * onSaveInstanceState. onActivityCreated then configures the WebView, picks the public or private
 * URL to load, and registers a receiver that changes the cache mode. The WebViewClient records
 * visited URLs in historyURL, which onKeyDown, the error handlers and the title check use to step
 * back one page. For the advertising-only room type, an options menu toggles the favourite flag,
 * and the anonymous-login dialog starts a background logout.
 */
package fragments.interiorSala;

import activities.inicial.TutorialActivity;
import activities.interiorSala.ErrorWebviewSalaActivity;
import activities.menuLateral.BaseAppActivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.ConfiguracionDeSala;
import elbeTia.Enumerados;
import elbeTia.Enumerados.TipoCodigoQR;
import elbeTia.UsuarioApp;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.crashlytics.android.Crashlytics;
import com.facebook.Session;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import selriVik.SrvPdaDatosSala;

import aldeZo.Favoritos;
import aldeZo.Salas;
import aldeZo.Usuarios;

import util.ComplexPreferences;
import util.GCM;
import util.TypefaceSpan;

public class SalaHtmlFragment extends SherlockFragment
{
	/**
	 * Local asset page loaded when a page title signals an error and there is no earlier page in
	 * historyURL to go back to.
	 */
	public static String URL_ERROR = "file:///android_asset/Error/error.html";
	/**
	 * Broadcast action WifiChangedReceiver is registered for; the broadcast's "modoCache" extra
	 * becomes the WebView cache mode.
	 */
	public static String	ACTION		= "evneLio.com.es.STATUSCACHE";

	private Bbdd					bd;
	private ProgressBar				progreso;
	private WebView					webView;
	/**
	 * Set true when any page title matches an error marker. Nothing in this class resets it;
	 * callers read it through hayError().
	 */
	private boolean					hayError	= false;

	private ConfiguracionDeSala		config		= null;
	/**
	 * -1 is WebSettings.LOAD_DEFAULT. It changes only when the device is offline at setup or a
	 * broadcast supplies a mode, and onResume reapplies it.
	 */
	private int						tipoCache	= -1;
	private SalaHtmlFragment.WifiChangedReceiver	wifiReceiver	= new SalaHtmlFragment.WifiChangedReceiver();
	/**
	 * The last entry is the page the back logic treats as current, and no two consecutive entries
	 * are equal. Stepping back removes the last entry and loads the new last one.
	 */
	private ArrayList<String> historyURL=new ArrayList<String>();   //Array con las url cargadas para poder "volver" atras
	
	/**
	 * Extra request headers sent by reload() when the chosen URL needs authentication. It is
	 * filled only when config is non-null at setup.
	 */
	private HashMap<String,String> map = new HashMap<String, String>();
	
	/**
	 * Used for the action bar title, the favourites menu item and the favourite toggle task. It is
	 * set only by the three-argument constructor or restored in onCreate.
	 */
	private SrvPdaDatosSala sala;

	/**
	 * Used when the framework re-creates the fragment; config and sala then come from the saved
	 * Bundle in onCreate.
	 */
	public SalaHtmlFragment()
	{

	}

	public SalaHtmlFragment(ConfiguracionDeSala config)
	{
		this.config = config;

	}

	public SalaHtmlFragment(ConfiguracionDeSala config, SrvPdaDatosSala datosSala) {
		this.config = config;
		sala=datosSala;
	}

	/**
	 * The inflated layout must contain webview2 and progressbar, which onActivityCreated looks up.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_salahtml, container, false);
	}

	/**
	 * Needs the view from onCreateView and the data set in onCreate. If any step in the second try
	 * throws, the remaining setup is skipped and the exception is sent to Crashlytics.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onActivityCreated(Bundle state)
	{
		super.onActivityCreated(state);
		// A failure here, for example a null config or sala, is only printed, and WebView setup
		// below still runs.
		try
		{
	        if(config.tipoConfSala==Enumerados.TipoConfigSala.PUBLICIDADSOLOHTML){
	        	SherlockFragmentActivity s=(SherlockFragmentActivity) getActivity();
				ActionBar toolbar=s.getSupportActionBar();
				SpannableString titulo=new SpannableString(sala.getNombreSala());
		        titulo.setSpan(new TypefaceSpan(getActivity()), 0, titulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				toolbar.setTitle(titulo);
	        	
	        }
	        
		}
		catch(Exception e)
		{
			try
			{
				e.printStackTrace();
			}
			catch(Exception error)
			{
				error.printStackTrace();
				Crashlytics.logException(error);
				return;
			}
		}
		
		try
		{
			webView = (WebView) getView().findViewById(R.id.webview2);
			progreso = (ProgressBar) getView().findViewById(R.id.progressbar);

			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setPluginState(PluginState.ON);
			// 8 * 1024 * 1024 = 8388608 bytes of application cache, stored in the app's cache
			// directory.
			webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);// 8MB (8 * 1024 * 1024)
			// Obtener directorio de aplicacion
			String appCachePath = getActivity().getApplicationContext().getCacheDir().getAbsolutePath();
			webView.getSettings().setAppCachePath(appCachePath);
			webView.getSettings().setAllowFileAccess(true);
			webView.getSettings().setAppCacheEnabled(true);

			ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			// Online uses LOAD_DEFAULT and leaves tipoCache at -1. Offline stores
			// LOAD_CACHE_ELSE_NETWORK in tipoCache through the assignment inside the call, so
			// onResume reapplies it.
			if (cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected())
			{
				webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			}
			else
			{
				webView.getSettings().setCacheMode(tipoCache = WebSettings.LOAD_CACHE_ELSE_NETWORK);//si no hay conexion LOAD_CACHE_ELSE_NETWORK
			}

			webView.setWebViewClient(new WebViewClient()
			{
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
				{
					Log.w("SPOTLINKER", "Error on webClient. codigo:" + errorCode + " descripcion:" + description + " url:"
							+ failingUrl);
					// Only failing URLs containing "iframe" open the error activity and trigger a
					// step back. Other load errors are only logged.
					if (failingUrl.contains("iframe"))
					{
						webView.setVisibility(View.INVISIBLE);
						Intent i = new Intent(getActivity(), ErrorWebviewSalaActivity.class);
						startActivityForResult(i, 0);
						//Como el error solo sale de las paginas internas de la web, intentamos cargar la anterior y evitamos la incertidumbre de las paginas en blanco
						if(historyURL.size()>1){
							try{
								historyURL.remove(historyURL.size()-1);
								webView.loadUrl(historyURL.get(historyURL.size()-1));
							}catch(Exception e){e.printStackTrace();}
						}                      
						webView.setVisibility(View.VISIBLE);

					}
					super.onReceivedError(view, errorCode, description, failingUrl);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					boolean res = false;

					// Returning true stops the WebView from loading tel: links; they open the
					// dialer instead. Every other URL returns false, so the WebView loads it.
					if (url.startsWith("tel:"))
					{
						startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
						res = true;
					}
					else
					{
					    // Appends only when the URL differs from the last entry. For example, [A]
					    // plus A stays [A], while [A] plus B becomes [A, B].
					    if(((historyURL.size())>0 && !historyURL.get(historyURL.size()-1).equals(url)) || historyURL.size()==0){
					    	historyURL.add(url);
					    }
					}
					
				    return res;
				}

				@Override
				public void onPageFinished(WebView view, String url)
				{
					// Builds a JavaScript fragment: a quoted 'Basic <base64>' value followed by
					// the NombreDeUsuario key. For example, alias "user" and pass "pw" encode
					// "user:pw" as dXNlcjpwdw==.
					progreso.setVisibility(View.GONE);

					super.onPageFinished(view, url);
					String usernameRandomPassword = ApplicationState.usuario.alias + ":" + ApplicationState.usuario.pass;
					String authorization = "";
					String nombreUsuario=",'NombreDeUsuario' : '"+ApplicationState.usuario.alias+"'";
					try
					{
						authorization = "'Basic " + Base64.encodeToString(usernameRandomPassword.getBytes("UTF-8"), Base64.NO_WRAP)+"'";
					}
					catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
					// The base URL is chosen the same way as for the first load. A QR type other
					// than SIN_QR and URL_PRIVADA uses the public URL. Otherwise the private URL
					// is used unless it equals "S/D", in which case the public URL is used.
					if (config.tipoCodigoQR != TipoCodigoQR.SIN_QR && config.tipoCodigoQR != TipoCodigoQR.URL_PRIVADA)
					{
						// Injection needs four things: the matching authentication flag,
						// successful encoding, "autenticar" in the URL, and the same origin as the
						// chosen base URL.
						if (config.autenticarUrlPub && !authorization.equals("") && url.contains("autenticar")
								&& mismoOrigen(url, config.urlPublica))
						{
							String f=authorization+nombreUsuario;
							// Sets both headers on every later jQuery ajax call of the page and
							// issues a GET to /movil. The script relies on the page defining $.
							webView.loadUrl("javascript:$.ajaxSetup({headers : {'Authorization' : "+f+"}});$.get('/movil');");
						}
					}
					else
					{
						if (!config.urlPrivada.equals("S/D"))
						{
							if (config.autenticarUrlPri && !authorization.equals("") && url.contains("autenticar")
									&& mismoOrigen(url, config.urlPrivada))
							{
								String f=authorization+nombreUsuario;
								webView.loadUrl("javascript:$.ajaxSetup({headers : {'Authorization' : "+f+"}});$.get('/movil');");
							}
						}
						else
						{
							if (config.autenticarUrlPub && !authorization.equals("") && url.contains("autenticar")
									&& mismoOrigen(url, config.urlPublica))
							{
								String f=authorization+nombreUsuario;
								webView.loadUrl("javascript:$.ajaxSetup({headers : {'Authorization' : "+f+"}});$.get('/movil');");
							}
						}
					}
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon)
				{
					// Shown on each page start and hidden again in onPageFinished.
					progreso.setVisibility(View.VISIBLE);
					// Both conditions must hold. The page named by the fakeUrl query parameter
					// loads behind the dialog, and the positive button runs CerrarSesion.
					if(url.contains("fakeUrl") && ApplicationState.usuario.alias.contains("anonimo"))
					{
						//Se renderiza la fakeUrl que lleva como parametro la url de la pagina
						String nuevaUrl = Uri.parse(url).getQueryParameter("fakeUrl");
						AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
						
						builder.setMessage(getString(R.string.hacerLogin))
	               			   .setIcon(R.drawable.icon_small)
	               	           .setCancelable(true)
	               	           .setPositiveButton(getString(R.string.inicioSesion), new DialogInterface.OnClickListener() 
	               	           {
	               	               public void onClick(DialogInterface dialog, int id) 
	               	               {
	               	            	   CerrarSesion tarea= new CerrarSesion();
	               	            	   tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	               	               }
	               	           })
							.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int id) 
								{
									dialog.cancel();
								}
							});
			                AlertDialog alert = builder.create();
			                alert.show();
			                webView.loadUrl(nuevaUrl);
					}
				}
			});
			// With a null config, no page is loaded and map stays empty.
			if (config != null)
			{
				String usernameRandomPassword = ApplicationState.usuario.alias + ":" + ApplicationState.usuario.pass;
				String authorization = "";
				try
				{
					// This value is unquoted because it goes into the header map used by reload,
					// unlike the quoted JavaScript literal in onPageFinished.
					authorization = "Basic " + Base64.encodeToString(usernameRandomPassword.getBytes("UTF-8"), Base64.NO_WRAP);
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}

				if (!authorization.equals(""))
				{
					map.put("Authorization", authorization);
				}
				
				map.put("NombreDeUsuario", ApplicationState.usuario.alias);
				
				// Same public/private/"S/D" selection that onPageFinished and reload repeat.
				if (config.tipoCodigoQR != TipoCodigoQR.SIN_QR && config.tipoCodigoQR != TipoCodigoQR.URL_PRIVADA)
				{
					webView.loadUrl(config.urlPublica);
				}
				else
				{
					if (!config.urlPrivada.equals("S/D"))
					{
						webView.loadUrl(config.urlPrivada);
					}
					else
					{
						webView.loadUrl(config.urlPublica);
					}
				}
			}

			webView.requestFocus();
			// Replaces the WebView's default user agent with a fixed string.
			webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 4.0.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
			webView.setWebChromeClient(new WebChromeClient()
			{
				@Override
				public void onProgressChanged(WebView view, int progress)
				{
				}

				@Override
				public boolean onJsAlert(WebView view, String url, String message, JsResult result)
				{
					Log.d("SPOTLINKER", "jsalert");
					Log.d("SPOTLINKER", "jsalert:" + message);
					return super.onJsAlert(view, url, message, result);
				}

				@Override
				public boolean onJsTimeout()
				{
					Log.d("SPOTLINKER", "jstimeout");
					Log.d("SPOTLINKER", "jsalert:jstimeout");
					return super.onJsTimeout();
				}

				// Markers are matched as substrings, so a title such as "404 Not Found" matches,
				// and so does any title containing "Error". The loop breaks after the first match,
				// so the error activity opens once per title.
				@Override
				public void onReceivedTitle(WebView view, String title)
				{

					/*
					 * Se implementa este método para capturar los errores que se dan en la web. Para capturarlos se
					 * compara si el título de la página contiene alguno de los substring indicados como error.
					 */
					try
					{
						super.onReceivedTitle(view, title);
						String errorWebString = getString(R.string.errorWeb);
						ArrayList<String> pnotfound = new ArrayList<String>(Arrays.asList(new String[]
						{ "404", "503", "500", "401", "504", errorWebString, "Error" }));
						String url = "";
						Log.d("SPOTLINKER", "TITULO WEB:" + title);
						for (int i = 0; i < pnotfound.size(); ++i)
						{
							if (title.contains((pnotfound.get(i))))
							{
								hayError = true;
								url = webView.getUrl();
								webView.setVisibility(View.INVISIBLE);
								//Como el error solo sale de las paginas internas de la web, intentamos cargar la anterior y evitamos la incertidumbre de las paginas en blanco
								if(historyURL.size()>1){
									try{
										historyURL.remove(historyURL.size()-1);
										webView.loadUrl(historyURL.get(historyURL.size()-1));
									}catch(Exception e){e.printStackTrace();}
								}else{                      
				                    if (!url.contains(URL_ERROR)) webView.loadUrl(URL_ERROR);
								}
								
								Intent in = new Intent(getActivity(), ErrorWebviewSalaActivity.class);
								startActivityForResult(in, 0);
								webView.setVisibility(View.VISIBLE);

								// This Throwable is never thrown. It only carries the URL, title
								// and room id into the Crashlytics report.
								Throwable e = new Throwable("error url:"+url +" titulo:"+title+" idsala:"+ config.idSala);
								Crashlytics.logException(e);// para que se registre el error en crashlytics, por eso le paso una
															// excepción
								break;
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
			// Downloads are not handled by the WebView. The URL is passed to another app through
			// an ACTION_VIEW intent.
			webView.setDownloadListener(new DownloadListener()
			{
				
				@Override
				public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setType("application/x-rar-compressed");
					intent.setData(Uri.parse(url));
					startActivity(intent);
				}
			});
			
			// Registered here and unregistered in onDestroy.
			IntentFilter filters = new IntentFilter();
			filters.addAction(ACTION);
			getActivity().registerReceiver(wifiReceiver, filters);

		}
		catch (Exception e)
		{
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Reapplies the latest cache mode on each resume, including one set by a broadcast while
		// paused.
		webView.getSettings().setCacheMode(tipoCache);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keys and types must match onSaveInstanceState. The enums are saved as their valor ints
		// and mapped back with get.
		if (savedInstanceState != null)
		{
			config = new ConfiguracionDeSala();
			config.urlPublica = savedInstanceState.getString("urlPublica");
			config.autenticarUrlPub = savedInstanceState.getBoolean("autenticarUrlPub");
			config.urlPrivada = savedInstanceState.getString("urlPrivada");
			config.autenticarUrlPri = savedInstanceState.getBoolean("autenticarUrlPri");
			config.tipoCodigoQR = TipoCodigoQR.get(savedInstanceState.getInt("tipoCodigoQR"));
			config.tipoConfSala = Enumerados.TipoConfigSala.get(savedInstanceState.getInt("tipoConfSala"));
			config.idSala = savedInstanceState.getLong("idSala");
			// Room data is present only if it was non-null when saved; it is decoded from the
			// bytes written with message number 0.
			if (savedInstanceState.getByteArray("sala") != null)
			{
				sala = new SrvPdaDatosSala();
				sala.decode(savedInstanceState.getByteArray("sala"));
			}
		}
		// Only the advertising-only room type gets an options menu.
		if(config!=null){ 
	        if(config.tipoConfSala==Enumerados.TipoConfigSala.PUBLICIDADSOLOHTML){
	          setHasOptionsMenu(true);
	        }
        }
	}

	/**
	 * Returns true when it loaded the previous page. It returns false with zero or one entry, so
	 * the caller can handle the back key itself; for example, [A] gives false.
	 */
	public boolean onKeyDown()
	{
		/*
		 * Metodo para volver a la anterior página web cargada
		 */
		boolean res=false;
		if(historyURL.size()>1){
			try{
				historyURL.remove(historyURL.size()-1);
				webView.loadUrl(historyURL.get(historyURL.size()-1));
				res=true;
			}catch(Exception e){e.printStackTrace();}
		}

		return res;
	}

	@Override
	public void onDestroy()
	{
		try
		{
			// Unregistering throws if the receiver was never registered, for example when setup
			// failed early; the catch lets onDestroy finish.
			getActivity().unregisterReceiver(wifiReceiver);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// A single try means a null config makes the first put throw, so none of the room keys
		// below are written.
		try
		{

			outState.putString("urlPublica", config.urlPublica);
			outState.putBoolean("autenticarUrlPub", config.autenticarUrlPub);
			outState.putString("urlPrivada", config.urlPrivada);
			outState.putBoolean("autenticarUrlPri", config.autenticarUrlPri);
			outState.putInt("tipoCodigoQR", config.tipoCodigoQR.valor);
			outState.putInt("tipoConfSala", config.tipoConfSala.valor);
			if (sala != null) outState.putByteArray("sala", sala.encodeConNumeroDeMensaje(0));
			outState.putLong("idSala", config.idSala);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public boolean hayError()
	{
		return hayError;
	}

	private static boolean mismoOrigen(String url, String base)
	{
		if (url == null || base == null) return false;
		Uri u = Uri.parse(url);
		Uri b = Uri.parse(base);
		String hostUrl = u.getHost();
		String hostBase = b.getHost();
		String esquemaUrl = u.getScheme();
		String esquemaBase = b.getScheme();
		if (hostUrl == null || hostBase == null || esquemaUrl == null || esquemaBase == null) return false;
		if (!hostUrl.equalsIgnoreCase(hostBase)) return false;
		return esquemaUrl.equalsIgnoreCase(esquemaBase) || esquemaUrl.equalsIgnoreCase("https");
	}

	/**
	 * Takes "modoCache" from the extras, keeps the current mode if the key is absent, and applies
	 * it at once.
	 */
	public class WifiChangedReceiver extends BroadcastReceiver
	{
		private Context	context;

		@Override
		public void onReceive(Context context, Intent intent)
		{
			this.context = context;
			Bundle extras = intent.getExtras();
			if (extras != null)
			{
				tipoCache = extras.getInt("modoCache", tipoCache);

				try
				{
					webView.getSettings().setCacheMode(tipoCache);

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		}
	}


	public void reload(String url)
	{
		try
		{
			if (config.tipoCodigoQR != TipoCodigoQR.SIN_QR && config.tipoCodigoQR != TipoCodigoQR.URL_PRIVADA)
			{
				if(!url.equals(config.urlPublica+"/")){
					if(config.autenticarUrlPub){
						webView.loadUrl(config.urlPublica, map);
					}
					else webView.loadUrl(config.urlPublica);
				}
			}
			else
			{
				if (!config.urlPrivada.equals("S/D"))
				{
					if(!url.equals(config.urlPrivada+"/")){

						if(config.autenticarUrlPri){
							webView.loadUrl(config.urlPrivada, map);
							}
						else webView.loadUrl(config.urlPrivada);
					}
				}
				else
				{
					if(!url.equals(config.urlPublica+"/")){

						if(config.autenticarUrlPub){
							webView.loadUrl(config.urlPublica, map);
						}
						else webView.loadUrl(config.urlPublica);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Crashlytics.logException(e);
		}
		Log.d("SPOTLINKER", "Recargando web...");

	}
	
	/**
	 * Para ocultar y mostrar los distintos items del menu.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		try
		{
	        // Rebuilds the menu from the anonymous or the general resource, depending on whether
	        // the alias equals the anonymous-user string. It then adds the favourites item with id
	        // 6 and order 3, with its icon taken from sala's current flag. A null sala throws into
	        // the catch after the inflate.
	        if(config.tipoConfSala==Enumerados.TipoConfigSala.PUBLICIDADSOLOHTML){
	        	menu.clear();
	        		if(ApplicationState.usuario.alias.equals(getString(R.string.usuarioAnonimo))){
	        			inflater.inflate(R.menu.menu_anonimo, menu);
	        		}else{
	        			inflater.inflate(R.menu.menugeneral, menu);
	        		}
	  
	        	if(sala.getEsFavorita()){
	        		menu.add(Menu.CATEGORY_CONTAINER,6,3,getString(R.string.favoritos)).setIcon(R.drawable.ic_action_fav_on).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	        	}
	        	else
	        	menu.add(Menu.CATEGORY_CONTAINER,6,3,getString(R.string.favoritos)).setIcon(R.drawable.ic_action_fav_off).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

	        }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		boolean res=false;
		// Id 6 matches the item added in onCreateOptionsMenu.
		if (item.getItemId() == 6)//favoritos
	    {
			
			cambiaEstadoFavorita tarea=new cambiaEstadoFavorita(item);
			tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			res=true;
	    }	    
		else res=super.onOptionsItemSelected(item);
		return res;
	}
	
	
	/**
	 * The constructor runs on the calling thread and sets the fragment's shared bd from the host
	 * activity; CerrarSesion also uses bd.
	 */
	private class cambiaEstadoFavorita extends AsyncTask<Void, Void, Integer>
	{
		private MenuItem item;
		private boolean correcto=false;
		public cambiaEstadoFavorita(MenuItem item)
		{
			this.item=item;
	        bd = ((BaseAppActivity) getActivity()).bd;

		}
		@Override
		protected void onCancelled()
		{
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

		}
		protected void onPreExecute()
		{
		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			try
			{
				// Removes or adds depending on the current flag. The local database and sala's
				// flag change only when the remote call succeeds, and adding counts as success
				// when it returns 0. The returned Integer is always 0; the outcome is kept in
				// correcto.
				if(sala.getEsFavorita()){
					Favoritos fav=Favoritos.getFavoritos(getActivity());
					correcto=fav.borrarDeFavoritos(sala.getIdSala(), getActivity());
					if(correcto){
						bd.setFavorita(sala.getIdSala(), false);
						sala.setEsFavorita(false);
					}
					
				}else{
					Favoritos fav=new Favoritos(getActivity());
					int error=fav.anadirAFavoritos(sala.getIdSala(), getActivity());
					correcto=error==0?true:false;
					if(correcto){
						bd.setFavorita(sala.getIdSala(), true);
						sala.setEsFavorita(true);
					}
					
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return 0;
		}

		protected void onProgressUpdate(Void... values)
		{
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			try
			{

				
				// Because sala's flag changed only on success, the icon set here matches the new
				// state; on failure the icon is left unchanged.
				if(sala.getEsFavorita()){
		        	if(correcto)item.setIcon(R.drawable.ic_action_fav_on);
				}
				else{
		        	if(correcto)item.setIcon(R.drawable.ic_action_fav_off);
				}
				
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Crashlytics.logException(e);
			}
		}	
	}
	/**
	 * Clase para cerrar sesion.
	 */
	private class CerrarSesion extends AsyncTask<Void, Void, Integer>
	{
		/**
		 * Constructor de la clase CerrarSesion.
		 * 
		 */
		public CerrarSesion()
		{

		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			// Starts at -1, so an exception leaves a non-zero result and onPostExecute does
			// nothing.
			int error = -1;
			try
			{
				Usuarios conexion = Usuarios.getUsuarios();
				
				//primero salimos de sala
				if(ApplicationState.idSalaActual!=0){
					Salas salas= Salas.getSalas();
					salas.salirDeSala(getActivity(), ApplicationState.idSalaActual);
					Log.d("SPOTLINKER","salir de sala desde cerrar sesion menu. IDSALA:"+ApplicationState.idSalaActual);
				}
				
				error = conexion.cerrarSesion(getActivity());

				// On success: stored accounts are deleted, the Facebook session is closed, an
				// empty UsuarioApp is saved under "usuario", idUsuario is set to 0, and
				// GCM.borrarDispositivo is called.
				if (error == 0)
				{
					if (bd == null) bd = ((BaseAppActivity) getActivity()).bd;
					bd.delCuentas();
					onClickLogout();
					UsuarioApp u = new UsuarioApp();

					ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(getActivity(),ApplicationState.estadoPref, Context.MODE_PRIVATE);
					complexPreferences.putObject("usuario", u);
					complexPreferences.commit();
					ApplicationState.usuario.idUsuario=0l;//Se marca el usuario como no logado
					
					GCM push=new GCM();
					push.borrarDispositivo(getActivity());
					
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return error;
		}

		/**
		 * Any exception, including one from a null active session, is ignored.
		 */
		private void onClickLogout() {
			Session session;
			try{
				session=Session.getActiveSession();
				if (!session.isClosed()) {
		            session.closeAndClearTokenInformation();
		        }
			}catch(Exception e){
				
			}
			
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
			// Only a successful logout opens TutorialActivity with "inicio" set to true and
			// finishes the host activity.
			if (result == 0)
			{
				Intent i=new Intent(getActivity(),TutorialActivity.class);
				i.putExtra("inicio", true);
				startActivity(i);
				getActivity().finish();;
				
			}
		}

		@Override
		protected void onCancelled()
		{

			// Same centred cancellation toast as in cambiaEstadoFavorita.
			Toast toast = Toast.makeText(getActivity(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
}
