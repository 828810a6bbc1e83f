/*
 * Shows a form for creating a room (name, short description, a photo picked from the gallery or
 * camera, and a static map of the current position) and submits it in the background. Several
 * sources write the shared static latitud/longitud: the ApplicationState location service's
 * one-off fix, broadcasts carrying a "location" extra, and, when that service cannot enable
 * updates, LocationManager listeners plus a recent last-known fix. The photo reaches imgSala
 * through onActivityResult as a file that is then decoded, and setResultadosScan stores a string
 * in listaMacs after onActivityCreated calls the activity's startScan. On submit, crearSala
 * uploads the scaled photo, then calls Salas.altaDeSalaV2 with that string, the texts, the image
 * name and integer-scaled coordinates, and switches to the room tabs on success. Location updates
 * start in onResume and stop in onPause and onDestroy.
 */
package fragments.salas;

import activities.menuLateral.BaseAppInterface;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import elbeTia.Enumerados;
import elbeTia.Imagen;
import elbeTia.Variables;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import fragments.tabs.TabsFragment;

import imagenes.GestorFotosUsuarios;
import imagenes.ServidorDeImagenes;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Date;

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
import util.TypefaceSpan;

public class CrearSalaFragment extends SherlockFragment {

	/**
	 * Static, so the inflated view outlives a single fragment instance; onCreateView detaches it
	 * from its old parent before replacing it.
	 */
	private static View view;
	private EditText nombre;
	private EditText descripcion;
	private Button crearSala_2;
	private Bitmap imgSala = null;
	/**
	 * Holds "0" until setResultadosScan stores a string; crearSala sends whatever value is present
	 * when the task runs.
	 */
	private String listaMacs = "0";
	private static BaseAppInterface interfaz;
	private SherlockFragment fragment;
	private ImageButton actualizar;
	/**
	 * Map size placed in the static map URL, which also asks for scale=2.
	 */
	private int mapax = 300, mapay = 300;
	private ImageView mapa;
	/**
	 * Shared by every instance. The listener, the broadcast receiver, the one-off fix and the last
	 * known location all write these, and whichever writes last wins. A value of exactly 0.0 in
	 * either makes the submit check treat the position as missing.
	 */
	private static Double longitud = 0.0, latitud = 0.0;
	private ProgressBar progreso;
	/**
	 * Set only when onResume falls back to LocationManager, which is why onPause and onDestroy
	 * check it for null before removing the listener.
	 */
	private static LocationManager gps;
	private ImageView fotoSala;
	
	/**
	 * Fallback listener registered for both the GPS and the network provider in onResume; each fix
	 * overwrites the shared coordinates.
	 */
	private final LocationListener locationListener = new LocationListener() {
	    public void onLocationChanged(Location location) {
	    	latitud = location.getLatitude();
	    	longitud = location.getLongitude();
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
	
	/**
	 * Registered in onActivityCreated for Variables.NEW_UPDATE. Only intents with a "location"
	 * extra are read, and a null Location there leaves the previous coordinates unchanged.
	 */
	protected BroadcastReceiver updateLocation = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			if (intent.hasExtra("location")){
				Location loc = (Location)extras.get("location");
				if(loc != null){
					latitud = loc.getLatitude();
					longitud = loc.getLongitude();
					Log.i("SPOTLINKER", "localizacion de actualizacion crear sala:("+loc.getLatitude()+","+loc.getLongitude()+")");
				}
				else{
					Log.i("SPOTLINKER", "esperando localizacion");
				}
				
		   }
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The static view may still be attached to the container of an earlier instance, so it is
		// removed from that parent first. If inflation throws InflateException, the old view (or
		// null) is returned instead.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
		}
		try {
			view = inflater.inflate(R.layout.fragment_crear_sala, container,
					false);
		} catch (InflateException e) {

		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);
		try {
			
			SherlockFragmentActivity s = (SherlockFragmentActivity) getActivity();
			ActionBar toolbar = s.getSupportActionBar();
			SpannableString titulo = new SpannableString(getString(R.string.crearSala));
			titulo.setSpan(new TypefaceSpan(getActivity()), 0, titulo.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			toolbar.setTitle(titulo);
			toolbar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO
					| ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME
					| ActionBar.DISPLAY_SHOW_TITLE
					| ActionBar.DISPLAY_SHOW_CUSTOM);
			toolbar.setLogo(R.drawable.ic_action_menu);
			Funciones.activaWifi(getActivity());
			// Kept statically; crearSala later uses it to switch the screen content after a
			// successful creation.
			interfaz = ((BaseAppInterface) getActivity());
			
			interfaz.startScan(this);

			fragment = this;
			
			//INICIALIZAMOS EL SISTEMA DE POSICIONAMIENTO
			if(ApplicationState.locationService == null)
					ApplicationState.locationService = LocationGoogleServices.getLocationService(getActivity());
			
			// The shared service is started only when not already connected, so reopening the form
			// reuses the same connection.
			if(!ApplicationState.locationService.estaConectado())
				ApplicationState.locationService.start();
			
			// One-off fix read before the first map URL is built. If it is null, the coordinates
			// keep their previous values (0.0 on first use), and the first map is centred there.
			Location location = ApplicationState.locationService.getLocationUnica();
			if(location != null){
				Log.i("SPOTLINKER", "localizacion de actualizacion unica crear sala:("+location.getLatitude()+","+location.getLongitude()+")");
				latitud = location.getLatitude();
		    	longitud = location.getLongitude();
			}
			
			// Unregistered only in onDestroy, not in onPause, so broadcasts keep updating the
			// coordinates while the fragment is paused.
			IntentFilter intentFilter1 = new IntentFilter(Variables.NEW_UPDATE);
			getActivity().registerReceiver(updateLocation, intentFilter1);
			
			mapa = (ImageView) getView().findViewById(R.id.mapa);
			progreso = (ProgressBar) getView().findViewById(
					R.id.progressbar);
			actualizar = (ImageButton) getView().findViewById(
					R.id.actualizar);
			fotoSala = (ImageView) getView().findViewById(
					R.id.fotoSala);

			nombre = (EditText) getView().findViewById(
					R.id.nombreSala);
			descripcion = (EditText) getView().findViewById(
					R.id.descripcionBreve);
			crearSala_2 = (Button) getView().findViewById(
					R.id.crearSala);

			// Built once from the coordinates present at this moment; the marker is placed on the
			// same point as the centre.
			String imageUrl = "http://maps.googleapis.com/maps/api/staticmap?center="
					+ latitud
					+ ","
					+ longitud
					+ "&zoom=16&size="
					+ mapax
					+ "x"
					+ mapay
					+ "&sensor=false&scale=2&markers=color:0x66cccc%7C"
					+ latitud + "," + longitud + "&key=YOUR_MAPS_API_KEY";
			cargaMapaSala tarea = new cargaMapaSala(imageUrl);
			tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			
			// Refresh rebuilds the URL from the current shared coordinates, so it shows any fix
			// that arrived after the first map was requested.
			actualizar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String imageUrl = "http://maps.googleapis.com/maps/api/staticmap?center="+String.valueOf(latitud)+","+String.valueOf(longitud)+"&zoom=16&size="+mapax+"x"+mapay+"&sensor=false&scale=2&markers=color:0x66cccc%7C"+String.valueOf(latitud)+","+String.valueOf(longitud)+"&key=YOUR_MAPS_API_KEY";
					cargaMapaSala tarea = new cargaMapaSala(imageUrl);
					tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				
			});
			
			fotoSala.setClickable(true);
			
			fotoSala.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View view) {

	            	// Item order matters: position 0 is the gallery entry and 1 the camera entry,
	            	// and the position is shifted by 3 before being passed on.
	            	String[] items = {getString(R.string.imagenGaleria), getString(R.string.imagenCamara)};
	            	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	            	builder.setTitle(getString(R.string.elegirImagen));
	            	builder.setItems(items, new DialogInterface.OnClickListener() {
	            	    public void onClick(DialogInterface dialog, int pos) {
	            	    	try{
	            	    		Funciones f = Funciones.getFunciones(getActivity());
		            	    	f.seleccionImagennoCROP(pos+3, fragment, 200, 200);
	            	    	}catch (Exception e) {
								Toast toast = Toast.makeText(getActivity()
										.getApplicationContext(), getString(R.string.errorCargaImagen),
										Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
	            	        
	            	    }
	            	});
	            	builder.show();
	            }
	        });
			
			
			
			crearSala_2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Checks run in this order, and only the first failing one is reported: empty
					// name or description, name over 50 characters, description over 256, no
					// photo, then no position. For example, a 60-character name with an empty
					// description shows only the empty-fields message.
					String n = nombre.getText().toString();
					String desc = descripcion.getText().toString();
					
					if (n.equals("") || desc.equals("")) {
						Toast toast = Toast.makeText(getActivity()
								.getApplicationContext(), getString(R.string.errorRellenarCampos),
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else if (n.length() > 50) {
						Toast toast = Toast.makeText(getActivity()
								.getApplicationContext(), getString(R.string.errorTamNombre),
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else if (desc.length() > 256) {
						Toast toast = Toast.makeText(getActivity()
								.getApplicationContext(), getString(R.string.errorTamDesc1),
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else if(imgSala == null){
						Toast toast = Toast.makeText(getActivity()
								.getApplicationContext(), getString(R.string.seleccionImagen2),
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else if(latitud != 0.0 && longitud != 0.0){
						crearSala tarea = new crearSala(getActivity(), nombre
								.getText().toString(), descripcion.getText()
								.toString());
						tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					else{
						Toast toast = Toast.makeText(getActivity()
								.getApplicationContext(), getString(R.string.errorGps),
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The assignment is posted to the UI thread; crearSala later reads listaMacs from its
	 * background thread. If the fragment has no activity, the resulting exception is printed and
	 * the value is not stored.
	 */
	public void setResultadosScan(final String wifis) {
		try {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listaMacs = wifis;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result, including a cancelled one or one for another request code, first clears
		// the previous photo, so the submit check requires a new choice.
		imgSala = null;
		if (requestCode == Funciones.TAKE_PICTURE) {
			// recortarImagen is called for a camera result only when it is RESULT_OK.
			if (resultCode == Activity.RESULT_OK)
			try{
				Funciones.recortarImagen(this);
			}catch (Exception e) {
				e.printStackTrace();
			}
		    
        } else if (requestCode ==  Funciones.SELECT_PICTURE) {
        	try{
	            // The chosen content is copied into aux.jpg on external storage, the same file
	            // that the request code 500 branch decodes into imgSala. Both streams are closed
	            // in finally blocks even if the copy fails, and a cancelled pick (null data) ends
	            // in the catch below.
	            String filePath = Environment.getExternalStorageDirectory() + "/aux.jpg";
				InputStream inputStream = getActivity().getContentResolver().openInputStream(data.getData());
	            try {
	            	FileOutputStream fileOutputStream = new FileOutputStream(filePath);
	            	try {
	            		Funciones.copyStream(inputStream, fileOutputStream);
	            	} finally {
	            		fileOutputStream.close();
	            	}
	            } finally {
	            	inputStream.close();
	            }
	            Funciones.recortarImagen(this);
        	} catch (Exception e) {
				e.printStackTrace();
			}
        } else if (requestCode == 500) {
        	// The photo is taken only when the returned intent carries a non-null action; the
        	// bitmap itself is read from aux.jpg, not from the intent.
        	if (data != null) {
        		try{
                    String datos = data.getAction();
                    if (datos != null) {
                    	String filePath = Environment.getExternalStorageDirectory() + "/aux.jpg";
                    	imgSala = BitmapFactory.decodeFile(filePath);
                        fotoSala.setImageBitmap(imgSala);
                    }
                }catch (Exception e) {
        			e.printStackTrace();
        		}
        		
        	}
        }
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		try{
			// Both the fallback listener and the service updates are stopped; any exception here
			// is ignored.
			if(gps != null)
				gps.removeUpdates(locationListener);
			if(ApplicationState.locationService == null)
					ApplicationState.locationService = LocationGoogleServices.getLocationService(getActivity());
			ApplicationState.locationService.pararActualizaciones();
		}catch (Exception e) {
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if(ApplicationState.locationService == null){
			ApplicationState.locationService = LocationGoogleServices.getLocationService(getActivity());
		}
		if(!ApplicationState.locationService.estaConectado())
			ApplicationState.locationService.start();			
				
		// When activarActualizaciones returns false, LocationManager is used instead, with 0 ms
		// and 0 m minimums so every fix is delivered.
		boolean habilitados = ApplicationState.locationService.activarActualizaciones();
		if(!habilitados){		
			gps = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
			gps.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, locationListener);
			gps.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
			// The last known network fix is used only if it is under 15 minutes old. With now = T,
			// maxTime = T - 900000 ms: a fix from 10 minutes ago (T - 600000) is accepted, and one
			// from 20 minutes ago is not.
			Location locationAux = gps.getLastKnownLocation( LocationManager.NETWORK_PROVIDER);
			if(locationAux != null){
				long time = locationAux.getTime();
				Date d = new Date();//obtenermos la fecha actual
				long maxTime = d.getTime()-900000;//15min
				if(time > maxTime){
					Log.i("SPOTLINKER", "localizacion tradicional:("+locationAux.getLatitude()+","+locationAux.getLongitude()+")");
					latitud = locationAux.getLatitude();
					longitud = locationAux.getLongitude();
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		try{
			// An exception, for example when the receiver was never registered, is printed and
			// does not stop the cleanup below.
			getActivity().unregisterReceiver(updateLocation);
		}catch (Exception e) {
			e.printStackTrace();
		}
		try{
			if(gps != null)
				gps.removeUpdates(locationListener);
			
			if(ApplicationState.locationService == null)
				ApplicationState.locationService = LocationGoogleServices.getLocationService(getActivity());
			ApplicationState.locationService.pararActualizaciones();
		}catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}


	/**
	 * onPreExecute runs on the UI thread and prepares gestorFotos and the progress bar.
	 * doInBackground uploads the photo and registers the room, and onPostExecute switches screens
	 * on success.
	 */
	private class crearSala extends AsyncTask<Void, Void, Boolean> {
		private GestorFotosUsuarios gestorFotos;
		private String nombre_txt = "";
		private String desc_txt = "";
		private Activity act;

		public crearSala(Activity a, String pNombre, String pDesc) {
			act = a;
			nombre_txt = pNombre;
			desc_txt = pDesc;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// "S/F" marks that no image was uploaded; it is replaced only when the upload returns
			// a non-null Imagen.
			String imgPruebas = "S/F";
			
			ServidorDeImagenes srvImagen = new ServidorDeImagenes();
			
			boolean correcto = false;
			try {
				int newWidth = 400;
				int newHeight = 400;
				// The photo is scaled to 400x400 and turned into bytes before upload. An exception
				// here skips the upload and leaves "S/F".
				byte[] b = Funciones.getFunciones(act).escalarImagen(newWidth, newHeight, imgSala);

				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast toast = Toast.makeText(
								act.getApplicationContext(),
								act.getString(R.string.cargandoImagen),
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});

				// Upload name: the spaces are removed, then the text is cut. Lengths up to 34 are
				// kept, and longer ones are cut to 33. For example, "Sala de Juegos" becomes
				// "SaladeJuegos" and uploads as "s-SaladeJuegos".
				String[] aux = nombre_txt.split(" ");
				String nomb = "";
				for (int i = 0; i < aux.length; i++) {
					nomb += aux[i];
				}
				int l = nomb.length();
				if (l > 34) {
					l = 33;
				}
				nomb = nomb.substring(0, l);
				Imagen res = null;
				try {
					res = srvImagen.SubirImagen2(b, "s-" + nomb,"jpg", act);
					
				} catch (Exception e) {
					Log.e("SPOTLINKER", "Error, subir imagen crear sala:", e);
					e.printStackTrace();
				}

				if (res != null) {
					imgPruebas = res.nombreImagen;
				} else {
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast toast = Toast.makeText(act
									.getApplicationContext(), act.getString(R.string.errorSubirImagen),
									Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					});
				}
			} catch (Exception e) {
				Log.e("SPOTLINKER", "Error, error subir imagen al crear sala:", e);
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast toast = Toast.makeText(act
								.getApplicationContext(), act.getString(R.string.errorSubirImagen),
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
			}

			// The local 200x200 copy is stored under the server's image name, so it is saved only
			// when the upload produced one.
			if (!imgPruebas.equals("S/F"))
				gestorFotos.GuardarImagenEnMemoria(imgSala, imgPruebas, 200,
						200);

			Salas s = Salas.getSalas();
			// Coordinates are sent as integers: degrees times 100000, truncated toward zero. For
			// example, 40.5 becomes 4050000 and -3.25 becomes -325000.
			Double aux = latitud*100000;
			int lat = aux.intValue();
			int longt= Double.valueOf(longitud*100000).intValue();

			// Only an empty name blocks the call, so when the upload failed the room is still
			// registered with "S/F" as its image name.
			if (!imgPruebas.equals(""))
				correcto = s.altaDeSalaV2(listaMacs, nombre_txt, imgPruebas,
						desc_txt, act, false, lat, longt);
			return correcto;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so gestorFotos is ready by the time the
			// background step needs it.
			gestorFotos = GestorFotosUsuarios
					.getGestorFotosUsuarios(getActivity());
			progreso.setVisibility(ProgressBar.VISIBLE);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On success the screen switches to the room tabs, unless the fragment has been detached
			// meanwhile. The progress bar is hidden in both cases.
			if (result && isAdded()) {
				String[] titulos = {getString(R.string.salasVirtuales),
						getString(R.string.novedades)};
				Fragment newContent = new TabsFragment(titulos,
						Enumerados.ConfiguracionPestanas.SALAS);
				interfaz.switchContent(newContent);
			}
			progreso.setVisibility(ProgressBar.GONE);
		}

		@Override
		protected void onCancelled() {
			Toast toast = Toast.makeText(getActivity()
					.getApplicationContext(), getString(R.string.opCancelada),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

		}
	}
	
	/**
	 * Downloads the static map for the given URL on a worker thread and shows it in mapa, with the
	 * progress bar visible meanwhile.
	 */
	private class cargaMapaSala extends AsyncTask<Void, Void, Integer> {
		
		private Drawable imgMapa = null;
		private String imageUrl;
		
		public cargaMapaSala(String iu) {
			imageUrl = iu;
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
	        DefaultHttpClient httpclient = null;
	        try {  	           
	            HttpGet httpRequest = new HttpGet(imageUrl);

	            HttpParams httpParameters = new BasicHttpParams();
	            // 3000 ms to connect and 5000 ms of socket inactivity. On failure the exception is
	            // printed and imgMapa stays null.
	            int timeoutConnection = 3000;
	            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	            int timeoutSocket = 5000;
	            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	            httpclient = new DefaultHttpClient(httpParameters);
	            HttpResponse response = httpclient.execute(httpRequest);
	            HttpEntity entity = response.getEntity();
	            // The whole response body is buffered in memory before being decoded into a
	            // Drawable.
	            BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
	            InputStream inputStream = bufferedHttpEntity.getContent();
	            imgMapa = Drawable.createFromStream(inputStream, "src");
	        } catch (MalformedURLException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        } finally {
	            // Each task creates its own client, so its connection manager is shut down after
	            // every download, whether it succeeded or failed.
	            if (httpclient != null)
	                httpclient.getConnectionManager().shutdown();
	        }
	        
	        // Always 0; onPostExecute decides by imgMapa, not by this value.
	        return 0;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPreExecute() {
			progreso.setVisibility(ProgressBar.VISIBLE);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A failed download or decode keeps the previously shown map. The progress bar is
			// hidden in both cases.
			if(imgMapa != null){
				mapa.setImageDrawable(imgMapa);
			}
			progreso.setVisibility(ProgressBar.GONE);		
		}
		
	}


}
