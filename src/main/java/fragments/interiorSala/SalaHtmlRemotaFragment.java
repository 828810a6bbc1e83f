package fragments.interiorSala;

import activities.inicial.TutorialActivity;
import activities.interiorSala.ErrorWebviewSalaActivity;
import activities.menuLateral.BaseAppActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.ConfiguracionDeSala;
import elbeTia.Enumerados;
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

import imagenes.DescargaImagen;
import imagenes.GestorFotosUsuarios;
import imagenes.UsosBitmap;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import selriVik.SrvPdaDatosSala;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import aldeZo.Favoritos;
import aldeZo.Salas;
import aldeZo.Usuarios;

import util.ComplexPreferences;
import util.GCM;
import util.TypefaceSpan;

public class SalaHtmlRemotaFragment extends SherlockFragment {


	public static String URL_ERROR = "file:///android_asset/Error/error.html";

	//Widgets
	private WebView webView;
	private ProgressBar progreso;

	private ImageView mapa;
	private ImageView imagenSala;
	private TextView distancia;

	//Datos recibidos del servidor de la configuración de la sala
	private ConfiguracionDeSala config = null;;

	private boolean hayError = false;

	private int tipoCache = WebSettings.LOAD_DEFAULT;

	private WifiChangedReceiver wifiReceiver = new WifiChangedReceiver();

	private ArrayList<String> historyURL = new ArrayList<String>();

	private HashMap<String, String> map = new HashMap<String, String>();

	private Bbdd bd;
	private SrvPdaDatosSala sala;

	public SalaHtmlRemotaFragment(){}

	@SuppressWarnings("unused")
	public SalaHtmlRemotaFragment(ConfiguracionDeSala config, SrvPdaDatosSala datosSala) {
		this.config= config;
		this.sala = datosSala;
	}


	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);

		try{
			if (config.tipoConfSala==Enumerados.TipoConfigSala.PUBLICIDADSOLOHTML) {
				SherlockFragmentActivity s=(SherlockFragmentActivity) getActivity();
				ActionBar toolbar=s.getSupportActionBar();

				SpannableString titulo=new SpannableString(sala.getNombreSala());

				titulo.setSpan(new TypefaceSpan(getActivity()), 0, titulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				toolbar.setTitle(titulo);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

		try{
			webView = (WebView) getView().findViewById(R.id.webview2);
			progreso=(ProgressBar)getView().findViewById(R.id.progressbar);
			mapa = (ImageView)getView().findViewById(R.id.mapa);
			distancia = (TextView)getView().findViewById(R.id.distancia);
			imagenSala = (ImageView)getView().findViewById(R.id.imagen);


			if(!config.mostrarMapa){
				mapa.setVisibility(View.GONE);
			}

			//Ponemos el mapa
			final double lat = sala.getLatitud()/100000d;
			final double longi = sala.getLongitud()/100000d;

			if(sala.getDistancia()>0 && config.tipoCodigoQR==Enumerados.TipoCodigoQR.SIN_QR){
				distancia.setText(getString(R.string.distanciaASala,sala.getDistancia()));
			}else{
				distancia.setText(getString(R.string.avisoCercanas));
			}

			//podemos descargar imagenes
			//Ponemos la imagen inicial y descargamos el resto de imagenes
			Bitmap fotoPorDefecto = UsosBitmap.CargarBitmapId(getResources(),R.drawable.ic_avatar_sala, 100,100);
			if(DescargaImagen.cancelarDuplicadoLoad(sala.getFotoSala(), imagenSala)){
				DescargaImagen descarga = new DescargaImagen(imagenSala, getActivity(),100,100, Enumerados.TipoDescargaImagen.DESCARGAURLSTATIC.valor,sala.getFotoSala(),Enumerados.TamImagen.PEQUENA.valor,null);
				DescargaImagen.AsyncDrawable2 asyncDrawable = new DescargaImagen.AsyncDrawable2(descarga.a.getResources(), fotoPorDefecto,descarga);
				imagenSala.setImageDrawable(asyncDrawable);
				descarga.execute(0);
			}

			//Si el usuario desea ver la imagen ampliada podemos construir aqui un dialogo con la imagen
			final Toast toast=new Toast(getActivity().getApplicationContext());
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			LayoutInflater inflater = (LayoutInflater)getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
			final View layout = inflater.inflate(R.layout.imagen_ampliada,  (ViewGroup) getView().findViewById(R.id.layoutImagenAmpliada));

			final ImageView image = (ImageView) layout.findViewById(R.id.imagenAmpliada);
			imagenSala.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					cargaImg tareaImg=new cargaImg(getActivity(),sala.getFotoSala(),image);
					tareaImg.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					toast.setView(layout);
					toast.show();
				}
			});

			mapa.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//invocar al sistema para que lance el mapa
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
							Uri.parse("geo:"+lat+","+longi+"?q="+lat+","+longi+"("+sala.getNombreSala()+")"));
					startActivity(intent);	
				}
			});

			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
			webView.getSettings().setAppCacheMaxSize(8*1024*1024);
			// Activamos la caché. Primero recuperamos en la ruta que queremos guardar
			String appCachePath = getActivity().getApplicationContext().getCacheDir().getAbsolutePath();
			webView.getSettings().setAppCachePath(appCachePath);
			//Activamos el acceso a ficheros
			webView.getSettings().setAllowFileAccess(true);
			//Activamos la caché
			webView.getSettings().setAppCacheEnabled(true);
			// Ahora decidimos si usar o no caché
			ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			if(cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected()){
				webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			} else {
				webView.getSettings().setCacheMode(tipoCache = WebSettings.LOAD_CACHE_ELSE_NETWORK);
			}

			webView.setWebViewClient(new WebViewClient() {
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					//si al procesar un iframe me da error descarto la plantilla
					if(failingUrl.contains("iframe")){
						webView.setVisibility(View.INVISIBLE);
						Intent i = new Intent(getActivity(),ErrorWebviewSalaActivity.class);			
						startActivityForResult(i, 0);
						//Me salgo de la URL actual y vuelvo a la antigua
						if (historyURL.size() > 1){
							try{
								historyURL.remove(historyURL.size()-1);
								webView.loadUrl(historyURL.get(historyURL.size()-1));
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
						webView.setVisibility(View.VISIBLE);
					}
					super.onReceivedError(view, errorCode, description, failingUrl);
					Log.w("SPOTLINKER", "Error on webClient. codigo:"+errorCode + " descripcion:"+description + " url:"+failingUrl);
				};

				@Override
				public void onPageFinished(WebView view, String url) {
					progreso.setVisibility(View.GONE);
					super.onPageFinished(view, url);
					//Si es una URL privada, le inyectamos el usuario/pass para logarse
					//Con esto evitamos que tenga que loguearse manualmente
					if(config.autenticarUrlPub){
						if (url.contains("autenticar") && mismoOrigen(url, config.urlPublica)) {
							String usernameRandomPassword = ApplicationState.usuario.alias+ ":"+ ApplicationState.usuario.pass;
							String authorization = "";
							//escapamos el alias para que no rompa la cadena del javascript inyectado
							String aliasJs = ApplicationState.usuario.alias == null ? null
									: ApplicationState.usuario.alias.replace("\\", "\\\\").replace("'", "\\'");
							String nombreUsuario = ",'NombreDeUsuario' : '"+aliasJs+"'";

							try {
								authorization = "'Basic " + Base64.encodeToString(usernameRandomPassword.getBytes("UTF-8"), Base64.NO_WRAP) + "'";
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}

							if (!authorization.equals("")){
								String cabecera = authorization + nombreUsuario;
								webView.loadUrl("javascript:$.ajaxSetup({headers : {'Authorization' : " + cabecera + "}});$.get('/movil');");
							}
						}
					}
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// si la url es tel:xxx lanzamos el marcador; si no, la guardamos en el historial y la carga el webview
					boolean consumida=false;
					if(url.startsWith("tel:")){
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
						startActivity(intent);
						consumida=true;
					}else{
						//si la url anterior es diferente a la url actual o si no hay ninguna url añadida aun la 
						//guardamos en el array
						if((historyURL.size() > 0 && !historyURL.get(historyURL.size()-1).equals(url)) || (historyURL.size()==0)){
							historyURL.add(url);
						}

						consumida=false;
					}

					return consumida;
				}	

				//Pinta un cuadro de dialogo al usuario preguntandole si quiere loguearse
				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					progreso.setVisibility(View.VISIBLE);
					//Comprobar que la url contiene una variable "fakeUrl"
					//Si la contiene y el usuario actual es anonimo
					if (url.contains("fakeUrl") && ApplicationState.usuario.alias.contains("anonimo")) {
						//Pintamos el dialogo informando al usuario
						String nuevaUrl = Uri.parse(url).getQueryParameter("fakeUrl");
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage(getString(R.string.hacerLogin))
						.setIcon(R.drawable.icon_small)
						.setCancelable(true)
						.setPositiveButton(getString(R.string.inicioSesion),new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								CerrarSesion tarea=new CerrarSesion();
								tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}
						})
						.setNegativeButton(getString(R.string.cancelar),new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

						AlertDialog alert=builder.create();
						alert.show();
						//Cargamos la url indicada en fakeUrl
						webView.loadUrl(nuevaUrl);
					}
				}
			});

			if (config!=null){
				// Asignar la url al WebView
				webView.loadUrl(config.urlPublica);
			}
			webView.requestFocus();
			String newUA= "Mozilla/5.0 (Linux, Android 4.4, Nexus 5 Build / buildid ) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36";
			webView.getSettings().setUserAgentString(newUA);
			webView.setWebChromeClient(new WebChromeClient()
			{
				@Override
				public void onProgressChanged(WebView view, int progress)
				{
				}

				@Override
				public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
					Log.d("SPOTLINKER","jsalert");

					return super.onJsAlert(view, url, message, result);
				}

				@Override
				public boolean onJsTimeout() {
					Log.d("SPOTLINKER","jstimeout");
					return super.onJsTimeout();
				}


				@Override
				public void onReceivedTitle(WebView view, String title) {
					try{
						super.onReceivedTitle(view, title);
						String errorWebString = getString(R.string.errorWeb);
						// Códigos de error de sexto
						ArrayList<String> pnotfound = new ArrayList<String>(Arrays.asList(
										"404",    	// 404 ERROR_RESOURCE_NOT_FOUND
										"503",		// 503 THERE_ARE_NO_TERMINALS_AVAILABLE
										"500",    	// 500 ERROR INTERNO
										"401",    	// 401 AUTORIZACIÓN CANCELADA
										"504",		// 504 TIEMPO AGOTADO
										errorWebString, 
										"Error"));

						Log.d("SPOTLINKER","TITULO WEB:"+title );
						for (int i = 0; i < pnotfound.size(); i++) { 		
							if(title.contains(pnotfound.get(i))){
								hayError=true;
								//GUARDAMOS LA URL ACTUAL
								String url=webView.getUrl();
	
								//Ocultamos el webview
								webView.setVisibility(View.INVISIBLE);
								//Si existen url añadidas al histórico del navegador obtiene la ultima
								//para cargar la ultima página cargada diferente a la que habia cargado anteriormente. 
								if (historyURL.size() > 1){
									try{
										//Cogemos la anterior pues el onreceivetitle se sigue llamando. El ultimo es el actual.
										//lo eliminamos y cargamos el anterior.
										historyURL.remove(historyURL.size()-1);
										webView.loadUrl(historyURL.get(historyURL.size()-1));
									}catch (Exception e) {
										e.printStackTrace();
									}				
								}
								else{				
									//hay casos en el que puede darse que cargue el vector y se cuelen dos 404 solapados y se quede cargada la página
									//de error. Por eso nos aseguramos de que la url actual no es la misma que la que queremos añadir   
									if (!url.contains(SalaHtmlFragment.URL_ERROR)){
										webView.loadUrl(SalaHtmlFragment.URL_ERROR);
									}
								}	

								//arrancamos actividad de error y vamos a la web inicial si se tercia
								Intent in = new Intent(getActivity(),ErrorWebviewSalaActivity.class);			

								startActivityForResult(in, 0);

								//mostramos el webview de nuevo
								webView.setVisibility(View.VISIBLE);

								Throwable e = new Throwable("error url:"+url+" titulo:"+title+" idsala:"+config.idSala);
								Crashlytics.logException(e);
								
								break;	
							}	

						}				
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			//Si se descarga un fichero lo abrimos con una aplicacion externa
			webView.setDownloadListener(new DownloadListener() {
				@Override
				public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {			      

					Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
					intent.setType("application/x-rar-compressed");
					intent.setData(Uri.parse(url));
					startActivity(intent);
				}
			});


			//registramos el broadcast que cambia el modo de cache del webview
			//creamos filtro
			IntentFilter filters = new IntentFilter();
			filters.addAction(SalaHtmlFragment.ACTION);
			//registramos el broadcast receiver indicando el filtro
			getActivity().registerReceiver(wifiReceiver, filters );

		}catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}		
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {	
		super.onResume();
		//El webview guarde en cache dependiendo de la conexion
		webView.getSettings().setCacheMode(tipoCache);
	}

	@Override
	public void onDestroy() {
		//borramos el receiver para que no actue
		try{
			getActivity().unregisterReceiver(wifiReceiver );
		}catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(savedInstanceState!=null){
			config= new ConfiguracionDeSala();
			config.urlPublica=savedInstanceState.getString("urlPublica");
			config.autenticarUrlPub=savedInstanceState.getBoolean("autenticarUrlPub");
			config.idSala=savedInstanceState.getLong("idSala");
			config.tipoConfSala=Enumerados.TipoConfigSala.get(savedInstanceState.getInt("tipoConfSala"));
			config.tipoCodigoQR=Enumerados.TipoCodigoQR.get(savedInstanceState.getInt("tipoCodigoQR"));
			config.mostrarMapa=savedInstanceState.getBoolean("mostrarMapa");

			sala=new SrvPdaDatosSala();
			sala.decode(savedInstanceState.getByteArray("sala"));
			sala.setFotoSala(savedInstanceState.getString("fotoSala"));
			sala.setLongitud(savedInstanceState.getInt("longitud"));
			sala.setLatitud(savedInstanceState.getInt("latitud"));
			sala.setDistancia(savedInstanceState.getInt("distancia"));
		}
		if (config!=null && config.tipoConfSala==Enumerados.TipoConfigSala.PUBLICIDADSOLOHTML) {
			setHasOptionsMenu(true);
		}
	}

	public boolean onKeyDown() {
		boolean resultado=false;
		//Si hay mas de una URL en la lista intentamos navegar hacia atrás
		if (historyURL.size() > 1){
			try{
				historyURL.remove(historyURL.size()-1);
				webView.loadUrl(historyURL.get(historyURL.size()-1));
				resultado=true;
			}catch (Exception e) {
				e.printStackTrace();
				return resultado;
			}				
		}
		resultado= resultado || historyURL.size() > 1;
		return resultado;
	}

	public class WifiChangedReceiver extends BroadcastReceiver{
		private Context context;
		@Override
		public void onReceive(Context context, Intent intent) {
			this.context=context;

			Bundle extras=intent.getExtras();
			if(extras!=null){
				tipoCache=extras.getInt("modoCache",tipoCache);
				try{
					webView.getSettings().setCacheMode(tipoCache);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		try{
			outState.putString("urlPublica", config.urlPublica);
			outState.putBoolean("autenticarUrlPub", config.autenticarUrlPub);
			outState.putInt("tipoConfSala", config.tipoConfSala.valor);
			outState.putInt("tipoCodigoQR", config.tipoCodigoQR.valor);
			outState.putBoolean("mostrarMapa", config.mostrarMapa);
			outState.putLong("idSala", config.idSala);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		outState.putByteArray("sala", sala.encodeConNumeroDeMensaje(0));
		outState.putString("fotoSala", sala.getFotoSala());
		outState.putInt("longitud", sala.getLongitud());
		outState.putInt("latitud", sala.getLatitud());
		outState.putInt("distancia", sala.getDistancia());
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View vista=inflater.inflate(R.layout.fragment_salahtml_remota, container, false);
		vista.post(new Runnable() {

			@Override
			public void run() {
				//correccion de los 5 decimales de los datos de latitud y longitud
				final double lat=sala.getLatitud()/100000d;
				final double longi=sala.getLongitud()/100000d;

				mapa=(ImageView)getView().findViewById(R.id.mapa);

				//ponemos el mapa
				String imageUrl = "http://maps.googleapis.com/maps/api/staticmap?center="+ lat + "," + longi +"&zoom=16&size="+mapa.getWidth()+"x"+mapa.getHeight()+"&sensor=false&scale=2&markers=color:0x66cccc%7C"+lat+","+longi+"&key=YOUR_GOOGLE_MAPS_API_KEY";
				cargaMapaSala tarea = new cargaMapaSala(imageUrl);
				tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		return vista;
	}

	public boolean hayError(){
		return hayError;
	}

	//Comprueba que la url pertenece al mismo origen (esquema, host y puerto) que la url de la sala
	private static boolean mismoOrigen(String url, String base) {
		if (url == null || base == null) {
			return false;
		}
		Uri u = Uri.parse(url);
		Uri b = Uri.parse(base);
		return u.getScheme() != null && u.getScheme().equalsIgnoreCase(b.getScheme())
				&& u.getHost() != null && u.getHost().equalsIgnoreCase(b.getHost())
				&& u.getPort() == b.getPort();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		try{
			if (config.tipoConfSala==Enumerados.TipoConfigSala.PUBLICIDADSOLOHTML) {
				menu.clear();

				if (ApplicationState.usuario.alias.equals(getString(R.string.usuarioAnonimo))) {
					inflater.inflate(R.menu.menu_anonimo, menu);
				}
				else{
					inflater.inflate(R.menu.menugeneral, menu);
				}

				if (!ApplicationState.usuario.alias.equals(getString(R.string.usuarioAnonimo))) {
					if (sala.getEsFavorita() ){
						menu.add(Menu.CATEGORY_CONTAINER, 6, 3, getString(R.string.favoritos)).setIcon(R.drawable.ic_action_fav_on).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					}
					else{
						menu.add(Menu.CATEGORY_CONTAINER, 6, 3, getString(R.string.favoritos)).setIcon(R.drawable.ic_action_fav_off).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumido = true;

		switch (item.getItemId()) {
		case 6:
			//Funcion de cambiar estado favorita
			cambiaEstadoFavorita tarea = new cambiaEstadoFavorita(item);
			tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;		

		default:
			consumido = super.onOptionsItemSelected(item);
		}
		return consumido;
	}


	//Recupera la imagen ampliada y la pinta en el dialogo
	private class cargaImg extends AsyncTask<Void, Void, Drawable>{

		private Activity act;
		private GestorFotosUsuarios gestorFotos;
		private String imagen;
		private ImageView img;

		public cargaImg(Activity actividad, String foto, ImageView img){
			act=actividad;
			imagen=foto;
			this.img=img;
		}

		@Override
		protected Drawable doInBackground(Void... params) {
			Bitmap bitmap=gestorFotos.getImagenGrande(imagen);
			Drawable drawable= new BitmapDrawable(bitmap);
			if (bitmap==null){
				drawable=null;
			}
			return drawable;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPreExecute() {
			gestorFotos=GestorFotosUsuarios.getGestorFotosUsuarios(act);
		}

		@Override
		protected void onPostExecute(Drawable result) {
			if(result!=null){
				try{
					img.setImageResource(R.drawable.transparente);
					img.setBackgroundDrawable(result);
				}catch (Exception e) {
					e.printStackTrace();
					Crashlytics.logException(e);
				}
			}
		}
	}

	private class cambiaEstadoFavorita extends AsyncTask<Void, Void, Integer> {

		private boolean correcto=false;
		private MenuItem item;
		
		public cambiaEstadoFavorita(MenuItem item){
			this.item=item;
			bd=((BaseAppActivity) getActivity()).bd;
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			try{
				if ( sala.getEsFavorita() ) { //si está como favorita: borrar

					Favoritos fav = Favoritos.getFavoritos(getActivity());
					correcto=fav.borrarDeFavoritos(sala.getIdSala(), getActivity());
					if (correcto){
						//actualizo en la BD
						bd.setFavorita(sala.getIdSala(),false);
						//actualizo el listado principal
						sala.setEsFavorita(false);
					}
				}
				else{

					Favoritos fav = new Favoritos(getActivity());
					int codigo=fav.anadirAFavoritos(sala.getIdSala(), getActivity());

					correcto=codigo==0?true:false;
					if (correcto){
						//actualizo en la BD
						bd.setFavorita(sala.getIdSala(),true);
						//actualizo el listado principal
						sala.setEsFavorita(true);
					}
				}
			}catch (Exception e) {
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
		protected void onPostExecute(Integer result) {
			try{
				if ( sala.getEsFavorita() ) { //si está como favorita: icono activo

					if (correcto){
						item.setIcon(R.drawable.ic_action_fav_on);
					}
				}
				else{ 
					if (correcto){
						item.setIcon(R.drawable.ic_action_fav_off);
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}
		}

		@Override
		protected void onCancelled() {
			Toast toast=Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	private class cargaMapaSala extends AsyncTask<Void, Void, Integer>{

		private String imageUrl;
		private Drawable imgMapa=null;
		public cargaMapaSala(String imageUrl)
		{
			this.imageUrl=imageUrl;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			DefaultHttpClient httpclient = null;
			try {
				HttpGet httpRequest = new HttpGet(imageUrl);

				HttpParams httpParameters = new BasicHttpParams();

				//asigno un tiempo de espera de 3 segundos para la conexion
				int timeoutConnection = 3000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

				//asigno un tiempo de espera de 5 segundos para la lectura
				int timeoutSocket = 5000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

				httpclient = new DefaultHttpClient(httpParameters);

				HttpResponse response = httpclient.execute(httpRequest);

				HttpEntity entity = response.getEntity();
				BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity( entity);
				imgMapa = Drawable.createFromStream(bufferedHttpEntity.getContent(), "src");

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (httpclient != null)
					httpclient.getConnectionManager().shutdown();
			}

			return 0;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPreExecute() {
			//Ponemos el componente visible
			progreso.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Integer result) {
			try{
				if (imgMapa!=null){
					mapa.setImageDrawable(imgMapa);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}

			progreso.setVisibility(View.GONE);
		}//FIN DEL ONPOSTEXECUTE
	}


	private class CerrarSesion extends AsyncTask<Void, Void, Integer> {

		public CerrarSesion()
		{
		}


		@Override
		protected Integer doInBackground(Void... params)
		{
			int error=-1;
			try{
				Usuarios conexion=Usuarios.getUsuarios();
				if (ApplicationState.idSalaActual!=0){
					
					Salas salas = Salas.getSalas();
					salas.salirDeSala(getActivity(),ApplicationState.idSalaActual);
					Log.d("SPOTLINKER", "salir de sala desde cerrar sesion menu. IDSALA:"+ApplicationState.idSalaActual);
				}
				error=conexion.cerrarSesion( getActivity());

				if(error==0){
					//Borro los datos de la BD de PDA cuando cierro sesion
					if (bd == null) {
						bd=((BaseAppActivity) getActivity()).bd;
					}
					bd.delCuentas();

					//Tema facebook
					onClickLogout();

					//Borro las preferencias complexpreferences
					UsuarioApp u= new UsuarioApp();
					ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(getActivity(), 
							ApplicationState.estadoPref, Context.MODE_PRIVATE);
					complexPreferences.putObject("usuario",u);
					complexPreferences.commit();
					ApplicationState.usuario.idUsuario=0l;

					GCM push = new GCM();
					//desactivar el dispositivo para no recibir notificaciones
					push.borrarDispositivo(getActivity());
				}

			}catch (Exception e) {
				e.printStackTrace();
			}

			return error;
		}

		private void onClickLogout() {        
			try{
				Session session = Session.getActiveSession();
				if (!session.isClosed()) {
					session.closeAndClearTokenInformation();
				}
			}catch (Exception e) {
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
			//COMPROBAR SI SE HA CERRADO SESION PARA VOLVER A LA PANTALLA DE LOGIN.
			if (result==0){
				//lanzar la pantalla inicial (mismo inicio de aplicación);
				Intent i=new Intent(getActivity(),TutorialActivity.class);
				i.putExtra("inicio", true);
				startActivity(i);
				//cerramos la primera actividad
				getActivity().finish();
			}
		}

		@Override
		protected void onCancelled() {
			Toast toast=Toast.makeText(getActivity(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
}
