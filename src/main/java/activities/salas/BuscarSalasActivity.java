/*
 * Lets the user search salas by keyword and shows the results in a list backed by
 * AdapterListaBusquedaSalas. Typing more than two characters starts a Handler countdown (sigue)
 * that launches the cargaSalasServidor task once typing has paused, and the search button launches
 * it at once. The task queries Salas in the background, stores the result in salas, updates the
 * connection icon in the options menu, and then refreshes the list and the empty-state layout. The
 * static bitmap cache used by the list is recreated in onCreate and recycled and dropped in
 * onDestroy.
 */
package activities.salas;

import adapters.AdapterListaBusquedaSalas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import elbeTia.Enumerados;
import elbeTia.SalaRadio;

import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.HashMap;

import aldeZo.Salas;

import util.Funciones;
import util.TypefaceSpan;

public class BuscarSalasActivity extends SherlockActivity {
	private ListView listView;	
	private ProgressBar progreso;
	private Activity a;
	private RelativeLayout emptyLayout;
	/**
	 * Holds the last successful search result; a failed search leaves the previous list here.
	 */
	private ArrayList<SalaRadio> salas = new ArrayList<SalaRadio>();
	private static LocationManager gps;
	Menu menu=null;
	private AlertDialog mensajeAviso;
	private ImageButton btn_buscar;
	private EditText textoBusqueda;
	/**
	 * Non-null only while a countdown chain is pending, which keeps at most one chain posted at a
	 * time.
	 */
	private Handler sigueCuenta;
	/**
	 * Ticks left before the countdown fires the search; each keystroke resets it to 5.
	 */
	private int contador=5;
	
	/**
	 * Variable para la persistencia de imagenes en la lista de salas
	 */
	public static HashMap<String,Bitmap> cache = new HashMap<String,Bitmap>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buscar_salas);
		a = this;
		
		Funciones f = Funciones.getFunciones(this);
		f.setFonts(this, findViewById(R.id.layoutBuscarSalasActivity));
		
		// A new map replaces the static one on each creation, so it is never null while this
		// activity is alive.
		cache = new HashMap<String,Bitmap>();
		
		try{
			
			// Tablets may rotate freely, while phones are locked to portrait.
			boolean isTablet = getResources().getBoolean(R.bool.esTablet);
			if (isTablet) {

				Log.d("SPOTLINKER", "orientacion: estoy en un tablet");

				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
			else {
				Log.d("SPOTLINKER", "orientacion: estoy en un movil");
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			//ACTION BAR         
			ActionBar actionBar = getSupportActionBar();
			SpannableString titulo = new SpannableString(getString(R.string.buscarSalas));
			titulo.setSpan(new TypefaceSpan(this),0, titulo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			actionBar.setTitle(titulo);
			actionBar.setDisplayOptions(
					ActionBar.DISPLAY_SHOW_TITLE |
					ActionBar.DISPLAY_HOME_AS_UP);
			
			//GPS
			gps =  (LocationManager) getSystemService(LOCATION_SERVICE);
			
			//Mensaje Aviso
			if(!gps.isProviderEnabled(LocationManager.NETWORK_PROVIDER) 
					&& !gps.isProviderEnabled(LocationManager.GPS_PROVIDER)){
				Toast t=Toast.makeText(getApplicationContext(), getString(R.string.mensajeAvisoSoloWifi), Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
			}
		
			listView = (ListView)findViewById(R.id.lista);
			progreso = (ProgressBar) findViewById(R.id.progressbar);
			emptyLayout =  (RelativeLayout) findViewById(R.id.layoutEmpty);
			btn_buscar = (ImageButton) findViewById(R.id.logoBuscar);
			textoBusqueda = (EditText) findViewById(R.id.editBusqueda);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, final View view,
						int posicion, long id) {
					
				}
			});
			
			textoBusqueda.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
					 
		            // Resetting the count on every change postpones the search without posting a
		            // new callback. From the last keystroke, five 200 ms decrements and one final
		            // tick pass, so the search starts about 1.0 to 1.2 s later, depending on where
		            // the running tick falls.
		            contador = 5;
		            if(cs.length() > 2) {
		                if(sigueCuenta == null) {
		                    sigueCuenta = new Handler();
		                    sigueCuenta.postDelayed(sigue, 200);    
		                }
		            } else {
		                // With two characters or fewer, any pending countdown is cancelled and no
		                // search runs.
		                if(sigueCuenta != null) {
		                    sigueCuenta.removeCallbacks(sigue);
		                    sigueCuenta = null;
		                }
		            }
		      
				}
				
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {}
				
				@Override
				public void afterTextChanged(Editable arg0) {}
			});
			
			
			btn_buscar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					 // The button searches immediately, even for one or two characters, and skips
					 // only empty text.
					 if (textoBusqueda.getText().toString().length() > 0) {
				         cargaSalasServidor tarea = new cargaSalasServidor(textoBusqueda.getText().toString());
				         tarea.execute();
				     }
					
				}
			});
			
		}catch(Exception e){
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}
	private Runnable sigue = new Runnable(){
		public void run() {
			try{
		    // When the count reaches zero, it searches with the current text and clears the
		    // handler so the next keystroke starts a fresh chain.
		    if(contador == 0) {	    	
	        	cargaSalasServidor tarea = new cargaSalasServidor(textoBusqueda.getText().toString());
				tarea.execute();
		    	sigueCuenta.removeCallbacks(sigue);
		        sigueCuenta = null;
		        return;
		    }
		    contador--;
		    sigueCuenta.postDelayed(sigue, 200);
			}catch(Exception e){e.printStackTrace();}
	}
	};
	
	private void actualizarLista(Activity a, ArrayList<SalaRadio> s) {
		
		try{
			// The first result creates the adapter with the shared cache, and later results reuse
			// it through refill.
			if (listView.getAdapter()==null){
				AdapterListaBusquedaSalas eventLogAdapter;
				eventLogAdapter = new AdapterListaBusquedaSalas(a,s,cache);
				listView.setAdapter(eventLogAdapter);
				listView.invalidate();
			}
			else
			{
				((AdapterListaBusquedaSalas)listView.getAdapter()).refill(s);
			}
		}catch(Exception ex){ex.printStackTrace();}
	}
	
	private class cargaSalasServidor extends AsyncTask<Void,Void,Integer>{
		private ArrayList<SalaRadio> salasServidor;
		String busqueda="";
		public cargaSalasServidor(String pBusqueda) {
			super();
			busqueda=pBusqueda;
		}
		
		@Override
		protected Integer doInBackground(Void... params) {

			try{	

				Salas s=Salas.getSalas();
				// Both leading arguments are passed as 0, and the activity is passed as context. A
				// null return is treated as a connection failure.
				salasServidor = s.buscarSalasConClave(0,0,busqueda,a) ;
				
				if (salasServidor !=null){
					salas = salasServidor;
					// Menu icons are view state, so the connection status is posted to the UI
					// thread from the background worker.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							setEstadoConexion(Enumerados.TipoEstadoConexion.BUENA.valor);
						}
					});
					
				}else{
					
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							setEstadoConexion(Enumerados.TipoEstadoConexion.MALA.valor);
						}
					});
				}

				

			}catch(Exception e){
				
				e.printStackTrace();						
				Crashlytics.logException(e);
			}

			return 0;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPreExecute() {
			progreso.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Integer result) {
			try{
				
				if (salasServidor !=null){
	
					actualizarLista(a,salas);
					// Results are found: the keyboard is hidden so the list is visible. An empty
					// result shows the empty-state layout.
					if (salas.size()==0) emptyLayout.setVisibility(View.VISIBLE); else {					
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(textoBusqueda.getWindowToken(), 0);
					}
				}else
				{					
					 
					emptyLayout.setVisibility(View.VISIBLE);
				}
				
                // The final visibility depends on salas, which after a null result still holds the
                // earlier list, so the empty layout is hidden again whenever that earlier list was
                // not empty.
                if (salas.size()==0) emptyLayout.setVisibility(View.VISIBLE); else emptyLayout.setVisibility(View.GONE);
				

			}catch(Exception e){
				
				e.printStackTrace();			
				Crashlytics.logException(e);
			}
			// The progress bar is hidden after every completed search, whether it succeeded or
			// failed.
			progreso.setVisibility(View.GONE);
		}
		
		@Override
		protected void onCancelled() {
			Toast t=Toast.makeText(getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		try {			
			if (item.getItemId() == android.R.id.home) {
				 this.finish();
				 return true;
		    } 
			
			
			if (item.getItemId()== R.id.itemConexion) {			
				Funciones f = Funciones.getFunciones(this);
				String locationProviders = Settings.Secure.getString(getContentResolver(),
						Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
				
				String mensaje = getString(R.string.mensajeAvisoEstadoConexion);
				// A missing "network" provider adds the no-wifi text. Otherwise, a missing "gps"
				// provider adds the wifi-only text.
				if(!locationProviders.contains("network")){
					mensaje = mensaje+getString(R.string.mensajeAvisoEstadoConexionNoWifi);
				}else{
					if(!locationProviders.contains("gps")){
						mensaje = mensaje+getString(R.string.mensajeAvisoSoloWifi);
					}				
				}
					
				// A new dialog is created only when none exists or the previous one is no longer
				// showing, which avoids stacking duplicate dialogs.
				if((mensajeAviso != null && !mensajeAviso.isShowing())||mensajeAviso == null ){
					mensajeAviso = f.muestraAviso(getString(R.string.estadoConexion),
							mensaje,getString(R.string.aceptar), getString(R.string.ajustes), this, R.drawable.ic_action_conexion__gris);
				}
					
				
				return true;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, 
			Intent data) {
        // Result code 2 from a child started with request code 0 means a sala was added, so it is
        // passed up and this search closes.
        if ((requestCode==0)&&(resultCode==2)){ //si he anadido una sala cierro la busqueda
        	setResult(2);
        	finish();        	
        } 
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getSupportMenuInflater().inflate(R.menu.menu_conexion, menu);		
		// Kept so that setEstadoConexion can change the connection icon; results that arrive
		// before this point leave the icon unchanged.
		this.menu = menu;
        return super.onCreateOptionsMenu(menu);
	}
	@Override
	public void onDestroy() {
		try{
			// Each result's cached bitmap is recycled and its entry set to null. Failures for
			// single entries are ignored so the cleanup continues.
			for(int i = 0; i < salas.size(); i++)
		    {
				try{
		    		if(cache.containsKey(salas.get(i).getFotoSala())){				    			
		    			cache.get(salas.get(i).getFotoSala()).recycle();
		    			cache.put(salas.get(i).getFotoSala(), null);
		    		}
				}catch(Exception e){}		   
		    }
		}catch(Exception e){}
		
		// Removing the pending callback stops sigue from starting a search after the activity is
		// gone.
		if(sigueCuenta != null) {
			sigueCuenta.removeCallbacks(sigue);
			sigueCuenta = null;
		}
		
		// The static reference is dropped here and recreated by the next onCreate.
		cache=null;
		
		Funciones f = Funciones.getFunciones(this);
		f.unbindDrawables(findViewById(R.id.layoutBuscarSalasActivity));

		super.onDestroy();
	}
	public void setEstadoConexion(int estadoConexion){
		
		try {
			if(menu!=null){
				MenuItem item= menu.findItem(R.id.itemConexion);
				
				if(item!=null){
					// Values other than BUENA, REGULAR and MALA leave the current icon as it is.
					if (estadoConexion==Enumerados.TipoEstadoConexion.BUENA.valor) 
						item.setIcon(R.drawable.ic_action_conexion);
					else if (estadoConexion==Enumerados.TipoEstadoConexion.REGULAR.valor) 
						item.setIcon(R.drawable.ic_action_conexion_naranja);
					
					else if (estadoConexion==Enumerados.TipoEstadoConexion.MALA.valor) 
						item.setIcon(R.drawable.ic_action_conexion_rojo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
}
