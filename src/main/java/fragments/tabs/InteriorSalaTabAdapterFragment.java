/*
 * Builds the pages shown inside a room: page 0 is the room content chosen by tipoSala, page 1 a
 * user list or a comment list, page 2 the comments and page 3 a staff request or advertising form.
 * The full constructor stores the room data, configuration, type, origin and pager that getItem
 * hands to these fragments, while the shorter constructors leave them null or zero. Created pages
 * are cached per position, and tab icons come from iconos.
 */
package fragments.tabs;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;

import elbeTia.ConfiguracionDeSala;
import elbeTia.DatosSala;
import elbeTia.Enumerados;

import evneLio.com.es.ApplicationState;

import com.actionbarsherlock.app.SherlockFragment;
import com.viewpagerindicator.IconPagerAdapter;

import fragments.interiorSala.FormularioPeticionesFragment;
import fragments.interiorSala.FormularioPublicidadFragment;
import fragments.interiorSala.ListadoComentariosFragment;
import fragments.interiorSala.ListadoUsuariosFragment;
import fragments.interiorSala.SalaHtmlFragment;
import fragments.interiorSala.SalaHtmlRemotaFragment;
import fragments.interiorSala.SalaSimpleFragment;
import fragments.interiorSala.SalaSimpleRemotaFragment;
import fragments.interiorSala.SalaZipFragment;
import fragments.interiorSala.SalaZipRemotaFragment;

import util.TypefaceSpan;

public class InteriorSalaTabAdapterFragment extends FragmentPagerAdapter implements IconPagerAdapter {

	private String[] titulos;
	private int[] iconos;

	private DatosSala datosSala = null;
	private ConfiguracionDeSala config = null;
	private int tipoSala = 0;
	private int origen = 0;

	/**
	 * One cached page per position; positions above 3 fall outside it.
	 */
	private SherlockFragment[] ventanas = {null,null,null,null};

	private Activity activity;
	
	private ViewPager pager;
	
	public InteriorSalaTabAdapterFragment(Fragment fm, int[] iconos, String[] titulos) {
		super(fm.getChildFragmentManager());
		this.titulos = titulos;
		this.iconos = iconos;
	}

	public InteriorSalaTabAdapterFragment(FragmentManager fm, int[] iconos, String[] titulos ) {
		super(fm);
		this.titulos = titulos;
		this.iconos = iconos;
	}

	public InteriorSalaTabAdapterFragment(
			FragmentManager fm,
			int[] iconos, 
			String[] titulos,
			DatosSala datosSala,
			ConfiguracionDeSala config,
			int tipoSala,
			ViewPager pager,
			int origen,
			Activity activity) {
		
		super(fm);
		
		this.titulos = titulos;
		this.iconos = iconos;
		
		this.datosSala = datosSala;
		this.config = config;
		this.tipoSala = tipoSala;
		this.pager = pager;
		this.origen = origen;
		this.activity = activity;
		
	}	

	/**
	 * @see android.support.v4.view.PagerAdapter#getPageTitle(int)
	 */
	@Override
	public CharSequence getPageTitle(int position) {
				
		// The title index wraps with modulo, so titulos must not be empty.
		SpannableString titulo = new SpannableString(titulos[position % titulos.length]);
		titulo.setSpan(new TypefaceSpan(this.activity), 0, titulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return titulo;
		
	}
	
	/**
	 * @see android.support.v4.app.FragmentPagerAdapter#getCount()
	 */
	@Override
	public int getCount() {
		
		// titulos must not be null here.
		return titulos.length;
	}

	/**
	 * @see android.support.v4.app.FragmentPagerAdapter#getItem(int)
	 */
	@Override
	public Fragment getItem(int position) {
		
		SherlockFragment ventana = ventanas[position];
	    
	    if(ventana == null) {
	    
	    	if(position == 0) {
	    		
			    // The room type selects the content view: 6 zip, 2, 8 and 10 HTML, 3 remote HTML,
			    // 7 remote zip, 5 remote simple, and 4 or any other value the simple view, which
			    // also receives the pager.
			    switch(tipoSala){
			    	case 6:
			    		ventana = new SalaZipFragment(config);
			    		break;

			    	case 2:
			    		ventana = new SalaHtmlFragment(config);
			    		break;
			    		
			    	case 3:
			    		ventana = new SalaHtmlRemotaFragment(config, datosSala.pDatosSala);
			    		break;
	
			    	case 4:
			    		ventana = new SalaSimpleFragment(config,datosSala,this.pager);
			    		break;
			    		
			    	case 7:
			    		ventana = new SalaZipRemotaFragment(config, datosSala.pDatosSala);
			    		break;
	
			    	case 5:
			    		ventana = new SalaSimpleRemotaFragment(config,datosSala,this.pager);
			    		break;
			    		
			    	case 8:
			    		ventana = new SalaHtmlFragment(config);
			    		break;

			    	case 10:
			    		ventana = new SalaHtmlFragment(config);
			    		break;			    		
			    		
			    	default:
			    		ventana = new SalaSimpleFragment(config,datosSala,this.pager);
			    		break;
			    		
			    }
	    		
	    	} else if(position == 1 && (tipoSala == 2 ||tipoSala == 4 || tipoSala == 6 || tipoSala == 10 && !ApplicationState.usuario.alias.contains("anonimo")) ) {
	    		// Because && binds tighter than ||, types 2, 4 and 6 get the user list whatever
	    		// the alias, while type 10 gets it only when the user alias lacks "anonimo"; the
	    		// alias is read only for type 10.
	    		ventana = new ListadoUsuariosFragment(datosSala.pDatosSala.getIdSala());
	    	} else if(position == 1 && (tipoSala == 3 ||tipoSala == 5 || tipoSala == 7 ||  tipoSala == 10 && ApplicationState.usuario.alias.contains("anonimo")) ) {
	    		// Mirror of the previous test: types 3, 5 and 7, or type 10 with an alias
	    		// containing "anonimo", get the comment list built with origen.
	    		ventana = new ListadoComentariosFragment(datosSala.pDatosSala,origen);	    		
	    	} else if(position == 2) {
	    		// Page 2 lists comments using the room configuration instead of origen.
	    		ventana = new ListadoComentariosFragment(datosSala.pDatosSala,config);	    		    		
	    	} else if(position == 3) {
	    		// A configuration with no staff form shows advertising; any other form type shows
	    		// the request form for this room.
	    		if(config.tipoFormularioStaff == Enumerados.TipoFormularioStaff.SIN_STAFF){
	    			ventana = new FormularioPublicidadFragment();
	    		}else{
	    			ventana = new FormularioPeticionesFragment(datosSala.pDatosSala,config);
	    		}	    		
	    	} else {
	    		// Reached for position 1 when the room type matched neither test above, e.g. type
	    		// 8 or 0; this switch then falls back to the HTML view, so type 8 at position 1
	    		// yields a SalaHtmlFragment.
	    		switch(tipoSala){
			    	case 6:
			    		ventana = new SalaZipFragment(config);
			    		break;

			    	case 2:
			    		ventana = new SalaHtmlFragment(config);
			    		break;
			    		
			    	case 3:
			    		ventana = new SalaHtmlRemotaFragment(config, datosSala.pDatosSala);
			    		break;

			    	case 4:
			    		ventana = new SalaSimpleFragment(config,datosSala,this.pager);
			    		break;
			    		
			    	case 7:
			    		ventana = new SalaZipRemotaFragment(config, datosSala.pDatosSala);
			    		break;

			    	case 5:
			    		ventana = new SalaSimpleRemotaFragment(config,datosSala,this.pager);
			    		break;			    		
			    		
			    	case 10:
			    		ventana = new SalaHtmlFragment(config);
			    		break;

			    	default:
			    		ventana = new SalaHtmlFragment(config);
			    		break;
			    		
			    }
	    	}
	    	// The room type and alias are evaluated only on the first request for each position.
	    	ventanas[position] = ventana;
	    }
		return ventana;    
	}

	/**
	 * @see com.viewpagerindicator.IconPagerAdapter#getIconResId(int)
	 */
	@Override
	public int getIconResId(int index) {
		// Indicator icon for a tab; iconos needs at least as many entries as there are titles.
		return this.iconos[index];
	}
	
}
