/*
 * Shows one room's summary screen: a Google Static Maps image of its location, the room and
 * creator photos, up to six member avatars, a preview of its first three comments and a check-in
 * button. The constructor supplies the room data, configuration and ViewPager. onCreateView
 * inflates the layout and posts a task that sizes and downloads the map. onActivityCreated binds
 * the views, starts the photo downloads and wires click handlers that either switch pager pages or
 * start other activities. Avatar bitmaps are shared through the static cache, which
 * onActivityCreated replaces and onDestroy clears and sets to null.
 */
package fragments.interiorSala;

import activities.interiorSala.NuevoComentarioActivity;

import adapters.AdapterListaComentarioRemoto;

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
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import elbeTia.Comentario;
import elbeTia.ConfiguracionDeSala;
import elbeTia.DatosSala;
import elbeTia.DatosUsuarioEnSala;
import elbeTia.Enumerados;

import evneLio.com.es.R;

import com.actionbarsherlock.app.SherlockFragment;
import com.crashlytics.android.Crashlytics;

import imagenes.DescargaImagen;
import imagenes.GestorFotosUsuarios;
import imagenes.UsosBitmap;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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

public class SalaSimpleFragment extends SherlockFragment {
	
	private ConfiguracionDeSala config = null; 
	private DatosSala datosSala;
	private ViewPager pager;
	private ProgressBar progreso;
	private ImageView mapa;
	private TextView creadoPor;
	private ImageView imagenSala;
	private ImageView imagenUsuario;
	private ListView listView;
	/**
	 * convertView and holder are reused for each comment row built in the three-slot preview; each
	 * iteration inflates a fresh row and overwrites both.
	 */
	private View convertView = null;
	private ViewHolder holder;
	
	/**
	 * Static, so every instance of this fragment shares one map from photo identifier to decoded
	 * bitmap; getCache returns null once onDestroy has run.
	 */
	public static HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	
	public SalaSimpleFragment()
	{		
	}
	
	/**
	 * Only this constructor sets datosSala, pager and config. The no-arg constructor leaves them
	 * null; onCreateView's posted runnable then skips the map, and onActivityCreated dereferences
	 * datosSala inside its try.
	 */
	public SalaSimpleFragment(ConfiguracionDeSala config, DatosSala datosSala, ViewPager pager)
	{		
		this.datosSala = datosSala;
		this.pager = pager;
		this.config = config;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View vista = inflater.inflate(R.layout.fragment_sala_simple, container, false);
		// Posting defers the map request until the view has been laid out, so the map ImageView
		// reports a measured width and height to put in the URL.
		vista.post(new Runnable() {
	        @Override
	        public void run() {   	
	        	if (datosSala == null)
	        		return;
	        	// Coordinates are stored as integers scaled by 100000, e.g. a stored 4041680
	        	// becomes 40.4168 degrees.
	        	double lat = datosSala.pDatosSala.getLatitud() / 100000.0;
				double longi= datosSala.pDatosSala.getLongitud() / 100000.0;
		        
	        	mapa = (ImageView) getView().findViewById(R.id.mapa);
		        // The requested size matches the ImageView in pixels and scale=2 doubles the
		        // returned resolution, e.g. a 360x200 view asks for size=360x200 with scale=2, and
		        // one marker is placed at the same centre point.
		        String imageUrl = "http://maps.googleapis.com/maps/api/staticmap?center="+lat+","+longi+"&zoom=16&size="+mapa.getWidth()+"x"+mapa.getHeight()+"&sensor=false&scale=2"+
		        		"&markers=color:0x66cccc%7C"+lat+","+longi+"&key=YOUR_MAPS_API_KEY";
		        
		        cargaMapaSala tarea = new cargaMapaSala(imageUrl);
				// The thread pool executor lets the map download run alongside the photo downloads
				// instead of waiting behind them on the serial default executor.
				tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        }
	    });
		return vista;
    }
	
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		try
		{
			Funciones f = Funciones.getFunciones(getActivity());
			f.setFonts(getActivity(),getView().findViewById(R.id.layoutSalaSimple));
			
			// Replacing the static map here gives each new screen an empty cache, discarding
			// bitmaps stored by any earlier instance.
			cache = new HashMap<String, Bitmap>();
			progreso = (ProgressBar) getView().findViewById(R.id.progressbar);
			mapa = (ImageView) getView().findViewById(R.id.mapa);
			creadoPor = (TextView) getView().findViewById(R.id.distancia);
			imagenSala = (ImageView) getView().findViewById(R.id.imagen);
			imagenUsuario = (ImageView) getView().findViewById(R.id.warning);
			listView = (ListView) getView().findViewById(R.id.lista);
			
			final double lat = datosSala.pDatosSala.getLatitud() / 100000.0;
			final double longi = datosSala.pDatosSala.getLongitud() / 100000.0;
			datosSala.pDatosSala.getFechaIni();
			String fechaAux = "";
			// If formatting the start date throws, fechaAux stays empty and the creator line is
			// still shown, without a date.
			SimpleDateFormat formatoDelTexto = new SimpleDateFormat("dd/MM/yyyy");	
			try
			{
				fechaAux = formatoDelTexto.format(datosSala.pDatosSala.getFechaIni());
			}
			catch(Exception e)
			{
				
			}
			creadoPor.setText(getString(R.string.creadoPor, datosSala.pDatosSala.getNombreUsuario(), fechaAux));
			// One 100x100 placeholder serves both the room photo and the creator photo while their
			// downloads run.
			Bitmap fotoPorDefecto = UsosBitmap.CargarBitmapId(getResources(),R.drawable.ic_avatar_sala,100,100); 
			
			// A new download is started only when cancelarDuplicadoLoad returns true; the
			// AsyncDrawable2 wraps the task so the view shows the placeholder while it runs.
			if (DescargaImagen.cancelarDuplicadoLoad(datosSala.pDatosSala.getFotoSala(),imagenSala))
	    	{
				DescargaImagen ba = new DescargaImagen(imagenSala,getActivity(),100,100,Enumerados.TipoDescargaImagen.DESCARGAURLSTATIC.valor, datosSala.pDatosSala.getFotoSala(),Enumerados.TamImagen.PEQUENA.valor, null );
				DescargaImagen.AsyncDrawable2 asyncDrawable = new DescargaImagen.AsyncDrawable2(ba.a.getResources(), fotoPorDefecto, ba);
				imagenSala.setImageDrawable(asyncDrawable);
				ba.execute(0);
	    	}
			
			if (DescargaImagen.cancelarDuplicadoLoad(datosSala.pDatosSala.getFotoCliente(),imagenUsuario))
	    	{
				DescargaImagen ba = new DescargaImagen(imagenUsuario,getActivity(),100,100,Enumerados.TipoDescargaImagen.DESCARGAURLSTATIC.valor, datosSala.pDatosSala.getFotoCliente(),Enumerados.TamImagen.PEQUENA.valor, null );
				DescargaImagen.AsyncDrawable2 asyncDrawable = new DescargaImagen.AsyncDrawable2(ba.a.getResources(), fotoPorDefecto, ba);
				imagenUsuario.setImageDrawable(asyncDrawable);
				ba.execute(0);
	    	}

			// The toast has no text and carries a custom layout, the enlarged-image view inflated
			// below, so it acts as a short-lived popup centred on screen.
			final Toast toast = new Toast(getActivity().getApplicationContext());
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
						
			LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The same inflated layout and ImageView are reused by every click on the room photo.
			final View layout = inflater.inflate(R.layout.imagen_ampliada,(ViewGroup) getView().findViewById(R.id.layoutImagenAmpliada));
			final ImageView image = (ImageView) layout.findViewById(R.id.imagenAmpliada);
						
			imagenSala.setOnClickListener(new View.OnClickListener() {		
				public void onClick(View v) {	
					// Muestra la foto de la sala ampliada en un popup
					cargaImg tarea2 = new cargaImg(getActivity(),datosSala.pDatosSala.getFotoSala(),image);
					tarea2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					
					// The toast appears at once; the enlarged photo is filled in by cargaImg
					// whenever its download finishes, and each click starts a new task.
					toast.setView(layout);
					toast.show();
			 	}
			});
			
			mapa.setOnClickListener(new View.OnClickListener() {		
				public void onClick(View v) {					
					// For lat 40.4168, longi -3.7038 and a room named Plaza this builds
					// "geo:40.4168,-3.7038?q=40.4168,-3.7038(Plaza)", letting a maps app show a
					// labelled pin.
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + longi + "?q=" + lat + "," + longi + "("+ datosSala.pDatosSala.getNombreSala()+")"   ));  
					startActivity(intent);
			 	}
			});
			
					
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Any row tap switches the pager to page index 2, whatever the position
					// tapped.
					pager.setCurrentItem(2);
					
				}
			});
			actualizarLista();
			
			ArrayList<DatosUsuarioEnSala> lUsuarios =datosSala.pLisUsuarios;
			ImageView img;
			
			// At most six avatars are placed, in slots usu1 to usu6, because the loop breaks once
			// i reaches 5.
			for(int i=0; i<lUsuarios.size(); i++)
			{					
				
				switch (i) 
				{
				    case 0:
				            img = (ImageView) getView().findViewById(R.id.usu1);
				            break;
				    case 1:
				            img = (ImageView) getView().findViewById(R.id.usu2);
				            break;
				    case 2:
				            img = (ImageView) getView().findViewById(R.id.usu3);
				           break;
				    case 3:
				            img = (ImageView) getView().findViewById(R.id.usu4);
				            break;
				    case 4:
				            img = (ImageView) getView().findViewById(R.id.usu5);
				            break;
				    case 5:
				            img = (ImageView) getView().findViewById(R.id.usu6);
				            break;
				    default:
				            img = (ImageView) getView().findViewById(R.id.usu5);
				            break;
				}
					
						
				// A 40x40 default avatar is decoded on each pass and used as the placeholder for
				// that slot's download.
				Bitmap b2 = UsosBitmap.CargarBitmapId(getActivity().getResources(),R.drawable.ic_avatar_usuario,40,40); 
				DisplayMetrics dm = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		    	
				// On a cache miss the photo is downloaded; on a hit the cached bitmap is used, or
				// the default avatar when the stored value is null.
				if (cache== null ||  !cache.containsKey(lUsuarios.get(i).foto))
				{
					// El sexto usuario solo se muestra en pantallas de 240 dpi
					if (i<5 || ( i==5 && dm.densityDpi==240))
					{
		    			if (DescargaImagen.cancelarDuplicadoLoad(lUsuarios.get(i).foto,img))
		    			{
		    				// Unlike the room photos, this download passes the shared cache and
		    				// uses the literal type and size values 2 and 0.
		    				DescargaImagen ba = new DescargaImagen(img,getActivity(),100,100,2, lUsuarios.get(i).foto,0, cache );		    	
				    		DescargaImagen.AsyncDrawable2 asyncDrawable = new DescargaImagen.AsyncDrawable2(ba.a.getResources(), b2, ba);
				    		img.setImageDrawable(asyncDrawable);		    	
				    		ba.execute(0);
		    			}
		    			// The slot is made visible only on the download path, after any download
		    			// has been started.
		    			img.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					Bitmap b = cache.get(lUsuarios.get(i).foto);
			    	if (b!=null)
			    		img.setImageBitmap(b);
			    	else
			    		img.setImageResource(R.drawable.ic_avatar_usuario);
				}
				
				if (i==5)
					break;
			}
			
			
				
			RelativeLayout l1 = (RelativeLayout) getView().findViewById(R.id.usuarios);
			// The members block is hidden when the room has no members; a tap on it switches the
			// pager to page index 1.
			if (lUsuarios.size()==0)
				l1.setVisibility(View.GONE);
				
			l1.setOnClickListener(new View.OnClickListener() {
						
				public void onClick(View v) {
					
					pager.setCurrentItem(1);
					
				}
			});
					
			Button checkin = (Button) getView().findViewById(R.id.checkin);
			checkin.setOnClickListener(new View.OnClickListener() {	
				public void onClick(View v) {	
					
					// Gallery photos are restricted only when a configuration exists and disallows
					// them; with a null config the flag stays false.
					boolean limitacionGaleria = false;
					if (config != null)
					{
						if (!config.permitirFotosGaleria)
							limitacionGaleria = true;
						else
							limitacionGaleria = false;
					}
					Intent i = new Intent(getActivity(), NuevoComentarioActivity.class);
        			i.putExtra("idSala", datosSala.pDatosSala.getIdSala());
        			i.putExtra("desdeSala", true);
        			i.putExtra("nombreSala", datosSala.pDatosSala.getNombreSala());
        			i.putExtra("descripcionSala", datosSala.pDatosSala.getDescripcion());
        			i.putExtra("fotoSala", datosSala.pDatosSala.getFotoSala());
        			i.putExtra("texto",getString(R.string.checkin,datosSala.pDatosSala.getNombreSala()));
        			i.putExtra("limitacionGaleria", limitacionGaleria);
        			// Request code 1 marks the result coming back from the check-in screen.
        			startActivityForResult(i,1);	
			 	}
			});
			
				
			// The three fixed preview slots are filled only when the list view is not shown on
			// screen.
			if (!listView.isShown())
			{	
				// Placeholder for comment authors' photos while their downloads run.
				Bitmap b1 = UsosBitmap.CargarBitmapId(getResources(),R.drawable.ic_avatar_sala,100,100); 
				LinearLayout list1 = (LinearLayout) getView().findViewById(R.id.layoutLista1);
				LinearLayout list2 = (LinearLayout) getView().findViewById(R.id.layoutLista2);
				LinearLayout list3 = (LinearLayout) getView().findViewById(R.id.layoutLista3);
					
				list1.setOnClickListener(new View.OnClickListener() {		
					public void onClick(View v) {				
						pager.setCurrentItem(2);				
					}
				});
					
				list2.setOnClickListener(new View.OnClickListener() {		
					public void onClick(View v) {				
						pager.setCurrentItem(2);				
					}
				});
					
				list3.setOnClickListener(new View.OnClickListener() {		
					public void onClick(View v) {				
						pager.setCurrentItem(2);				
					}
				});
					
				if (datosSala!=null && datosSala.pLisComentarios!=null)
				{
					// Slots beyond the comment count are hidden, e.g. with 2 comments list3 is
					// hidden while list1 and list2 receive rows.
					if (datosSala.pLisComentarios.size()<1)
						list1.setVisibility(View.GONE);
						
					if (datosSala.pLisComentarios.size()<2)
						list2.setVisibility(View.GONE);
					
					if (datosSala.pLisComentarios.size()<3)
						list3.setVisibility(View.GONE);
										
					for (int i=0;i<datosSala.pLisComentarios.size();i++)
					{
						Comentario comentario = datosSala.pLisComentarios.get(i);	
						LayoutInflater mInflater = LayoutInflater.from(getActivity());
						convertView = mInflater.inflate(R.layout.item_listado_comentarios_remotos, null);
						
		        		holder = new ViewHolder();
		        		holder.descripcion = (TextView) convertView.findViewById(R.id.descripcion);						
		        		holder.imagen =(ImageView) convertView.findViewById(R.id.imagen);	        		
			        		        		
				        
		        		// A comment whose text is exactly "S/D" is shown with the
		        		// usuarioSubeImagen message instead of its text.
		        		if (comentario.getComentario().equals("S/D"))
		        		{
		        			holder.descripcion.setText(getString(R.string.usuarioSubeImagen,comentario.getUsuario()));
		        		}
		        		else
		        		{
		        			holder.descripcion.setText(getString(R.string.cabeceraComentarioRemoto,comentario.getUsuario(),comentario.getComentario()));
		        		
		        		}
		        		// The default avatar is set first so the row has an image even when no
		        		// download starts and the cache has no entry.
		        		holder.imagen.setImageResource(R.drawable.ic_avatar_usuario);
		        		
		        		if (cache== null ||  !cache.containsKey(comentario.getFotoUsuario()))
		        		{
		        			if (DescargaImagen.cancelarDuplicadoLoad(comentario.getFotoUsuario(),holder.imagen))
			        		{
				        		DescargaImagen ba = new DescargaImagen(holder.imagen,getActivity(),100,100,Enumerados.TipoDescargaImagen.DESCARGAURLSTATIC.valor, comentario.getFotoUsuario(),Enumerados.TamImagen.PEQUENA.valor, cache );	    		     		
				        		DescargaImagen.AsyncDrawable2 asyncDrawable = new DescargaImagen.AsyncDrawable2(ba.a.getResources(), b1, ba);
				        		holder.imagen.setImageDrawable(asyncDrawable);
					        	ba.execute(0);
			        		}	
		        		}
		        		else
		        		{
		        			Bitmap b = cache.get(comentario.getFotoUsuario());
		        			if (b!=null)
		        				holder.imagen.setImageBitmap(b);
				        	else
				        		holder.imagen.setImageResource(R.drawable.ic_avatar_usuario);	
					   	} 
		        		
		        		// Rows for indices 0, 1 and 2 go into list1, list2 and list3; a row built
		        		// for index 3 is not attached.
		        		if (convertView!=null)
		        		{
		        			if (i == 0)
		        				list1.addView(convertView);
							else if (i==1)
								list2.addView(convertView);
							else if (i==2)
								list3.addView(convertView);		        		
		        		}
						// The loop ends once i passes 2, so at most four rows are inflated however
						// many comments exist.
						if(i>2)
							break;
					}		       				
				}
			}		
		}
		catch(Exception e)
		{
			// Every step above sits in one try, so the first failure skips all remaining setup and
			// is reported to Crashlytics.
			e.printStackTrace();
			Crashlytics.logException(e);
		}		
	}
	
	private void actualizarLista() {
	  
		try
		{
			if (datosSala!=null && datosSala.pLisComentarios!=null)
			{	
				// The adapter is created once with the shared cache; later calls refill the
				// existing adapter with the current comment list.
				if(listView.getAdapter()==null)
				{
					AdapterListaComentarioRemoto eventLogAdapter = new AdapterListaComentarioRemoto(datosSala.pLisComentarios, getActivity(), cache);
				    listView.setAdapter(eventLogAdapter);
				    listView.invalidate();
				}
				else
					((AdapterListaComentarioRemoto)listView.getAdapter()).refill(datosSala.pLisComentarios);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();	
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	public void onDestroy() {
	  try
	  {
		  // Clearing can throw when the static cache is already null, for instance after another
		  // instance's onDestroy; the exception is ignored so cleanup continues.
		  cache.clear();
	  }
	  catch (Exception e)
	  {
		  
	  }
	  cache = null;
	  Funciones f = Funciones.getFunciones(getActivity());
	  // Drawables are released from the layout looked up through the activity, before the
	  // superclass finishes destruction.
	  f.unbindDrawables(getActivity().findViewById(R.id.layoutSalaSimple));
	  super.onDestroy();
	}
	
	public void setImagenCache(String n, Bitmap b)
	{
		cache.put(n, b);		
	}
	
	public HashMap<String, Bitmap> getCache()
	{
		return cache;
	}
	
	/**
	 * Loads the large version of one photo through GestorFotosUsuarios and paints it into the
	 * given ImageView as its background.
	 */
	private class cargaImg extends AsyncTask<Void, Void, Drawable>{

	    
	    private Activity act;  
	    private ImageView img;  
	    private GestorFotosUsuarios gestorFotos;
	    private String imagen;

	    public cargaImg(Activity a, String foto,ImageView img){
	            this.act=a;
	            this.imagen=foto;
	            this.img=img;
	    }

	    protected Drawable doInBackground(Void... params) {
			// gestorFotos is set in onPreExecute, which runs on the UI thread before
			// doInBackground starts, so it is ready here.
			Bitmap b = gestorFotos.getImagenGrande(imagen);
	    	Drawable draw = new BitmapDrawable(b);
			// A null bitmap yields a null result, which makes onPostExecute leave the image
			// untouched.
			if (b==null)
				draw=null;

	        return draw;
	    }

	@Override
	protected void onProgressUpdate(Void... values) {
	}

	@Override
	protected void onPreExecute() {
		gestorFotos = GestorFotosUsuarios.getGestorFotosUsuarios(act);
	}

	@Override
	protected void onPostExecute(Drawable result) {
		if (result!=null) {
			try {
				// The foreground is set to a transparent drawable so only the loaded photo, set as
				// the background, is visible.
				img.setImageResource(R.drawable.transparente);
				img.setBackgroundDrawable(result);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Crashlytics.logException(e);
			}
		}
	}		
	}
	
	/**
	 * Downloads the static map image over HTTP and shows it in the map view, showing the progress
	 * bar during the download.
	 */
	private class cargaMapaSala extends AsyncTask<Void, Void, Integer>{

	    private String imageUrl;
	    private Drawable imgMapa=null;

	    public cargaMapaSala(String urlSala){    
	            imageUrl=urlSala;
	    }

	    protected Integer doInBackground(Void... params) {
	            
	         	try {
	        		HttpGet httpRequest = new HttpGet(imageUrl);
			 
			        HttpParams httpParameters = new BasicHttpParams();
			        // Connection attempts give up after 3000 ms and reads after 5000 ms of
			        // silence; either failure is caught as an IOException, leaving imgMapa null.
			        int timeoutConnection = 3000;
			        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			 
			        int timeoutSocket = 5000;
			        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			 
			        DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
			        try {
			        HttpResponse response = httpclient.execute(httpRequest);
			         
			        HttpEntity entity = response.getEntity();
			        // Buffering reads the whole response body into memory before decoding it into
			        // a Drawable.
			        BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
			        InputStream is = bufferedHttpEntity.getContent();
			        
			        imgMapa = Drawable.createFromStream(is, "src");
			        } finally {
			        	// Shutting down the connection manager in finally releases its connections
			        	// whether or not the request or decoding throws.
			        	httpclient.getConnectionManager().shutdown();
			        }
	        	} catch (MalformedURLException e)
	        	{
	        		e.printStackTrace();
	        	}
	        	catch (IOException e) 
	        	{
	        		e.printStackTrace();	
	        	}

	        // The return value is always 0; success is signalled only by imgMapa being non-null.
	        return 0;
	    }

	@Override
	protected void onProgressUpdate(Void... values) {
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before the download starts.
		progreso.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onPostExecute(Integer result) {
		
			try
			{
				if (imgMapa!=null)
					mapa.setImageDrawable(imgMapa);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Crashlytics.logException(e);
			}
	            // The progress bar is hidden whether or not a map image was obtained.
	            progreso.setVisibility(View.GONE);
	    }
	}
	
	/**
	 * Holds the description text and author image views of the comment row currently being built.
	 */
	private class ViewHolder 
    {		
		TextView descripcion;		
		ImageView imagen;
	}
	

	
}
