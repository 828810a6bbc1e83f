/*
 * Shows, for a contact who arrived through a push notification, the expectativas that contact has
 * about the user, the user's own expectativas for that contact and the ids both share. onCreate
 * loads the local expectativa catalogue into a map, starts the user's avatar download, registers a
 * broadcast receiver and launches cargarDatosServidor. That task fetches the notification by id;
 * onPostExecute copies its fields (ids, photo, alias, names) into this activity's fields and calls
 * cargarVentana, or closes the screen when nothing came back. cargarVentana builds the lists, the
 * common set, the layout visibility and the two buttons. actualizar repeats only the list and
 * visibility part when the EDITAR_EXPECTATIVA broadcast arrives. Both read the fields filled by
 * the task, so a broadcast received before the task ends works with alias "" and idExpectativas
 * "".
 */
package activities.agenda;

import adapters.AdapterExpectativasContacto;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.Enumerados;
import elbeTia.Expectativa;
import elbeTia.Notificacion;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

import zenreLin.HorizontalListView;

import imagenes.DescargaImagen;
import imagenes.UsosBitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import aldeZo.Push;

public class ExpectativasEnComunPushActivity extends SherlockActivity{

	/**
	 * Comma-separated ids of the contact's expectativas, as sent in the notification; "0" and ""
	 * both mean the contact has none.
	 */
	private String idExpectativas = "";
	private String foto = "S/F";
	private String alias = "";
	private String nombre = "";
	private String apellidos = "";
	private GridView gridView;
	private HorizontalListView listaMia;
	private RelativeLayout layoutExpectativasComun;
	private RelativeLayout layoutComunEmpty;
	private RelativeLayout layoutNoAgenda;
	private RelativeLayout layoutNoExpectativasMias;
	private RelativeLayout layoutNoExpectativasOtro;
	private RelativeLayout layoutExpectativasMias;
	private RelativeLayout layoutExpectativasOtro;
	private Activity activity;
	private Bbdd bd;
	/**
	 * Catalogue of every locally stored expectativa keyed by idExpectativa, handed to each
	 * AdapterExpectativasContacto so it can resolve the id strings it receives.
	 */
	private HashMap<Integer, Expectativa> expectativas = new HashMap<Integer, Expectativa>();
	
	private BroadcastReceiver broadcastUpdateContacto ;
	private ProgressBar progreso;
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
			
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_expectativas_comun);
			
			boolean isTablet = getResources().getBoolean(R.bool.esTablet);
			if(isTablet){
				Log.d("SPOTLINKER", "orientacion: estoy en un tablet");
				setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}else{
				Log.d("SPOTLINKER", "orientacion: estoy en un movil");
				setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			
			activity = this;
			
			//Instanciamos la base de datos
			bd = new Bbdd (this);
			bd.abrir ();
			
			long idNotificacion = 0;
			
			Bundle extras = getIntent ().getExtras ();
	        // A missing "idNotificacion" extra leaves the id at 0, which is still sent to the
	        // server; a null notification then closes the activity in onPostExecute.
	        if (extras != null) {
	        	
	        	try{
	        		idNotificacion = extras.getLong("idNotificacion");
	        	}catch (Exception e) {
					e.printStackTrace();
				}
	        }
			
	        ActionBar actionBar = getSupportActionBar();
			actionBar.setDisplayOptions (ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
			actionBar.setTitle (getString (R.string.expectativas));
			
			try{
				ImageView imagenPropia = (ImageView) findViewById(R.id.imagenPropia);
				gridView = (GridView) findViewById(R.id.gridview);
				listaMia = (HorizontalListView) findViewById(R.id.listviewMias);
				layoutExpectativasComun = (RelativeLayout) findViewById(R.id.opcionExpectativas);
				layoutComunEmpty = (RelativeLayout) findViewById(R.id.opcionEmpty);
				layoutNoAgenda = (RelativeLayout) findViewById(R.id.noAgenda);
				layoutNoExpectativasMias = (RelativeLayout) findViewById(R.id.noTiene);
				layoutNoExpectativasOtro = (RelativeLayout) findViewById(R.id.noTiene2);
				layoutExpectativasMias = (RelativeLayout) findViewById(R.id.expectativasMias);
				layoutExpectativasOtro = (RelativeLayout) findViewById(R.id.frmBocadillo);
				progreso = (ProgressBar) findViewById(R.id.progressbar);
				
				//Leemos las expectativas guardadas en la base de datos
				ArrayList<Expectativa> listaExpectativas = bd.getExpectativas();
				
				/* Pasar los datos al hashmap que guarda las expectativas */
		    	for(int i=0; i<listaExpectativas.size(); i++){
		    		// Only category and element are kept per id; if two rows share an
		    		// idExpectativa the later one overwrites the earlier.
		    		expectativas.put(listaExpectativas.get(i).idExpectativa, new Expectativa(listaExpectativas.get(i).idCategoria, listaExpectativas.get(i).idElemento));
		    	}
				
				//Cargamos nuestra imagen
				Bitmap fotoPorDefecto = UsosBitmap.CargarBitmapId(getResources(), R.drawable.ic_avatar_usuario, 100, 100);
				// A download starts only when cancelarDuplicadoLoad returns true; until it
				// finishes, the view shows the 100x100 default avatar wrapped in AsyncDrawable2,
				// which keeps a link to its DescargaImagen.
				if(DescargaImagen.cancelarDuplicadoLoad(ApplicationState.usuario.foto, imagenPropia)){
					DescargaImagen descarga = new DescargaImagen(imagenPropia, this, 100, 100, Enumerados.TipoDescargaImagen.DESCARGAURLSTATIC.valor, 
							ApplicationState.usuario.foto, Enumerados.TamImagen.PEQUENA.valor,null);
					DescargaImagen.AsyncDrawable2 asyncDrawable = new DescargaImagen.AsyncDrawable2(descarga.actividad.getResources(), fotoPorDefecto, descarga);
					imagenPropia.setImageDrawable(asyncDrawable);
					descarga.execute(0);
				}
				
				// Registered before the server call, so an edit broadcast can already reach
				// actualizar while the notification fields are still empty.
				detectarCambiosContacto();
				
				//Consultamos la notificacion en el servidor
				cargarDatosServidor tarea = new cargarDatosServidor(fotoPorDefecto, idNotificacion);
				// Run on the thread pool so the request does not wait behind work started with
				// plain execute(), such as the avatar download above, on platforms where execute()
				// is serial.
				tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * Fetches one notification off the UI thread; the result travels through the notificacion
	 * field, not through the Integer result.
	 */
	private class cargarDatosServidor extends AsyncTask<Void, Void, Integer> {
		
		Notificacion notificacion = null;
		long idNotificacion = 0;
		Bitmap fotoPorDefecto; 
		
		public cargarDatosServidor (Bitmap foto, long idNotif){
			this.fotoPorDefecto = foto;
			this.idNotificacion = idNotif;
		}
		
		
        @Override
        protected Integer doInBackground(Void... params) {
            try {
            	
            	Push push = Push.getPush();
            	// Any exception here is only printed and leaves notificacion null, which makes
            	// onPostExecute finish the activity.
            	notificacion = push.consultarNotificacion(activity, idNotificacion);
            	
            } catch (Exception e) {
				e.printStackTrace();
			}
            
            // The result is not read by onPostExecute; success is judged by notificacion alone.
            return 0; 
        }
		
        protected void onProgressUpdate(Void... progress) {
            
        }

        protected void onPreExecute() {
        	progreso.setVisibility(View.VISIBLE);
        }

        protected void onPostExecute(Integer result) {
        	try{
        		if(notificacion!=null){
    	        	// These assignments must precede cargarVentana, which reads every one of these
    	        	// fields; actualizar and the button listeners read them later too.
    	        	idExpectativas = notificacion.getMasDatos();
    	        	foto = notificacion.getFoto();
    	        	alias = notificacion.getAlias();
    	        	nombre = notificacion.getNombre();
    	        	apellidos = notificacion.getApellidos();
    				cargarVentana(fotoPorDefecto);
    	        }else{
    	        	finish();
    	        }
        	}catch (Exception e) {
				e.printStackTrace();
			}
        	
        	// Runs after finish() as well, so the spinner is hidden even when the screen is
        	// closing.
        	progreso.setVisibility(View.GONE);
        }
        
        protected void onCancelled() {
	        Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
        	toast.setGravity(Gravity.CENTER, 0, 0);
        	toast.show();      
        }
    }
	
	/**
	 * Populates the screen once from the notification fields. For example, with idExpectativas
	 * "3,5,8" and own expectativas "5,8,9", the contact list shows 3, 5 and 8, the grid shows 5
	 * and 8, and the "mine" list shows 5, 8 and 9.
	 */
	private void cargarVentana(Bitmap fotoPorDefecto){
		
		try{
			
			HorizontalListView lista = (HorizontalListView) findViewById(R.id.listview);
			ImageView imagenOtro = (ImageView) findViewById(R.id.imagenOtro);
			TextView titulo1 = (TextView) findViewById(R.id.titulo1);
			
			//Seleccionamos las expectativas del contacto
			String selecionadas[] = idExpectativas.split(",");
			
			if(!idExpectativas.equals("0")){
				
				AdapterExpectativasContacto adapter = new AdapterExpectativasContacto(this, expectativas, selecionadas, true);
				
				lista.setAdapter(adapter);
				
			}
			
			if(DescargaImagen.cancelarDuplicadoLoad(foto, imagenOtro)){
				DescargaImagen descarga = new DescargaImagen(imagenOtro, this, 100, 100, Enumerados.TipoDescargaImagen.DESCARGAURLSTATIC.valor, foto, Enumerados.TamImagen.PEQUENA.valor,null);
				DescargaImagen.AsyncDrawable2 asyncDrawable = new DescargaImagen.AsyncDrawable2(descarga.actividad.getResources(), fotoPorDefecto, descarga);
				imagenOtro.setImageDrawable(asyncDrawable);
				descarga.execute(0);
			}
			
			//Cambiamos el texto de tiene expectativas sobre ti
			titulo1.setText(getString(R.string.tieneExpectativasSobreTi, alias));
			
			// The "add expectativas" listener below reads the current value again on each press.
			bd.abrir();
			// Own expectativas for this alias, in the same comma-separated form as idExpectativas.
			final String expectativasMias = bd.getExpectativasContacto(activity, alias);
			
			String selecionadasMias[] = expectativasMias.split(",");
			List<String> listaMias = Arrays.asList(selecionadasMias);
		    ArrayList<String> selecionadasComun = new ArrayList<String>();
		    
		    //Comenzamos a mirar si tenemos expectativas en comun
		    if(!idExpectativas.equals("0") && !idExpectativas.equals("")){
				// Keeps the contact's order; an id repeated in the contact's string is added once
				// per occurrence.
				for(int i=0; i<selecionadas.length; i++){
					if(listaMias.contains(selecionadas[i])){
						selecionadasComun.add(selecionadas[i]);
					}
				}
			}
		    
	    	String comun[] = (String[]) selecionadasComun.toArray(new String[selecionadasComun.size()]);
	    			    	
	    	//Cargamos la lista de expectativas en comun
	    	if(comun.length > 0){
	    		AdapterExpectativasContacto adaptador = new AdapterExpectativasContacto(activity, expectativas, comun, true);
				gridView.setAdapter(adaptador);
	    	}
	    	
	    	if(comun.length > 0){
	    		layoutExpectativasComun.setVisibility(View.VISIBLE);
				layoutComunEmpty.setVisibility(View.GONE);
	    	}else{
	    		layoutExpectativasComun.setVisibility(View.GONE);
				layoutComunEmpty.setVisibility(View.VISIBLE);
	    	}
	    	
	    	//Seleccionamos las expectativas mias para el usuario
	    	if(bd.estaEnAgenda(alias)){
	    			    		
	    		// Only the first element is tested, matching how a "none" value ("0" or "") always
	    		// splits into a single element.
	    		if(selecionadasMias.length > 0 && !selecionadasMias[0].equals("0") && !selecionadasMias[0].equals("")){
	    			
	    			layoutNoAgenda.setVisibility(View.GONE);
	    			layoutNoExpectativasMias.setVisibility(View.GONE);
	    			layoutExpectativasMias.setVisibility(View.VISIBLE);
	    			
	    			AdapterExpectativasContacto adapter = new AdapterExpectativasContacto(ExpectativasEnComunPushActivity.this, expectativas, selecionadasMias, true);
					listaMia.setAdapter(adapter);
	    			
				}else{
					
					layoutNoAgenda.setVisibility(View.GONE);
	    			layoutNoExpectativasMias.setVisibility(View.VISIBLE);
	    			layoutExpectativasMias.setVisibility(View.GONE);
	    			
				}
				
			}else{
				
				layoutNoAgenda.setVisibility(View.VISIBLE);
    			layoutNoExpectativasMias.setVisibility(View.GONE);
    			layoutExpectativasMias.setVisibility(View.GONE);
	    		
			}
	    	
	    	//Seleccionamos las expectativas del contacto hacia el usuario
	    	if(selecionadas.length > 0 && !selecionadas[0].equals("0") && !selecionadas[0].equals("")){
    			
				layoutNoExpectativasOtro.setVisibility(View.GONE);
    			layoutExpectativasOtro.setVisibility(View.VISIBLE);
    			
			}else{
				
				layoutNoExpectativasOtro.setVisibility(View.VISIBLE);
    			layoutExpectativasOtro.setVisibility(View.GONE);
    			
			}
	    	
	    	// Closed here, while the add-expectativas listener below reopens the database on each
	    	// press without closing it; onPause later closes it.
	    	bd.cerrar();
	    	
	    	//Seleccionamos el boton de Anadir a agenda
	    	Button nuevoAgenda = (Button) findViewById(R.id.btnAnadirAgenda);
			nuevoAgenda.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					
					// A new agenda entry is opened with zero group, level and room, empty notes
					// and "0" expectativas; only alias, names and photo come from the
					// notification.
					Intent i = new Intent(ExpectativasEnComunPushActivity.this, AnadirContactoActivity.class);
					i.putExtra("alias", alias);
					i.putExtra("nombre", nombre);
					i.putExtra("apellidos", apellidos);
					i.putExtra("foto", foto);
					i.putExtra("idGrupo", 0);
					i.putExtra("idNivel", 0);
					i.putExtra("notas", "");
					i.putExtra("idSala", 0);
					i.putExtra("espectativas", "0");
					startActivity(i);
					
				}
				
			});
	    	
	    	//Seleccionamos el boton de Anadir expectativas
	    	Button btnExpectativasMias = (Button) findViewById(R.id.btnAnadirExpectativas);
	    	btnExpectativasMias.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					
					Intent i = new Intent(ExpectativasEnComunPushActivity.this, ExpectativasActivity.class);
					bd.abrir();
					i.putExtra("expectativas", bd.getExpectativasContacto(activity, alias));
					// The edit screen receives the current list plus the CONOCIDO group and
					// nuevo=false.
					i.putExtra("idGrupo", Enumerados.TipoGrupoAgenda.CONOCIDO.valor);
					i.putExtra("alias", alias);
					i.putExtra("nuevo", false);
					startActivity(i);
					
				}
				
			});
	    	
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	

	/**
	 * Refresh path for EDITAR_EXPECTATIVA: recomputes the common set, the "mine" area and the
	 * contact area from the stored notification fields. The contact list, photos, title and
	 * buttons set up by cargarVentana are left untouched.
	 */
	private void actualizar(){
		
		try{
			
			//Seleccionamos las expectativas del contacto
			String selecionadas[] = idExpectativas.split(",");
			
			bd.abrir();
			// Read fresh each time because the broadcast signals an edit to this contact's
			// expectativas in the database.
			final String expectativasMias = bd.getExpectativasContacto(activity, alias);
			
			String selecionadasMias[] = expectativasMias.split(",");
			List<String> listaMias = Arrays.asList(selecionadasMias);
		    ArrayList<String> selecionadasComun = new ArrayList<String>();
		    
		    //Comenzamos a mirar si tenemos expectativas en comun
		    if(!idExpectativas.equals("0") && !idExpectativas.equals("")){
				for(int i=0; i<selecionadas.length; i++){
					if(listaMias.contains(selecionadas[i])){
						selecionadasComun.add(selecionadas[i]);
					}
				}
			}
		    
	    	String comun[] = (String[]) selecionadasComun.toArray(new String[selecionadasComun.size()]);
	    			    	
	    	//Cargamos la lista de expectativas en comun
	    	if(comun.length > 0){
	    		AdapterExpectativasContacto adaptador = new AdapterExpectativasContacto(activity, expectativas, comun, true);
				gridView.setAdapter(adaptador);
	    	}
	    	
	    	if(comun.length > 0){
	    		layoutExpectativasComun.setVisibility(View.VISIBLE);
				layoutComunEmpty.setVisibility(View.GONE);
	    	}else{
	    		layoutExpectativasComun.setVisibility(View.GONE);
				layoutComunEmpty.setVisibility(View.VISIBLE);
	    	}
	    	
	    	//Seleccionamos las expectativas mias para el usuario
	    	if(bd.estaEnAgenda(alias)){
	    			    		
	    		if(selecionadasMias.length > 0 && !selecionadasMias[0].equals("0") && !selecionadasMias[0].equals("")){
	    			
	    			layoutNoAgenda.setVisibility(View.GONE);
	    			layoutNoExpectativasMias.setVisibility(View.GONE);
	    			layoutExpectativasMias.setVisibility(View.VISIBLE);
	    			
	    			AdapterExpectativasContacto adapter = new AdapterExpectativasContacto(ExpectativasEnComunPushActivity.this, expectativas, selecionadasMias, true);
					listaMia.setAdapter(adapter);
	    			
				}else{
					
					layoutNoAgenda.setVisibility(View.GONE);
	    			layoutNoExpectativasMias.setVisibility(View.VISIBLE);
	    			layoutExpectativasMias.setVisibility(View.GONE);
	    			
				}
				
			}else{
				
				layoutNoAgenda.setVisibility(View.VISIBLE);
    			layoutNoExpectativasMias.setVisibility(View.GONE);
    			layoutExpectativasMias.setVisibility(View.GONE);
	    		
			}
	    	
	    	// Closed before the contact-side block because that block uses only idExpectativas and
	    	// no database call.
	    	bd.cerrar();
	    	
	    	//Seleccionamos las expectativas del contacto hacia el usuario
	    	if(selecionadas.length > 0 && !selecionadas[0].equals("0") && !selecionadas[0].equals("")){
    			
				layoutNoExpectativasOtro.setVisibility(View.GONE);
    			layoutExpectativasOtro.setVisibility(View.VISIBLE);
    			
			}else{
				
				layoutNoExpectativasOtro.setVisibility(View.VISIBLE);
    			layoutExpectativasOtro.setVisibility(View.GONE);
    			
			}
	    	
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void detectarCambiosContacto(){
		
		try{
			// Unregistering first keeps one receiver even if this method runs again; on the first
			// call the field is null and the failure is ignored.
			unregisterReceiver(broadcastUpdateContacto);
		}catch (Exception e) {}
			
			broadcastUpdateContacto = new BroadcastReceiver() {
				  
				@Override
				public void onReceive(Context context, Intent intent) {
				    
					try{
						actualizar();
					}catch (Exception e) {
						e.printStackTrace();
					}
					
				}
		};
		// Stays registered until onDestroy, so broadcasts are also handled while paused;
		// actualizar opens and closes the database itself for that reason.
		registerReceiver (broadcastUpdateContacto, new IntentFilter("evneLio.com.es.EDITAR_EXPECTATIVA"));
	}
	
	
	@Override
	public void onPause(){
		
		// This is closed on pause and reopened in onResume. actualizar() and cargarVentana() open
		// and close it on their own.
		bd.cerrar();
		super.onPause();
		
    }
	
	@Override
	public void onResume(){
			
		// Points the database helper back at this activity before reopening it on each resume.
		bd.activity = this;
		bd.abrir();
		super.onResume();
		
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

		if(item.getItemId () == android.R.id.home){ 
			finish ();
		}

		// Every menu item is reported as handled, not only Home.
		return true;
    }
	
	@Override
	public void onDestroy() {

		try {
			// Failure here, for example when onCreate threw before the receiver was registered, is
			// ignored so super.onDestroy still runs.
			unregisterReceiver(broadcastUpdateContacto);
		} catch (Exception e) {}
		super.onDestroy();
	}
	
	@Override
	public void onStart() {
	  super.onStart();
	  // Paired with activityStop in onStop so Analytics records the time this screen is visible.
	  EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
	  super.onStop();
	  EasyTracker.getInstance(this).activityStop(this);
	}

}
