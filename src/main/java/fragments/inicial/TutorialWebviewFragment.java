/*
 * Shows the tutorial page inside the fragment: onCreateView inflates the layout, and
 * onActivityCreated, once the view exists, styles the action bar title, enables JavaScript,
 * attaches a WebViewClient that toggles the progress bar, and loads the address. Any failure along
 * the way is printed and reported to Crashlytics, and the remaining setup steps are skipped.
 */
package fragments.inicial;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.crashlytics.android.Crashlytics;

import util.TypefaceSpan;

/**
 * Side-menu "Tutorial" page: the tutorial web page in a WebView, with a progress bar while a page
 * loads. Its address is ApplicationState.urlTutorial.
 */
public class TutorialWebviewFragment extends SherlockFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tutorial_webview, container, false);
	}

	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);
		try {
			// The cast requires the host activity to be a SherlockFragmentActivity; otherwise a
			// ClassCastException goes to the catch and the page is never loaded.
			SherlockFragmentActivity s = (SherlockFragmentActivity) getActivity();
			ActionBar actionBar = s.getSupportActionBar();
			SpannableString titulo = new SpannableString(getString(R.string.tutorial));
			// The span covers the whole title, from 0 to its length, and EXCLUSIVE_EXCLUSIVE keeps
			// text inserted at either edge from taking the typeface.
			titulo.setSpan(new TypefaceSpan(s), 0, titulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			actionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setLogo(R.drawable.ic_action_menu);
			actionBar.setTitle(titulo);

			// Declared final so the anonymous WebViewClient below can reach it.
			final ProgressBar progreso = (ProgressBar) getView().findViewById(R.id.progressbar);
			WebView webView = (WebView) getView().findViewById(R.id.webviewTutorial);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					progreso.setVisibility(View.VISIBLE);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					progreso.setVisibility(View.GONE);
				}
			});

			webView.loadUrl(ApplicationState.urlTutorial);
		}
		catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}
}
