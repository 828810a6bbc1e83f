package activities.agenda;

import android.app.Activity;
import android.content.Intent;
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
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;

import imagenes.DescargaImagen;
import imagenes.UsosBitmap;

import java.util.Date;

import aldeZo.Agenda;

import util.Funciones;

/*
 * ACTIVIDAD DE AÑADIR CONTACTOS
 */
public class AnadirContactoActivity extends SherlockFragmentActivity {

	private EditText nombre, apellidos, notas;
	private ImageView imagenUsuario;
	private RadioGroup grupos, niveles;
	private int idGrupoActual = 0, idNivelActual = 0, idSala=0;
	/**
	 * Seven level buttons and three groups; these sizes must match referenciasNiveles and lgrupos.
	 */
	private RadioButton []nivelesButton ={null,null,null,null,null,null,null};
	private int [] referenciasGrupos;
	private int [] referenciasNiveles;
	private Activity act;
	private ContactoAgenda contacto;
	private ProgressBar progreso;
	private Grupo lgrupos[] ={null,null,null};
	public static final String ACTION_NUEVO_CONTACTO = "evneLio.com.es.NUEVO_CONTACTO";
	public Bbdd bd;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_editar_contacto);
		//para fijar la orientacion segun si es tablet o movil (a true tablet a false movil)
		boolean isTablet = getResources().getBoolean(R.bool.esTablet);
		// Tablets may rotate freely; phones are fixed to portrait.
		if (isTablet){
			Log.d("SPOTLINKER","orientacion: estoy en un tablet");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				
		}
		else{
			Log.d("SPOTLINKER","orientacion: estoy en un movil");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		ActionBar actionBar = getSupportActionBar();		
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME |ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setTitle(getString(R.string.anadirContacto));
		
		//declaraciones
		act  = this;		
		
		//argemntos de actividad
		Bundle extras = getIntent().getExtras();
		// contacto is only built from these extras. Without extras, or if building it throws, it
		// stays null and the setup block below stops at its first use, so level texts, listeners
		// and the save button are never set.
		if (extras!= null){
			try{
				String pAlias = extras.getString("alias");
				String pFoto=extras.getString ("foto");
				String pNombre=extras.getString ("nombre");
				String pApellidos =extras.getString("apellidos");
				int pIdGrupo = extras.getInt("idGrupo");
				int pIdNivel = extras.getInt("idNivel");
				String pIdEspectativas = extras.getString("espectativas");
				String pNotas = extras.getString("notas");
				idSala = extras.getInt("idSala");
				String []expectativas = getResources().getStringArray(R.array.espectativas);
				
				contacto = new ContactoAgenda(pAlias,pFoto,pNombre,pApellidos,0,new Date(),false,pIdNivel,pIdEspectativas,1,pNotas,0,0,pIdGrupo,expectativas);
				idGrupoActual = pIdGrupo;
				idNivelActual = pIdNivel;	
				
			}
			catch (Exception e){e.printStackTrace();}			
		}
		imagenUsuario= (ImageView) findViewById(R.id.imagen);
		nombre = (EditText)findViewById(R.id.nombre);
		apellidos = (EditText)findViewById(R.id.apellidos);
		notas = (EditText)findViewById(R.id.notas);
		grupos = (RadioGroup)findViewById(R.id.grupos);
		niveles = (RadioGroup)findViewById(R.id.grupos2);		
		progreso =(ProgressBar)findViewById(R.id.progressbar); 		
	
		try{
			//cargar el grupo y el nivel actual
			//cual es el grupo actual
			referenciasGrupos = new int[3];		
			referenciasGrupos[0] = R.id.conocidos;
			referenciasGrupos[1] = R.id.contactos;
			referenciasGrupos[2] = R.id.Profesional;
	        //cual es el nivel actual
	        referenciasNiveles = new int[7];
	        referenciasNiveles[0] = R.id.nivel1;
	        referenciasNiveles[1] = R.id.nivel2;
	        referenciasNiveles[2] = R.id.nivel3;
	        referenciasNiveles[3] = R.id.nivel4;
	        referenciasNiveles[4] = R.id.nivel5;
	        referenciasNiveles[5] = R.id.nivel6;
	        referenciasNiveles[6] = R.id.nivel7;
		
	       
	        lgrupos[0] =   new Grupo(getResources().getStringArray(R.array.niveles_conocidos));
		    lgrupos[1] =   new Grupo(getResources().getStringArray(R.array.niveles_contactos));
		    lgrupos[2] =   new Grupo(getResources().getStringArray(R.array.niveles_profesional));	        
		    
		    
	        //textos de los botones de nivel segun el grupo del contacto
	        
	        for (int i=0;i<referenciasNiveles.length;i++){
    				nivelesButton[i] = (RadioButton)findViewById(referenciasNiveles[i]);
    				// contacto.idGrupo must be 0..2 and each group's nivel array needs at least
    				// seven entries; otherwise this throws and the rest of the setup is skipped.
    				nivelesButton[i].setText(lgrupos[contacto.idGrupo].nivel[i]);
    				// Levels labelled "S/D" do not exist in that group, so their buttons are
    				// hidden.
    				if (lgrupos[contacto.idGrupo].nivel[i].equals("S/D"))
    					nivelesButton[i].setVisibility(View.GONE);
    				else
    					nivelesButton[i].setVisibility(View.VISIBLE);
	        	 }
			
			//Seleccionar grupos y niveles
			try{grupos.check(referenciasGrupos[contacto.idGrupo]);}catch (Exception e){e.printStackTrace();}				
			// Each check sits in its own try, so a group or level index out of range leaves
			// nothing checked without stopping the listener and button setup below.
			try{niveles.check(referenciasNiveles[contacto.idNivel]);}catch (Exception e){e.printStackTrace();}
			
		      grupos.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				public void onCheckedChanged(RadioGroup group, int checkedId) {					
					// clearCheck fires the level listener with -1, which matches no level, so
					// idNivelActual keeps the previous index until another level is picked.
					niveles.clearCheck();
					// Any checked id other than contactos or Profesional counts as group 0.
					idGrupoActual = 0;
					//recorro el array y hago visible o invisible las opciones de cada grupo
					if (checkedId == R.id.contactos)
						idGrupoActual = 1;
					else
						if (checkedId == R.id.Profesional)
							idGrupoActual = 2;
					//ahora apunto segun mi grupo cuales son los niveles para asignárselo a cada botón
					for (int i=0; i<referenciasNiveles.length;i++){
						nivelesButton[i].setText(lgrupos[idGrupoActual].nivel[i]);
						if (lgrupos[idGrupoActual].nivel[i].equals("S/D"))
							nivelesButton[i].setVisibility(View.GONE);
						else
							nivelesButton[i].setVisibility(View.VISIBLE);
						// Because the level listener overwrites contacto.idGrupo, this restores
						// the last picked level only when the user returns to that group.
						if ((idGrupoActual == contacto.idGrupo) && (idNivelActual == i))
							niveles.check(referenciasNiveles[i]);
					}
					niveles.invalidate();
				}
			});
	        
	        niveles.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {				
				
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					//recorrer los niveles para seleccionar el nivel correspondiente y su grupo correspondiente
							for (int i=0;i<referenciasNiveles.length;i++){
								if (checkedId == referenciasNiveles[i]){
									idNivelActual = i;
									// Picking a level is what commits the shown group to
									// contacto.idGrupo; switching groups alone leaves it
									// unchanged.
									contacto.idGrupo = idGrupoActual; 
									break;
								}
							}				
					
				}
			});
			   
			   //Ya tengo cargados los valores de mi contacto ahora a rellenar
			   if ((!contacto.nombre.equals("S/D")) && (!contacto.nombre.equals("")))
				   nombre.setText(contacto.nombre);
				else
					nombre.setText(contacto.alias);
				// The name falls back to the alias when it is empty or "S/D"; surname and notes
				// simply stay blank.
				if (!contacto.apellidos.equals("S/D"))
					apellidos.setText(contacto.apellidos);
				if (!contacto.notas.equals("S/D"))
					notas.setText(contacto.notas);	
				
				
				//Cargar imagen
				Bitmap fotoPorDefecto= UsosBitmap.CargarBitmapId(getResources(), R.drawable.ic_avatar_usuario,100,100);
				if (DescargaImagen.cancelarDuplicadoLoad(contacto.foto, imagenUsuario)) {
					DescargaImagen descarga = new DescargaImagen(imagenUsuario, this, 100, 100,
							Enumerados.TipoDescargaImagen.DESCARGAURLSTATIC.valor, contacto.foto, 
							Enumerados.TamImagen.PEQUENA.valor,null);
					final DescargaImagen.AsyncDrawable2 asyncDrawable =
							new DescargaImagen.AsyncDrawable2(descarga.a.getResources(), fotoPorDefecto, descarga);
					imagenUsuario.setImageDrawable(asyncDrawable);
					descarga.execute(0);
				}				
				
				Button guardar = (Button)findViewById(R.id.guardar);
				guardar.setText(getString(R.string.anadirContacto));
				guardar.setOnClickListener(new View.OnClickListener() {					
					public void onClick(View v) {
						try{
						if (idGrupoActual != contacto.idGrupo && niveles.getCheckedRadioButtonId() == -1)
							return;
						nuevoContacto tarea = new nuevoContacto(nombre.getText().toString(),apellidos.getText().toString(),
								notas.getText().toString());
						// The thread pool runs the task alongside other AsyncTasks. The button
						// stays disabled until the task ends without saving.
						tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);					
						v.setEnabled(false);
						} catch (Exception e){e.printStackTrace();}
					}
				});
					
				
		}catch (Exception e){e.printStackTrace();}		
		
	
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}
	/*
	 * Para pausar la actividad, cerramos la conexión con la bbdd
	 * */
	@Override
	protected void onPause() {
		bd.cerrar();				
		super.onPause();
	}
	/*
	 * Para volver a abrir la conexion
	 * */
	@Override
	protected void onResume() {
		// bd only exists after onResume. Each resume opens a fresh instance and onPause closes it;
		// the save task writes through its own instance.
		bd = new Bbdd(this);
		bd.abrir();		
		super.onResume();
	}	
	
	/*
	 * Cuando se destruye la actividad liberamos los drawables de la vista.
	 * */
	public void onDestroy(){
		Funciones funciones = Funciones.getFunciones(this);
		funciones.unbindDrawables(findViewById(R.id.layoutEditarContactos));
		super.onDestroy(); 		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	  
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	
	
	
	
	/*
	 * Tarea AsyncTask que devuelve el resultado de crear un contacto
	 * Devuelve 0 si todo es correcto y -1 si todo es incorrecto
	 * */
	private class nuevoContacto extends AsyncTask<Void,Void,Integer> {
		
		private String nomb = "";
		private String ape = "";
		private String not = "";
		
		public nuevoContacto(String pnombre,String papellidos, String pNotas){
			nomb = pnombre;
			ape = papellidos;
			not = pNotas;
		} 
		
		@Override
		protected Integer doInBackground(Void... arg0) {
			// Stays -1 when anadirContacto returns null or throws; only 0 leads on to the
			// expectations screen.
			int resultado = -1;
			try{
				Agenda agenda = Agenda.getAgenda();
				// Empty fields are sent as "S/D", the same marker the form treats as empty when it
				// fills the fields.
				if (nomb.equals(""))
					nomb = "S/D";
				if (ape.equals(""))
					ape = "S/D";
				if (not.equals(""))
					not = "S/D";
						
				//mi nivel viene codificado en el modo IdGrupo*100+IdNivel+1	
				int idGrupoNivel = (idGrupoActual*100)+idNivelActual+1;				
				// The group and the 0-based level index are packed into one number for the server.
				// Profesional (2) with the fourth level (index 3) sends 2*100+3+1 = 204, and
				// Conocidos with the first level sends 1.
				ContactoAgenda c = agenda.anadirContacto(contacto.alias,idSala,idGrupoNivel,nomb,ape,not,true,act);
				if (c!=null){
					//guardar en bbdd
					int verMasDatos = 0;
					if (c.verMasDatos)
						verMasDatos = 1;		
					// resultado becomes 0 before the cache write, so an exception from
					// addContactoCache still returns 0.
					resultado = 0;
					// The task opens its own connection, since onPause closes bd.
					Bbdd bdTarea = new Bbdd(act);
					bdTarea.abrir();
					try{
						bdTarea.addContactoCache(idSala, c.alias,c.foto,c.nombre, c.apellidos, c.fecha, verMasDatos,c.idNivel, c.idsEspectativas, c.idContacto,
								c.notas,c.numTarjetasRec,c.numTarjetasEnv,c.idGrupo);
					}finally{
						bdTarea.cerrar();
					}
				}				
				
				
			}catch (Exception e){
				e.printStackTrace();
				Crashlytics.logException(e);
			}
			return resultado;
		}
		
		
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPreExecute() {
			progreso.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			try{
				// On -1 the screen stays open and the user can save again; anadirContacto has
				// already shown the connection or server error.
				if (result == 0){
					//redirigir al usuario 
					Intent i = new Intent(act,ExpectativasActivity.class);					
					i.putExtra("expectativas", contacto.idsEspectativas);
					i.putExtra("idGrupo", idGrupoActual);
					i.putExtra("alias", contacto.alias);
					i.putExtra("nuevo", true);
					startActivity(i);
					// Announces the new contact to any receiver registered for
					// ACTION_NUEVO_CONTACTO before this screen closes.
					Intent ii = new Intent (ACTION_NUEVO_CONTACTO);
					sendBroadcast(ii);
					finish();
				}
				else
					findViewById(R.id.guardar).setEnabled(true);
				
			}catch (Exception e){e.printStackTrace();}
			progreso.setVisibility(View.GONE);
		}
		
		@Override
		protected void onCancelled() {			
			Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);			
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			super.onCancelled();
		}
		
		
	}

	
	
	
}
