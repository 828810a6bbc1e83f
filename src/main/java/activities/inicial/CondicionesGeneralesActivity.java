/*
 * Shows a web page inside a WebView, built from a shared base URL plus a Spanish or English page
 * name chosen from the device language, with back, forward, home, refresh and close buttons.
 * onCreate does all the wiring once. The language name it stores in idioma is reused by the home
 * button, so the first load and every home load pick the same page. The private client keeps link
 * clicks inside this WebView, and onDestroy releases the drawables under the layout root.
 */
package activities.inicial;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.Locale;

import util.Funciones;
import util.SelectFont;

public class CondicionesGeneralesActivity extends Activity
{
     private WebView webView;
     private ImageButton atrasWeb;
     private ImageButton adelanteWeb;
     private ImageButton homeWeb;
     private ImageButton actualizarWeb;
     
     /**
      * Read from ApplicationState when the activity object is built. Each page name below is
      * appended by plain concatenation, so this base must end where a page name can follow
      * directly.
      */
     private String urlInit=ApplicationState.urlCondiciones;
     private String espanol="condiciones.php";
     private String ingles="conditions.php";
     
     /**
      * Stays empty until onCreate fills it with the English display name of the default locale.
      */
     private String idioma="";

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	// Has to run before setContentView, or the platform throws.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.webview); 
        
        // The esTablet resource picks the orientation: tablets rotate freely and every other
        // device is locked to portrait.
        boolean esTablet = getResources().getBoolean(R.bool.esTablet);
        if (esTablet){
			Log.d("APPLOG", "orientacion: estoy en un tablet");
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}else{
			Log.d("APPLOG", "orientacion: estoy en un movil");
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
        
        atrasWeb=(ImageButton)findViewById(R.id.btnAtrasWeb);
        adelanteWeb=(ImageButton)findViewById(R.id.btnAdelanteWeb);
        homeWeb=(ImageButton)findViewById(R.id.btnHome);
        actualizarWeb=(ImageButton)findViewById(R.id.btnActualizarWeb);
        
        webView=(WebView)findViewById(R.id.webviewCondiciones);      
        // The refresh button runs a javascript: URL, which needs JavaScript enabled.
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, link clicks would be handed to an external browser app instead
        // of staying here.
        webView.setWebViewClient(new MyWebViewClient());
        try
        {
        	// nombre del idioma en ingles para poder compararlo con "Spanish"
        	idioma=Locale.getDefault().getDisplayLanguage(Locale.ENGLISH);
	        // Example: a device set to Spanish gives "Spanish" and loads the base plus espanol.
	        // Any other language, such as Catalan ("Catalan"), gets the English page.
	        if (idioma.equals("Spanish"))
	        	webView.loadUrl(urlInit+espanol);
	        else
	        	webView.loadUrl(urlInit+ingles);
	        
	        SelectFont.applyFont(this, findViewById(R.id.layoutWebview), "fonts/HelveticaNeueMed.ttf");
	       
	        // If any earlier call in this try throws, the catch skips the rest of the listener
	        // setup, and the buttons after that point do nothing.
	        atrasWeb.setOnClickListener(new View.OnClickListener() 
	        {
	        			@Override
	        			public void onClick(View v)
	        			{
	        				if (webView.canGoBack())
	        				    webView.goBack();
	        			}
	        });
	        
	        adelanteWeb.setOnClickListener(new View.OnClickListener() 
	        {
	        			@Override
	        			public void onClick(View v)
	        			{
	        				if (webView.canGoForward())
	        				    webView.goForward();
	        			}
	        });
	        // Uses the idioma captured at creation, so changing the device language while this
	        // screen is open does not change the home page.
	        homeWeb.setOnClickListener(new View.OnClickListener() 
	        {
	        			@Override
	        			public void onClick(View v)
	        			{
	        				if (idioma.equals("Spanish"))
	        					webView.loadUrl(urlInit+espanol);
	        				else
	        					webView.loadUrl(urlInit+ingles);
	        			}
	        });
	        
	        actualizarWeb.setOnClickListener(new View.OnClickListener() 
	        {
	        			@Override
	        			public void onClick(View v)
	        			{
	        				webView.loadUrl("javascript:window.location.reload( true )");
	        			}
	        });
	        
	        // Closes the screen, unlike atrasWeb, which only steps back through the WebView
	        // history.
	        ImageButton BtnAtras = (ImageButton)findViewById(R.id.atrasWebview);	 
	 		BtnAtras.setOnClickListener(new View.OnClickListener() 
	 		{
				    @Override
				    public void onClick(View v) 
				    {
						finish();
				    }
			 });
        }catch (Exception e) 
		{
	      	e.printStackTrace();
		}
    } 
    
     private class MyWebViewClient extends WebViewClient 
      {
		
		                 @Override
		                 public void onLoadResource(WebView view, String url) 
		                 {

		                 }
		                 
		                 /**
		                  * Loading the URL in the same view and returning true marks the
		                  * navigation as handled by the app, so every link opens inside this
		                  * WebView.
		                  */
		                 @Override
		                 public boolean shouldOverrideUrlLoading(WebView view, String url)  
		                 {
		                     view.loadUrl(url);
		                     return true;
		                 }
      }
      
     @Override
     public void onDestroy() 
     {
        Funciones f;  	
     	f=Funciones.getFunciones(this);
     	f.unbindDrawables(findViewById(R.id.layoutWebview));
         // Asks for garbage collection right after the drawables are released; the VM treats this
         // only as a hint.
         System.gc();
        
    	super.onDestroy();
     }
     
     // EasyTracker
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
