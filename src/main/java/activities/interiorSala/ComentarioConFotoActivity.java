/*
 * Shows one comment's text and photo. The photo is downloaded at 400x400 while a placeholder is
 * displayed. When the comment's alias matches the current user, a share menu offers Facebook,
 * Twitter and WhatsApp. The intent extras texto, foto and alias fill the fields that those actions
 * later read. Facebook sharing opens a session through conectarFbConToken, and its callback calls
 * publishStory. The UiLifecycleHelper gets each lifecycle event and activity result forwarded.
 * Twitter posting runs in operacionesTwitter on the thread pool, and WhatsApp gets an ACTION_SEND
 * intent pointing to a local file.
 */
package activities.interiorSala;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import elbeTia.Enumerados;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.google.analytics.tracking.android.EasyTracker;

import imagenes.DescargaImagen;
import imagenes.UsosBitmap;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import util.Funciones;
import util.OperacionesFacebook;
import util.OperacionesTwitter;
import util.TypefaceSpan;

public class ComentarioConFotoActivity extends SherlockActivity {

	//VARIABLES GLOBALES	
	private Activity activity;
	/**
	 * Stays "" when the texto extra is "S/D" or no extras arrive.
	 */
	private String texto = "";
	/**
	 * Keeps "S/D" when no extras arrive. It is used to build the image URL, the tweet and the
	 * shared file name.
	 */
	private String foto = "S/D";
	/**
	 * Compared with the current user's alias to decide whether the share menu is inflated.
	 */
	private String alias = "";
    /**
     * Set when a Facebook login is requested from this screen. statusCallback1 publishes only
     * while it is true, then clears it.
     */
    private boolean conectadoFb = false;

	
	// PARA FACEBOOK:
    private UiLifecycleHelper uiHelper;
    /**
     * The publish_actions permission, passed both when building a token and when publishing.
     */
    private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
    
	// ONCREATE
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.activity_fotocomentario);
		
    	//para evitar que cambie orientacion en un movil
		boolean esTablet = getResources().getBoolean(R.bool.esTablet);		      
		if (esTablet){
			Log.d("SPOTLINKER", "orientacion: estoy en un tablet");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}else{
			Log.d("SPOTLINKER", "orientacion: estoy en un movil");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}	

        // PARA FACEBOOK:
    	uiHelper = new UiLifecycleHelper(this, statusCallback);
	    // The helper is created with statusCallback, which is empty. Publishing therefore happens
	    // only through the callbacks passed to the session-opening methods.
	    uiHelper.onCreate(savedInstanceState);  
	    
	    Funciones f = Funciones.getFunciones(this);
	    // Applies the app fonts to the views under the layout before any text is set.
	    f.setFonts(this, findViewById(R.id.layoutFotoComentario));
		
	    try{	     
	    	// CREANDO INSTANCIAS
	    	activity = this;
	    	
			// obtengo los extras del intent
			try{
		    	// This inner try swallows errors and keeps the defaults. For example, if the texto
		    	// extra is absent, t is null, and equals throws before foto and alias are read.
		    	// Both then keep their initial values.
		    	Bundle extras = getIntent().getExtras();
		        if (extras != null) {
					String t = extras.getString("texto");
					// A value of "S/D" leaves texto as "". Any other value is shown as the comment
					// text.
					if (!t.equals("S/D")){
						texto = t;
					}
		            foto= extras.getString("foto");
		            alias = extras.getString("alias");
		        }
		    }catch (Exception e){
		    	
		    }
			
	        //TITULO DE LA BARRA CON LA FUENTE PROPIA
	        ActionBar actionBar = getSupportActionBar();
	        SpannableString s = new SpannableString(getString(R.string.comentario));
	        s.setSpan(new TypefaceSpan(this), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        actionBar.setTitle(s);
	        // DISPLAY_HOME_AS_UP shows the up arrow. Its android.R.id.home item is handled by
	        // finish() in onOptionsItemSelected.
	        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		
            // MONTA LA IMAGEN EN LA PANTALLA

            TextView textView = (TextView) this.findViewById(R.id.texto);
            ImageView imageView = (ImageView) findViewById(R.id.foto);
            textView.setText(texto);

            //Pongo una imagen por defecto
            Bitmap mPlaceHolderBitmap = UsosBitmap.CargarBitmapId(getResources(), R.drawable.fotocafe640, 400 , 400);
            //Compruebo si es necesario cargar la imagen
            if(DescargaImagen.cancelarDuplicadoLoad(foto, imageView)){
                Toast toast =   Toast.makeText(getApplicationContext(),getString(R.string.cargandoImagen), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                //lanzo la descarga de la imagen del comentario (400x400)
                DescargaImagen ba = new DescargaImagen(imageView,this,400,400,Enumerados.TipoDescargaImagen.DESCARGAURLSTATIC.valor,foto,Enumerados.TamImagen.COMENTARIO.valor,null);

                //muestro la imagen por defecto mientras se descarga
                DescargaImagen.AsyncDrawable2 asyncDrawable = new DescargaImagen.AsyncDrawable2(ba.context.getResources(), mPlaceHolderBitmap, ba);
                imageView.setImageDrawable(asyncDrawable);

                // execute uses AsyncTask's default executor, not the thread pool used by the other
                // tasks in this screen.
                ba.execute(0);
            }

	    } catch (Exception e) {
			e.printStackTrace();
			// An error anywhere after setFonts stops the rest of the screen setup and is reported
			// to Crashlytics.
			Crashlytics.logException(e);
		}
	}
	

    // FUNCION PARA CONECTAR FB USANDO TOKEN ---------------------------------------------------------------------------
    public void conectarFbConToken1(){
    	try{
            // aviso de que se ha pedido logueo desde aqui
            conectadoFb = true;        	
        	// Builds a token from the stored usuario.tokenFb with null expiration and refresh
        	// dates and PERMISSIONS. Its callback only makes the opened session active and
        	// publishes nothing.
        	AccessToken accessToken = AccessToken.createFromExistingAccessToken(
	    		ApplicationState.usuario.tokenFb, null, null, AccessTokenSource.FACEBOOK_APPLICATION_NATIVE, PERMISSIONS);

	    		Session.openActiveSessionWithAccessToken(this, accessToken, new Session.StatusCallback() {
					@Override
					public void call(final Session session, final SessionState state, Exception exception) {
					    if (session != null && session.isOpened()) {
					        Session.setActiveSession(session);
					    }
					}	
				});
    	}catch (Exception e){
    		e.printStackTrace();
    	}
    }  
	

    // FUNCION PARA CONECTAR FB Y PUBLICAR ------------------------------------------------------------------------------
    public void conectarFbConToken(){
    	try{
    		
            // aviso de que se ha pedido logueo desde aqui
            conectadoFb = true;
    		// allowLoginUI is true, so a login screen may be shown. Its result comes back through
    		// onActivityResult and the helper.
    		Session.openActiveSession(this, true, new Session.StatusCallback() {
				@Override
				public void call(final Session session, final SessionState state, Exception exception) {
				    if (session != null && session.isOpened()) {
				        Session.setActiveSession(session);
				        // Publishes as soon as the session is open and made active.
				        publishStory();
				    }
				}
			});
    	}catch (Exception e){
    		e.printStackTrace();
    	}
    }
    
    // PARA CUANDO HACE EL LOGIN DE FACEBOOK = publishStory   
    private Session.StatusCallback statusCallback1 = new Session.StatusCallback() {
		@Override
		public void call(final Session session, 
				final SessionState state, final Exception exception) {
            	// si hay sesion abierta:
            	if (session != null && session.isOpened()) {
                    try{
                    // compruebo que se ha hecho desde aqui el logueo
                    if(conectadoFb){
                        // The image URL is ApplicationState.rutaURLComentarios followed by the
                        // photo's file name. The raw texto is what gets posted.
                        String imagen = ApplicationState.rutaURLComentarios + foto;
                        String caption = "";
                        String message = texto.replace("S/D", "");
                        // conectadoFb is cleared after this call, so later session changes do not
                        // publish again.
                        OperacionesFacebook.publishStory(PERMISSIONS, activity, imagen, caption, texto, null);
                        //pongo la variable a false porque ya se ha hecho la llamada
                        conectadoFb = false;
                    }
                    }catch (Exception e){
                    	e.printStackTrace();
                    }
            	}
		}
	};  
	
    // CALLBACK DE SESION DE FACEBOOK PARA EL UiLifecycleHelper, NO HACE NADA
    private Session.StatusCallback statusCallback = new Session.StatusCallback() {
		@Override
		public void call(final Session session, 
				final SessionState state, final Exception exception) {
		}
	};    
    
    // FUNCION PUBLISH STORY FB------------------------------------------------------------------------------------------
	private void publishStory() {
    	try{   
            // For example, foto "abc.jpg" yields rutaURLComentarios + "abc.jpg". The caption is
            // empty and texto is the posted text.
            String imagen = ApplicationState.rutaURLComentarios + foto;
            String caption = "";
            String message = texto.replace("S/D", "");
            
            OperacionesFacebook.publishStory(PERMISSIONS, this, imagen, caption, texto, null);
    	}catch (Exception e){
    		e.printStackTrace();
    	}
    }  

	// MENU:
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// Only the comment's author gets share items. For anyone else the menu is left empty, but
		// super is still called.
		if (alias.equals(ApplicationState.usuario.alias)){
	        getSupportMenuInflater().inflate(R.menu.menu_compartir, menu);
	
	        // REVISAR SI EXISTE LA APLICACION DE WHATSAPP:
	        PackageManager pm = getPackageManager();
	        Intent appWhatsappIntent = null;
	        try{
	        	// getLaunchIntentForPackage returns null when the package is not installed, and
	        	// the WhatsApp item is then removed.
	        	appWhatsappIntent = pm.getLaunchIntentForPackage("com.whatsapp");
	        }catch (Exception e){
	        	
	        }
	        if (appWhatsappIntent == null) {
	        	menu.removeItem(R.id.itemWhatsapp); // QUITO LA OPCION
	        }
		}
        return super.onCreateOptionsMenu(menu);
    }
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean resultado = true;
    	try{
    		
    		
        	  // resultado is true for the items handled here. It comes from super for any other
        	  // item or after an exception.
        	  switch (item.getItemId()) {
        	 
        	  case android.R.id.home:
        	   finish();
        	   break;
        	   
        	  case R.id.itemFacebook:       		              	    
        	    try{
                	// Facebook publishing needs the user's tieneFb flag. Without it, a toast
                	// reports that the account is inactive.
                	if(ApplicationState.usuario.tieneFb){
            				// ABRO SESION DE FACEBOOK Y PUBLICO
            				conectarFbConToken();
                	}else{    				
        				Toast toast =  Toast.makeText(getApplicationContext(),getString(R.string.cuentaInactiva), Toast.LENGTH_LONG);
        				toast.setGravity(Gravity.CENTER,0,0);
        				toast.show();
        	    	} 
        	    }catch(Exception e){
        	    	e.printStackTrace();
        	    }

        	   break;
        	  case R.id.itemTwitter:
        	    try{
            		//compruebo que lo tenga activado
                	if(ApplicationState.usuario.tieneTw){
            			operacionesTwitter tarea= new operacionesTwitter(foto,texto);
    					tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                	}else{    				
        				Toast toast =  Toast.makeText(getApplicationContext(),getString(R.string.cuentaInactiva), Toast.LENGTH_LONG);
        				toast.setGravity(Gravity.CENTER,0,0);
        				toast.show();
        	    	} 
        	    }catch(Exception e){
        	    	e.printStackTrace();
        	    }
        	   break;
        	  case R.id.itemWhatsapp:
        			try 
        			{
        			    Intent sendIntent = new Intent();
        			    sendIntent.setAction(Intent.ACTION_SEND); 
        			    sendIntent.setPackage("com.whatsapp");
        			    // Shares the medium-size local copy. For example, "abc.jpg" becomes
        			    // "abc-med.jpg" in the app's sdcard folder. Only the image is sent,
        			    // without text.
        			    String imagen = foto.replace(".jpg", "-med.jpg");
        			    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File("sdcard/SpotLinker/"+imagen)));
        			    sendIntent.setType("image/jpeg");

						// If no activity accepts the intent, the exception is caught and only
						// printed.
						activity.startActivity(sendIntent);
        			    
        			    
        			}catch(Exception e)
        			{
        				e.printStackTrace();
        			}
        		   break;
        	  default:
        		   resultado = super.onOptionsItemSelected(item);
        		   break;
        	 }
        	 }catch (Exception e){
        		 e.printStackTrace();
        		 resultado = super.onOptionsItemSelected(item);
        	 }
        	 return resultado;  
    	 }

    @Override
    public void onDestroy() {
    	
    	Funciones f = Funciones.getFunciones(this);
    	// Drawables are unbound before super.onDestroy. The Facebook helper is destroyed after it.
    	f.unbindDrawables(findViewById(R.id.layoutFotoComentario));
    	
        super.onDestroy();
    
        // PARA FACEBOOK:
        uiHelper.onDestroy();
    }
    

    // PARA FACEBOOK
    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    //PARA FACEBOOK
    @Override
    public void onResume() {
        super.onResume();
        uiHelper.onResume();
    }

    // PARA FACEBOOK
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passing the result to the helper first lets a Facebook login that was started here
        // finish its session.
        uiHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    } 
    
    /**
     * Posts to Twitter in the background using the user's token and secret. It copies foto and
     * comentario when it is created and returns 0 even when the post throws. Errors go only to the
     * log and Crashlytics.
     */
    private class operacionesTwitter extends AsyncTask<Void,Void,Integer>
    {
    	private String foto;
    	private String comentario;
		public operacionesTwitter(String foto, String comentario) {
			this.foto=foto;
			this.comentario=comentario;
		}
		@Override
		protected Integer doInBackground(Void... params) {
	    	try
	    	{
	    		// sin foto: solo se envia el texto
	    		if(foto.equals("S/F"))
	    		{
	    			// With no photo, only the text is tweeted, and comentario is sent as received.
	    			OperacionesTwitter tw=new OperacionesTwitter(activity, 
	    					ApplicationState.usuario.token, 
	    					ApplicationState.usuario.secretToken);
	    			tw.enviarTweet(comentario);
	    		}else
	    		{
	    			// With a photo, "S/D" becomes an empty text. For example, comment "S/D" posts
	    			// the photo alone.
	    			String coment="";
	    			if(!comentario.equals("S/D")){
	    				coment=comentario;
	    			}
	    			// This constructor call is the whole photo branch, and nothing else is called
	    			// on the object.
	    			new OperacionesTwitter(foto, 
	    					coment, 
	    					ApplicationState.usuario.token, 
	    					ApplicationState.usuario.secretToken,
	    					activity);
	    		}
	    	}catch (Exception e) {
	    		e.printStackTrace();
	    		Crashlytics.logException(e);
	    	}
	    	return 0;
		}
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
}
