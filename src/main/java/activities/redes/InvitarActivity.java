package activities.redes;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;

import util.Funciones;
import util.OperacionesTwitter;
import util.TypefaceSpan;

/**
 * Actividad para invitar a un usuario mediante un tweet
 */
public class InvitarActivity extends SherlockActivity {

	/**
	 * usuario starts as "" so the title can be built without extras. A missing key can still make
	 * getString return null.
	 */
	private String usuario = "", token, secretToken;
	private String mensaje;
	private Activity actividad;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// This reuses the new-SMS layout; onDestroy unbinds its root, layoutNuevoSms.
		setContentView(R.layout.activity_nuevosms);
		// Obtenemos un apuntador a la actividad que se está ejecutando para
		// poder utilizarlo en los AsyncTask
		actividad = this;
		// Miramos si estamos en un tablet o en un móvil para activar la
		// orientación
		boolean isTablet = getResources().getBoolean(R.bool.esTablet);
		if (isTablet) {
			Log.d("SPOTLINKER", "orientacion: estoy en un tablet");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else {
			Log.d("SPOTLINKER", "orientacion: estoy en un movil");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Obtenemos el extra que nos indica el usuario al cual vamos dirigido
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			usuario = extras.getString("usuario");
			token = extras.getString("token");
			secretToken = extras.getString("secretToken");
		}
		// Obtenemos la actionbar
		final ActionBar actionBar = getSupportActionBar();
		// Configuramos el titulo de la web y le aplicamos la fuente especial
		final SpannableString titulo = new SpannableString(getString(R.string.smsNuevo, usuario));
		// Abrimos la fuente personalizada de la action bar
		titulo.setSpan(new TypefaceSpan(this), 0, titulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		actionBar.setTitle(titulo);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);

		try {
			mensaje = String.valueOf(getString(R.string.invitacion, usuario));
			final EditText texto = (EditText) findViewById(R.id.tAnadirComentario);
			texto.setText(mensaje);
			// Aplicamos el filtro de caracteres: el texto entero, invitación incluida, es el tweet
			int maxLength = 140;
			InputFilter[] fArray = new InputFilter[1];
			fArray[0] = new InputFilter.LengthFilter(maxLength);
			texto.setFilters(fArray);

			final Button enviar = (Button) findViewById(R.id.banadirSms);
			enviar.setVisibility(View.VISIBLE);
			enviar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					// The text is read here on the UI thread because doInBackground must not touch
					// the EditText.
					mensaje = texto.getText().toString();

					enviarTweet tarea = new enviarTweet();
					tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** Funciones para la action bar */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Miramos a ver que botón se ha pulsado

		boolean todoCorrecto = true;
		switch (item.getItemId()) {
		// Si se pulsa ir atrás
		case android.R.id.home:
			// Hacemos un finish de la actividad
			finish();
			break;
		default:
			todoCorrecto = super.onOptionsItemSelected(item);
			break;
		}
		return todoCorrecto;
	}

	@Override
	public void onDestroy() {
		Funciones f = Funciones.getFunciones(actividad);
		f.unbindDrawables(findViewById(R.id.layoutNuevoSms));
		super.onDestroy();
	}

	@Override
	public void onStart() {

		super.onStart();
		// activityStart here pairs with activityStop in onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {

		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	private class enviarTweet extends AsyncTask<Void, Void, Integer> {

		public enviarTweet() {
		};

		@Override
		protected Integer doInBackground(Void... params) {

			try {
				OperacionesTwitter tw = new OperacionesTwitter(actividad, token, secretToken);
				tw.enviarTweet(mensaje);
			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}
			return 0;

		}

		@Override
		protected void onPostExecute(Integer result) {
			// The screen closes whether or not the tweet was sent; failures are only logged.
			finish();

		}

		@Override
		protected void onCancelled() {
			Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

	}
}
