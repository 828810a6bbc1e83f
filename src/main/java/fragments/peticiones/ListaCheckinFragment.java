/*
 * Shows the users with check-in for one room, filtered by a room-number range typed into a dialog.
 * onActivityCreated takes the database and, unless hosted as FRAGMENTO, the room id from the host
 * activity, sets the title and opens the range dialog. Accepting the dialog starts a cargaUsuarios
 * task: it queries Staff off the UI thread and stores the rows in listadoCheckin, then on the UI
 * thread shows or hides the empty layout and fills the adapter. The refresh item reopens the
 * dialog, and onResume reloads with the last range. The room id and host kind are kept in the
 * saved bundle so they survive recreation.
 */
package fragments.peticiones;

import activities.menuLateral.BaseAppActivity;
import activities.peticiones.ListaCheckinActivity;

import adapters.AdapterListaCheckin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.Enumerados;
import elbeTia.UsuarioCheckin;

import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;

import aldeZo.Staff;

import util.Funciones;
import util.TypefaceSpan;

public class ListaCheckinFragment extends SherlockFragment {

    private ListView listView;

    private RelativeLayout emptyLayout;

    private Bbdd bd;

    /**
     * These defaults prefill the first dialog. The range is replaced each time the dialog is
     * accepted, and onResume reuses the last one.
     */
    private int numHabIni = 0;
    private int numHabFin = 9999;
    private int idSala = 0;

	/**
	 * Each instance holds the bar of its own view, found in onActivityCreated.
	 */
	private ProgressBar progreso;

	/**
	 * Decides which host class supplies bd and the room id, which action bar look is used and
	 * whether Up finishes the activity.
	 */
	private Enumerados.TipoOrigen origen = Enumerados.TipoOrigen.ACTIVITY;
	
	/**
	 * Static, so all instances share it, but each onCreateView swaps in a new map before the
	 * adapter is built and receives it.
	 */
	public static HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	
	/**
	 * Written in doInBackground and read in onPostExecute. It is replaced only when the query
	 * returns non-null, so a failed query leaves the previous rows on screen.
	 */
	private ArrayList<UsuarioCheckin> listadoCheckin = new ArrayList<UsuarioCheckin>();
	
	public ListaCheckinFragment() {
		this.origen = Enumerados.TipoOrigen.ACTIVITY;
	}
	
	/**
	 * With any origin other than FRAGMENTO, onActivityCreated overwrites the room id given here
	 * with the host activity's.
	 */
	public ListaCheckinFragment(int idSala, Enumerados.TipoOrigen origen) {
		this.idSala = idSala;
		this.origen = origen;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		cache = new HashMap<String, Bitmap>();
	
		View vista = inflater.inflate(R.layout.fragment_lista, container, false);
		
		Funciones funciones = Funciones.getFunciones(getActivity());
		funciones.setFonts(getActivity(),vista);
		return vista;
	}

    /**
     * Stays true until the first onResume, so that resume does not start a load; the dialog opened
     * from onActivityCreated starts the first one.
     */
    private boolean inicio = true;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
	
		try {

            // A FRAGMENTO host must be a BaseAppActivity; any other origin casts to
            // ListaCheckinActivity. A mismatched host makes the cast throw, and the catch below
            // only prints it, so the views and the dialog are never set up.
            if (origen == Enumerados.TipoOrigen.FRAGMENTO)
                bd = ((BaseAppActivity)getActivity()).bd;
            else {
                bd = ((ListaCheckinActivity)getActivity()).bd;
                idSala = ((ListaCheckinActivity)getActivity()).idSala;
            }


			SherlockFragmentActivity actividad=(SherlockFragmentActivity) getActivity();
			ActionBar toolbar=actividad.getSupportActionBar();
			SpannableString titulo=new SpannableString(getString(R.string.usuariosCheckin));
			titulo.setSpan(new TypefaceSpan(getActivity()), 0, titulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);				
			toolbar.setTitle(titulo);


			// An own activity shows only Up and the title; embedded, the menu icon is shown as the
			// logo.
			if (origen == Enumerados.TipoOrigen.ACTIVITY) {
				toolbar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
			}
	    	else {
				toolbar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_USE_LOGO);
				toolbar.setLogo(R.drawable.ic_action_menu);
			}
	
			listView = (ListView) getView().findViewById(R.id.lista);
			
			progreso = (ProgressBar) getView().findViewById(R.id.progressbar);	
			
            emptyLayout = (RelativeLayout)getView().findViewById(R.id.layoutEmpty);

			TextView textoEmpty = (TextView) getView().findViewById(R.id.textoEmpty);

            ImageView iconoEmpty = (ImageView) getView().findViewById(R.id.iconoEmpty);
            textoEmpty.setText(getString(R.string.noUsuariosCheckin));
            iconoEmpty.setImageResource(R.drawable.ic_empty_checked_user);
	
	    	// Visible before any load, so the no-users message shows until a non-empty result
	    	// arrives.
	    	emptyLayout.setVisibility(View.VISIBLE);
		
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int posicion, long id) {
				}
			});
			
			
			// Runs on every activity creation, so the range is asked for again after recreation.
			elegirRangoHabitaciones();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a non-cancelable dialog whose two fields are prefilled with the current range. Accept
	 * is its only button, so it is the only way to close the dialog, and it parses both fields
	 * before starting a load.
	 */
	private void elegirRangoHabitaciones() {
		
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
	    View layout = inflater.inflate(R.layout.dialog_rango_hab, null);
	    
	    final EditText habIni = (EditText)layout.findViewById(R.id.habIni);
	    habIni.setText(String.valueOf(numHabIni));

	    final EditText habFinal = (EditText)layout.findViewById(R.id.habFinal);
	    habFinal.setText(String.valueOf(numHabFin));

	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setView(layout);
		builder.setCancelable(false);
		
		builder.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					
					// A number too big for an int shows the fill-in error and loads nothing.
					try {
						// An empty field counts as 0. An empty end field gives numHabFin 0, which
						// fails the numHabFin > 0 check in onResume, so no reload happens on
						// return.
						if (habIni.getText().toString().equals(""))
							numHabIni = 0;
						else
							numHabIni = Integer.valueOf(habIni.getText().toString());
						
						if (habFinal.getText().toString().equals(""))
							numHabFin = 0;	
						else
							numHabFin = Integer.valueOf(habFinal.getText().toString());
					} catch (NumberFormatException nfe) {
						// numHabIni is parsed first, so with "5" and "abc" the start becomes 5
						// while the end keeps its old value.
						Toast.makeText(getActivity(), R.string.errorRellenarCampos, Toast.LENGTH_LONG).show();
						return;
					}
					
					cargaUsuarios tarea = new cargaUsuarios();
					// The thread-pool executor lets this task overlap one started from onResume,
					// and both write listadoCheckin.
					tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
				}
			});
		
		
        AlertDialog alert = builder.create();    
        // Opens the soft keyboard together with the dialog so the numbers can be typed at once.
        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        
    	alert.show();
    	
    }
	
	/**
	 * The first call builds the adapter with the list, the cache and the room id. Later calls pass
	 * the new list to refill and keep the same adapter.
	 */
	private void actualizarLista() {
		try {
			if (listView.getAdapter() == null) {
				AdapterListaCheckin eventLogAdapter = new AdapterListaCheckin(listadoCheckin, getActivity(), cache, idSala);
				listView.setAdapter(eventLogAdapter);			
				listView.invalidate();
			}
			else {
				AdapterListaCheckin adapter = (AdapterListaCheckin) listView.getAdapter();
				adapter.refill(listadoCheckin);	
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Recreation uses the empty constructor, so the room and the host kind come back from
		// the bundle written in onSaveInstanceState.
		if (savedInstanceState != null && savedInstanceState.containsKey("origen")) {
			idSala = savedInstanceState.getInt("idsala");
			origen = (Enumerados.TipoOrigen) savedInstanceState.getSerializable("origen");
		}
	}	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("idsala", idSala);
		outState.putSerializable("origen", origen);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Drops the host's items, so only the refresh item from menu_actualizar remains.
		menu.clear();
		inflater.inflate(R.menu.menu_actualizar, menu);	
		super.onCreateOptionsMenu(menu, inflater);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {			

		if (item.getItemId() == R.id.itemRefresh) {
			try {
				elegirRangoHabitaciones();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
			
		else if (item.getItemId() == android.R.id.home) {
			// Embedded, Up does nothing here and the call falls through to super.
			if (origen == Enumerados.TipoOrigen.ACTIVITY)
				getActivity().finish();		
		}
		return super.onOptionsItemSelected(item);
	}


	
	@Override
	public void onResume() {
		// Reloads on return with the last accepted range, for example 10 to 200, but never on the
		// first resume or after an empty end field.
		if (numHabFin > 0 && numHabIni >= 0 && !inicio) {
			cargaUsuarios tarea = new cargaUsuarios();
			tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
		inicio = false;
		super.onResume();
	}	

	private class cargaUsuarios extends AsyncTask<Void, Void, Integer>{
	

		public cargaUsuarios(){}
		
		@Override
		protected Integer doInBackground(Void... params) {
			
			try {	
				Staff staff = Staff.getStaff();
				// getActivity() is called on the worker thread and passed as context.
				ArrayList<UsuarioCheckin> lCheckin = staff.consultarUsuariosConCheckin(idSala, numHabIni, numHabFin, getActivity());
				if (lCheckin != null)
					listadoCheckin = lCheckin;					
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			// The result is ignored; onPostExecute reads listadoCheckin instead.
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
			try {
				if (listadoCheckin.size() == 0)
					emptyLayout.setVisibility(View.VISIBLE);
				else
					emptyLayout.setVisibility(View.GONE);
				
				actualizarLista();
			}
			catch(Exception e){
				e.printStackTrace();
			}

			// Outside the try, so the bar hides even when updating the list throws.
			progreso.setVisibility(View.GONE);
		}
	}
	
}
