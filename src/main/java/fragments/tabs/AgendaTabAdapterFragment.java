/*
 * Supplies a three-page contact agenda to a ViewPager. Each page title is its caption styled with
 * a TypefaceSpan built from the activity. getItem creates each page's contact fragment once and
 * keeps it in a per-position cache.
 */
package fragments.tabs;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Spannable;
import android.text.SpannableString;

import com.actionbarsherlock.app.SherlockFragment;

import fragments.agenda.ContactosConocidosFragment;
import fragments.agenda.ContactosFragment;
import fragments.agenda.ContactosProfesionalFragment;

import util.TypefaceSpan;

public class AgendaTabAdapterFragment extends FragmentPagerAdapter {

	private String[] titulos;
	/**
	 * Per-position cache of created pages; its length of three caps the positions getItem accepts.
	 */
	private SherlockFragment[] ventanas = {null,null,null};
	
	private Activity activity;

	public AgendaTabAdapterFragment(Fragment fm, int[] iconos, String[] titulos) {
		super(fm.getChildFragmentManager());
		this.titulos = titulos;
	}

	public AgendaTabAdapterFragment(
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
				
		// The modulo keeps the index inside titulos, e.g. position 4 with three titles reads
		// titulos[1]; an empty titulos array would divide by zero.
		SpannableString titulo = new SpannableString(titulos[position % titulos.length]);
		titulo.setSpan(new TypefaceSpan(this.activity), 0, titulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return titulo;
		
	}
	
	/**
	 * @see android.support.v4.app.FragmentPagerAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return this.titulos != null ? this.titulos.length : 0;
	}

	/**
	 * @see android.support.v4.app.FragmentPagerAdapter#getItem(int)
	 */
	@Override
	public Fragment getItem(int position) {
		
		// A cached page is returned as is, so later calls for the same position reuse one
		// instance.
		SherlockFragment ventana = ventanas[position];
		
	    if( ventana == null) {
	    
	    	if(position == 0) {	
	    		ventana = new ContactosConocidosFragment();
	    	} else if( position == 1 ) {
	    		ventana = new ContactosFragment();
	    	} else {
	    		ventana = new ContactosProfesionalFragment();
	    	}
	    	ventanas[position] = ventana;
	    }
		    
		return ventana;

	}
		
}
