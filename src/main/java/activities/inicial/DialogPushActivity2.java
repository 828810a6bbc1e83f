package activities.inicial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import evneLio.com.es.R;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Opened from the status-bar notification of a room or administrator push (extras titulo,
 * mensaje, alias, id): shows the title and the message in a dialog. As the message is shown
 * here, the copy that GCMIntentService kept for the next start of the app is cleared. Accepting
 * closes it and, when nothing of the app lies beneath, starts the app.
 */
public class DialogPushActivity2 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dialog_push2);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			((TextView) findViewById(R.id.titulo)).setText(extras.getString("titulo"));
			((TextView) findViewById(R.id.mensaje)).setText(extras.getString("mensaje"));
		}

		getSharedPreferences("inicio", Context.MODE_PRIVATE).edit().putString("titulo", "").putString("mensaje", "").commit();

		((Button) findViewById(R.id.btnAceptar)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isTaskRoot()) {
					startActivity(new Intent(DialogPushActivity2.this, MainActivity.class));
				}
				finish();
			}
		});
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
