/*
 * Shows an error screen whose text and button depend on a numeric code passed in the "codError"
 * extra. Each known code maps to its own string resource, and any other non-zero code gets the
 * unknown-error text. One button either opens the app's store listing, for code -8, or goes back
 * to MainActivity, and in both cases it closes this screen.
 */
package activities.inicial;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import evneLio.com.es.R;

import com.google.analytics.tracking.android.EasyTracker;

import util.Funciones;
import util.SelectFont;

public class ErrorConexionActivity extends Activity 
{
	/**
	 * Stays 0 when no code arrives. Zero leaves the layout's default text in place.
	 */
	private long codError=0;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.activity_errorconexion);
        
        boolean esTablet = getResources().getBoolean(R.bool.esTablet);
        if (esTablet){
			Log.d("APPLOG", "orientacion: estoy en un tablet");
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}else{
			Log.d("APPLOG", "orientacion: estoy en un movil");
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
        
        SelectFont.applyFont(this, findViewById(R.id.layoutErrorConexion), "fonts/HelveticaNeueMed.ttf");
    	
        final Bundle extras = getIntent().getExtras();
        
		if(extras != null)
        {
            try
            {
            	// Bundle.getLong gives 0 when the key is absent.
            	codError=extras.getLong("codError");
            }catch(Exception e){}
        }
		
		TextView texto=(TextView)findViewById(R.id.texto);
		try
        {
			// mensaje segun el codigo de error recibido
			String mensaje;
			// Example: -10 selects the errorServidor text and leaves the button label unchanged,
			// so a tap restarts MainActivity. -68 selects usuBloqueado. An unlisted value such as
			// -3 gets errorDesconocido.
			if (codError==-68L)
				mensaje=getString(R.string.usuBloqueado);
			else if (codError==-9L)
				mensaje=getString(R.string.ErrorSistemaOperativo2);
			else if (codError==-8L)
				mensaje=getString(R.string.debeActualizarApp);
			else if (codError==-10L)
				mensaje=getString(R.string.errorServidor);
			else if (codError==-104L)
				mensaje=getString(R.string.errorBloqueoDispositivo);
			else if (codError==-1L)
				mensaje=getString(R.string.errorConexion);
			else
				mensaje=getString(R.string.errorDesconocido);
			
			// The message is picked even for 0 but shown only for a non-zero code.
			if (codError!=0)
				texto.setText(mensaje);
	
			Button reintentar=(Button)findViewById(R.id.btnReintentar);
			// -8: hay que actualizar la aplicacion
			if (codError==-8L)
				reintentar.setText(R.string.actualizar);
			
			reintentar.setOnClickListener(new View.OnClickListener() 
	        {
				@Override
				public void onClick(View v) 
				{
					if (codError==-8L)
					{
						try
						{
							// If no app can handle the store URI, ActivityNotFoundException is
							// logged and the screen still finishes.
							startActivity(new Intent(Intent.ACTION_VIEW,
						    		  Uri.parse("market://details?id=evneLio.com.es")));
						}catch (ActivityNotFoundException e)
						{
							Log.d("APPLOG", "no hay aplicacion para abrir la tienda");
						}
					}
					else
						startActivity(new Intent(ErrorConexionActivity.this,MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));		
					// Runs after either branch, so this screen never stays open after a tap.
					finish();		
				}
	        });
        }catch (Exception e) 
		{	      	
		  	e.printStackTrace();
		}
    } 
    
    @Override
    public void onDestroy() 
    {
       Funciones f;  	
    	f=Funciones.getFunciones(this);
    	f.unbindDrawables(findViewById(R.id.layoutErrorConexion));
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
