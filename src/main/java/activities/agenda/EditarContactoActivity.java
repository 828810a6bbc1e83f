/*
 * Edits one address-book contact's name, surname, notes, group and level, starting from values
 * passed as intent extras and held in a ContactoAgenda. Picking a group relabels and shows or
 * hides the seven level radio buttons from that group's string array, and both radio listeners
 * keep idGrupoActual and idNivelActual current. The save button runs modificarContacto in the
 * background: it sends the change through Agenda, updates the local cache on success, broadcasts
 * ACTION_EDITAR_CONTACTO and closes the screen. A receiver for ExpectativasActivity's broadcast
 * copies the new expectation ids into the contact and re-broadcasts the contact's current state.
 */
package activities.agenda;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.ContactoAgenda;
import elbeTia.Enumerados;
import elbeTia.Grupo;

import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;

import imagenes.DescargaImagen;
import imagenes.UsosBitmap;

import java.util.Date;

import aldeZo.Agenda;

import util.Funciones;

public class EditarContactoActivity extends SherlockActivity {
	private Activity act;
	public Bbdd bd; // base de datos
	private ContactoAgenda contacto;
	private EditText nombre;
	private EditText apellidos;
	private EditText notas;
	private RadioGroup grupos;
	private RadioGroup niveles;
	private ImageView imagenUsuario;
	/**
	 * One slot per level button, filled in onCreate in the same order as referenciasNiveles, so
	 * index i is level i (0 to 6).
	 */
	private RadioButton[] nivelesButton={null,null,null,null,null,null,null};
	/**
	 * Level labels per group, indexed by group id 0, 1 and 2, the same index used in
	 * referenciasGrupos.
	 */
	private Grupo[] lgrupos={null,null,null};
	private int[] referenciasGrupos;
	private int[] referenciasNiveles;
	/**
	 * Current selection read by the save task and the broadcasts; these start at 0 and are
	 * overwritten from the extras, then by the radio listeners.
	 */
	private int idGrupoActual=0;
	private int idNivelActual=0;
	private ProgressBar progreso;
	/**
	 * Kept in a field so detectarCambiosExpectativas and onDestroy can unregister the same
	 * instance.
	 */
	private BroadcastReceiver broadcastEditarExpectativa;

    /**
     * Sent with setPackage so only this app's receivers get the updated contact after a save or an
     * expectation change.
     */
    public static final String ACTION_EDITAR_CONTACTO = "evneLio.com.es.EDITAR_CONTACTO";
    /**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editar_contacto);
		
		// Bloquear en función de tablet o no tablet
		 boolean esTablet = getResources().getBoolean(R.bool.esTablet);
		 if (esTablet){
			 Log.d("SPOTLINKER", "orientacion: estoy en un tablet");
			 setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		 }
		 else{
			 Log.d("SPOTLINKER", "orientacion: estoy en un movil");
			 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		 }
			
		// Precondiciones
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME|ActionBar.DISPLAY_HOME_AS_UP|ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setTitle(getString(R.string.editarContacto));				

		act=this;
		
	    // Recuperamos los posibles parametros del Bundle de la activity anterio
		Bundle bundle= getIntent().getExtras();
		// Missing int extras read as 0, so the group and level then default to the first entries;
		// without any extras contacto stays null.
		if(bundle!=null){
			try {
				String pAlias = bundle.getString("alias");
				String pFoto = bundle.getString("foto");
				String pNombre = bundle.getString("nombre");
				String pApellidos = bundle.getString("apellidos");
				int pIdGrupo= bundle.getInt("idGrupo");
				int pIdNivel = bundle.getInt("idNivel");
				String pIdEspectativas = bundle.getString("espectativas");
				String pNotas = bundle.getString("notas");
				
				// Nombres de las expectativas para construir el contacto
				String[] expectativas=getResources().getStringArray(R.array.espectativas);
				// The expectation names from resources are passed with the ids string so the
				// contact object can resolve them.
				contacto = new ContactoAgenda(pAlias,pFoto,pNombre,pApellidos,0,new Date(),false,pIdNivel,pIdEspectativas,1,pNotas,0,0,pIdGrupo,expectativas);
				idGrupoActual=pIdGrupo;
				idNivelActual=pIdNivel;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Registered before the views are looked up; the receiver only reads the views when a
		// broadcast arrives, by which time onCreate has finished.
		detectarCambiosExpectativas();

     	imagenUsuario=(ImageView) findViewById(R.id.imagen);
     	nombre= (EditText) findViewById(R.id.nombre);
     	apellidos= (EditText) findViewById(R.id.apellidos);
     	notas= (EditText) findViewById(R.id.notas);
     	grupos= (RadioGroup) findViewById(R.id.grupos);
     	niveles = (RadioGroup) findViewById(R.id.grupos2);
    	progreso=(ProgressBar) findViewById(R.id.progressbar);
		
		try {
			// Obtenemos los id de las referencias
			referenciasGrupos=new int[3];
			referenciasGrupos[0]=R.id.conocidos;
			referenciasGrupos[1]=R.id.contactos;
			referenciasGrupos[2]=R.id.Profesional;

			// Obtenemos los id de las referencias
			referenciasNiveles =new int[7];
			referenciasNiveles[0]=R.id.nivel1;
			referenciasNiveles[1]=R.id.nivel2;
			referenciasNiveles[2]=R.id.nivel3;
			referenciasNiveles[3]=R.id.nivel4;
			referenciasNiveles[4]=R.id.nivel5;
			referenciasNiveles[5]=R.id.nivel6;
			referenciasNiveles[6]=R.id.nivel7;

		     // Cargamos la lista de grupo de contactos desde el recurso Array
			lgrupos[0]=new Grupo(getResources().getStringArray(R.array.niveles_conocidos));
			lgrupos[1]=new Grupo(getResources().getStringArray(R.array.niveles_contactos));
			lgrupos[2]=new Grupo(getResources().getStringArray(R.array.niveles_profesional));
			
			// Asociamos los listener y establecemos los datos
	        for(int i=0;i<referenciasNiveles.length;i++){
		        nivelesButton[i]=(RadioButton) findViewById(referenciasNiveles[i]);
		        // Each group's array must hold at least seven entries, one per level button, or
		        // this indexing throws and the outer catch skips the rest of the setup.
		        nivelesButton[i].setText(lgrupos[contacto.idGrupo].nivel[i]);
		        
		        //Gestionar si el nivel aparece como S/D
		        if(lgrupos[contacto.idGrupo].nivel[i].equals("S/D")){
		        	((RadioButton) nivelesButton[i]).setVisibility(View.GONE);
		        }
		        else{
		        	((RadioButton) nivelesButton[i]).setVisibility(View.VISIBLE);
		        }
		    }
	        
	     // Establecemos la selección del grupo 
	        try {
	        	// An idGrupo outside 0..2 throws here; the local catch lets the remaining setup
	        	// continue with no group checked.
	        	grupos.check(referenciasGrupos[contacto.idGrupo]);
			} catch (Exception e) {
				e.printStackTrace();
			}
	        
	     // Establecemos la selección del nivel 
	        try {
	        	// Same guard for the level: only 0..6 can be checked.
	        	niveles.check(referenciasNiveles[contacto.idNivel]);
			} catch (Exception e) {
				e.printStackTrace();
			}
	        
	        //listener lista grupos
	        grupos.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	            @Override
	            public void onCheckedChanged(RadioGroup group, int checkedId) {
	            	// clearCheck fires the niveles listener with -1, which matches no button, so
	            	// idNivelActual keeps its old value until a new level is picked.
	            	niveles.clearCheck();
	            	// Conocido, es el valor por defecto
	            	idGrupoActual=0;
	            	if(checkedId==R.id.contactos){
	            		idGrupoActual=1;
	            	}
	            	else if(checkedId==R.id.Profesional){
	            		idGrupoActual=2;
	            	}
	            	
				    for(int i=0;i<referenciasNiveles.length;i++){
				        nivelesButton[i].setText(lgrupos[idGrupoActual].nivel[i]);
				        
				        if(lgrupos[idGrupoActual].nivel[i].equals("S/D")){
				        	nivelesButton[i].setVisibility(View.GONE);
				        }
				        else{
				        	nivelesButton[i].setVisibility(View.VISIBLE);
				        }
				        
				        // The saved level is re-checked only when the user returns to the
				        // contact's original group; in any other group no level is checked.
				        if((idGrupoActual==contacto.idGrupo)&&(contacto.idNivel==i)){
				        	niveles.check(referenciasNiveles[i]);
				        }
				    }
				    
	            	niveles.invalidate();
	            }
	        });
	        
	        //listener lista niveles
	        niveles.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	            @Override
	            public void onCheckedChanged(RadioGroup group, int checkedId) {
				    // Linear search turns the checked view id into a level index, for example
				    // R.id.nivel3 gives 2.
				    for(int i=0;i<referenciasNiveles.length;i++){
				        if(checkedId==referenciasNiveles[i]){
				        	idNivelActual=i;
				        	break;
				        }
				    }
			
	            }
	        });
	        
		    // Obtenemos los datos del usuario y los mostramos
		    if(!contacto.nombre.equals("S/D")){
		    	nombre.setText(contacto.nombre);
			}
		    
		    if(!contacto.apellidos.equals("S/D")){
		    	apellidos.setText(contacto.apellidos);
		    }
		    
		    if(!contacto.notas.equals("S/D")){
		    	notas.setText(contacto.notas);
		    }
		    
		    // Cargar imagenes de los usuarios
		 	Bitmap fotoPorDefecto=UsosBitmap.CargarBitmapId(getResources(),R.drawable.ic_avatar_usuario,100, 100);
			// The download only starts when DescargaImagen.cancelarDuplicadoLoad returns true; the
			// default avatar is wrapped in the AsyncDrawable2 so the view shows it until the task
			// runs.
			if (DescargaImagen.cancelarDuplicadoLoad(contacto.foto, imagenUsuario)) {
				final DescargaImagen descarga=new DescargaImagen(imagenUsuario,this,100,100,Enumerados.TipoDescargaImagen.DESCARGAURLSTATIC.valor,contacto.foto,Enumerados.TamImagen.PEQUENA.valor,null);
				DescargaImagen.AsyncDrawable2 asyncDrawable = new DescargaImagen.AsyncDrawable2(descarga.a.getResources(),fotoPorDefecto,descarga);
				imagenUsuario.setImageDrawable(asyncDrawable);
				descarga.execute(0);
			}
			//fin del tratamiento de las imagenes
		
			// Botón guardar
			Button guardar=(Button) findViewById(R.id.guardar);
			guardar.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	try {
		            	// After switching groups the level is cleared, so saving does nothing
		            	// until a level is picked; if the group is unchanged, the save goes ahead
		            	// even with no level checked, using idNivelActual.
		            	if(idGrupoActual!=contacto.idGrupo && niveles.getCheckedRadioButtonId()==-1){
		            		return;
		            	}
		            	// The field text is read at click time and passed in, so the background
		            	// thread never touches the views for it.
		            	modificarContacto tarea=new modificarContacto(nombre.getText().toString(),apellidos.getText().toString(),notas.getText().toString());
		            	tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} catch (Exception e) {
						e.printStackTrace();
					}
	            }
	            
	            
			});
	        
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Home closes the screen; every item is reported as handled.
	    switch(item.getItemId()){
	        case android.R.id.home:
	        	finish();
	        	break;
	    }
	    
	    return true;
	}
	
	private class modificarContacto extends AsyncTask<Void,Void,Integer>
	{
		private String nomb="";
		private String ape="";
		private String not="";
		
	    public modificarContacto(String pnombre, String papellidos, String pNotas) {
	    	nomb=pnombre;
	    	ape=papellidos;
	    	not=pNotas;
			
		}

		@Override
	    protected Integer doInBackground(Void... params) {
			// Starts at -1 so any exception leaves a non-zero result and skips the cache update
			// and the broadcast.
			int r=-1;
			
	        try {
	        	// Realizamos la peticion del registro
			    Agenda agenda=Agenda.getAgenda();
			    	// Empty fields are sent and stored as "S/D", the same value onCreate treats as
			    	// "leave the field blank".
			    	if(nomb.equals("")){
			    		nomb="S/D";
			    	}
		    		
			    	if(ape.equals("")){
			    		ape="S/D";
			    	}
			    	
			    	if(not.equals("")){
			    		not="S/D";
			    	}
			    	
			    	// Group and level are packed into one number, group times 100 plus the 0-based
			    	// level plus one, for example group 2 with level index 3 gives 2*100+3+1 =
			    	// 204, and group 0 with level 0 gives 1.
			    	final int idGrupoNivel=idGrupoActual*100+idNivelActual+1;
					r=agenda.modificarContacto(contacto.alias, nomb, ape, not, idGrupoNivel, false, act);
					
					// Only a result of 0 counts as success; the cache gets its own Bbdd instance
					// on this worker thread, and the finally block closes it even if the write
					// throws.
					if(r==0){
						// Actualizamos la bbdd cache de la aplicación
						Bbdd bdTarea=new Bbdd(act);
						bdTarea.abrir();
						try {
							bdTarea.setContactoCache(contacto.alias,nomb,ape,idNivelActual,not,idGrupoActual);
						} finally {
							bdTarea.cerrar();
						}
					}
			}
			catch(Exception e){
				e.printStackTrace();
				Crashlytics.logException(e);
			}
	        return r;
	    }
	    
		@Override
	    protected void onProgressUpdate(Void... progress) {
	    }

	    /**
	     * Shows the progress bar on the UI thread before doInBackground starts.
	     */
	    @Override
	    protected void onPreExecute() {
	       	// Mostrar mensaje de espera
	    	progreso.setVisibility(View.VISIBLE);
	    }

	    @Override
	    protected void onPostExecute(Integer result) {
	    	try {
		        // On success, the broadcast carries the raw field text, not the "S/D" substitutes,
		        // so empty fields go out as empty strings.
		        if(result==0){
		        	// Enviamos un intent para informar de los cambios del contacto
		        	Intent intent=new Intent(ACTION_EDITAR_CONTACTO);
		        	intent.setPackage(getPackageName());
			        intent.putExtra("nombre", nombre.getText().toString());
			        intent.putExtra("apellidos", apellidos.getText().toString());
			        intent.putExtra("idGrupo", idGrupoActual);
			        intent.putExtra("idNivel", idNivelActual);
			        intent.putExtra("notas", notas.getText().toString());
			        // May hold ids replaced by the expectations receiver since the screen opened.
			        intent.putExtra("espectativas", contacto.idsEspectativas);
			        sendBroadcast(intent);
			        
		        	// Closes only on success; on failure the screen stays open so the user can
		        	// retry, and the progress bar is hidden below either way.
		        	finish();
		        }
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	
	    	// Ocultamos el progreso
	    	progreso.setVisibility(View.GONE);
	    }
	    
	    /**
	     * Shows a centred long toast telling the user the operation was cancelled.
	     */
	    @Override
	    protected void onCancelled() 
	    {
	        Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
	        toast.setGravity(Gravity.CENTER,0,0);
	        toast.show();
	    }
	}
	
	// Gestion de cambios en los datos de las expectativas
	private void detectarCambiosExpectativas() {
		try {
			// Drops any earlier receiver before a new one is made; on the first call the field is
			// null, and the exception from that is ignored.
			unregisterReceiver(broadcastEditarExpectativa);
		} catch (Exception e) {
		}
		
		broadcastEditarExpectativa = new BroadcastReceiver() {

   			@Override 
   			public void onReceive(Context context, Intent intent) {
				try {
					// Recuperamos los parametros de la actividad
					Bundle bundle2= intent.getExtras();
		   			// With no extras the contact keeps its old expectation ids, but the contact is
		   			// still re-broadcast.
		   			if(bundle2!=null){
		   				try {
		   					String pIdEspectativas = bundle2.getString("espectativas");
		   					contacto.idsEspectativas=pIdEspectativas;
		   				} catch (Exception w) {
		   				}
		   			}
		   			
		   			// Enviamos un intent para informar de los cambios del contacto
			   		Intent intent2=new Intent(ACTION_EDITAR_CONTACTO);
			   		intent2.setPackage(getPackageName());
			        intent2.putExtra("nombre", nombre.getText().toString());
			        intent2.putExtra("apellidos", apellidos.getText().toString());
			        intent2.putExtra("idGrupo", idGrupoActual);
			        intent2.putExtra("idNivel", idNivelActual);
			        intent2.putExtra("notas", notas.getText().toString());
			        intent2.putExtra("espectativas", contacto.idsEspectativas);
			        sendBroadcast(intent2);

				} catch (Exception e) {
					e.printStackTrace();
				}
   			}
   		};
   		
		// Listens for the action that ExpectativasActivity broadcasts after saving.
		registerReceiver(broadcastEditarExpectativa, new IntentFilter(ExpectativasActivity.ACTION_EDITAR_EXPECTATIVA));  
	}
	
    // Se llama al terminar la activity o cuando el sistema la mata para obtener memoria. Liberamos memoria.
 	@Override
 	 public void onDestroy(){
 		// Releases the layout's drawables before the activity is destroyed.
 		Funciones f= Funciones.getFunciones(this);
 		f.unbindDrawables(findViewById(R.id.layoutEditarContactos));
    	// Unregistering twice or with no receiver throws, so the exception is ignored.
    	try {
			// Desregistro de las peticiones broadcast
    		unregisterReceiver(broadcastEditarExpectativa);
		} catch (Exception e) {
		}
    	
    	super.onDestroy();
 	 }
	
	@Override
	protected void onPause() { 
		// Pairs with the open in onResume; the save task does not use this connection.
		bd.cerrar();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Conexion a la BBDD
		bd=new Bbdd(this);
		bd.abrir();
		super.onResume();
	}
    /**
     * Starts the analytics session for this screen; onStop ends it.
     */
    @Override
    public void onStart() {
      super.onStart();
      
      // Google Analitics
      EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
      super.onStop();

      // Google Analitics
      EasyTracker.getInstance(this).activityStop(this);

    }
}
