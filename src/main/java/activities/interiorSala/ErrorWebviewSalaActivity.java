/*
 * Shows a fixed error layout without a title bar and closes when Back is pressed. Phones are
 * locked to portrait and tablets follow the sensor. The "titulo" extra is read into a local
 * variable inside a try, and any error there is only printed.
 */
package activities.interiorSala;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import evneLio.com.es.R;

import com.actionbarsherlock.app.SherlockActivity;

public class ErrorWebviewSalaActivity extends SherlockActivity {
	
    @Override
    public void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
        
        // OCULTO EL TITULO
        requestWindowFeature(Window.FEATURE_NO_TITLE);          
        
        // The layout is static. No view in it is filled or changed in code.
        setContentView(R.layout.activity_error_webview_sala);
        
    	//para evitar que cambie orientacion en un movil
		boolean esTablet = getResources().getBoolean(R.bool.esTablet);		      
		// The same tablet resource check as the other screens decides between sensor and portrait
		// orientation.
		if (esTablet){
			Log.d("SPOTLINKER", "orientacion: estoy en un tablet");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}else{
			Log.d("SPOTLINKER", "orientacion: estoy en un movil");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}	

	    	try{     	
				// obtengo los extras del intent
		    	Bundle extras = getIntent().getExtras();
		        if (extras != null) {
		            String titulo= extras.getString("titulo");
		        }
	    	}catch (Exception e){
	    		e.printStackTrace();
	    	}
		
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // PULSA BACK
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// Back finishes the activity. Every key, Back included, is still passed on to
        	// super.onKeyDown afterward.
        	finish();
        }    
      
        return super.onKeyDown(keyCode, event);
    }
}
