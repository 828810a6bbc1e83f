package activities.agenda;

import adapters.AdapterExpectativas;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import bbdd.Bbdd;

import elbeTia.Enumerados;
import elbeTia.Expectativa;

import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;

import aldeZo.Agenda;

import util.Funciones;

/**
 * Lets the user tick expectations in three sections, work, leisure and sports, and saves them as
 * one comma-separated id string. The string then goes to the server and the cache, and is
 * broadcast with ACTION_EDITAR_EXPECTATIVA.
 */
public class ExpectativasActivity extends SherlockActivity {
	private Bbdd bd;
	/**
	 * Comma-separated expectation ids, where "0" means none are selected.
	 */
	private String idExpectativas="";
	private String alias="";
	private int grupoActivo=0;
	private Activity actividad;
	private boolean nuevo=false;
	private ExpandableListView lista;
	private ProgressBar progreso;
	private  HashMap<Integer, Expectativa> expectativas = new HashMap<Integer, Expectativa>();

    public static final String ACTION_EDITAR_EXPECTATIVA = "evneLio.com.es.EDITAR_EXPECTATIVA";
    
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {        
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expectativas);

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
		 
		 // Actividades necesarias
		 actividad=this;
		 
		// Conexion a la BBDD
		bd=new Bbdd(this);
		bd.abrir();
		
		// Recuperamos los posibles parametros del Bundle de la activity anterior
		Bundle bundle= getIntent().getExtras();
		if(bundle!=null){
			try {
				idExpectativas = bundle.getString("expectativas");
				grupoActivo = bundle.getInt("idGrupo");
				alias = bundle.getString("alias");
				nuevo=bundle.getBoolean("nuevo");
				
				
				// Grupo de expectativas a desplegar segun el grupo del contacto
				if((grupoActivo==Enumerados.TipoGrupoAgenda.CONOCIDO.valor)||(grupoActivo==Enumerados.TipoGrupoAgenda.CONTACTO.valor)){
					grupoActivo=Enumerados.TipoGrupoExpectativa.OCIO.valor;
				}
				else{
					grupoActivo=Enumerados.TipoGrupoExpectativa.TRABAJO.valor;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Precondiciones
		ActionBar actionBar = getSupportActionBar();
		if(nuevo){
			// No enlazamos con home
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
		}
		else{
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME|ActionBar.DISPLAY_HOME_AS_UP|ActionBar.DISPLAY_SHOW_TITLE);
		}
		actionBar.setTitle(getString(R.string.expectativas));
			
		try{
			//Cargar datos de la base de datos
			ArrayList<Expectativa> listaExpectativas;
			listaExpectativas = bd.getExpectativas();
			
		    for(int i=0;i<listaExpectativas.size();i++){
		    	// Maps each expectation id to its category and its position within that category.
		    	expectativas.put(listaExpectativas.get(i).idExpectativa,new Expectativa(listaExpectativas.get(i).idCategoria,listaExpectativas.get(i).idElemento));
		    }
		    
		    // Sacar los datos de cada seccion
		    String[] selecionadas=idExpectativas.split(",");
		    ArrayList<Integer> trabajo=new ArrayList<Integer>();
		    ArrayList<Integer> ocio=new ArrayList<Integer>();
		    ArrayList<Integer> deportes=new ArrayList<Integer>();
		    
		    // Estoy preguntando si tengo alguna expectativa seleccionada
		    if(!idExpectativas.equals("0")){
			    for(int i=0;i<selecionadas.length;i++){
			    	try {
			    		// An unknown or non-numeric id throws inside this try, so only that one id
			    		// is skipped.
			    		Expectativa expectativa=expectativas.get(Integer.valueOf(selecionadas[i]));
						if(expectativa.idCategoria==Enumerados.TipoGrupoExpectativa.TRABAJO.valor){
							trabajo.add(expectativa.idElemento);
						}
						else if(expectativa.idCategoria==Enumerados.TipoGrupoExpectativa.OCIO.valor){
							ocio.add(expectativa.idElemento);
						}
						
				    	if(expectativa.idCategoria==Enumerados.TipoGrupoExpectativa.DEPORTES.valor){
				    		deportes.add(expectativa.idElemento);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
			    }
		    }
		    lista=(ExpandableListView) findViewById(R.id.listaExpandible);
		    progreso=(ProgressBar) findViewById(R.id.progressbar);
		    
		    String[] grupos=getResources().getStringArray(R.array.grupos_expectativas);
			AdapterExpectativas adapter=new AdapterExpectativas(this,grupos,trabajo,ocio,deportes);
		    lista.setAdapter(adapter);
		    // grupoActivo is used directly as the position of the list group to expand.
		    lista.expandGroup(grupoActivo);
		    
		    // Botón guardar
	    	Button guardar=(Button) findViewById(R.id.btnGuardar);
	    	guardar.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	            	try {
		            	guardaExpectativas tarea=new guardaExpectativas((AdapterExpectativas) lista.getExpandableListAdapter());
		            	tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} catch (Exception e) {
						e.printStackTrace();
					}
	            }
		    	
		    }); 
		}
		catch(Exception l)
		{
			l.printStackTrace();
		}
	}
	
	// Se llama al terminar la activity o cuando el sistema la mata para obtener memoria. Liberamos memoria.
	 @Override
	 public void onDestroy(){
		 Funciones f= Funciones.getFunciones(this);
		 f.unbindDrawables(findViewById(R.id.layoutExpectativas));
	     super.onDestroy();
	 }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean res=false;
		switch(item.getItemId()){
	        case android.R.id.home:
	        	// For a new contact, home is handed to the superclass instead of closing the
	        	// screen.
	        	if(!nuevo){
		        	finish();
		        	res=true;
	        	}
	        	break;
	    }
	    
	    if(!res){
	    	res=super.onOptionsItemSelected(item);
	    }
	    
	    return res;
	}
	
	@Override
	public void onPause(){
		bd.cerrar();
		super.onPause();
	}
	
	@Override
	public void onResume(){
		bd.activity=this;
		bd.abrir();
		super.onResume();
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
      
	/**
	 * Turns the ticked positions into the stored id string and sends it to the server. The result
	 * is true only when the server accepts it.
	 */
	private class guardaExpectativas extends AsyncTask<Void,Void,Boolean>
	{
	    AdapterExpectativas adapter;
	    String expectativasRes="";
	    
	    public guardaExpectativas(AdapterExpectativas pListAdapter) {
	        adapter=pListAdapter;
	    }

	    @Override
	    protected Boolean doInBackground(Void... params) {
	       boolean r=false;
	       try {
	    	    expectativasRes="";
	    	    // Obtener todos los id seleccionados en un solo string
	    	    ArrayList<ArrayList<Integer>> seleccionados = new ArrayList<ArrayList<Integer>>();
	    	    seleccionados.add(adapter.getTrabajo());
	    	    seleccionados.add(adapter.getOcio());
	    	    seleccionados.add(adapter.getDeportes());
	    	    
	    	    // Codificación de los valores que tiene almacenados la bbdd
		        ArrayList<int[]> tablaEquivalencia=new ArrayList<int[]>();
		        // Maps each on-screen position in a section to its stored id. The order must match
		        // seleccionados: work, leisure, sports.
		        tablaEquivalencia.add(actividad.getResources().getIntArray(R.array.expectativasIDS_trabajo));
		        tablaEquivalencia.add(actividad.getResources().getIntArray(R.array.expectativasIDS_ocio));
		        tablaEquivalencia.add(actividad.getResources().getIntArray(R.array.expectativasIDS_deportes));
	    	         	    	    
	    	    // Traductor de posicion de interfaz a id de expactativa
	    	    for(int j=0;j<seleccionados.size();j++){
	    	    	ArrayList<Integer> seccion=seleccionados.get(j);

	    	    	int[] eq=tablaEquivalencia.get(j);
	    	    	
		    	    for(int i=0;i<seccion.size();i++){	    	    	
		    	    	// No insertar la , en el primer elemento
		    	    	if((i==0)&&(expectativasRes.length()>0)){
		    	    		expectativasRes+=",";
		    	    	}
		    	    	
		    	    	expectativasRes+=String.valueOf(eq[seccion.get(i)]);
		    	    
	    	    		// Añadir la , si existe un registro más. si es el último no la añadimos porque la siguiente sección la puede expactativa vacia
			        	if(seccion.size()>(i+1)){
			        		expectativasRes+=",";
			        	}
		    	    }
	    	    }
        	    
		        // En caso de que todas las secciones esten vacias
        	    if((seleccionados.get(0).size()==0)&&(seleccionados.get(1).size()==0)&&(seleccionados.get(2).size()==0)){
				    expectativasRes="0";
		        }
	        	
	        	// Realizamos la peticion del registro
        	    Agenda agenda=Agenda.getAgenda();
				// The third argument is true when editing an existing contact.
				r=agenda.actualizarExpectativas(expectativasRes,alias,!nuevo,actividad);
	        		    	    
	        }
	        catch(Exception e){
	        	e.printStackTrace();
	        }
	        
	        return r;
	    }
	    
	    @Override
	    protected void onProgressUpdate(Void... progress) {
	    }

	    @Override
	    protected void onPreExecute() {
	       	// Mostrar mensaje de espera
	    	progreso.setVisibility(View.VISIBLE);
	    }

	    @Override
	    protected void onPostExecute(Boolean result) {
	        try {
	        	// On failure the screen stays open, and only the progress bar is hidden.
	        	if(result){
	        		// Actualizamos la bbdd cache de la aplicación
					bd.setEspectativasContactoCache(expectativasRes,alias);
					
					// Enviamos un intent para informar de los cambios en las expectativas
		        	Intent intent=new Intent(ACTION_EDITAR_EXPECTATIVA);
		        	intent.setPackage(getPackageName());
		        	// "espectativas" is the key EditarContactoActivity's receiver reads.
		        	intent.putExtra("espectativas", expectativasRes);
		        	sendBroadcast(intent);
		        	
		        	// Ocultar esta pantalla
					finish();
	        	}
	        	
	        	// Ocultamos el progreso
	            progreso.setVisibility(View.GONE);
	        } catch (Exception e) {
	        	e.printStackTrace();
			}
	    }
	}
}
