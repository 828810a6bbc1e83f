/*
 * Activity hosting the check-in list layout. It fixes orientation by device type, opens a Bbdd and
 * reads idSala from the extras, keeping both in public fields. The database is opened in onCreate,
 * opened again in onResume after bd.activity is pointed at this activity, and closed in onPause.
 */
package activities.peticiones;

import android.os.Bundle;
import android.util.Log;

import bbdd.Bbdd;

import evneLio.com.es.R;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.crashlytics.android.Crashlytics;

import util.Funciones;

public class ListaCheckinActivity extends SherlockFragmentActivity {

	public int idSala = 0;
	
	public Bbdd bd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usuarios_checkin);

		boolean isTablet = getResources().getBoolean(R.bool.esTablet);
		if(isTablet){
			Log.d("SPOTLINKER", "orientacion: estoy en un tablet");
			setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		else{
			Log.d("SPOTLINKER", "orientacion: estoy en un movil");
			setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		bd = new Bbdd(this);
		bd.abrir();

		try {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				try {
					// A missing key leaves idSala at 0.
					idSala = extras.getInt("idSala");
				} catch (Exception e) {
                    e.printStackTrace();
				}
			}
		}
		catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Clearing first means this activity adds no action bar items of its own before super
		// runs.
		menu.clear();

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDestroy() {
		Funciones f = Funciones.getFunciones(this);
		// Drawables under the root layout are unbound before super.onDestroy, while the views
		// still exist.
		f.unbindDrawables(findViewById(R.id.layoutCheckinActivity));
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		
		bd.activity = this;
		bd.abrir();
		
		super.onResume();
	}
	
	@Override
	public void onPause() {
		bd.cerrar();
		super.onPause();
	}

}
