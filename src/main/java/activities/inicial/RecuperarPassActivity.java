package activities.inicial;

import android.os.Bundle;

import evneLio.com.es.R;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.analytics.tracking.android.EasyTracker;

import fragments.inicial.RecuperarPassFragment;

/**
 * Password recovery, opened from the login and registration screens: it holds
 * RecuperarPassFragment, which shows the recovery web page.
 */
public class RecuperarPassActivity extends SherlockFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recuperar_pass);

		// After a recreation the fragment manager already holds the fragment.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.recuperarPassFragment, new RecuperarPassFragment()).commit();
		}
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
