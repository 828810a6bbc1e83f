/*
 * Shows one agenda contact built from the launching intent's extras: name, surname, notes, group
 * and level labels, an expectations grid and a photo loaded in the background. Two broadcast
 * receivers, registered in onCreate and unregistered in onDestroy, redraw these views when an
 * EDITAR_CONTACTO or EDITAR_EXPECTATIVA broadcast arrives. Buttons and menu items open the
 * profile, expectations and edit screens. Other actions run AsyncTasks that delete the contact,
 * open a message group or enter the contact's room. The shared database handle is opened in
 * onCreate, closed in onPause and reopened in onResume, and the tasks use it from background
 * threads.
 */
package activities.agenda;

import activities.interiorSala.InteriorSalaRemotaActivity;
import activities.mensajes.NuevoSmsActivity;
import activities.perfiles.PerfilPublicoPubActivity;

import adapters.AdapterExpectativasContacto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.TextView;
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.ConfiguracionDeSala;
import elbeTia.ContactoAgenda;
import elbeTia.DatosSala;
import elbeTia.Enumerados;
import elbeTia.Expectativa;
import elbeTia.SalaConId;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;

import imagenes.DescargaImagen;
import imagenes.UsosBitmap;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import aldeZo.Agenda;
import aldeZo.Mensajes;
import aldeZo.Salas;

import util.ComplexPreferences;
import util.Funciones;

public class ConsultarContactoActivity extends SherlockFragmentActivity {
	/**
	 * Maps each idExpectativa to an Expectativa built from its idCategoria and idElemento. It is
	 * filled once from the database in onCreate and reused by the expectations receiver when it
	 * rebuilds the grid.
	 */
	private HashMap<Integer, Expectativa> expectativas = new HashMap<>();
	/**
	 * Replaced as a whole by the contact-edit receiver, so listeners always read the current
	 * object when they run. It stays null when the intent has no extras, and the first use in
	 * onCreate's try block then throws, leaving the views unfilled.
	 */
	private ContactoAgenda contacto;
	private ImageView imagenUsuario;
	private TextView nombre, apellidos, notas, tituloNotas, grupo, nivel;
	private BroadcastReceiver broadcastEditarContacto, broadcastEditarExpectativa;
	private Bbdd bd;
	private GridView gridView;
	private Activity activity;
	/**
	 * Sent by borrarContacto only after Agenda.borrarContacto returns true.
	 */
	public final static String ACTION_BORRAR_CONTACTO="evneLio.com.es.BORRAR_CONTACTO";
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultar_contacto);
        
        // Tablets may rotate freely, while phones are locked to portrait.
        boolean isTablet = getResources().getBoolean(R.bool.esTablet);
		
        if(isTablet){
			Log.d("SPOTLINKER", "orientacion: estoy en un tablet");
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else{
			Log.d("SPOTLINKER", "orientacion: estoy en un movil");
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
        // Opened before the expectations query below; onPause and onResume close and reopen it
        // around each visible period.
        bd=new Bbdd(this);
        bd.abrir();
    	ActionBar actionBar=getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setTitle(getString(R.string.contacto));
        
        activity=this;
        //Obtener pasados
        
        Bundle extras = getIntent().getExtras();
        if(extras != null){
        	// Any failure here leaves contacto null; the exception is only printed.
        	try{
        		String pAlias = extras.getString("alias");
                String pFoto = extras.getString("foto");
                String pNombre = extras.getString("nombre");
                String pApellidos = extras.getString("apellidos");
                int pIdGrupo = extras.getInt("idGrupo");
                int pIdNivel = extras.getInt("idNivel");
                String pIdEspectativas = extras.getString("espectativas");
                String pNotas = extras.getString("notas");
                int pIdSala = extras.getInt("idSala");
        		String[] expectativas = activity.getResources().getStringArray(R.array.espectativas);
                // The alias, photo, room and the editable fields come from the extras. The date is
                // the current time, the remaining numeric and boolean arguments are fixed, and the
                // espectativas string array is passed along.
                contacto = new ContactoAgenda(pAlias, pFoto, pNombre, pApellidos, pIdSala, new Date(), false, pIdNivel, pIdEspectativas, 1, pNotas, 0, 0, pIdGrupo, expectativas);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
        
        // Both receivers are registered before the views are looked up. Their onReceive runs on
        // the main thread after onCreate returns, so the view fields are set by then.
        detectarCambiosContacto();
        detectarCambiosExpectativas();

        imagenUsuario = (ImageView) findViewById(R.id.imagen);
		nombre = (TextView) findViewById(R.id.nombre);
		apellidos = (TextView) findViewById(R.id.apellidos);
		notas = (TextView) findViewById(R.id.notas);
		tituloNotas = (TextView) findViewById(R.id.tituloNotas);
		grupo = (TextView) findViewById(R.id.grupo);
		nivel = (TextView) findViewById(R.id.nivel);
		gridView = (GridView) findViewById(R.id.gridview);
		try{
			
			//Crear grid de expectativas
			ArrayList<Expectativa> listaExpectativas = bd.getExpectativas();
			// One map entry per row from bd.getExpectativas(). A repeated idExpectativa overwrites
			// the earlier entry.
			for(int i=0; i< listaExpectativas.size(); i++){
				expectativas.put(listaExpectativas.get(i).idExpectativa, new Expectativa(listaExpectativas.get(i).idCategoria, listaExpectativas.get(i).idElemento));
			}
			// idsEspectativas is a comma-separated id list, e.g. "3,7" gives {"3","7"}. The value
			// "0" means none selected, and then no adapter is attached, so the grid stays empty.
			String[] selecionadas = contacto.idsEspectativas.split(",");
			if(!contacto.idsEspectativas.equals("0")){
				AdapterExpectativasContacto adaptador = new AdapterExpectativasContacto(activity, expectativas, selecionadas, false);
	      		gridView.setAdapter(adaptador);
			}
			
	      	// "S/D" marks a missing value; in that case the view keeps whatever text the layout
	      	// gives it.
	      	if(!contacto.nombre.equals("S/D")) nombre.setText(contacto.nombre);
	      	if(!contacto.apellidos.equals("S/D")) apellidos.setText(contacto.apellidos);
	      	if(!contacto.notas.equals("S/D")) notas.setText(contacto.notas);
	      	
	      	// 100x100 default avatar decoded from resources, shown as the placeholder inside the
	      	// AsyncDrawable2 until the download finishes.
	      	Bitmap fotoPorDefecto = UsosBitmap.CargarBitmapId(getResources(), R.drawable.ic_avatar_usuario, 100, 100);
			
			// A new DescargaImagen is started only when cancelarDuplicadoLoad returns true for
			// this URL and view.
			if (DescargaImagen.cancelarDuplicadoLoad(contacto.foto, imagenUsuario)) {
	            final DescargaImagen descarga = new DescargaImagen(imagenUsuario, this, 100, 100, Enumerados.TipoDescargaImagen.DESCARGAURLSTATIC.valor, contacto.foto, Enumerados.TamImagen.PEQUENA.valor, null);
	            final DescargaImagen.AsyncDrawable2 asyncDrawable = new DescargaImagen.AsyncDrawable2(descarga.a.getResources(), fotoPorDefecto, descarga);
	            imagenUsuario.setImageDrawable(asyncDrawable);
	            descarga.execute(0);
	        }
	
			//Posiciones
			String[] grupos = getResources().getStringArray(R.array.grupos_agenda);
			String[] niveles;
			// The level labels depend on the group: 0 uses niveles_conocidos, 1 uses
			// niveles_contactos, and any other value uses niveles_profesional. For example,
			// idGrupo 1 and idNivel 2 show grupos_agenda[1] and niveles_contactos[2]. An index
			// outside an array throws, and the catch at the end of onCreate absorbs it, skipping
			// the button setup below.
			if(contacto.idGrupo==0){
				niveles = getResources().getStringArray(R.array.niveles_conocidos);
			}else if(contacto.idGrupo==1){
				niveles = getResources().getStringArray(R.array.niveles_contactos);
			}else{
				niveles = getResources().getStringArray(R.array.niveles_profesional);
			}
			
			grupo.setText(grupos[contacto.idGrupo]);
			nivel.setText(niveles[contacto.idNivel]);
			
			Button perfil =(Button) findViewById(R.id.btnPerfil);
			// Each button is null-checked, so a layout without it simply lacks that action; the
			// same actions also exist as menu items.
			if(perfil != null){
				perfil.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(activity, PerfilPublicoPubActivity.class);
						
						i.putExtra("alias", contacto.alias);
						i.putExtra("foto", contacto.foto);
						i.putExtra("idSala", contacto.idSala);
						i.putExtra("estaEnAgenda", true);
						i.putExtra("nombre", contacto.nombre + " " + contacto.apellidos);
						i.putExtra("obligatorio", true);
						// Launched for a result with request code 1.
						activity.startActivityForResult(i, 1);
					}
				});
			}
			
			Button nuevoMensaje =(Button) findViewById(R.id.btnMensaje);
			if(nuevoMensaje != null){
				nuevoMensaje.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						nuevoSms tarea=new nuevoSms();
						// THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks
						// instead of queuing on the default serial executor.
						tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				});
			}
			
			Button sala =(Button) findViewById(R.id.btnDonde);
			if(sala != null){
				//Si no tiene sala asignada quitamos el boton
				if(contacto.idSala == 0) sala.setVisibility(View.GONE);
				
				sala.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						entrarEnSala tarea=new entrarEnSala(contacto.idSala);
						tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				});
			}
			
			Button expectativas =(Button) findViewById(R.id.btnExpectativas);
			if(expectativas != null){
				expectativas.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(activity, ExpectativasActivity.class);
						i.putExtra("expectativas", contacto.idsEspectativas);
						i.putExtra("idGrupo", contacto.idGrupo);
						i.putExtra("alias", contacto.alias);
						i.putExtra("nuevo", false);
						startActivity(i);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Unregisters any receiver left from an earlier call. On the first call the field is null and
     * unregisterReceiver throws, which the empty catch absorbs.
     */
    private void detectarCambiosContacto(){
		try{
			unregisterReceiver(broadcastEditarContacto);
		}catch (Exception e1) {}
		broadcastEditarContacto= new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					Bundle extras = intent.getExtras();
	                if(extras != null){
	                	// If reading the extras or building the object fails, the empty catch
	                	// keeps the previous contacto, and the views below are redrawn from it.
	                	try{
		                	String pNombre = extras.getString("nombre");
		                    String pApellidos = extras.getString("apellidos");
		                    int pIdGrupo = extras.getInt("idGrupo");
		                    int pIdNivel = extras.getInt("idNivel");
		                    String pIdEspectativas = extras.getString("espectativas");
		                    String pNotas = extras.getString("notas");
		            		String[] expectativas = activity.getResources().getStringArray(R.array.espectativas);
		            		// Alias, photo and room are carried over from the previous contact,
		            		// because the edit broadcast only carries the editable fields.
		            		contacto = new ContactoAgenda(contacto.alias, contacto.foto, pNombre, pApellidos, contacto.idSala, new Date(), false, pIdNivel, pIdEspectativas, 1, pNotas, 0, 0, pIdGrupo, expectativas);
	                	}catch (Exception e) {}
	                }
	                
	              	if(!contacto.nombre.equals("S/D")) nombre.setText(contacto.nombre);
	              	if(!contacto.apellidos.equals("S/D")) apellidos.setText(contacto.apellidos);
	              	// Unlike onCreate, the notes title is made visible here once notes exist.
	              	if(!contacto.notas.equals("S/D")){ 
	              		notas.setText(contacto.notas);
	              		tituloNotas.setVisibility(View.VISIBLE);
	              	}
	              	
	              	//Posiciones
	    			String[] grupos = getResources().getStringArray(R.array.grupos_agenda);
	    			String[] niveles;
	    			// Same group-to-level-array mapping as in onCreate; an out-of-range index is
	    			// caught and printed.
	    			if(contacto.idGrupo==0){
	    				niveles = getResources().getStringArray(R.array.niveles_conocidos);
	    			}else if(contacto.idGrupo==1){
	    				niveles = getResources().getStringArray(R.array.niveles_contactos);
	    			}else{
	    				niveles = getResources().getStringArray(R.array.niveles_profesional);
	    			}
	    			grupo.setText(grupos[contacto.idGrupo]);
	    			nivel.setText(niveles[contacto.idNivel]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		registerReceiver(broadcastEditarContacto, new IntentFilter("evneLio.com.es.EDITAR_CONTACTO"));
	}
	
	/**
	 * Same unregister-then-register pattern as detectarCambiosContacto. This receiver changes only
	 * idsEspectativas on the existing contacto and rebuilds the grid from the expectativas map.
	 */
	private void detectarCambiosExpectativas(){
		try{
			unregisterReceiver(broadcastEditarExpectativa);
		}catch (Exception e1) {}
		broadcastEditarExpectativa= new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					Bundle extras = intent.getExtras();
	                if(extras != null){
	                	try{
	                		String pIdEspectativas = extras.getString("espectativas");
	                		contacto.idsEspectativas = pIdEspectativas;
	                	}catch (Exception e) {}
	                
		                //Crear grid de expectativas
						String[] selecionadas = contacto.idsEspectativas.split(",");
						// For "0" the receiver passes an empty selection array instead of skipping
						// the adapter, so the grid is rebuilt with no entries selected.
						if(!contacto.idsEspectativas.equals("0")){
							AdapterExpectativasContacto adaptador = new AdapterExpectativasContacto(activity, expectativas, selecionadas, false);
							gridView.setAdapter(adaptador);
						}else{
							String[] seleccionadas = new String[0];
							AdapterExpectativasContacto adaptador = new AdapterExpectativasContacto(activity, expectativas, seleccionadas, false);
							gridView.setAdapter(adaptador);
						}
	                }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		registerReceiver(broadcastEditarExpectativa, new IntentFilter("evneLio.com.es.EDITAR_EXPECTATIVA"));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_consultar_contacto_agenda, menu);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    public void onDestroy(){
    	// Drawables under the root layout are unbound before teardown.
    	Funciones funciones=Funciones.getFunciones(this);
    	funciones.unbindDrawables(findViewById(R.id.layoutConsultarContactos));
    	try{
			// Both unregisters share one try, so if the first throws, the second is skipped.
			unregisterReceiver(broadcastEditarContacto);
			unregisterReceiver(broadcastEditarExpectativa);
		}catch (Exception e1) {}
    	super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Defaults to handled; ids not matched below, or any exception, fall back to the
		// superclass result.
		boolean consumido = true;
		try{
			if (item.getItemId() == R.id.itemEditar) {
				// The editor gets a snapshot of the current field values.
				Intent i = new Intent(this, EditarContactoActivity.class);
				i.putExtra("alias", contacto.alias);
				i.putExtra("nombre", contacto.nombre);
				i.putExtra("apellidos", contacto.apellidos);
				i.putExtra("foto", contacto.foto);
				i.putExtra("idGrupo", contacto.idGrupo);
				i.putExtra("idNivel", contacto.idNivel);
				i.putExtra("notas", contacto.notas);
				i.putExtra("espectativas", contacto.idsEspectativas);
				startActivity(i);
			} else if (item.getItemId() == android.R.id.home) {
				finish();
			}else if (item.getItemId() == R.id.itemPerfil) {
				Intent i = new Intent(activity, PerfilPublicoPubActivity.class);
				
				i.putExtra("alias", contacto.alias);
				i.putExtra("foto", contacto.foto);
				i.putExtra("idSala", contacto.idSala);
				i.putExtra("estaEnAgenda", true);
				i.putExtra("nombre", contacto.nombre + " " + contacto.apellidos);
				i.putExtra("obligatorio", true);
				activity.startActivityForResult(i, 1);
			}else if(item.getItemId() == R.id.itemMensaje){
				nuevoSms tarea=new nuevoSms();
				tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else if(item.getItemId() == R.id.itemDonde){
				// Unlike the button, which is only hidden, the menu item does nothing when the
				// contact has no room.
				if(contacto.idSala != 0){
					entrarEnSala tarea=new entrarEnSala(contacto.idSala);
					tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}else if(item.getItemId() == R.id.itemExpectativas){
				Intent i = new Intent(activity, ExpectativasActivity.class);
				i.putExtra("expectativas", contacto.idsEspectativas);
				i.putExtra("idGrupo", contacto.idGrupo);
				i.putExtra("alias", contacto.alias);
				i.putExtra("nuevo", false);
				startActivity(i);
			}else if(item.getItemId() == R.id.itemBorrar){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        // Non-cancelable confirmation; only the positive button starts the delete task.
		        builder.setMessage(getString(R.string.AvisoEliminarContacto))
		        	   .setIcon(R.drawable.ic_notificacion_admin)
		               .setCancelable(false)
		               .setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int id) {
		                	   borrarContacto tarea=new borrarContacto();
						  	   tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		                   }
		               })
		               .setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int id) {
		                        dialog.cancel();
		                   }
		               });
		        AlertDialog alert = builder.create();
		        alert.show();
			}else{
				consumido = false;
			}
		}catch(Exception e){
			e.printStackTrace();
			consumido = false;
		}
 
		if(consumido == false){
			consumido = super.onOptionsItemSelected(item);
		}
 
		return consumido;
	}
	
	/**
	 * Deletes the contact through Agenda with the shared database handle on a background thread.
	 * On success it broadcasts ACTION_BORRAR_CONTACTO and closes the screen.
	 */
	private class borrarContacto extends AsyncTask<Void, Void, Boolean>{
		public borrarContacto() {}
		@Override
	    protected Boolean doInBackground(Void... params) {
	    	boolean resultado=true;
			try {
				Agenda agenda=Agenda.getAgenda();
				resultado=agenda.borrarContacto(contacto.alias, activity, bd);
				if(resultado){
					Intent i=new Intent(ACTION_BORRAR_CONTACTO);
					sendBroadcast(i);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// An exception counts as a failed delete, so the screen stays open with no
				// message.
				resultado=false;
			}
	        return resultado;
		}
	    @Override
	    protected void onProgressUpdate(Void... values) {}
	    @Override
		protected void onPreExecute() {}
	    @Override
		protected void onPostExecute(Boolean result) {
	      // On failure the activity stays open and nothing is shown to the user.
	      if(result) finish();
	    }
	    @Override
		protected void onCancelled() {
	      // Shown only if the task is cancelled.
	      Toast toast=Toast.makeText(getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
	    }
	}
	
	/**
	 * Finds the message group for the contact's alias, creating one when the database returns 0.
	 * It then opens NuevoSmsActivity with that group id widened to long.
	 */
	private class nuevoSms extends AsyncTask<Void, Void, Integer>{
		long id=0;
		int idGrupo;
		public nuevoSms() {}

	    @Override
	    protected Integer doInBackground(Void... params) {
	    	try {
	    		Mensajes mensajes=Mensajes.getMensajes();
	    		// Runs on the background thread against bd, which onPause closes, so the task
	    		// relies on the handle still being open.
	    		idGrupo=bd.getIdGrupoUsuario(contacto.alias);
	    		if(idGrupo==0)
	    			idGrupo=mensajes.nuevoGrupo(contacto.alias, activity);
	    		// A result of 0 or less from nuevoGrupo leaves id at 0, and onPostExecute then
	    		// opens nothing.
	    		if(idGrupo>0) id=idGrupo;
	    		
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    		Crashlytics.logException(e);
	    	}
	    	// The returned value is always 0; onPostExecute checks the idGrupo field instead.
	    	return 0;
	    }
	    @Override
	    protected void onProgressUpdate(Void... values) {}
	    @Override
		protected void onPreExecute() {}
	    @Override
		protected void onPostExecute(Integer result) {
			try {
				if(idGrupo>0){
					Intent i=new Intent(ConsultarContactoActivity.this, NuevoSmsActivity.class);
					i.putExtra("grupo", id);
					i.putExtra("idSala", 0);
					i.putExtra("alias", contacto.alias);
					startActivity(i);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	    @Override
		protected void onCancelled() {
	      Toast toast=Toast.makeText(getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
	    }
	}
	
	@Override
    public void onPause(){
        // Closed when leaving the foreground and reopened in onResume, which also points the
        // handle back at this activity.
        bd.cerrar();
        super.onPause();
    }

    @Override
    public void onResume(){
        bd.activity = this;
        bd.abrir();
        super.onResume();
    }

    @Override
    public void onStart(){
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop(){
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
    
    /**
     * Fetches the room's data for idSala in the background, then stores its config and data in
     * ComplexPreferences and opens InteriorSalaRemotaActivity with a numeric room type.
     */
    private class entrarEnSala extends AsyncTask<Void, Void, Integer>{
		private SalaConId sala;
		private int idSala;
		public entrarEnSala(int idSala) {
			this.idSala=idSala;
		}
		@Override
	    protected Integer doInBackground(Void... params) {
			try {
				Salas salas=Salas.getSalas();
				// sala stays null if the call throws, and onPostExecute then does nothing.
				sala=salas.entrarEnSalaConId(idSala, activity);
    		} catch (Exception e) {
    			e.printStackTrace();
    			Crashlytics.logException(e);
    		}
			return 0;
		}
		@Override
		protected void onPostExecute(Integer tipoPerfil) {
			try {
				if(sala !=null){
		        	// Room type code: CONHTML gives 3, SIMPLE gives 5, and a missing config also
		        	// gives 5. Any other config type leaves 0.
		        	int tipoSala=0;
		        	
		        	if(sala.mDatosConfig != null){
		        		if(sala.mDatosConfig.tipoConfSala==Enumerados.TipoConfigSala.CONHTML) tipoSala=3;
			        	else if(sala.mDatosConfig.tipoConfSala==Enumerados.TipoConfigSala.SIMPLE) tipoSala=5;
		        	}else{
		        		tipoSala=5;
		        	}
		        	ArrayList<ConfiguracionDeSala> lConfig=new ArrayList<ConfiguracionDeSala>();
		        	ArrayList<DatosSala> lDatosSala=new ArrayList<DatosSala>();
		        	lConfig.add(sala.mDatosConfig);
		        	lDatosSala.add(sala.mDatosSala);
		        	Intent i=new Intent(activity, InteriorSalaRemotaActivity.class);
		        	// The config and room data go through preferences rather than extras. They are
		        	// written and committed before the activity is started.
		        	ComplexPreferences complexPreferences=ComplexPreferences.getComplexPreferences(activity, ApplicationState.estadoPref, 0);
		        	complexPreferences.putObject("config", sala.mDatosConfig);
					complexPreferences.putObject("datosSala", sala.mDatosSala);
					complexPreferences.commit();
			    	i.putExtra("tipoSala", tipoSala);
			    	startActivity(i);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
