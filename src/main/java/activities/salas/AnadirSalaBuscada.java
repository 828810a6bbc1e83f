/*
 * Shows the details of one SalaRadio received in the intent extra "sala" and lets the user save it
 * into the local Bbdd cache. onCreate sets the title, the description and one image (the sala
 * photo or the background photo), makes a map tap open a geo URI, and disables the add button when
 * the sala is already cached. When window focus changes, the nested cargaMapaSala task downloads a
 * static map image sized to the map view and sets it on the UI thread. Adding stores the sala with
 * a visibility deadline, returns result code 2 and finishes.
 */
package activities.salas;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.Enumerados;
import elbeTia.SalaRadio;

import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.crashlytics.android.Crashlytics;

import imagenes.DescargaImagen;
import imagenes.UsosBitmap;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Date;

import selriVik.Conversiones;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import util.Funciones;
import util.TypefaceSpan;

public class AnadirSalaBuscada extends SherlockActivity {

	/**
	 * Starts as an empty SalaRadio and is replaced by the one from the extras; the map listener,
	 * onWindowFocusChanged and the add button all read this field.
	 */
	private SalaRadio sala;
	private ImageView mapa, imagenSala,imagenFondo;
	private TextView descripcion;
	private Button btnAnadir;
	Menu menu=null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_anadir_sala_buscada_fondo);

		sala = new SalaRadio();
		try{	
			Bundle extras = getIntent().getExtras();
			if (extras != null) {

				// If the extra is missing, the cast yields null and the next getNombre call
				// throws, which the outer catch swallows, leaving the screen half set up.
				sala = (SalaRadio) extras.getSerializable("sala");
			}
			//ACTION BAR         
			ActionBar actionBar = getSupportActionBar();
			SpannableString titulo = new SpannableString(sala.getNombre());
			titulo.setSpan(new TypefaceSpan(this),0, titulo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			actionBar.setTitle(titulo);
			actionBar.setDisplayOptions(
					ActionBar.DISPLAY_SHOW_TITLE |ActionBar.DISPLAY_HOME_AS_UP);
			mapa=(ImageView) findViewById(R.id.mapa);
			imagenSala=(ImageView) findViewById(R.id.imagen);
			imagenFondo=(ImageView) findViewById(R.id.imagenFondo);

			
			descripcion = (TextView) findViewById(R.id.descripcion);
			
			btnAnadir=(Button) findViewById(R.id.btnAnadir);
						
			Funciones f = Funciones.getFunciones(this);
			f.setFonts(this, findViewById(R.id.layoutAnadirSalaBuscada));
			
			descripcion.setText(sala.getDescripcion());
			// Stored coordinates are integers divided by 100000.0, so a stored 4041650 becomes
			// 40.4165 in the geo URI and in the map URL.
			final Double lat= sala.getLatitud()/100000.0;
			final Double longi=sala.getLongitud()/100000.0;
			//FOTOPERFIL
			if (sala.getFotoFondo().equals("S/F"))//no hay imagen de fondo es una sala
			{
				// The placeholder bitmap is shown through AsyncDrawable2 until DescargaImagen
				// replaces it, and the task is only started when cancelarDuplicadoLoad allows a
				// new load for that URL and view.
				Bitmap b = UsosBitmap.CargarBitmapId(getResources(), R.drawable.ic_avatar_sala, 100, 100);
				if (DescargaImagen.cancelarDuplicadoLoad(sala.getFotoSala(), imagenSala)) {
					DescargaImagen ba = new DescargaImagen(imagenSala, this, 100, 100, Enumerados.TipoDescargaImagen.DESCARGAURLSTATIC.valor, sala.getFotoSala(),
							Enumerados.TamImagen.PEQUENA.valor,null);
					DescargaImagen.AsyncDrawable2 asyncDrawable =
							new DescargaImagen.AsyncDrawable2(ba.a.getResources(), b,ba);
					imagenSala.setImageDrawable(asyncDrawable);
					ba.execute(0);
				} 
			}else{
				imagenSala.setVisibility(View.GONE); //si hay imagen de fondo oculto la imagen de la sala
				Bitmap b = UsosBitmap.CargarBitmapId(getResources(), R.drawable.fondo_negro , 640, 300);
				
				if (DescargaImagen.cancelarDuplicadoLoad(sala.getFotoFondo(), imagenFondo)) {
					DescargaImagen ba = new DescargaImagen(imagenFondo, this, 640, 300, Enumerados.TipoDescargaImagen.DESCARGAURLSTATIC.valor, 
							sala.getFotoFondo(),Enumerados.TamImagen.MEDIANA.valor,null);
					DescargaImagen.AsyncDrawable2 asyncDrawable =
							new DescargaImagen.AsyncDrawable2(ba.a.getResources(), b,ba);
					imagenFondo.setImageDrawable(asyncDrawable);
					ba.execute(0);
				} 
			}
			mapa.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
							Uri.parse("geo:"+lat+","+longi+"?q="+lat+","+longi+"("+sala.getNombre()+")"));
					startActivity(intent);
				}
			});

			// The database is opened only for this lookup and closed right after, so the click
			// handler opens its own connection.
			Bbdd bd = new Bbdd(this);
			bd.abrir();
			if (bd.isSalaenCache(sala.getIdSala())!=null){
				btnAnadir.setText(getString(R.string.btnYaAnadidaSalaBusqueda));
				btnAnadir.setEnabled(false);
			}
			bd.cerrar();
			btnAnadir.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {				
					Date d=new Date();
					// The deadline is the current time plus the visibility span in milliseconds;
					// for example, a span of 3600000 makes the sala visible for one hour from now.
					long fecha_tope=sala.getTiempoVisible()+d.getTime();	
					updateCacheSala(sala,fecha_tope);
					Toast t=Toast.makeText(getApplicationContext(), getString(R.string.salaAnadida), Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
					// Result code 2 makes BuscarSalasActivity close as well when it started this
					// screen with request code 0.
					setResult(2);
					finish();
				}
			});	

		}catch (Exception e){e.printStackTrace();
		}





	}
	/**
	 * Despite its name, the second parameter receives the visibility deadline computed in the add
	 * button listener, and it is stored as the last-access date.
	 */
	private void updateCacheSala(SalaRadio sala,long fechaUltimoAcceso) {
		int esDePago=0;
		int esFavorita=0;
		int estaDisponible=0;
		// The three booleans are stored as 1 or 0 flags, and the start and end hours go through
		// Conversiones before they are written.
		if (sala.isEsDePago()) esDePago=1;
		if (sala.isEstaDisponible()) estaDisponible=1;
		if (sala.isEsFavorita()) esFavorita=1;	

		Bbdd bd= new Bbdd(this);
		bd.abrir();	
		bd.addSalaCache(sala.getIdSala(), sala.getIdWifi(), sala.getNombre(), Conversiones.convertirHoraAEntero(sala.getHoraInicio()), Conversiones.convertirHoraAEntero(sala.getHoraFin()), esDePago, sala.getLongitud(), sala.getLatitud(), 
				sala.getDescripcion(), sala.getFotoSala(), sala.getNombreCliente(), sala.getEstilo(), sala.getNumUsuarios(), sala.getTiempoVisible(), estaDisponible, sala.getDistancia(), esFavorita, sala.getVersionConfig(), fechaUltimoAcceso, sala.getTipoCodigoQR().valor,
				sala.getFotoFondo(),sala.getTipoCategoriaDeSala().valor);
		bd.cerrar();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// This runs on every focus change, gained or lost, and each call starts a new download. By
		// then the map view has been laid out, so its width and height give a real image size.
		final Double lat= sala.getLatitud()/100000.0;
		final Double longi=sala.getLongitud()/100000.0;
		// The request asks for a zoom 16 static map with double scale, centred on the sala and
		// with one marker at the same point.
		String imageUrl="http://maps.googleapis.com/maps/api/staticmap?center="+lat+","+longi+"&zoom=16&size="+mapa.getWidth()+"x"+mapa.getHeight()+"&sensor=false&scale=2&markers=color:0x66cccc%7C"+lat+","+longi+"&key=YOUR_API_KEY";
		cargaMapaSala tarea = new cargaMapaSala(imageUrl);
		tarea.execute();
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Holds the downloaded Drawable between doInBackground and onPostExecute; it stays null when
	 * the download fails.
	 */
	private class cargaMapaSala extends AsyncTask<Void,Void,Integer>{
		private Drawable imgMapa = null;
		private String imageUrl;
		public cargaMapaSala(String imageUrl) {
			super();
			this.imageUrl = imageUrl;
		}	

		@Override
		protected Integer doInBackground(Void... params) {

			HttpClient httpclient = null;
			try {
				HttpGet httpRequest = null;

				httpRequest = new HttpGet(imageUrl);

				// The connection may take up to 3000 ms to open and 5000 ms between reads; a
				// timeout surfaces as an IOException and is only logged.
				HttpParams httpParameters = new BasicHttpParams();
				//ponemos tiempo de timeout
				int timeoutConnection = 3000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				int timeoutSocket = 5000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

				httpclient = new DefaultHttpClient(httpParameters);

				HttpResponse response = httpclient.execute(httpRequest);

				HttpEntity entity = response.getEntity();
				// Buffering reads the whole response body into memory before the Drawable is
				// decoded from it.
				BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
				InputStream input = bufferedHttpEntity.getContent();
				try {
					imgMapa = Drawable.createFromStream(input, "src");
				} finally {
					input.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The client is shut down even after a failure, and only if it was created.
				if (httpclient != null) httpclient.getConnectionManager().shutdown();
			}
			// The return value is always 0; onPostExecute only checks whether imgMapa was set.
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
				// A failed download leaves whatever image the map view already had.
				if(imgMapa!=null) mapa.setImageDrawable(imgMapa);
			}catch(Exception e){e.printStackTrace();
			Crashlytics.logException(e);
			}
			
		}
	}
	@Override
	public void onDestroy() {

		Funciones f = Funciones.getFunciones(this);
		// Drawables are unbound from the whole layout before the activity is destroyed.
		f.unbindDrawables(findViewById(R.id.layoutAnadirSalaBuscada));

		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		try {			
			// The action bar home arrow, enabled in onCreate, simply closes this screen.
			if (item.getItemId() == android.R.id.home) {
				 this.finish();
				 return true;
		    } 
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return super.onOptionsItemSelected(item);
	}
}
