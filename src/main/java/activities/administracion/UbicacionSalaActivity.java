package activities.administracion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.UbicacionSala;

import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import aldeZo.Salas;

import util.Funciones;

/**
 * Actividad para ubicar una sala en un mapa de Google Maps
 *
 */

public class UbicacionSalaActivity extends SherlockActivity {
	
	public static final String NOMBREPREDEFINIDO = "centro";
	// actividad
	private Activity actividad;
	// base de datos de la aplicacion
	private Bbdd bd;
	// atributos
	private String nombreSala = "";	// nombre de la sala
	/**
	 * Stays 0.0 until cargaExtrasServidor finds the centre point. Until then the map and both
	 * intents use 0.0,0.0.
	 */
	private double latitud = 0.0d;	// latitud de la sala
	private double longitud = 0.0d;	// longitud de la sala
	private int idSala = 0;			// id de sala
	// vista (controles)
	private ImageView mapa;							// imagen que contiene el mapa
	private Button empezar;							// botones para añadir nuevo mapa
	private Button nuevoPto;						// botones para añadir nuevo punto al mapa
	private ProgressBar progreso;					// barra de progreso
	private ImageButton actualizar;
	private ImageButton zoomMas;
	private ImageButton zoomMenos;
	/**
	 * With scale=2 in the request, 300x200 yields a 600x400 pixel image.
	 */
	private int mapax = 300;						// ancho del mapa
	private int mapay = 200;						// alto del mapa
	/**
	 * The zoom buttons change this by one per click, and it is sent as is.
	 */
	private int zoom = 18;							// zoom del mapa
	// array de strings
	private String[] colores;
	// lista de puntos extras
	private ArrayList<UbicacionSala> listaExtras = new ArrayList<UbicacionSala>();
	/**
	 * Starts as "0" (none) and is rebuilt from the loaded points. It is passed on to
	 * NuevaLocalizacionActivity.
	 */
	private String wifis = "0";
	// numero de la ultima carga del mapa lanzada
	private int cargaActual = 0;
	
	/**
	 * Metodo llamado al crear la actividad, establece el layout y define valores iniciales
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ubicacionsala);
		
		boolean isTablet = getResources().getBoolean(R.bool.esTablet);
		if (isTablet){
			Log.d("SPOTLINKER", "orientacion: estoy en un tablet");
			//habilitar todas las orientaciones
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}else{
			Log.d("SPOTLINKER", "orientacion: estoy en un movil");
			//bloquear la orientación a vertical
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// instanciar atributos
		actividad = this;
		
		// instanciar acceso a la base de datos
		bd = new Bbdd(this);
		
		// cargar bd
		bd.abrir();
		
		// recuperar array de strings 'coloresUbicacion'
		colores = getResources().getStringArray(R.array.coloresUbicacion);
		
		// recibir bundle
		Bundle extras = getIntent().getExtras();
		// Without extras nombreSala stays "" and idSala stays 0.
		if (extras != null){
			// obtener nombre de la sala
			nombreSala = extras.getString("nombreSala");
			
			// obtener id de la sala
			idSala = extras.getInt("idSala");
		}
		
		/* configurar actionbar */
		// obtener barra de accion
	    ActionBar actionBar = getSupportActionBar();

	    // boton Home y nombre de la sala
	    int displayOptions = ActionBar.DISPLAY_HOME_AS_UP|
	    		ActionBar.DISPLAY_SHOW_HOME|
	    		ActionBar.DISPLAY_SHOW_TITLE;
	    actionBar.setDisplayOptions (displayOptions);	
	    actionBar.setTitle (nombreSala);
	    // fin configurar actionbar
		
		// recuperar controles
	    mapa = (ImageView) findViewById (R.id.mapa);
		empezar = (Button) findViewById(R.id.empezar);
		progreso = (ProgressBar) findViewById (R.id.progressbar);
	    actualizar = (ImageButton) findViewById (R.id.actualizar);
	    nuevoPto = (Button) findViewById(R.id.nuevoPto);
	    zoomMas = (ImageButton) findViewById (R.id.zoomMas);
	    zoomMenos = (ImageButton) findViewById (R.id.zoomMenos);
		
	    try {	        
		    // añadir listener
	        empezar.setOnClickListener (new OnClickListener() {
				
				@Override
				public void onClick(View v) {
		            // Asks for confirmation with avisoResetear before opening
		            // NuevaLocalizacionActivity. Because it is not cancelable, only the two
		            // buttons close it.
		            AlertDialog.Builder builder = new AlertDialog.Builder(actividad);
		            builder.setMessage (getString(R.string.avisoResetear))
		                   .setIcon (R.drawable.ic_notificacion_admin)
		                   .setCancelable (false)
		                   .setPositiveButton (getString(R.string.continuar), new DialogInterface.OnClickListener() {
		                       public void onClick (final DialogInterface dialog, final int id) {
		                    	   Intent i = new Intent(actividad, NuevaLocalizacionActivity.class);	
		                           i.putExtra("latitud",latitud);
		                           i.putExtra("longitud",longitud);
		                           i.putExtra("idSala",idSala);
		                           i.putExtra("extra",false);
		                           i.putExtra("nueva",true);
		                           i.putExtra("wifis",wifis);
		                           startActivity(i);
		                       }
		                   })
		                   .setNegativeButton (getString(R.string.cancelar), new DialogInterface.OnClickListener() {
		                       public void onClick (final DialogInterface dialog, final int id) {
		                            dialog.cancel();
		                       }
		                   });
		            AlertDialog alert = builder.create();
		            alert.show();
				}
			});
	        
	        // añadir listener
	        actualizar.setOnClickListener (new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					cargaMapaSala tarea = new cargaMapaSala();
					// On the thread pool several loads can run at once. Only the most recently
					// started one sets the image.
					tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			});
	        
            nuevoPto.setOnClickListener (new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(actividad, ResumenLocalizacionActivity.class);
					i.putExtra("latitud",latitud);
					i.putExtra("longitud",longitud);
					i.putExtra("idSala",idSala);
					i.putExtra("nueva",true);
	                startActivity(i);
				}
			});

            zoomMas.setOnClickListener (new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					zoom++;
					cargaMapaSala tarea = new cargaMapaSala();
					tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			});
            
            zoomMenos.setOnClickListener (new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					zoom--;
					cargaMapaSala tarea = new cargaMapaSala();
					tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// actualizar información en la ventana
	private void actualizarVentana() {
		cargaExtrasServidor tarea2 = new cargaExtrasServidor();
		tarea2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		// Cleared first so repeated calls do not duplicate the items.
		menu.clear();
		// instanciar un menu inflater
		MenuInflater inflater = getSupportMenuInflater();
		
		// cargar menu
		inflater.inflate (R.menu.menu_actualizar, menu);
		
		return super.onCreateOptionsMenu (menu);
	}
	
	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		boolean okMenu=true;
		// dependiendo del boton pulsado...
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.itemRefresh:
				// actualizar
				actualizarVentana();
				break;
			default:
				okMenu = super.onOptionsItemSelected(item);
				break;
		}
		
		return okMenu;
	}
	
	/**
	 * Closed here and reopened in onResume, so it is never left open while the activity is in the
	 * background.
	 */
	public void onPause() {
		// cerrar bd al salir de la actividad
		bd.cerrar();
		
		super.onPause();
	}
	
	/**
	 * The database closed in onPause is reopened here. The refresh runs on every return, including
	 * after the location screens.
	 */
	public void onResume() {
		// reasignar la actividad a la bd y volver a abrirla
		bd.activity = this;
		
		// cargar bd al volver a la actividad
		bd.abrir();
		
		// actualizar
		actualizarVentana();
		
		super.onResume();
	}
	
	/**
	 * Drawables are released before super so the layout views can still be found.
	 */
	public void onDestroy() {
		// liberar memoria
		Funciones f = Funciones.getFunciones(this);
		f.unbindDrawables (findViewById (R.id.layoutUbicacionSala));
		
		super.onDestroy();
	}
	
	/**
	 * Carga una imagen de Google Maps de latitud-longitud indicadas
	 * (en un hilo aparte)
	 */
	private class cargaMapaSala extends android.os.AsyncTask<Void, Void, Integer> {
		private String imageUrl;		// direccion de la imagen a cargar
		private Drawable imgMapa = null;
		private int id = ++cargaActual;	// numero de esta carga
		
		@Override
		protected Integer doInBackground (Void... params) {
			DefaultHttpClient httpclient = null;
			try {
				// construir la URL del mapa estatico con los puntos extras
				imageUrl = "http://maps.googleapis.com/maps/api/staticmap?center="+latitud+","+longitud+"&zoom="+zoom+"&size="+mapax+"x"+mapay+"&sensor=false&scale=2&key=YOUR_API_KEY"; 
				
				// Each point takes the colour at its own index, wrapping round when colores has
				// fewer entries than listaExtras. The colour is joined straight onto the latitude, so each
				// entry must carry the separator the Static Maps markers syntax expects.
				ArrayList<UbicacionSala> puntos = listaExtras;
				for (int i=0;i<puntos.size();i++)
					imageUrl += "&markers=color:"+colores[i % colores.length]+puntos.get(i).latitud+","+puntos.get(i).longitud;
				
				HttpGet httpRequest = new HttpGet (imageUrl);
				
		        HttpParams httpParameters = new BasicHttpParams();
		        // Set the timeout in milliseconds until a connection is established.
		        int timeoutConnection = 3000;
		        HttpConnectionParams.setConnectionTimeout (httpParameters, timeoutConnection);
		        // Set the default socket timeout (SO_TIMEOUT) 
		        // in milliseconds which is the timeout for waiting for data.
		        int timeoutSocket = 5000;
		        HttpConnectionParams.setSoTimeout (httpParameters, timeoutSocket);

		        httpclient = new DefaultHttpClient(httpParameters);
				HttpResponse resp = httpclient.execute (httpRequest);
				HttpEntity entity = resp.getEntity();
				// Reads the whole body into memory before decoding, so the stream is consumed
				// under the timeouts above.
				BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity (entity);
				// A body that cannot be decoded leaves imgMapa null, and onPostExecute then keeps
				// the current image.
				imgMapa = Drawable.createFromStream (bufHttpEntity.getContent(), "src");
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
		
		protected void onProgressUpdate (Void... values) {
			
		}

		@Override
		protected void onPreExecute() {
			// Hidden again in onPostExecute whether or not an image arrived.
			progreso.setVisibility (View.VISIBLE);
		}
		
		@Override  
		protected void onPostExecute (Integer result)  { 
			try {
				// si la imagen contiene datos
				if (imgMapa != null && id == cargaActual)
					// cargar imagen en el ImageView
					mapa.setImageDrawable (imgMapa);
				
				mapa.invalidate();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			progreso.setVisibility (View.GONE);
	    }	
	}
	
	private class cargaExtrasServidor extends android.os.AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			try {
				// instanciar objeto que accede al servidor
				Salas s = Salas.getSalas();
				
				// ejecutar peticion para cargar los puntos de la sala
				ArrayList<UbicacionSala> aux = s.cargarPuntosDeSala (idSala, actividad);
				
				// si se ha recibido la lista...
				if (aux != null)
					// copiar contenido a la lista de extras
					listaExtras = aux;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return 0;
	    }
		
		protected void onProgressUpdate (Void... values) {
			
		}

		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected void onPostExecute (Integer result) { 
			try {
				// si el array contiene elementos...
				if (listaExtras.size()>0) {
					wifis = "";
					for (int i=0;i<listaExtras.size();i++) {
						// The point whose nombre matches the centroSala string sets the map
						// centre. If several match, the last one wins. If none match, the previous
						// coordinates stay.
						if (listaExtras.get(i).nombre.equals(getString(R.string.centroSala))) {
							// obtener la latitud y longitud de la sala
							latitud = listaExtras.get(i).latitud;
							longitud = listaExtras.get(i).longitud;
						}
						// A wifis value of "0" means none. Others are joined with commas, e.g.
						// values "3", "0", "5" give "3,5".
						if (!listaExtras.get(i).wifis.equals("0")) {
							if (wifis.length()>0)
								wifis += ",";
							wifis += listaExtras.get(i).wifis;
						}
					}
					if (wifis.length()==0)
						wifis = "0";
					
					// The map is reloaded only here, once the centre may have changed, so it
					// always waits for the points to arrive.
					cargaMapaSala tarea = new cargaMapaSala();
					tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					
					empezar.setVisibility(View.VISIBLE);
					nuevoPto.setVisibility(View.VISIBLE);
				} else {
					empezar.setVisibility(View.GONE);
					nuevoPto.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
		
		@Override
		protected void onCancelled() {
			// mostrar mensaje
			Toast toast = Toast.makeText (getApplicationContext(), 
					getString(R.string.opCancelada), 
					Toast.LENGTH_LONG);
			toast.setGravity (Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
}
