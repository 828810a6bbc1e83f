/*
 * Hosts a single profile-summary fragment plus temporary social-network fragments, and takes
 * callbacks through PerfilActivoInterface when a Twitter, LinkedIn or generic fragment finishes.
 * Each callback removes the finished fragment in its own transaction and then re-shows the summary
 * through showFragment, which also resets the action bar title. LinkedIn data is flattened into
 * string extras and passed to PerfilProfesionalActivity with request code 3, and onActivityResult
 * re-shows the summary when that code returns. The Bbdd helper created in onCreate is opened there
 * and in onResume, and closed in onPause. Back and the home button both route through
 * retornoLayoutAnexo.
 */
package activities.inicial;

import activities.perfiles.PerfilProfesionalActivity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import bbdd.Bbdd;

import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.code.linkedinapi.schema.Company;
import com.google.code.linkedinapi.schema.Education;
import com.google.code.linkedinapi.schema.Educations;
import com.google.code.linkedinapi.schema.Location;
import com.google.code.linkedinapi.schema.MemberUrl;
import com.google.code.linkedinapi.schema.MemberUrlResources;
import com.google.code.linkedinapi.schema.Person;
import com.google.code.linkedinapi.schema.Position;
import com.google.code.linkedinapi.schema.ThreeCurrentPositions;
import com.google.code.linkedinapi.schema.ThreePastPositions;

import fragments.inicial.PerfilActivoFragment;
import fragments.redes.LinkedinFragment;
import fragments.redes.TwitterWebviewFragment;

import java.util.List;

import twitter4j.User;

import util.Funciones;
import util.TypefaceSpan;

public class PerfilActivoActivity extends SherlockFragmentActivity implements PerfilActivoInterface {

    /**
     * Index of the summary fragment in the fragments array; FRAGMENT_COUNT is derived from it, so
     * the array has exactly one slot.
     */
    private static final int RESUMEN = 0;
    private static final int FRAGMENT_COUNT = RESUMEN +1;
    /**
     * Created and opened in onCreate; onResume points its activity field at this instance and
     * reopens it, and onPause closes it.
     */
    public Bbdd bd;
    /**
     * Fragments toggled by showFragment, indexed by the constants above; slot RESUMEN is filled
     * from the layout in onCreate.
     */
    private Fragment[] fragments = new Fragment[FRAGMENT_COUNT];
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfil_activo);
        // Tablets, as flagged by the esTablet resource, may rotate freely; phones are locked to
        // portrait.
        boolean isTablet = getResources().getBoolean(R.bool.esTablet);
        if (isTablet){
        	Log.d("SPOTLINKER","orientacion: estoy en un tablet");
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }else{
        	Log.d("SPOTLINKER","orientacion: estoy en un movil");
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
		    
        bd = new Bbdd(this);
        bd.abrir();
        try {
        	FragmentManager fm = getSupportFragmentManager();
  	        // Taken from the layout rather than created, so activity_perfil_activo must declare a
  	        // fragment with this id.
  	        fragments[RESUMEN] = fm.findFragmentById(R.id.perfilActivoFragment);
  	      
  	        // False keeps this initial display out of the back stack, so Back cannot undo it.
  	        showFragment(RESUMEN, false);	  
        }catch(Exception e){
        	e.printStackTrace();
        }
    }
    
    /**
     * Muestra el fragment especificado
     * @param fragmentIndex
     * @param addToBackStack
     */
    public  void showFragment(int fragmentIndex, boolean addToBackStack) {
    	// Builds one transaction that shows the slot at fragmentIndex and hides every other slot;
    	// an index outside the array hides all of them.
    	try {
    			FragmentManager fm = getSupportFragmentManager();
    	        FragmentTransaction transaction = fm.beginTransaction();
    	        for (int i = 0; i < fragments.length; i++) {
    	            if (i == fragmentIndex) {
    	                transaction.show(fragments[i]);
    	            } else {
    	                transaction.hide(fragments[i]);
    	            }
    	        }
    	        //mostramos el título correspondiente dependiendo de la vista que esté cargada
            	ActionBar actionBar = getSupportActionBar();
            	// Only the summary index resets the title; it is wrapped in a SpannableString so
            	// TypefaceSpan covers its whole length, from 0 to length().
            	if(fragmentIndex==RESUMEN){
        			SpannableString titulo = new SpannableString(getString(R.string.perfilActivo));
  	    			titulo.setSpan(new TypefaceSpan(this), 0, titulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
  	    			actionBar.setTitle(titulo);
        			actionBar.setDisplayOptions(0x8);
        		}
  	        
    	        // Adding to the back stack would let Back reverse this show/hide; all calls in
    	        // this class pass false.
    	        if (addToBackStack) {
    	            transaction.addToBackStack(null);
    	        }
    	        
    	        // Commit schedules the transaction rather than running it at once, so the
    	        // visibility change happens after this method returns.
    	        transaction.commit();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
   /**
    * Hides only the slot matching fragmentIndex and leaves the others untouched; an out-of-range
    * index commits an empty transaction.
    */
   public void hideFragment(int fragmentIndex){
	   try {
   			FragmentManager fm = getSupportFragmentManager();
   	        FragmentTransaction transaction = fm.beginTransaction();
   	        for (int i = 0; i < fragments.length; i++) {
   	            if (i == fragmentIndex) {
   	            	transaction.hide(fragments[i]);
   	                
   	            } 
   	        }
   	        transaction.commit();
	   }catch (Exception e){
		   e.printStackTrace();
	   }
   }
   
   /**
    * Removes the slot's fragment from the manager; the fragments array keeps its reference.
    */
   public void removeFragment(int fragmentIndex){
	   try {
   			FragmentManager fm = getSupportFragmentManager();
   	        FragmentTransaction transaction = fm.beginTransaction();
   	        for (int i = 0; i < fragments.length; i++) {
   	            if (i == fragmentIndex) {
   	            	transaction.remove(fragments[i]);
   	                
   	            } 
   	        }
   	        transaction.commit();
	   }catch (Exception e){
		   e.printStackTrace();
	   }
   }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	 
	    // Every menu item is consumed by returning true; only home triggers an action, and it
	    // behaves like hardware Back except that the result of retornoLayoutAnexo is not used.
	    if(item.getItemId() == android.R.id.home) {
			//Si pulsamos en el boton de actionBar home hacemos lo mismo siempre.
	    	retornoLayoutAnexo();
	    }
	   return true;
	}

	
	/**
	 * Twitter callback: hands the image string to the summary fragment, removes the given network
	 * fragment, then re-shows the summary.
	 */
	@Override
	public void setUsuarioTw(User u, String imagen, Fragment fRedes) {
		try{
			PerfilActivoFragment f = (PerfilActivoFragment) getSupportFragmentManager()
				    .findFragmentById(R.id.perfilActivoFragment);
			// The summary fragment may not be found in the manager, so the image is set only when
			// the lookup succeeds.
			if (f != null){
				f.setImagen(imagen);
			}
			
			//borramos el fragmento de twitter
			Log.d("SPOTLINKER","Borrando fragmento twitter");
	    	FragmentManager fm = getSupportFragmentManager();
	    	FragmentTransaction transaction = fm.beginTransaction();
	    	transaction.remove(fRedes);
	    	transaction.commit();
	    	//volvemos a mostrar la vista del perfil activo
	    	showFragment(RESUMEN, false);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Generic callback that does the same work as setUsuarioTw, but commits the removal of the
	 * network fragment before handing the image to the summary fragment.
	 */
	public void setImagen(String imagen , Fragment fRedes){
		//setear imagen y eliminar fragment
		try{
			//borramos el fragmento de redes
			Log.d("SPOTLINKER","borrando fragmento");
		    FragmentManager fm = getSupportFragmentManager();
	    	FragmentTransaction transaction = fm.beginTransaction();
		    transaction.remove(fRedes);
		    transaction.commit();
			PerfilActivoFragment f = (PerfilActivoFragment) getSupportFragmentManager()
				    .findFragmentById(R.id.perfilActivoFragment);
			if (f != null){
				f.setImagen(imagen);
			}
			showFragment(RESUMEN, false);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Flattens a LinkedIn Person into nine string extras, each falling back to an empty string
	 * when its source is null, so none of them is null; a null persona sends all nine empty.
	 */
	@Override
	public void setUsuarioLinkedin(Person persona, LinkedinFragment liFrag) {
		try{
			String url = ""; 
			String empresa = "";
			String puestoActual = "";
			String sector = "";
			String estudios = "";
			String puestoAnterior ="";
			String web = "";
			String area = "";
			String textoLibre = "";
			if (persona != null){
				url = persona.getPublicProfileUrl();
				if (url != null){
					url = url.replace("http://www.", "");
				}else{
					url = "";
				}
				
				List<Position> positions = null;
				ThreeCurrentPositions threeCurrentPositions = persona.getThreeCurrentPositions();
				if (threeCurrentPositions!=null){
					positions = threeCurrentPositions.getPositionList();
				}
				
				if (positions!=null && positions.size() > 0){
					// Only the first current position supplies the company and the current title.
					Position p = positions.get(0);
					Company c = p.getCompany();
					if (c!=null){
						empresa = c.getName();
						if(empresa==null){
							empresa = "";
						}
					}
					puestoActual = p.getTitle();
					if (puestoActual == null){
						puestoActual = "";
					}
				}
				
				sector = persona.getIndustry();
				if (sector ==null){
					sector = "";
				}
				
				List<Education> ledu = null;
				Educations education = persona.getEducations();
				if (education!=null){
					ledu = education.getEducationList();
				}
				if (ledu!=null && ledu.size() > 0){
					// Takes the last education entry, not the first, and joins school and degree
					// as "School | Degree"; with no school name the text starts with " | ".
					Education e = ledu.get(ledu.size() -1); 
					if (e.getSchoolName()!=null){
						estudios = e.getSchoolName();
					}
					if (e.getDegree()!=null){
						estudios = estudios + " | " + e.getDegree();
					}
				}
				
				List<Position> llastPost = null;
				ThreePastPositions threePastPositions = persona.getThreePastPositions();
				if (threePastPositions!=null){
					llastPost = threePastPositions.getPositionList();
				}
				if (llastPost != null && llastPost.size()>0){
					Position p = llastPost.get(0);
					// The previous position is filled only when both title and company name are
					// present; the puestoEnEmpresa resource formats them, title first and company
					// name second.
					if (p!=null&& p.getTitle()!=null && p.getCompany()!=null&& p.getCompany().getName() !=null)
						puestoAnterior = String.valueOf(getString(R.string.puestoEnEmpresa,p.getTitle(),p.getCompany().getName()));
				}
				
				List<MemberUrl> urls = null;
				MemberUrlResources memberUrlResources = persona.getMemberUrlResources();
				if (memberUrlResources != null){
					urls = memberUrlResources.getMemberUrlList();
				}
				if (urls!=null && urls.size()>0 && urls.get(0).getUrl()!=null){
					String r = urls.get(0).getUrl().replace("http://", "");
					web = r;
				}
				
				Location l = persona.getLocation();
				if (l!=null){
					area = l.getName();
					if (l.getName() == null){
						area = "";
					}
				}
				
				textoLibre = persona.getHeadline();
				if (persona.getHeadline()==null){
					textoLibre = "";
				}
			}
			
			 Intent i = new Intent(this, PerfilProfesionalActivity.class);
		      i.putExtra("url", url);
		      i.putExtra("empresa",empresa);
		      i.putExtra("puestoActual",puestoActual);
		      i.putExtra("sector",sector);
		      i.putExtra("estudios",estudios);
		      i.putExtra("puestoAnterior",puestoAnterior);
		      i.putExtra("web",web);
		      i.putExtra("area",area);
		      i.putExtra("textoLibre",textoLibre);
		      // Request code 3 is matched in onActivityResult to re-show the summary; the "tipo"
		      // extra is also 3.
		      i.putExtra("tipo", 3);
		      startActivityForResult(i, 3);
		      // After the profile activity is launched, the network container is hidden and the
		      // LinkedIn fragment is removed.
		      LinearLayout redes = (LinearLayout) findViewById(R.id.redesFragment);
			  redes.setVisibility(View.GONE);
			  FragmentManager fm = getSupportFragmentManager();
			  FragmentTransaction transaction = fm.beginTransaction();
			  Log.d("SPOTLINKER","borrando fragmento linkedin");
			  transaction.remove(liFrag);
		      transaction.commit();
		}catch(Exception e){
			e.printStackTrace();
		}	     
	}
	
	/**
	 * Always re-shows the summary first, then forwards Back to a LinkedIn or Twitter fragment
	 * found in redesFragment. Returns false when any fragment is there, so onKeyDown consumes the
	 * key; returns true when there is none or an exception was caught, so the default Back
	 * handling runs.
	 */
	private boolean retornoLayoutAnexo() {
	try{
		//si pulsamos back desde un layout que no sea el principal nos devuelve al principal
	   	showFragment(RESUMEN, false);
	   	
	   	Fragment f = getSupportFragmentManager().findFragmentById(R.id.redesFragment);
	   	if (f!=null){
	   		if (f instanceof LinkedinFragment){
	   			LinkedinFragment linkedin = (LinkedinFragment) f;
	   			linkedin.myOnKeyDownBack();
	   		}
	   		if(f instanceof TwitterWebviewFragment){
	   			TwitterWebviewFragment tw = (TwitterWebviewFragment) f;
	   			tw.myOnKeyDownBack();
	   		}
	   		return false;
	   	}
	}catch(Exception e){
		e.printStackTrace();
	}
	   return true;     
	}
	
	public void salir(Fragment fragmentAnexo){
		try{
			showFragment(RESUMEN, false);
	    	//borramos el fragmento generico
			Log.d("SPOTLINKER","Borrando fragmento generico");
	    	FragmentManager fm = getSupportFragmentManager();
	    	FragmentTransaction transaction = fm.beginTransaction();
	    	transaction.remove(fragmentAnexo);
	    	transaction.commit();
		}catch(Exception e){
			e.printStackTrace();
		}
    	
    }
	
	/**
	 * Libera recursos
	 */
	@Override
	public void onDestroy(){
		// Passes the root layout to unbindDrawables before super.onDestroy runs.
		Funciones f = Funciones.getFunciones(this);
		f.unbindDrawables(findViewById(R.id.layoutPerfilActivo));
		 super.onDestroy();
	}
	
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 boolean b;
		 // For Back, false from retornoLayoutAnexo is returned at once without calling super;
		 // otherwise the event falls through to the default key handling.
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 b = retornoLayoutAnexo();
			 if (!b) return b;
		 }	
		 b = super.onKeyDown(keyCode, event);
		 return b;
	}
	
	@Override
	public void onResume(){
		// Points the database helper at this instance before reopening it; this pairs with cerrar
		// in onPause.
		bd.activity = this;
		bd.abrir();
		super.onResume();
	}
	
	@Override
	public void onPause(){
		bd.cerrar();
		super.onPause();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
	      super.onActivityResult(requestCode, resultCode, data); 
	      // Code 3 is the request started in setUsuarioLinkedin; any other code is ignored.
	      if(requestCode==3){
	          //al volver del perfil profesional mostramos de nuevo el perfil activo
	    	  showFragment(RESUMEN, false);
	       }
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    // Analytics tracking is started here and stopped in onStop, following the visible
	    // lifetime.
	    EasyTracker.getInstance(this).activityStart(this);
	  }

	  @Override
	  public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	  }

}
