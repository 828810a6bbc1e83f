/*
 * Hosts the tutorial gallery: a ViewPager filled by GaleriaFragmentAdapter with a circle indicator
 * tied to it. Inside TutorialActivity the action bar is hidden; in any other host it shows a
 * styled tutorial title and the menu logo. The host must be a SherlockFragmentActivity, or the
 * cast throws and the catch leaves the pager unset.
 */
package fragments.inicial;

import activities.inicial.TutorialActivity;

import adapters.GaleriaFragmentAdapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import util.TypefaceSpan;

public class TutorialFragmentViewPager1 extends Fragment {
	protected GaleriaFragmentAdapter mAdapter;
	protected ViewPager mPager;
	protected PageIndicator mIndicator;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_tutorial_viewpager, container, false);
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);
		try {
			SherlockFragmentActivity s = (SherlockFragmentActivity) getActivity();
			ActionBar actionBar = s.getSupportActionBar();

			if (s instanceof TutorialActivity) {
				try {
					// A failure to hide, such as a null action bar, is ignored so the pager still
					// gets set up.
					actionBar.hide();
				}
				catch (Exception e) {
				}
			}
			else {

				SpannableString titulo = new SpannableString(getString(R.string.tutorial));
				titulo.setSpan(new TypefaceSpan(s), 0, titulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				actionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
				actionBar.setLogo(R.drawable.ic_action_menu);
				actionBar.setTitle(titulo);

			}

			// The child fragment manager is used because the pages are fragments nested inside
			// this fragment.
			mAdapter = new GaleriaFragmentAdapter(getChildFragmentManager());

			mPager = (ViewPager) getView().findViewById(R.id.pager);
			mPager.setAdapter(mAdapter);

			CirclePageIndicator indicator = (CirclePageIndicator) getView().findViewById(R.id.indicator);

			mIndicator = indicator;
			// setViewPager needs the pager's adapter already set, hence the order; snap makes the
			// indicator jump on page change instead of following the swipe.
			indicator.setViewPager(mPager);
			indicator.setSnap(true);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
