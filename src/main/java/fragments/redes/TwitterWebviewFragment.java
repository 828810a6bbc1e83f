package fragments.redes;

import activities.inicial.PerfilActivoInterface;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.CuentaSocial;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.crashlytics.android.Crashlytics;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Links a Twitter account through OAuth in a WebView: asks for a request token, shows Twitter's
 * authorisation page and, when Twitter sends the browser to CALLBACK_URL, trades the verifier for
 * the access token. The account is stored in the cuentas table (and in ApplicationState.usuario),
 * where OperacionesTwitter's callers read its tokens, and the host activity gets the user and
 * its picture through PerfilActivoInterface.setUsuarioTw. A refusal or a failure calls salir.
 */
public class TwitterWebviewFragment extends SherlockFragment {

	public static final String CALLBACK_URL = "http://twitter.oauth/callback";
	private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	private WebView webview;
	private ProgressBar progreso;
	private PerfilActivoInterface interfaz;
	private TwitterWebviewFragment f;
	private Twitter twitter;
	private RequestToken requestToken;
	/**
	 * Set when the callback arrives, so a second load of it is ignored.
	 */
	private boolean callbackRecibido = false;

	public TwitterWebviewFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_twitterwebview, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			f = this;
			progreso = (ProgressBar) getView().findViewById(R.id.progressbar);
			webview = (WebView) getView().findViewById(R.id.webview);
			interfaz = (PerfilActivoInterface) getActivity();

			webview.requestFocus(View.FOCUS_DOWN);
			webview.getSettings().setJavaScriptEnabled(true);
			webview.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return comprobarCallback(url);
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					progreso.setVisibility(View.VISIBLE);
					// A redirect to the callback may not pass through shouldOverrideUrlLoading.
					if (comprobarCallback(url)) {
						view.stopLoading();
					}
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					progreso.setVisibility(View.GONE);
				}
			});
			webview.setVisibility(View.VISIBLE);

			new cargaTwitter().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	/**
	 * True for the callback address, whose verifier is then traded once for the access token.
	 */
	private boolean comprobarCallback(String url) {
		if (!url.startsWith(CALLBACK_URL)) {
			return false;
		}
		if (!callbackRecibido) {
			callbackRecibido = true;
			// A refused authorisation comes back with "denied" and no verifier.
			String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
			if (verifier != null) {
				new getUsuarioTwitter(verifier).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				interfaz.salir(f);
			}
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	private void mostrarError(String mensaje) {
		Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.errorTw, mensaje), Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Gets the request token and loads Twitter's authorisation page.
	 */
	private class cargaTwitter extends AsyncTask<Void, Void, String> {
		private String error = "";

		@Override
		protected String doInBackground(Void... params) {
			try {
				ConfigurationBuilder cb = new ConfigurationBuilder();
				cb.setUseSSL(true);
				cb.setOAuthConsumerKey(CONSUMER_KEY);
				cb.setOAuthConsumerSecret(CONSUMER_SECRET);
				twitter = new TwitterFactory(cb.build()).getInstance();
				requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
				return requestToken.getAuthorizationURL();
			} catch (Exception e) {
				e.printStackTrace();
				error = String.valueOf(e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			progreso.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(String url) {
			try {
				progreso.setVisibility(View.GONE);
				if (url != null) {
					webview.loadUrl(url);
				} else {
					mostrarError(error);
					interfaz.salir(f);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Trades the verifier for the access token, stores the account and reads the user.
	 */
	private class getUsuarioTwitter extends AsyncTask<Void, Void, User> {
		private String verifier;
		private String error = "";

		public getUsuarioTwitter(String verifier) {
			this.verifier = verifier;
		}

		@Override
		protected User doInBackground(Void... params) {
			try {
				AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
				User usuario = twitter.showUser(accessToken.getUserId());

				Bbdd bd = new Bbdd(getActivity());
				bd.abrir();
				bd.addCuenta(usuario.getScreenName(), accessToken.getToken(), accessToken.getTokenSecret(), CuentaSocial.TWITTER, 1, String.valueOf(usuario.getId()));
				ApplicationState.usuario.setCuentas(bd.getCuentasActivas(CuentaSocial.FACEBOOK), bd.getCuentas(CuentaSocial.TWITTER));
				bd.cerrar();

				return usuario;
			} catch (Exception e) {
				e.printStackTrace();
				error = String.valueOf(e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			progreso.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(User usuario) {
			try {
				progreso.setVisibility(View.GONE);
				if (usuario != null) {
					interfaz.setUsuarioTw(usuario, usuario.getOriginalProfileImageURL(), f);
				} else {
					mostrarError(error);
					interfaz.salir(f);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Back while the page is shown: the fragment is removed and the host's action bar restored.
	 */
	public void myOnKeyDownBack() {
		Log.d("APPLOG", "borrando fragmento twitter");
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.remove(this);
		transaction.commit();

		ActionBar toolbar = ((SherlockFragmentActivity) getActivity()).getSupportActionBar();
		toolbar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_TITLE);
		toolbar.setLogo(R.drawable.ic_action_menu);
	}
}
