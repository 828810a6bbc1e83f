/*
 * Shows the contacts of the professional agenda group in an indexed, filterable list and opens a
 * contact's details when a row is tapped. onActivityCreated builds a map of expectations for the
 * adapter, binds the adapter to the still empty contact list and starts a background load whose
 * result actualizarLista pushes into the adapter. A broadcast receiver reloads the list whenever a
 * contact or expectation changes, and setFiltro and clearFiltro filter the adapter from any
 * thread. The list view, progress bar and activity are static, so the most recently created
 * instance's views are the ones every method uses until onDestroy clears them.
 */
package fragments.agenda;

import activities.agenda.ConsultarContactoActivity;
import activities.menuLateral.BaseAppActivity;

import adapters.AdapterContactosAgenda;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.ContactoAgenda;
import elbeTia.Enumerados;
import elbeTia.Expectativa;

import evneLio.com.es.R;

import com.actionbarsherlock.app.SherlockFragment;
import com.crashlytics.android.Crashlytics;

import zenreLin.IndexableListView;

import java.util.ArrayList;
import java.util.HashMap;

import util.Funciones;

public class ContactosProfesionalFragment extends SherlockFragment {
	private static IndexableListView listView;
	/**
	 * This field is reassigned to a new list on each load rather than filled in place, so the
	 * adapter only sees new data through refill in actualizarLista.
	 */
	private ArrayList<ContactoAgenda> lContactos=new ArrayList<ContactoAgenda>();
	private static ProgressBar progreso;
	private Bbdd bd;
	/**
	 * Bitmap cache handed to the adapter; it is recreated empty each time the view is built.
	 */
	public HashMap<String,Bitmap> cache;
	private static Activity actividad;
	private RelativeLayout emptyLayout;
    private BroadcastReceiver broadcastEditarContacto;
    /**
     * Keyed by expectation id and shared with the adapter; filled once in onActivityCreated from
     * the database.
     */
    private HashMap<Integer,Expectativa> expectativas=new HashMap<Integer,Expectativa>();
    
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		cache=new HashMap<String,Bitmap>();
		View view=inflater.inflate(R.layout.fragment_conocidos_agenda, container, false);
		Funciones f=Funciones.getFunciones(getActivity());
		f.setFonts(getActivity(),view);
		return view;
	}
	
	public void onActivityCreated (Bundle state){
		super.onActivityCreated(state);
		try{			
			bd=((BaseAppActivity)getActivity()).bd;
			actividad=getActivity();	
			
			//Cargamos las expectativas indexadas por su identificador.
		    ArrayList<Expectativa> listaExpectativas=bd.getExpectativas();
		    // A repeated idExpectativa overwrites the earlier entry, so with ids 4, 7, 4 the map
		    // ends with two keys holding the last values read.
		    for(int i=0;i<listaExpectativas.size();i++){
		    	expectativas.put(listaExpectativas.get(i).idExpectativa,new Expectativa(listaExpectativas.get(i).idCategoria,listaExpectativas.get(i).idElemento));
		    }

		    progreso=(ProgressBar)getView().findViewById(R.id.progressbar);
			listView=(IndexableListView) getView().findViewById(R.id.lista);
			listView.setFastScrollEnabled(true);
			listView.setTextFilterEnabled(true);	
			AdapterContactosAgenda eventLogAdapter=new AdapterContactosAgenda(lContactos,cache,getActivity(),expectativas);
			listView.setAdapter(eventLogAdapter);
			cargaContactosProfesionalCache tarea=new cargaContactosProfesionalCache();	
			// The thread pool executor lets this load run alongside other AsyncTasks instead of
			// queuing behind them on the serial default executor.
			tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			// Assigning this after starting the task still works, because onPostExecute is posted
			// to the main thread and cannot run before this method returns.
			emptyLayout=(RelativeLayout)getView().findViewById(R.id.layoutEmpty);
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> parent, View view,int posicion, long id){		
					 // The click position indexes whichever list the adapter is showing: with a
					 // filter leaving 3 of 10 contacts, position 2 is the third filtered contact,
					 // not the third in lContactos.
					 boolean filtrado=((AdapterContactosAgenda)listView.getAdapter()).getEstadoFiltro();
					 ArrayList<ContactoAgenda> filtro;
					 if(filtrado) filtro=((AdapterContactosAgenda)listView.getAdapter()).getFiltro();
					 else filtro=lContactos;
					 
			 		 Intent i=new Intent(getActivity(),ConsultarContactoActivity.class);
			 		 i.putExtra("alias",filtro.get(posicion).alias);
			 		 i.putExtra("nombre",filtro.get(posicion).nombre);
			 		 i.putExtra("apellidos",filtro.get(posicion).apellidos);
			 		 i.putExtra("foto",filtro.get(posicion).foto);
			 		 i.putExtra("idGrupo",filtro.get(posicion).idGrupo);
			 		 i.putExtra("idNivel",filtro.get(posicion).idNivel);
			 		 i.putExtra("notas",filtro.get(posicion).notas);
			 		 i.putExtra("espectativas",filtro.get(posicion).idsEspectativas);
			 		 i.putExtra("idSala",filtro.get(posicion).idSala);

			 		 // Started from the activity, not the fragment, so the result with request
			 		 // code 1 arrives in the activity's onActivityResult.
			 		 actividad.startActivityForResult(i,1);
				}
			});

			detectarCambiosContacto();
		}catch(Exception e){
			 e.printStackTrace();
		}
	}
	
	
	
	
	
	
	/* Actualizamos la lista. */
	public void actualizarLista() {	
		try{
			// Creates the adapter only if none is set; otherwise the existing one keeps its filter
			// and is refilled with the current list.
			if(listView.getAdapter()==null){
				AdapterContactosAgenda eventLogAdapter=new AdapterContactosAgenda(lContactos,cache,getActivity(),expectativas);
				listView.setAdapter(eventLogAdapter);
				listView.invalidate();
			}else{
				((AdapterContactosAgenda)listView.getAdapter()).refill(lContactos);
				listView.invalidate();
			}
			// The empty view depends on the full list, not the filtered one, so a filter with no
			// matches still hides it.
			if(lContactos.size()==0){
				emptyLayout.setVisibility(View.VISIBLE);
			}else{
				emptyLayout.setVisibility(View.GONE);
			}
		}catch(Exception e){
			 e.printStackTrace();			 
		}
	}
	
	
	/* Filtramos por el texto indicado por parametro utilizando para ello el filtro generico de los adapter. */
	public void setFiltro(final String texto) {
		try{
		    // Posting to the UI thread lets callers use this from any thread, since the adapter
		    // and its filter must be touched on the main thread.
		    actividad.runOnUiThread(new Runnable() {
		        public void run() {
		    		try{
		    			if(listView.getAdapter()==null){
		    				AdapterContactosAgenda eventLogAdapter=new AdapterContactosAgenda(lContactos,cache,getActivity(),expectativas);
		    				listView.setAdapter(eventLogAdapter);
		    				Filter f=((AdapterContactosAgenda)listView.getAdapter()).getFilter();
		    				f.filter(texto);
		    				listView.invalidate();
		    			}else{
		    				Filter f=((AdapterContactosAgenda)listView.getAdapter()).getFilter();
		    				f.filter(texto);
		    				listView.invalidate();
		    			}
		    		}catch(Exception e){
		    			e.printStackTrace();
		    		}	
		        }
		    });
		}catch(Exception e){
			 e.printStackTrace();
		}
	}
	
	
	/* Restauramos el listado generico. */
	public void clearFiltro() {
		try{
		    actividad.runOnUiThread(new Runnable() {
		        public void run() {	
		        	try{
		        		if(listView.getAdapter()==null){
		    				AdapterContactosAgenda eventLogAdapter=new AdapterContactosAgenda(lContactos,cache,getActivity(),expectativas);
		    				listView.setAdapter(eventLogAdapter);
		    				((AdapterContactosAgenda)listView.getAdapter()).getFilter().filter("");
		    				listView.invalidate();
		    			}else{
		    				((AdapterContactosAgenda)listView.getAdapter()).getFilter().filter("");
		    				listView.invalidate();
		    			}
		        	}catch(Exception e){
		        		 e.printStackTrace();
		        	}
		        }
		    });
		}catch(Exception e){
			 e.printStackTrace();
		}
	}	

	
	
	
	private class cargaContactosProfesionalCache extends AsyncTask<Void, Void, Integer> {
	    public cargaContactosProfesionalCache() {}
	    /**
	     * Runs off the main thread and replaces lContactos; if the query throws, the error is
	     * logged and reported, the previous list stays, and 0 is still returned so onPostExecute
	     * refreshes as usual.
	     */
	    protected Integer doInBackground(Void... params) {	    	
	    	try{
				lContactos=bd.getContactos(getActivity(),Enumerados.TipoGrupoAgenda.PROFESIONAL.valor);
			}catch(Exception e){
				 e.printStackTrace();
				 Crashlytics.logException(e);
			}
	    	return 0;
	    }

	    protected void onProgressUpdate(Void...values) {
	    }

	    protected void onPreExecute() {
	        progreso.setVisibility(View.VISIBLE);
	    }

	    protected void onPostExecute(Integer result) {
	    	actualizarLista();
	        progreso.setVisibility(View.GONE);   
	    }

	    /**
	     * Shows a centred cancellation message instead of updating the list.
	     */
	    protected void onCancelled(){
	       Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
	       toast.setGravity(Gravity.CENTER, 0, 0);
	       toast.show();
	    }
	}

	
    /**
     * Registramos el receptor que recarga la lista cuando hay cambios en los contactos.
     */
    private void detectarCambiosContacto(){
    	try{
    		// Drops any receiver from an earlier call so the same fragment never listens twice;
    		// the exception thrown when none is registered yet is ignored.
    		getActivity().unregisterReceiver(broadcastEditarContacto);
    	}catch(Exception e){}

    	broadcastEditarContacto=new BroadcastReceiver() {
    		public void onReceive(Context context, Intent intent) {
    			try {
    			  	// Runs on the main thread and opens the database only for this read; the
    			  	// finally block closes it even if the query fails, in which case
    			  	// actualizarLista is skipped and the old list stays.
    			  	bd.abrir();
    			  	try{
    			  		lContactos=bd.getContactos(getActivity(),Enumerados.TipoGrupoAgenda.PROFESIONAL.valor);	
    			  	}finally{
    			  		bd.cerrar();
    			  	}
    				actualizarLista(); 
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    	};

    	// One receiver is registered for four actions; a single unregisterReceiver call removes
    	// all four filters.
    	getActivity().registerReceiver(broadcastEditarContacto, new IntentFilter("evneLio.com.es.EDITAR_CONTACTO"));
    	getActivity().registerReceiver(broadcastEditarContacto, new IntentFilter("evneLio.com.es.EDITAR_EXPECTATIVA"));
    	getActivity().registerReceiver(broadcastEditarContacto, new IntentFilter("evneLio.com.es.BORRAR_CONTACTO"));
    	getActivity().registerReceiver(broadcastEditarContacto, new IntentFilter("evneLio.com.es.NUEVO_CONTACTO"));
    }
    
    /**
     * Eliminamos el receptor de cambios en los contactos.
     */
    @Override
    public void onDestroy() {
    	try{
    		// Any exception, such as when no receiver was registered, is ignored so destruction
    		// always continues.
    		getActivity().unregisterReceiver(broadcastEditarContacto);
    	}catch(Exception e){}

    	// The static fields are cleared only while they still hold this fragment's activity, so
    	// the destroyed activity and its views can be collected.
    	if(actividad==getActivity()){
    		actividad=null;
    		listView=null;
    		progreso=null;
    	}
    	super.onDestroy();
    }
    
}
