/*
 * Lists the staff rooms in a ListView. The action bar shows the menu icon as its logo, and the
 * options menu is left empty. onActivityCreated hands the list to an AdapterListaSalasStaff along
 * with a static bitmap cache, which each onCreateView replaces with a new map. Row taps have no
 * effect.
 */
package fragments.peticiones;

import activities.menuLateral.BaseAppActivity;

import adapters.AdapterListaSalasStaff;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import elbeTia.RegionSalaStaff;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

import java.util.ArrayList;
import java.util.HashMap;

import util.Funciones;
import util.TypefaceSpan;

/**
 * Shows the staff rooms passed to the constructor, or after recreation those stored in the
 * database. Nothing is loaded from the server here.
 */
public class ListaSalasStaffFragment extends SherlockFragment {

    private ListView listView;
	
	/**
	 * Shared by all instances, yet replaced on every onCreateView before the adapter receives it.
	 */
	public static HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	
	/**
	 * This reference goes to the adapter as it stands. It is read from the database only when
	 * still null.
	 */
	private ArrayList<RegionSalaStaff> listaSalasStaff;

    /**
     * This constructor, used on recreation, leaves listaSalasStaff null; onActivityCreated then
     * reads the rooms from the host's database.
     */
    public ListaSalasStaffFragment() {
    }

    /**
     * Used when the rooms are already at hand; they are shown without a database read.
     */
    public ListaSalasStaffFragment(ArrayList<RegionSalaStaff> lSalas) {
    	this.listaSalasStaff = lSalas;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		cache = new HashMap<String, Bitmap>();
	
		View vista = inflater.inflate(R.layout.fragment_lista, container, false);
		
		Funciones funciones = Funciones.getFunciones(getActivity());
		funciones.setFonts(getActivity(),vista);
		return vista;
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
	
		try {
			
			SherlockFragmentActivity actividad=(SherlockFragmentActivity) getActivity();			
			
			ActionBar toolbar=actividad.getSupportActionBar();
			SpannableString titulo=new SpannableString(getString(R.string.tusSalasStaff));
			titulo.setSpan(new TypefaceSpan(getActivity()), 0, titulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);				
			toolbar.setTitle(titulo);

			// Unlike the check-in screen, this one always adds the custom and home parts and the
			// menu-icon logo.
			toolbar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_USE_LOGO);
			toolbar.setLogo(R.drawable.ic_action_menu);
	
			listView = (ListView) getView().findViewById(R.id.lista);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int posicion, long id) {
				}
			});
			// Recreated through the empty constructor: the same rooms the side menu passes in.
			if (listaSalasStaff == null)
				listaSalasStaff = ((BaseAppActivity) getActivity()).bd.getSalasStaff(ApplicationState.usuario);
			// Called once per onActivityCreated, whether the rooms came from the constructor or
			// from the database.
			actualizarLista();
			
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Builds the adapter when the list view has none; otherwise passes the current list to refill
	 * and keeps the adapter.
	 */
	private void actualizarLista() {
		try {
			if (listView.getAdapter() == null) {
				AdapterListaSalasStaff eventLogAdapter = new AdapterListaSalasStaff(listaSalasStaff, getActivity(), cache);
				listView.setAdapter(eventLogAdapter);			
				listView.invalidate();
			}
			else {
				AdapterListaSalasStaff adapter = (AdapterListaSalasStaff) listView.getAdapter();
				adapter.refill(listaSalasStaff);	
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for onCreateOptionsMenu to be called, which is where the host's items get
		// removed.
		setHasOptionsMenu(true);
	}	

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Nothing is inflated after clearing, so while this fragment shows, the menu has no items.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);

	}

}
