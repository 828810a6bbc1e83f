/*
 * Hosts the login screen under an action bar, with its title drawn in a custom typeface. The
 * database is opened on creation and reopened in every onResume with this activity as owner, and
 * it is closed in every onPause. Both the action bar's up arrow and the back key go to
 * TutorialActivity with the "inicio" flag and close this screen.
 */
package activities.inicial;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.KeyEvent;

import bbdd.Bbdd;

import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

import util.Funciones;
import util.TypefaceSpan;

public class InicioSesionActivity extends SherlockFragmentActivity
{
	public Bbdd bd;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_iniciarsesion);
		
		boolean esTablet = getResources().getBoolean(R.bool.esTablet);
        if (esTablet){
			Log.d("APPLOG", "orientacion: estoy en un tablet");
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}else{
			Log.d("APPLOG", "orientacion: estoy en un movil");
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
        
        bd=new Bbdd(this);
		bd.abrir();
        
        ActionBar actionBar = getSupportActionBar();
        SpannableString titulo=new SpannableString(getString((R.string.inicioSesion)));
        // The span covers the whole title, from 0 to its length, with exclusive bounds.
        titulo.setSpan(new TypefaceSpan(this), 0, titulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(titulo);
		// Shows the title and the up arrow. A tap on the arrow arrives in onOptionsItemSelected as
		// android.R.id.home.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			// Goes to the same destination as the back key in onKeyDown.
			Intent i = new Intent(InicioSesionActivity.this,TutorialActivity.class);
			i.putExtra("inicio", true);
			startActivity(i);
			finish();
        }
        // Returns true for every item, including items not handled above.
        return true;
	}
	
	@Override
	public void onDestroy()
	{
		Funciones f;  	
        f=Funciones.getFunciones(this);
        f.unbindDrawables(findViewById(R.id.layoutInicioSesionActivity));
        super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{	
		// Back is replaced by the tutorial navigation. Every key still reaches the default
		// handler, whose result is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent i = new Intent(InicioSesionActivity.this,TutorialActivity.class);
			i.putExtra("inicio", true);
			startActivity(i);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onResume()
	{
		// The owner is set before reopening, so the database is tied to this activity for the rest
		// of the session.
		this.bd.activity=this;
		this.bd.abrir();
	    super.onResume();
	}
	
	@Override 
	public void onPause()
	{
		// Closed on every pause; the next onResume reopens it.
		this.bd.cerrar();
		super.onPause();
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
