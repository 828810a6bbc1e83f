/*
 * Gives a pager up to three request lists, all backed by PeticionesAbiertasFragment with a status
 * filter. Position 1 shows finished requests and every other position unfinished ones. Titles are
 * styled with a TypefaceSpan from the activity, and each page is created once and cached by
 * position.
 */
package fragments.tabs;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Spannable;
import android.text.SpannableString;

import elbeTia.Enumerados;

import com.actionbarsherlock.app.SherlockFragment;

import fragments.peticiones.PeticionesAbiertasFragment;

import util.TypefaceSpan;

/**
 * @see android.support.v4.app.FragmentPagerAdapter
 * 
 */
public class MisPeticionesTabAdapterFragment extends FragmentPagerAdapter {

	private String[] titulos;
	/**
	 * Page cache sized three, which bounds the positions getItem can serve.
	 */
	private SherlockFragment[] ventanas = {null,null,null};
	
	private Activity activity;

	public MisPeticionesTabAdapterFragment(Fragment fm, int[] iconos, String[] titulos) {
		super(fm.getChildFragmentManager());
		this.titulos = titulos;
	}

	public MisPeticionesTabAdapterFragment(
			FragmentManager fm,
			int[] iconos,
			String[] titulos,
			Activity activity) {
		
		super(fm);
		
		this.titulos = titulos;
		this.activity = activity;
		
	}	

	/**
	 * @see android.support.v4.view.PagerAdapter#getPageTitle(int)
	 */
	@Override
	public CharSequence getPageTitle(int position) {
				
		// Modulo wraps the index into titulos, e.g. position 3 with two titles reads titulos[1].
		SpannableString titulo = new SpannableString(titulos[position % titulos.length]);
		titulo.setSpan(new TypefaceSpan(this.activity), 0, titulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return titulo;
		
	}
	
	/**
	 * @see android.support.v4.app.FragmentPagerAdapter#getCount()
	 */
	@Override
	public int getCount() {
		// A null title array gives an empty pager rather than an exception.
		return this.titulos != null ? this.titulos.length : 0;
	}

	/**
	 * @see android.support.v4.app.FragmentPagerAdapter#getItem(int)
	 */
	@Override
	public Fragment getItem(int position) {
		
		SherlockFragment ventana = ventanas[position];
		
	    if( ventana == null) {
	    
	    	if(position == 0) {	
	    		ventana = new PeticionesAbiertasFragment(Enumerados.FiltroEstadosPeticion.NO_TERMINADAS);
	    	} else if( position == 1 ) {
	    		ventana = new PeticionesAbiertasFragment(Enumerados.FiltroEstadosPeticion.TERMINADAS);
	    	} else {
	    		// Position 2 repeats the unfinished filter used at position 0.
	    		ventana = new PeticionesAbiertasFragment(Enumerados.FiltroEstadosPeticion.NO_TERMINADAS);
	    	}
	    	ventanas[position] = ventana;
	    }
		    
		return ventana;

	}
		
}
