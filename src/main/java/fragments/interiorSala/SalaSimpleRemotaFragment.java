/*
 * Shows one remote venue: its photo, a distance line, a static map image and a list of comments.
 * onCreateView posts a runnable that builds the map URL once the map view has been measured and
 * downloads it with cargaMapaSala. onActivityCreated binds the views, swaps in a fresh shared
 * bitmap cache, starts the photo download, wires the click handlers and fills the list. Three
 * handlers are set: the photo opens an enlarged copy in a toast through cargaImg, a list row moves
 * the pager, and the map opens a geo intent. onDestroy recycles the comment bitmaps held in the
 * cache this instance created.
 */
package fragments.interiorSala;

import adapters.AdapterListaComentarioRemoto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import elbeTia.ConfiguracionDeSala;
import elbeTia.DatosSala;
import elbeTia.Enumerados;

import evneLio.com.es.R;

import com.actionbarsherlock.app.SherlockFragment;
import com.crashlytics.android.Crashlytics;

import imagenes.DescargaImagen;
import imagenes.GestorFotosUsuarios;
import imagenes.UsosBitmap;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import util.Funciones;

public class SalaSimpleRemotaFragment extends SherlockFragment {
// Variables para controlar la Activity 	
	private ImageView imagenSala;
	/**
	 * This cache is static and shared by every instance. onActivityCreated replaces it and
	 * onDestroy sets it to null if it is still the map that instance created, so getCache and
	 * setImagenCache may see null after a destroy until another instance is created.
	 */
	public static HashMap<String, Bitmap> cache= new HashMap<String, Bitmap>();
	/**
	 * Remembers the map this instance put into the static cache, so onDestroy recycles only its
	 * own bitmaps and clears the static field only if no newer instance has replaced it.
	 */
	private HashMap<String, Bitmap> cacheInstancia;
	private ListView listView;
	private ImageView mapa;
	private DatosSala datosSala;
	private TextView distancia;
	private ProgressBar progreso;
	private ConfiguracionDeSala config;
	/**
	 * Pager that contains this fragment; a list row click switches it to page index 2.
	 */
	private ViewPager pager;
	
	// Default constructor
	public SalaSimpleRemotaFragment(){
		
	}	
	
	// Constructor que recibe la configuracion, los datos de la sala y el pager que contiene el fragment
	@SuppressLint("ValidFragment")
	public SalaSimpleRemotaFragment(ConfiguracionDeSala config,DatosSala pDatosSala,ViewPager pager){
		// onCreateView and onActivityCreated dereference datosSala, and the row click uses pager,
		// so the fragment needs these values from this constructor.
		this.datosSala=pDatosSala;
		this.pager = pager;
		this.config = config;
	}
	
	
	// Mostramos nuestro fragment utilizando el layout correspondiente
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View vista = inflater.inflate(R.layout.fragment_sala_simple_remota,container, false);
		// The runnable runs after layout, so mapa.getWidth() and getHeight() return measured sizes
		// rather than the zero they would return during inflation.
		vista.post(new Runnable(){			
    		@Override
    		public void run() {
    			// Coordinates are stored as integers scaled by 100000, so 4041683 becomes 40.41683
    			// degrees.
    			double lat = datosSala.pDatosSala.getLatitud()/100000.0;
    			double longi =datosSala.pDatosSala.getLongitud()/100000.0;
    			mapa = (ImageView)getView().findViewById(R.id.mapa);
    			// The requested size is the view's pixel size, with scale=2 doubling the
    			// resolution; %7C is the encoded pipe that separates the marker colour from its
    			// location, which is the same point as the centre.
    			String imageUrl="http://maps.googleapis.com/maps/api/staticmap?center="+lat+","+longi+"&zoom=16&size="+mapa.getWidth()+"x"+mapa.getHeight()+"&sensor=false&scale=2&markers=color:0x66cccc%7C"+lat+","+longi+"&key=YOUR_API_KEY";
    			cargaMapaSala tarea = new cargaMapaSala(imageUrl);
				// THREAD_POOL_EXECUTOR lets the map download run alongside other AsyncTasks
				// instead of queuing behind them on the serial executor.
				tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    		}
    	});	
		
	    return vista;
    }

	// Inicializamos los valores necesarios para nuestro Activity
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		try{		// cargamos nuestras vistas
			Funciones f = Funciones.getFunciones(getActivity());
			f.setFonts(getActivity(),getView().findViewById(R.id.layoutSalaSimpleRemota));		
			// Each new instance replaces the shared cache with an empty map, which actualizarLista
			// hands to the comment adapter.
			cache= new HashMap<String,Bitmap>();
			cacheInstancia = cache;
			progreso = (ProgressBar) getView().findViewById(R.id.progressbar);
			mapa = (ImageView)getView().findViewById(R.id.mapa);
			distancia = (TextView)getView().findViewById(R.id.distancia);
			
			imagenSala = (ImageView)getView().findViewById(R.id.imagen);
			listView = (ListView) getView().findViewById(R.id.lista);
			final Double lat = datosSala.pDatosSala.getLatitud()/100000.0d;
			final Double longi =datosSala.pDatosSala.getLongitud()/100000.0d;
			// A positive distance is formatted into the distance string; zero or negative shows
			// the alternative notice instead.
			if(datosSala.pDatosSala.getDistancia()>0){
				this.distancia.setText(getString(R.string.distanciaASala, datosSala.pDatosSala.getDistancia()));
			}else{
					this.distancia.setText(getString(R.string.avisoCercanas));		
			}
			// A 100x100 avatar used as the placeholder while the venue photo downloads.
			Bitmap logo = UsosBitmap.CargarBitmapId(getResources(), 
	    			R.drawable.ic_avatar_sala,100,100);
			
			// A new DescargaImagen starts only when cancelarDuplicadoLoad returns true; the
			// AsyncDrawable2 wrapping the placeholder and the task is set on the view before
			// execute.
			if (DescargaImagen.cancelarDuplicadoLoad(datosSala.pDatosSala.getFotoSala(), imagenSala)) {
	            DescargaImagen task = new DescargaImagen(imagenSala, getActivity(),100,100,Enumerados.TipoDescargaImagen.DESCARGAURLSTATIC.valor,datosSala.pDatosSala.getFotoSala(),Enumerados.TamImagen.PEQUENA.valor,null);
	            DescargaImagen.AsyncDrawable2 downloadedDrawable = new DescargaImagen.AsyncDrawable2(task.a.getResources(), logo, task);
	            imagenSala.setImageDrawable(downloadedDrawable);
	            task.execute(0);
	        }
			
			// The toast carries a custom view and serves as a popup for the enlarged photo; its
			// layout is inflated once and reused on every click.
			final Toast toast = new Toast(getActivity().getApplicationContext());
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View layout = inflater.inflate(R.layout.imagen_ampliada,(ViewGroup) getView().findViewById(R.id.layoutImagenAmpliada));
			final ImageView image = (ImageView) layout.findViewById(R.id.imagenAmpliada);
			imagenSala.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Every click starts a new cargaImg and shows the toast straight away, so the
					// large photo appears whenever its background load finishes.
					cargaImg tarea2 = new cargaImg(getActivity(),datosSala.pDatosSala.getFotoSala(),image);
					tarea2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);					
					toast.setView(layout);
					toast.show();
				}
			});		
			listView.setOnItemClickListener(new OnItemClickListener() {
	            public void onItemClick(AdapterView<?> parent, View view,
	                    int position, long id) {                  
	            	pager.setCurrentItem(2);               
	            	
	            }
			});		
			mapa.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {								
					// Builds a geo URI whose q= part repeats the point with the venue name in
					// parentheses as its label, e.g. geo:40.4,-3.7?q=40.4,-3.7(Name).
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
						Uri.parse("geo:"+String.valueOf(lat)+","+String.valueOf(longi)+"?q="
						+ String.valueOf(lat)+","+ String.valueOf(longi)+"("+datosSala.pDatosSala.getNombreSala()+")"));
					startActivity(intent );
				}
			});
			actualizarLista();
		}catch(Exception e){
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}
	/**
	 * The first call creates the adapter with the comments and the shared cache; later calls
	 * refill the existing adapter; nothing happens if there is no data or no comment list.
	 */
	private void actualizarLista(){
    	try{
    		if(datosSala!=null && datosSala.pLisComentarios!=null){
    			if(this.listView.getAdapter()==null){
    				AdapterListaComentarioRemoto eventLogAdapter = new AdapterListaComentarioRemoto(datosSala.pLisComentarios, this.getActivity(),cache);
    	    		listView.setAdapter(eventLogAdapter);  	    		
    	    		this.listView.invalidate();
    			}else{
    				((AdapterListaComentarioRemoto) this.listView.getAdapter()).refill(datosSala.pLisComentarios);
    			}
    		}	    	
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
    }
	
	@Override
    public void onPause() {    	
        super.onPause();
    }
	@Override
    public void onResume() {    	
        super.onResume();
    }
	@Override
    public void onDestroy() {	
		try{
			// For each comment whose photo key is in this instance's cache, the bitmap is recycled
			// and replaced by null, so the key stays with no usable bitmap.
			for(int i=0; i < datosSala.pLisComentarios.size(); i++){
	    		// The inner try keeps one failing entry, such as a null value, from stopping the
	    		// loop; the outer try covers a missing list.
	    		try{
	    			if(cacheInstancia.containsKey(datosSala.pLisComentarios.get(i).getFotoUsuario())){
	    				cacheInstancia.get(datosSala.pLisComentarios.get(i).getFotoUsuario()).recycle();
	    				cacheInstancia.put(datosSala.pLisComentarios.get(i).getFotoUsuario(), null);
	    			}
	    		}catch(Exception e){	    			
	    		}				
			}
		}catch(Exception e){			
		}				
		// The static field is cleared only if it still holds this instance's map, so a newer
		// instance's cache is left alone.
		if(cache == cacheInstancia)
			cache =null;
		super.onDestroy();		
    }
	@Override
	public void onDestroyView() {
		// Drawables under the root layout are unbound before the view hierarchy is released.
		Funciones f = Funciones.getFunciones(this.getActivity());
		f.unbindDrawables(getView().findViewById(R.id.layoutSalaSimpleRemota));
		super.onDestroyView();
	}
	
	public void setImagenCache(String id, Bitmap imagen){
		cache.put(id, imagen);
	}
	public HashMap<String, Bitmap> getCache(){
		return cache;
	}
		
	/**
	 * Loads the large version of the venue photo into the popup image.
	 */
	private class cargaImg extends AsyncTask<Void, Void, Drawable> {
		private String imagen;
		private GestorFotosUsuarios gestorFotos;
		private Activity act;
		private ImageView img;
		public cargaImg(Activity a ,String foto,ImageView img){
    		this.act = a;
    		imagen=foto;
    		this.img = img;
    	}
		@Override
		protected Drawable doInBackground(Void... params) {
			// gestorFotos is set in onPreExecute on the UI thread, which always runs before this
			// background step.
			Bitmap b = gestorFotos.getImagenGrande(imagen);
			Drawable draw = new BitmapDrawable(b);
			// A null bitmap yields a null result, so onPostExecute leaves the image untouched.
			if(b == null){
				draw = null;
			}
			return draw ;
			
		}
		@Override
		protected void onProgressUpdate(Void... values) { }
		@Override
		protected void onPreExecute() {
			gestorFotos = GestorFotosUsuarios.getGestorFotosUsuarios(act);
		}
		@Override
		protected void onPostExecute(Drawable result) {
			if (result != null) {
	            try{
	            	// The image resource is set to a transparent drawable and the photo is shown
	            	// as the background.
	            	img.setImageResource(R.drawable.transparente);
	            	img.setBackgroundDrawable(result);
	            }catch(Exception e){
	            	e.printStackTrace();
	            	Crashlytics.logException(e);
	            }  
			}				
		}
	}	
	/**
	 * Downloads the static map image with a 3 s connect timeout and a 5 s read timeout. The
	 * Integer result is always 0; imgMapa being non-null is what signals success.
	 */
	private class cargaMapaSala extends AsyncTask<Void, Void, Integer> {
		private Drawable imgMapa = null;
		private String imageUrl;
		public cargaMapaSala(String url) {
			this.imageUrl = url;
		}
		@Override
		protected Integer  doInBackground(Void... params) {
			DefaultHttpClient httpclient = null;
			try {
				HttpGet httpRequest = new HttpGet(imageUrl);
				HttpParams httpParameters = new BasicHttpParams();
				int timeoutConnection = 3000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				int timeoutSocket = 5000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);					
				httpclient = new DefaultHttpClient(httpParameters);
				HttpResponse response = httpclient.execute(httpRequest);					

				HttpEntity entity = response.getEntity();
				// Buffers the whole response body in memory before it is decoded into a drawable.
				BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
				imgMapa = Drawable.createFromStream(bufHttpEntity.getContent(), "src");				

			} catch (MalformedURLException e) { e.printStackTrace();
			} catch (IOException e) { e.printStackTrace();
			} finally {
				// The connection manager is shut down in finally, whether or not the download
				// succeeded.
				if(httpclient != null)
					httpclient.getConnectionManager().shutdown();
			}
			return 0;
		}
		@Override
		protected void onProgressUpdate(Void... values) {}
		@Override
		protected void onPreExecute() {		
			// The progress bar appears on the UI thread before the download and is hidden in
			// onPostExecute whether or not a map arrived.
			progreso.setVisibility(View.VISIBLE);			
		}
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Integer result) {
			try{
				if(imgMapa!=null)
					mapa.setImageDrawable(imgMapa);  			 
			}catch(Exception e){
				e.printStackTrace();
				Crashlytics.logException(e);
			}
			progreso.setVisibility(View.GONE); 
		}
	}
}
