/*
 * An Android screen for recording a geographic point of a room (sala), either its centre or a
 * named extra point. The current position comes from the shared location service, from a platform
 * LocationManager fallback, or from NEW_UPDATE broadcasts, and all three write the same latitud
 * and longitud fields. Map loads read those fields and fetch a static map image in the background.
 * Nearby Wi-Fi BSSIDs are gathered into wifis from a scan receiver. Saving asks for confirmation,
 * with wording chosen by distance from the original coordinates, then hands point and Wi-Fi list
 * to Salas on a background task. onResume opens the database and onPause closes it.
 */
package activities.administracion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.Variables;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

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
import util.LocationGoogleServices;

public class NuevaLocalizacionActivity extends SherlockActivity {
	
	/**
	 * latitud and longitud hold the latest known position and change whenever any location source
	 * reports; the Original pair comes from the intent and is the reference for the distance
	 * check.
	 */
	private double latitud=0.0,longitud=0.0,latitudOriginal=0.0,longitudOriginal=0.0;
	private int idSala=0;
	private Button guardar;
	private EditText nombre;
	private ImageButton actualizar,zoomMas,zoomMenos;
	private ProgressBar progreso;
	private ImageView mapa;
	private Bbdd bd;
	private Activity actividad;
	/**
	 * ptoExtra switches to the named extra-point mode: it shows the name field, keeps at most 2
	 * instead of 4 BSSIDs and picks the Extra texts. nueva matters only in that mode, where it
	 * decides whether the summary screen opens after saving.
	 */
	private boolean ptoExtra=false,nueva=false;
	/**
	 * Requested map size in pixels and zoom level, all sent in the static map URL; the zoom
	 * buttons change zoom by one step.
	 */
	private int mapax=300,mapay=200,zoom=17;
	/**
	 * Distance in metres beyond which the confirmation warns that the new point is far from the
	 * original one.
	 */
	private double radioMax=200;
	private TextView titulo,subtitulo;
	private WifiManager wifi;
	private BroadcastReceiver broadcastWIFI;
	private ArrayList<String> listaWifis=new ArrayList<String>();
	/**
	 * Comma-separated BSSIDs sent with the point; it stays "0" until a scan result with at least
	 * one network arrives.
	 */
	private String wifis="0";
	/**
	 * Static, so it is shared by every instance of this activity and is only set when the location
	 * service fallback runs in onResume.
	 */
	private static LocationManager gps;
	/**
	 * Counter of map loads started; each cargaMapaSala takes the next value as its id.
	 */
	private int cargaActual=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_nueva_localizacion_sala);
		
		// Tablets may rotate freely, while phones are locked to portrait.
		boolean isTablet = getResources().getBoolean(R.bool.esTablet);
        if (isTablet) {

            Log.d("SPOTLINKER", "orientacion: estoy en un tablet");
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }else{
        	Log.d("SPOTLINKER", "orientacion: estoy en un movil");
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
		
		actividad=this;
		bd=new Bbdd(this);
		//obtenemos los parámetros: el id de la sala y sus coordenadas
		Bundle extras = getIntent().getExtras();
        // Without extras idSala stays 0 and the original coordinates stay 0.0, so the distance is
        // then measured from 0,0.
        if(extras !=null){
        	idSala=extras.getInt("idSala");
        	latitudOriginal=extras.getDouble("latitud");
        	longitudOriginal=extras.getDouble("longitud");
        	ptoExtra=extras.getBoolean("extra");
        	nueva=extras.getBoolean("nueva");
        }	
		
        //titulo personalizado
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setTitle(getString(R.string.nuevaLocalizacion));
        
		mapa=(ImageView)findViewById(R.id.mapa);
		guardar=(Button)findViewById(R.id.guardar);
		actualizar=(ImageButton)findViewById(R.id.actualizar);
		titulo=(TextView)findViewById(R.id.paso1);
		subtitulo=(TextView)findViewById(R.id.textoNuevaLoc);
		nombre=(EditText)findViewById(R.id.nombre);
		progreso=(ProgressBar)findViewById(R.id.progressbar);
		zoomMas=(ImageButton)findViewById(R.id.zoomMas);
		zoomMenos=(ImageButton)findViewById(R.id.zoomMenos);
		
		// Any exception here is only printed, so a failure part way leaves the remaining setup and
		// listeners undone.
		try{
			Funciones.activaWifi(this);
			// The results receiver is registered before startScan so the scan broadcast is not
			// missed.
			detectarWifis();
			wifi=(WifiManager)getSystemService(Context.WIFI_SERVICE);
			wifi.startScan();
			// In extra mode the user types a name; otherwise the name field is hidden because the
			// centre point uses a fixed name.
			if(ptoExtra){ //modificamos el aspecto
				titulo.setText(getString(R.string.paso1Extra));
				subtitulo.setText(getString(R.string.textoNuevaLocExtra));
				guardar.setText(getString(R.string.guardar));
				nombre.setVisibility(View.VISIBLE);
			}else{
				titulo.setText(getString(R.string.paso1));
				subtitulo.setText(getString(R.string.infoNuevaLocalizacion));
				guardar.setText(getString(R.string.guardarYContinuar));
				nombre.setVisibility(View.GONE);
			}
	        //creamos el manejador de localizaciones
			if(ApplicationState.locationService==null){
	        	ApplicationState.locationService=LocationGoogleServices.getLocationService(this);
	        }
	        if(!ApplicationState.locationService.estaConectado()) ApplicationState.locationService.start(); //conectamos
	        // If no fix is available yet, latitud and longitud stay 0.0. The first map uses those
	        // values, and saving is refused, until a location update arrives.
	        Location location=ApplicationState.locationService.getLocationUnica(); //para saber cuál es la localización
	        if(location!=null){
	        	Log.i("SPOTLINKER", "localizacion de actualizacion unica crear sala:("+location.getLatitude()+","+location.getLongitude()+")");
	        	latitud=location.getLatitude();
	        	longitud=location.getLongitude();
	        }
			// Each map load reads latitud, longitud and zoom when it runs. Several loads may run
			// in parallel on the pool, and only the most recently started one sets the image.
			cargaMapaSala tarea=new cargaMapaSala();
			tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		    // registramos el broadcast para detectar cambios de localizacion
			IntentFilter i1 = new IntentFilter(Variables.NEW_UPDATE);
	        // Registered only here and unregistered in onDestroy; if setup fails before this line,
	        // the unregister there throws and is caught.
	        registerReceiver(updateLocation, i1);
			
			//control de los botones
			guardar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					guardar();
				}
			});
			
			actualizar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cargaMapaSala tarea=new cargaMapaSala();
					tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
				}
			});
			
			zoomMas.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The new load gets a higher id, so any older load still running no longer
					// replaces the image.
					zoom++;
					cargaMapaSala tarea=new cargaMapaSala();
					tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
				}
			});
			
			zoomMenos.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					zoom--;
					cargaMapaSala tarea=new cargaMapaSala();
					tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
				}
			});
			
			//el EditText tambien realizará el guardado
			nombre.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = false;
		            // Only the IME send action saves; other actions return false so the editor
		            // keeps its default handling.
		            if (actionId == EditorInfo.IME_ACTION_SEND) {
		            	guardar();
		            	handled = true;
		            }
		            return handled;
				}
			});	
        }catch (Exception e) {
        	e.printStackTrace();
		}
	}
	
	/*
	 * Pide confirmación y guarda el punto de una sala
	*/
	private void guardar(){
		try{
			// Until a location fix arrives the position is 0,0, which is no place to save.
			if(latitud==0.0 && longitud==0.0){
				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.errorGps), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			//nos aseguramos que está a una distancia que se considera valida
			Double aux=latitud*100000;
			int latInt=aux.intValue();
			int latIntOriginal=Double.valueOf(latitudOriginal*100000).intValue();
			aux=longitud*100000;
			int longInt=aux.intValue();
			int longIntOriginal=Double.valueOf(longitudOriginal*100000).intValue();
			
			// Both differences are in 1e-5 degree units; at a mean latitude of 60 degrees the
			// cosine is 0.5, so 100 longitude units count as 50.
			double difLong=(longIntOriginal-longInt)*Math.cos(Math.toRadians((latitud+latitudOriginal)/2)),difLat=latIntOriginal-latInt;
			double distancia=Math.sqrt((Math.pow(difLong,2)+Math.pow(difLat, 2)));
			// Longitude units are first scaled by the cosine of the mean latitude; each 1e-5 degree
			// unit then counts as 1.113 m, so 170 units become 189.2 m.
			// That is under radioMax (200), so the nearby message is chosen.
			distancia=1.113*distancia; // metros
			// One of four messages is chosen by mode and by whether the point lies beyond
			// radioMax.
			String mensaje="";
			if(ptoExtra){
				if(distancia>radioMax) mensaje=actividad.getString(R.string.avisoLocalizacionLejanaNuevo);
				else{ mensaje=actividad.getString(R.string.avisoCambioLocalizacionNuevo);}
			}else{
				if(distancia>radioMax){
					mensaje=actividad.getString(R.string.avisoLocalizacionLejana);
				}else{ mensaje=actividad.getString(R.string.avisoCambioLocalizacion);}
			}
			
			// Both branches build the same dialog and differ only in the message, so a change to
			// the buttons must be made in both.
			if(distancia>radioMax){
				AlertDialog.Builder builder = new AlertDialog.Builder(actividad);
				builder.setMessage(mensaje)
			    	   .setIcon(R.drawable.ic_notificacion_admin)
			           .setCancelable(false)
					   .setPositiveButton(actividad.getString(R.string.Si), new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			            	   // The centre point is passed under the centroSala string, which
			            	   // guardaUbicacion recognises; an empty typed name is rejected with
			            	   // a toast and nothing is saved.
			            	   String n=getString(R.string.centroSala);
			            		if(ptoExtra){ n=nombre.getText().toString();}
			            		if(!n.equals("")){
			            			guardaUbicacion tarea=new guardaUbicacion(n);
									tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			            		}else{
			            			Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.faltaNombre), Toast.LENGTH_LONG);
			    					toast.setGravity(Gravity.CENTER, 0, 0);
			    					toast.show();
			            		}
								
			                }
			           })
			           .setNegativeButton(actividad.getString(R.string.No), new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			            	   dialog.cancel();
			               }
			           });
				builder.create().show();
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(actividad);
				builder.setMessage(mensaje)
			    	   .setIcon(R.drawable.ic_notificacion_admin)
			           .setCancelable(false)
					   .setPositiveButton(actividad.getString(R.string.Si), new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			            	   String n=getString(R.string.centroSala);
			            		if(ptoExtra){ n=nombre.getText().toString();}
			            		if(!n.equals("")){
			            			guardaUbicacion tarea=new guardaUbicacion(n);
									tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			            		}else{
			            			Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.faltaNombre), Toast.LENGTH_LONG);
			    					toast.setGravity(Gravity.CENTER, 0, 0);
			    					toast.show();
			            		}
								
			                }
			           })
			           .setNegativeButton(actividad.getString(R.string.No), new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			            	   dialog.cancel();
			               }
			           });
				builder.create().show();
			}		
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * Detecta las wifis de alrededor
	 */
	private void detectarWifis(){
		try{
			unregisterReceiver(broadcastWIFI);
		}catch(Exception e){}
		broadcastWIFI = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context c, Intent intent) {
	        	Log.d("SPOTLINKER", "resultados de las wifis");
	        	try{
		        	unregisterReceiver(broadcastWIFI);
		        	if(wifi!=null){
			        	List<ScanResult> lwifis = wifi.getScanResults();
			        	if(lwifis!=null){
				        	//ordenamos por fuerza
				        	Collections.sort(lwifis, new Comparator<ScanResult>() {
				        	    @Override
				        	    public int compare(ScanResult lhs, ScanResult rhs) {
				        	        // Sorts by signal level, strongest first, e.g. -40 before -60
				        	        // before -75.
				        	        return lhs.level > rhs.level ? -1 : (lhs.level == rhs.level ? 0 : 1);
				        	    }
				        	});
				        	// Strongest networks are added until the cap is reached; contains
				        	// skips a BSSID already in listaWifis, which is never cleared.
				        	int cont=2;
				        	if(!ptoExtra) cont=4;
				        	for(int i=0;i<lwifis.size();i++){
				        		ScanResult result=lwifis.get(i);
				        		if(!listaWifis.contains(result.BSSID)) listaWifis.add(result.BSSID);
				        		if(listaWifis.size()>=cont) break;
				        	}
				        	// Joins the list with commas, e.g. two BSSIDs a and b give "a,b".
				        	if(listaWifis.size()==0) wifis="0"; //si no hay wifis
				        	else wifis="";
				        	for(int i=0;i<listaWifis.size();i++){
				        		wifis+=listaWifis.get(i);
				        		if(i<listaWifis.size()-1) wifis+=",";
				        	}	
			        	}			
		        	}
	        	}catch (Exception e) {
	        		e.printStackTrace();
				}
	        }
		};
		registerReceiver(broadcastWIFI, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
	}
	
	/*
	 * Actualiza los resultados
	 */
	private void actualizarVentana(){
		cargaMapaSala tarea=new cargaMapaSala();
		tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}
	
	/*
	 *Configuración del menu superior
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps items from being added twice if the menu is rebuilt.
        menu.clear();
        this.getSupportMenuInflater().inflate(R.menu.menu_actualizar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the refresh and home items handled here and defers any other item to
        // the superclass.
        boolean showDetailActivity = true;
        switch (item.getItemId()) {
            case R.id.itemRefresh:
            	actualizarVentana();
            	break;
            case android.R.id.home:
            	finish();
            	break;
            default:
                showDetailActivity = super.onOptionsItemSelected(item);
                break;
        }
        return showDetailActivity;
    }
		
	@Override
	public void onPause(){
		super.onPause();
		try{
			if(ApplicationState.locationService==null){
	        	ApplicationState.locationService=LocationGoogleServices.getLocationService(this);
	        }
			ApplicationState.locationService.pararActualizaciones(); //paramos
		}catch (Exception e) {}
		try{
			if(gps!=null) gps.removeUpdates(locationListener);
		}catch (Exception e) {}
		bd.cerrar();
		
	}
	
	@Override
	public void onResume(){
		super.onResume();
		try{
			if(ApplicationState.locationService==null){ //obtenemos instancia
	        	ApplicationState.locationService=LocationGoogleServices.getLocationService(this);
	        }
			if(!ApplicationState.locationService.estaConectado()) ApplicationState.locationService.start();
			// When the service cannot start updates, the platform LocationManager takes over with
			// both GPS and network providers, each with no minimum time or distance.
			boolean habilitados=ApplicationState.locationService.activarActualizaciones(); //empezamos actualizaciones
			
			if(!habilitados){ //si ocurrió un error, utilizaremos otro método
				gps=(LocationManager)getSystemService(Context.LOCATION_SERVICE);
				// gps is static and only set on this path; onPause and onDestroy remove
				// locationListener from it when it is non-null.
				gps.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, locationListener);
				gps.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 0, 0,locationListener);
				// A last known network fix is used only if it is newer than 900000 ms, i.e. 15
				// minutes; a 10 minute old fix is taken, a 20 minute old one is ignored.
				Location locationAux=gps.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if(locationAux!=null){
					long time=locationAux.getTime();
					java.util.Date d = new java.util.Date();
			        long maxTime=d.getTime()-900000;
					if(time>maxTime){
						Log.i("SPOTLINKER", "localizacion tradicional:("+locationAux.getLatitude()+","+locationAux.getLongitude()+")");
						latitud=locationAux.getLatitude();
						longitud=locationAux.getLongitude();
					}
				}
			}
			// bd gets this activity before abrir is called.
			bd.activity=this;
			bd.abrir();	
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/*
	 * Managers de detección de cambio de estados de la localizacion
	 */
	private final LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			try{
				latitud=location.getLatitude();
				longitud=location.getLongitude();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onProviderDisabled(String provider){
			Log.i("SPOTLINKER", "Gps desabilitado");
		}
		public void onProviderEnabled(String provider){
			Log.i("SPOTLINKER", "Gps habilitado");
		}
		public void onStatusChanged(String provider, int status, Bundle extras){
			Log.i("SPOTLINKER", "cambio de estado");
		}
	};
	
	/*
	 * Acción que ocurre cuando se ha movido nuestra posición. Se actualizan la latitud y la longitud actuales
	 */
	protected BroadcastReceiver updateLocation = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
            	Bundle extras = intent.getExtras();
                if(intent.hasExtra("location")){
                	Location loc = (Location) extras.get("location");
                	if(loc!=null){
                		latitud=loc.getLatitude();
                		longitud=loc.getLongitude();
                		Log.i("SPOTLINKER", "nueva localizacion detectada en admin sala:("+loc.getLatitude()+","+loc.getLongitude()+")");
                	}else{
                		Log.i("SPOTLINKER", "esperando localizacion");
                	}
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };
				
	/*
	 * Destruimos y damos de baja los broadcast
	 */
	@Override
	public void onDestroy() {
		try{	
			unregisterReceiver(updateLocation);
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			unregisterReceiver(broadcastWIFI);
		}catch(Exception e){}
		try{
			if(gps!=null) gps.removeUpdates(locationListener);
		}catch(Exception e){
			e.printStackTrace();
		}
		if(ApplicationState.locationService==null){
        	ApplicationState.locationService=LocationGoogleServices.getLocationService(this);
        }
        ApplicationState.locationService.pararActualizaciones();
		Funciones f=Funciones.getFunciones(this);
		f.unbindDrawables(findViewById(R.id.layoutNuevaLocalizacion));
		super.onDestroy();
	}
	
	/*
	 * Tarea que carga el mapa de la sala.
	*/
	private class cargaMapaSala extends AsyncTask<Void, Void, Integer>{
		private Drawable imgMapa=null; 
		private String imageUrl;
		
		private int id;
		/**
		 * The id is taken in the constructor, on the UI thread, so it reflects the order in which
		 * loads were started.
		 */
		public cargaMapaSala(){ id=++cargaActual; }
		
		@Override
		protected Integer doInBackground(Void... params){
			DefaultHttpClient httpclient = null;
			try {
				//Con la api estática de google maps obtengo la imagen del mapa del emplazamiento
	            imageUrl = "http://maps.googleapis.com/maps/api/staticmap?center="+latitud+","+longitud+"&zoom="+zoom+"&size="+mapax+"x"+mapay+"&sensor=false&scale=2&markers=color:0x66cccc%7C"+latitud+","+longitud+"&key=YOUR_MAPS_API_KEY";
	            HttpGet httpRequest = new HttpGet( imageUrl );
	            HttpParams httpParameters = new BasicHttpParams();
	          //Establecemos timeouts para la conexión y la lectura de datos
	            int timeoutConnection = 3000;
	            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	            int timeoutSocket = 5000;
	            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	            
	         // Instanciamos un cliente http para ejecutar la petición.
	            httpclient = new DefaultHttpClient(httpParameters);
	            HttpResponse response = httpclient.execute(httpRequest);
	            
	         // Obtenemos la respuesta y la guardamos en un BufferedHttpEntity
	            HttpEntity entity = response.getEntity();
	            // The body is fully buffered before decoding; on any IOException imgMapa stays
	            // null and the old image remains on screen.
	            BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
	         // Creamos la imagen a partir del contenido del BufferedHttpEntity
	            imgMapa = Drawable.createFromStream(bufferedHttpEntity.getContent(), "src");
			}catch (MalformedURLException e) {
	            e.printStackTrace();
	        }catch (IOException e) {
		        e.printStackTrace();
		    } finally {
				if (httpclient != null)
					httpclient.getConnectionManager().shutdown();
			}
			// The result value is not read by onPostExecute.
			return 0;			
		}		
		@Override
		protected void onProgressUpdate(Void... values){}
		
		@Override
		protected void onPreExecute(){
			progreso.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected void onPostExecute(final Integer result){
			try{
				// The image is kept when the download failed or when a newer load was started; the
				// progress bar is hidden even if another load is still running.
				if(imgMapa!=null && id==cargaActual)
					mapa.setImageDrawable(imgMapa);
			}catch(Exception e){
				e.printStackTrace();
			}
			progreso.setVisibility(View.GONE);
		}
	}
	
	/*
	 * Tarea que guarda el nuevo punto de la sala
	 */
	private class guardaUbicacion extends AsyncTask<Void, Void, Boolean>{
		
		String nombreAsociado="";
		public guardaUbicacion(String nombre){nombreAsociado=nombre;} // constructor
		
		@Override
		protected Boolean doInBackground(Void... params){
			boolean r=false;
			try{
				Double dAux=0.0;
				//guardamos latitud y longitud con 5 decimales
				dAux=latitud*100000;
				int latitudInt=dAux.intValue();
				dAux=longitud*100000;
				int longitudInt=dAux.intValue();
				Salas s=Salas.getSalas();
				// Any name equal to the centroSala text, including one typed in extra mode, is
				// saved as the centre under the name "centro".
				boolean esCentro=nombreAsociado.equals(getString(R.string.centroSala)) ? true : false;
				if(esCentro) nombreAsociado="centro";
				// The Boolean from Salas decides everything in onPostExecute; an exception leaves
				// it false.
				r=s.anadirPuntoASala(idSala, nombreAsociado, latitudInt, longitudInt, esCentro,wifis,actividad); //ejecutamos la petición
								
			}catch(Exception e){
				e.printStackTrace();
			}
			return r;			
		}
			
		@Override
		protected void onProgressUpdate(Void... values){}
		
		@Override
		protected void onPreExecute(){
			progreso.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected void onPostExecute(Boolean result){
			try{
				if(result){ //si se ha guardado correctamente
					// A centre point opens the summary with the new coordinates; an extra point
					// does so with the original ones only while creating a room, otherwise the
					// screen just closes.
					if(!ptoExtra){ //si no es extra abrimos la pestaña resumen localizacion 
						Intent i=new Intent(actividad,ResumenLocalizacionActivity.class);
						i.putExtra("latitud", latitud);
						i.putExtra("longitud", longitud);
						i.putExtra("idSala", idSala);
						i.putExtra("nueva", true);
						startActivity(i);
						
					}else if(nueva){ //si es extra abriremos la pestaña resumen si se está creando una sala
						Intent i=new Intent(actividad,ResumenLocalizacionActivity.class);
						i.putExtra("latitud", latitudOriginal);
						i.putExtra("longitud", longitudOriginal);
						i.putExtra("idSala", idSala);
						i.putExtra("nueva", true);
						startActivity(i);
					} 
					// Reached only after a successful save; on failure the screen stays open with
					// no message and only the progress bar hides.
					finish();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			progreso.setVisibility(View.GONE);
			
		}
		
		@Override
		protected void onCancelled(){
			Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
}
