/*
 * Feeds a two-page room browser to a pager with an icon indicator: page 0 is a room list created
 * with the esQR flag, and page 1 shows news. Each page is created once and cached by position.
 * Icons can be replaced later through setIconos, while titles are styled with a TypefaceSpan from
 * the activity.
 */
package fragments.tabs;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Spannable;
import android.text.SpannableString;

import com.actionbarsherlock.app.SherlockFragment;
import com.viewpagerindicator.IconPagerAdapter;

import fragments.salas.ListadoSalasFragments;
import fragments.salas.NovedadesFragment;

import util.TypefaceSpan;

public class SalasTabAdapterFragment extends FragmentPagerAdapter implements IconPagerAdapter {

	private String[] titulos;
	private int[] iconos;
	private SherlockFragment[] ventanas = {null,null};
	/**
	 * Passed to the room list only when it is first created; false unless the five-argument
	 * constructor is used.
	 */
	private boolean esQR = false;
	
	private Activity activity;

	public SalasTabAdapterFragment(Fragment fm, int[] iconos, String[] titulos) {
		super(fm.getChildFragmentManager());
		this.titulos = titulos;
		// The supplied titles are replaced by two empty strings, so this constructor always yields
		// two pages with blank titles.
		this.titulos = new String[]{"",""};
		this.iconos = iconos;
	}

	public SalasTabAdapterFragment(
			FragmentManager fm,
			int[] iconos,
			String[] titulos,
			Activity activity) {
		
		super(fm);
		
		this.titulos = titulos;
		this.iconos = iconos;
		this.activity = activity;
		
	}
	
	public SalasTabAdapterFragment(
			FragmentManager fm,
			int[] iconos,
			String[] titulos,
			Activity activity,
			boolean esQR) {
		
		super(fm);
		
		this.titulos = titulos;
		this.iconos = iconos;
		
		this.activity = activity;
		this.esQR = esQR;
	}	

	/**
	 * @see android.support.v4.view.PagerAdapter#getPageTitle(int)
	 */
	@Override
	public CharSequence getPageTitle(int position) {
				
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
		
		// Positions beyond 1 fall outside the two-slot cache, so titulos should hold no more than
		// two entries.
		SherlockFragment ventana = ventanas[position];
		
	    if( ventana == null) {
	    
	    	if(position == 0) {	
	    		ventana = new ListadoSalasFragments(this.esQR);
	    	} else {
	    		ventana = new NovedadesFragment();
	    	}
	    	ventanas[position] = ventana;
	    }
		    
		return ventana;

	}
	
	/**
	 * @see com.viewpagerindicator.IconPagerAdapter#getIconResId(int)
	 */
	@Override
	public int getIconResId(int index) {
		return this.iconos[index];
	}

	/**
	 * Replaces only the icon array; cached pages are untouched, and the indicator reads the new
	 * icons on its next getIconResId call.
	 */
	public void setIconos(int[] nuevosIconos) {
		this.iconos = nuevosIconos;
	}
}
