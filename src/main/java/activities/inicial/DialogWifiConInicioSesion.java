/*
 * Shows a dialog-style activity about the Wi-Fi network the device is connected to, naming its
 * SSID, with buttons to open system settings, disable that network, or close. Window flags let
 * touches outside the window reach what lies behind it while still reporting them here, so an
 * outside tap closes the dialog. It keeps no state beyond the listeners set up in onCreate.
 */
package activities.inicial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import evneLio.com.es.R;

import com.google.analytics.tracking.android.EasyTracker;

public class DialogWifiConInicioSesion extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// The returned extras are not kept; nothing is read from the intent.
		getIntent().getExtras();
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// These two flags are what make onTouchEvent receive ACTION_OUTSIDE for taps outside the
		// window.
		getWindow().setFlags(LayoutParams.FLAG_NOT_TOUCH_MODAL, LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		setContentView(R.layout.activity_dialog_wifi);
		
		boolean esTablet = getResources().getBoolean(R.bool.esTablet);
        if (esTablet){
			Log.d("APPLOG", "orientacion: estoy en un tablet");
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}else{
			Log.d("APPLOG", "orientacion: estoy en un movil");
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
        
        TextView texto=(TextView)findViewById(R.id.texto);
        Button btnajustes=(Button)findViewById(R.id.ajustes);
        Button btnwifi=(Button)findViewById(R.id.wifi);
        Button btnCancelar=(Button)findViewById(R.id.cancelar);
        
        try
        {
        	final WifiManager wifiManager=(WifiManager) this.getSystemService(Context.WIFI_SERVICE); 
	        // A single snapshot of the connection. Both SSID texts and the disable button use it,
	        // so even if the network changes while the dialog is open, the button still targets
	        // the original network id.
	        final WifiInfo wifi=wifiManager.getConnectionInfo();
	        // The format string gets the app title and the SSID as its two arguments.
	        texto.setText(getString(R.string.errorConexionWifiConUsuario,getString(R.string.title_activity_main),wifi.getSSID()));
	        btnwifi.setText(getString(R.string.comprobarWifi,wifi.getSSID()));
	        btnajustes.setOnClickListener(new View.OnClickListener() 
	        {
				@Override
				public void onClick(View v) 
				{
					// Opens the general settings screen, not the Wi-Fi page, and leaves this
					// dialog open underneath.
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					startActivity(intent);
				}
	        });
	        
	        btnwifi.setOnClickListener(new View.OnClickListener() 
	        {
				@Override
				public void onClick(View v) 
				{
					try
					{
					   // Disables the saved network entry with this id. finish runs whether this
					   // succeeds or throws.
					   wifiManager.disableNetwork(wifi.getNetworkId());
					}catch (Exception e) 
					{	      	
					  	e.printStackTrace();
					 }
					 finish();
				}
	        });
			 
			btnCancelar.setOnClickListener(new View.OnClickListener() 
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
	
	@Override
	protected void onPause() 
	{
	     super.onPause();
	}
	 
	 @Override
	 protected void onResume() 
	 {
		  super.onResume();
	 }

	 @Override
	 public boolean onTouchEvent(MotionEvent event)
	 {
		 boolean resul = false;
		 // Example: a tap outside the dialog arrives as ACTION_OUTSIDE and closes it. A tap inside
		 // goes to the default handler.
		 if(MotionEvent.ACTION_OUTSIDE == event.getAction())
		 {
	        finish();
		    resul = true;
		 }
		 else
		 {
	    	resul = super.onTouchEvent(event);
		 }
	    return resul;
	 
	 }
	 
	 // EasyTracker
	 @Override
	 public void onStart() 
	 {
	     super.onStart();
	     EasyTracker.getInstance(this).activityStart(this);
	 }

	   @Override
	  public void onStop() 
	  {
	     super.onStop();
	     EasyTracker.getInstance(this).activityStop(this); 
	    }

}
