/*
 * Runs a LinkedIn OAuth sign-in inside a WebView and passes the signed-in user's data to the
 * hosting activity. onActivityCreated wires the WebView and starts cargaLinkedin, which fetches a
 * request token off the UI thread and then loads its authorization page. When the WebView starts
 * loading a URL that begins with OAUTH_CALLBACK_URL, getUsuarioLinkedin exchanges the verifier for
 * an access token and fetches either the picture URL or a set of profile fields, depending on
 * tipo. Both tasks share oAuthService, factory and liToken, so the first must finish before the
 * second can succeed. Results and exits reach the activity only through PerfilActivoInterface, on
 * the UI thread.
 */
package fragments.redes;

import activities.inicial.PerfilActivoInterface;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.google.code.linkedinapi.client.LinkedInApiClient;
import com.google.code.linkedinapi.client.LinkedInApiClientFactory;
import com.google.code.linkedinapi.client.enumeration.ProfileField;
import com.google.code.linkedinapi.client.oauth.LinkedInAccessToken;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthService;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthServiceFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInRequestToken;
import com.google.code.linkedinapi.schema.Person;

import java.util.EnumSet;

/**
 * The host activity must implement PerfilActivoInterface, because onActivityCreated casts it to
 * that type; results arrive through setImagen, setUsuarioLinkedin or salir, each of which receives
 * this fragment.
 */
public class LinkedinFragment extends SherlockFragment {

   
    
    private WebView webview;
    private ProgressBar progreso;
	 PerfilActivoInterface interfaz;
	 /**
	  * Written by cargaLinkedin and read by getUsuarioLinkedin for the access-token exchange; it
	  * stays null if the request-token call fails.
	  */
	 LinkedInRequestToken liToken;
	 LinkedInApiClient client;
	 /**
	  * Lets the anonymous WebViewClient and the Runnables pass this fragment, since inside them
	  * "this" is the inner object.
	  */
	 private LinkedinFragment f;
	 /**
	  * Compared with tipo in getUsuarioLinkedin; for any other tipo only the ID is read and no
	  * interface method is called.
	  */
	 public static int IMAGEN=1;
	 public static  int PERFIL=2;
	 
	 public static  final String OAUTH_CALLBACK_SCHEME = "x-oauthflow-linkedin";
	 public static  final String OAUTH_CALLBACK_HOST = "callback";
	 /**
	  * Given as the callback when requesting the token, so the authorization page redirects to a
	  * URL starting with it; onPageStarted watches for that prefix.
	  */
	 public static  final String OAUTH_CALLBACK_URL = "http://linkedin_oauth/success";
	 public static  final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	 public static  final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
	 /**
	  * 1 is IMAGEN. When the system recreates the fragment it calls the no-argument constructor;
	  * onCreate then restores the choice saved in onSaveInstanceState.
	  */
	 private int tipo=1; 
	 /**
	  * Both this field and oAuthService stay null until cargaLinkedin's background step runs.
	  */
	 private LinkedInApiClientFactory factory;
	 private LinkedInOAuthService oAuthService;
	
	 /**
	  * 0 until getUsuarioLinkedin starts; it is then set to 1 so that later loads of the callback
	  * URL start no further exchange.
	  */
	 private int inicio=0;
	 
	 

	public LinkedinFragment (){
	
	}

	
	
	/**
	 * The value given here is written out by onSaveInstanceState, so it survives recreation
	 * through the no-argument constructor.
	 */
	public LinkedinFragment (int tip){
		super();
		this.tipo=tip;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The inflated layout must contain the progressbar and webview ids that onActivityCreated
		// looks up.
		return inflater.inflate(R.layout.fragment_twitterwebview, container,	
				false);

	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		// Any setup failure, such as a host that does not implement PerfilActivoInterface, is only
		// printed, and then no task is started.
		try{
		
			f=this;
			 progreso = (ProgressBar) getView().findViewById(R.id.progressbar);
		     webview = (WebView) getView().findViewById(R.id.webview);
		   
			  
		     interfaz=(PerfilActivoInterface) getActivity();
		    
		      webview.requestFocus(View.FOCUS_DOWN);
		   
		      webview.setWebViewClient(new WebViewClient() {

		    	  @Override
		        public void onPageStarted(WebView view, String url, Bitmap favicon) {
		           
		    		  // Shown at every page start and hidden again in onPageFinished.
		    		  progreso.setVisibility(View.VISIBLE);
		    		 
		    		  // the OAuth callback carries the verifier; handle it only once
		    		  if (url.startsWith(OAUTH_CALLBACK_URL)&&inicio==0)
		    		  {
		    			  getUsuarioLinkedin tarea= new getUsuarioLinkedin(url);
		    			  tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		    			  
		    		  }
		    		  
		    	  }

		    	  @Override
			        public void onPageFinished(WebView view, String url) {
		    			      	 
		    		  progreso.setVisibility(View.GONE);
		    	  }

		    	  @Override
		    	  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		    		  Log.d("SPOTLINKER","error linkedin"+description);
		    
		    		  try{
		    			  // On a load error the fragment is hidden, not removed, so it stays in
		    			  // the fragment manager.
		    			  FragmentTransaction transaction2 = getFragmentManager().beginTransaction();
		    			  transaction2.hide(f);
		    			  
		    			  transaction2.commit();
		    		  }catch(Exception e){e.printStackTrace();}
		    	  }
		    	  
		      });

		      webview.getSettings().setJavaScriptEnabled(true);

		      webview.setVisibility(View.VISIBLE);
		        
			try
			  { 
			      // This catch covers only the start of the task; network failures are handled
			      // inside cargaLinkedin.
			      cargaLinkedin tarea= new cargaLinkedin();
		    	  tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			
			     
			  }catch (Exception e){
				 Toast toast1 =Toast.makeText(getActivity().getApplicationContext(), getString(R.string.errorLinkedin2), Toast.LENGTH_LONG);
				 toast1.setGravity(Gravity.CENTER, 0, 0); toast1.show();
				 e.printStackTrace();
				 interfaz.salir(f);
			  }
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	  
	  // returns the value of the first query parameter for "oauth_token", otherwise of the second one
	  public String extractParamFromUrl(String url,String campo)
	  {
		  String param=null;
		  String[] corte1=url.split("\\?");
		  String[] corte2=null;
		  String[] corte3=null;
		 
		  
		  
		  
		  // Only the text between the first and second '?' is examined.
		  if(corte1.length>1)
			  corte2=corte1[1].split("\\&");
			  
		  if(campo.equals("oauth_token"))
		  {
			  if (corte2!=null && corte2.length>0)
				  corte3=corte2[0].split("\\=");
		  }else{
			  if (corte2!=null&&corte2.length>1)
				  corte3=corte2[1].split("\\=");
			  
		  }
		  
		  if (corte3!=null && corte3.length>1)
			  param=corte3[1];
		  
		  return param;
	  }
	
	
	
	
	
	@Override
	public void onPause() {
		super.onPause();
	
	}

	 
	  @Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            	// clear old menu
             menu.clear();
        	    
			  super.onCreateOptionsMenu(menu, inflater);

		}
	  
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// A saved tipo replaces the default; a missing key keeps the current value.
			if (savedInstanceState!=null)
				tipo=savedInstanceState.getInt("tipo",tipo);
			// Without this, onCreateOptionsMenu would not be called, and the host's menu items
			// would not be cleared.
			setHasOptionsMenu(true);
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putInt("tipo",tipo);
		}

 
	  
	@Override
	public void onResume() {
		
		super.onResume();
		
		
	}
	

	    
    /**
     * Builds the OAuth service, the client factory and the request token on a pool thread, since
     * getOAuthRequestToken makes a network call. The Integer result is always 0 and is not used.
     */
    private class cargaLinkedin extends AsyncTask<Void, Void, Integer> {
    
		   public cargaLinkedin(){}
    	    
    	    @Override
    	    protected Integer doInBackground(Void... params) {
    	    	try{
    	    		
    	    		 
    			  
    			     oAuthService = LinkedInOAuthServiceFactory.getInstance().createLinkedInOAuthService(
    				             CONSUMER_KEY, CONSUMER_SECRET);
    			     factory = LinkedInApiClientFactory.newInstance(CONSUMER_KEY, CONSUMER_SECRET);
    			    
    			     // The redirect to this callback is expected to carry oauth_token first and
    			     // oauth_verifier second; extractParamFromUrl depends on that order.
    			     liToken = oAuthService.getOAuthRequestToken(OAUTH_CALLBACK_URL);
    			
    			     liToken.setAuthorizationUrl(liToken.getAuthorizationUrl());
    			  

    	    	}catch (Exception e){
    				e.printStackTrace();
    			}
    	    	return 0;
    	    }
    	    @Override
    	    protected void onProgressUpdate(Void... items) {
    	    }
    	    @Override
    	    protected void onPreExecute()
    	    {
    	    	progreso.setVisibility(View.VISIBLE);
    	    }
    		@Override
    	    protected void onPostExecute(Integer result) {
    			
    			try{
	    	    	if (liToken!=null&&liToken.getAuthorizationUrl()!=null){
	    	    		// This is the only place a page is loaded, so the callback flow starts
	    	    		// only after a request token was obtained.
	    	    		webview.loadUrl(liToken.getAuthorizationUrl());
	    	    	}
	    	    	else{
	    	    		Toast toast1 =Toast.makeText(getActivity().getApplicationContext(), getString(R.string.errorLinkedin2), Toast.LENGTH_LONG);
	   				 	toast1.setGravity(Gravity.CENTER, 0, 0); toast1.show();
	    	    	}
	    			
	    	    	progreso.setVisibility(View.GONE);
	    	    	
    	    	}catch(Exception e){e.printStackTrace();}
    			
    			
    		}
    		@Override
    		protected void onCancelled(){
    			
    			Toast toast1 =Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
				 toast1.setGravity(Gravity.CENTER, 0, 0); toast1.show();
    		}
    	    
     
        }

    
	 /**
	  * Started from onPageStarted with the full callback URL; it does the network work in
	  * doInBackground and reports results by posting to the UI thread.
	  */
	 private class getUsuarioLinkedin extends AsyncTask<Void, Void, Integer> {
				        
	    		 private String url;
	    		  public getUsuarioLinkedin(String u){
	    				 this.url=u;
	    			  }
	    	    @Override
	    	    protected Integer doInBackground(Void... params) {
	    	    	try{
	    	    		inicio=1;
	    			      final String verifier = extractParamFromUrl(url,"oauth_verifier");
	    			      
	    			      
	    			      if (verifier!=null)
	    			      {
	    			    	 
	    				      // The exchange needs the same liToken and oAuthService that
	    				      // cargaLinkedin created.
	    				      final LinkedInAccessToken accessToken = oAuthService.getOAuthAccessToken(liToken, verifier);
	    				  
	    					  	  try{
	    						 
	    						      client = factory.createLinkedInApiClient(accessToken);
	    						         						    						      
	    						         						  // Two requests are made: this one reads only the ID,
	    						         						  // then a second request by that ID fetches the
	    						         						  // fields chosen by tipo.
	    						         						  Person usuario=client.getProfileForCurrentUser(EnumSet.of(ProfileField.ID ));
										 			       
	    			    			  if (tipo==IMAGEN){
	    			    				 
	    			    				  final  Person p=client.getProfileById(usuario.getId(),EnumSet.of(ProfileField.PICTURE_URL ));
	    		    		    		  // doInBackground runs on a pool thread, so interface
	    		    		    		  // calls are posted to the UI thread.
	    		    		    		  getActivity().runOnUiThread(new Runnable() {
		    						            public void run() {
		    						            	Log.d("SPOTLINKER","borrando fragmento linkedin");
		    						            	interfaz.setImagen(p.getPictureUrl(),f);
		    						            }
		    			    				  
		    			    			  });
	    			    			  }
	    			    			  else if (tipo==LinkedinFragment.PERFIL){
	    			    				 				    				 	    						              
	    			    					final Person p=client.getProfileById(usuario.getId(),EnumSet.of(ProfileField.TWITTER_ACCOUNTS,ProfileField.PUBLIC_PROFILE_URL,ProfileField.THREE_CURRENT_POSITIONS,ProfileField.INDUSTRY,ProfileField.EDUCATIONS_SCHOOL_NAME, ProfileField.EDUCATIONS_DEGREE, ProfileField.THREE_PAST_POSITIONS,ProfileField.MEMBER_URL_URL,ProfileField.LOCATION_NAME,ProfileField.HEADLINE));
	    			    				
	    			    					getActivity().runOnUiThread(new Runnable() {
		    						            public void run() {
		    						            	interfaz.setUsuarioLinkedin(p,f);
		    						            }
		    			    				  
		    			    			  });
	    			    			  }
	    					
	    					  	  }catch (Exception e){
	    					  		
	    					  		// A failure while building the client or fetching the profile
	    					  		// shows a toast and asks the activity to close this fragment.
	    					  		getActivity().runOnUiThread(new Runnable() {
	    					            public void run() {
	    					            	
	    					            	Toast toast1 =Toast.makeText(getActivity().getApplicationContext(), getString(R.string.errorLinkedin2), Toast.LENGTH_LONG);
	   	    							 	toast1.setGravity(Gravity.CENTER, 0, 0); toast1.show();
	   	    							 	e.printStackTrace();
	   	    							  interfaz.salir(f);
	    					           
	    					            }
	    				    		  });
	    				    	
	    					 	  }
	    						
	    						
	    			      }
	    			      else
	    			      {
	    			    	  // With no verifier value in the callback URL, the fragment is closed
	    			    	  // without a message.
	    			    	  getActivity().runOnUiThread(new Runnable() {
				    	            public void run() {
				    	            	interfaz.salir(f);
				    	            }
			    		  });
	    			      }
	    	    	}catch (Exception e){
	    				e.printStackTrace();
	    				// getActivity can return null once the fragment is detached, so this call
	    				// has its own try.
	    				try{
	    					getActivity().runOnUiThread(new Runnable() {
	    			            public void run() {
	    			            	interfaz.salir(f);
	    			            }
	    		    		  });
	    		    	
	    				}catch(Exception ex){
	    					ex.printStackTrace();
	    				}
	    			}
				      
	    	    	return 0;
	    	    }
	    	    @Override
	    	    protected void onProgressUpdate(Void... items) {
	    	    }
	    	    @Override
	    	    protected void onPreExecute()
	    	    {
	    	    	progreso.setVisibility(View.VISIBLE);
	    	    }
	    		@Override
	    	    protected void onPostExecute(Integer result) {
	    			
	    			
	    			
	    			// Only hides the progress bar; all results were already delivered from
	    			// doInBackground.
	    			progreso.setVisibility(View.GONE);
	    			
	    		
	    			
	    		}
	    		@Override
	    		protected void onCancelled(){
	    			
	    			Toast toast1 =Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
					 toast1.setGravity(Gravity.CENTER, 0, 0); toast1.show();
	    		}
	    	    
	    }
             




			

		  /**
		   * Removes this fragment in a committed transaction, then resets the host's action bar
		   * display options and logo. The cast requires a SherlockFragmentActivity host.
		   */
		  public void myOnKeyDownBack() {
			  Log.d("SPOTLINKER","borrando fragmento linkedin");
			  
			  FragmentTransaction  transaction = getFragmentManager().beginTransaction();
			  transaction.remove(this);
				
			 transaction.commit();
			  SherlockFragmentActivity s=((SherlockFragmentActivity)getActivity());
			
			  ActionBar toolbar = s.getSupportActionBar();
		      toolbar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_TITLE);
			  toolbar.setLogo(R.drawable.ic_action_menu);
		
		  }
}
