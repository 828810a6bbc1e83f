/*
 * Configures the WebView once the activity exists, wires a client that shows and hides the
 * progress bar as pages start and finish, then loads the recovery address with one extra request
 * header. Any failure during setup, such as a missing view, is printed and reported to Crashlytics
 * instead of crashing, which leaves the page blank.
 */
package fragments.inicial;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.crashlytics.android.Crashlytics;

import java.util.HashMap;

/**
 * Shows the password recovery page inside a WebView. A progress bar is visible while each page
 * loads. Its address is ApplicationState.urlRecuperarPass.
 */
public class RecuperarPassFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_recuperarpass, container, false);
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);
		try {

			final ProgressBar progreso = (ProgressBar) getView().findViewById(R.id.progressbar);

			WebView webView = (WebView) getView().findViewById(R.id.webviewCondiciones);
			// JavaScript and DOM storage are turned on so the loaded page can run its scripts and
			// keep web storage; plugins are enabled too.
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);

			// The anonymous subclass keeps MyWebViewClient's in-place navigation and adds the
			// progress bar toggling; the bar is final so these callbacks can capture it.
			webView.setWebViewClient(new MyWebViewClient() {
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					progreso.setVisibility(View.VISIBLE);
				}

				public void onPageFinished(WebView view, String url) {
					progreso.setVisibility(View.GONE);
				}

			});
			HashMap<String, String> map = new HashMap<String, String>();
			// Passed as an HTTP header on this first load only, with the value "1".
			map.put("DESDESPOTLINKER", "1");
			webView.loadUrl(ApplicationState.urlRecuperarPass, map);
			webView.requestFocus();
		}
		catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}

		@Override
		public void onLoadResource(WebView view, String url)
		{

		}

	}
}
