/*
 * One tutorial page chosen by a page number from 1 to 3: the number picks the layout and its
 * illustration in onCreateView, and is saved and restored through the instance state so a
 * recreated fragment shows the same page. Errors while building the view are printed and reported
 * to Crashlytics.
 */
package fragments.inicial;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import evneLio.com.es.R;

import com.crashlytics.android.Crashlytics;

import imagenes.UsosBitmap;

import util.SelectFont;

public class TutorialFragmentViewPage extends Fragment {
	private static final String KEY_CONTENT = "TutorialFragmentViewPage:Content";
	/**
	 * Set by newInstance rather than through arguments, so after recreation it is 0 until onCreate
	 * reads the saved value.
	 */
	public int mContent = 0;

	public static TutorialFragmentViewPage newInstance(int content) {

		TutorialFragmentViewPage fragment = new TutorialFragmentViewPage();
		fragment.mContent = content;

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getInt(KEY_CONTENT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = null;
		try {
			// Any value other than 1, 2 or 3 leaves v null; the next findViewById then throws, the
			// catch reports it and null is returned as the view.
			if (mContent == 1) {
				v = inflater.inflate(R.layout.pagina1plus, container, false);
			}
			else
				if (mContent == 2) {
					v = inflater.inflate(R.layout.pagina2plus, container, false);
				}
				else
					if (mContent == 3) {
						v = inflater.inflate(R.layout.pagina3plus, container, false);
					}

			ImageView imagen;

			imagen = (ImageView) v.findViewById(R.id.one);
			SelectFont.applyFont(getActivity(), v, "fonts/ardley_h.ttf");
			// Pages 2 and 3 set the bitmap as the view background, while page 1 falls through to
			// the else and sets it as the image content.
			if (mContent == 2) {
				Bitmap b2 = UsosBitmap.CargarBitmapId(v.getResources(), R.drawable.tuto3peq, 300, 277);
				Drawable d = new BitmapDrawable(v.getResources(), b2);

				imagen.setBackgroundDrawable(d);
			}
			else
				if (mContent == 3) {
					Bitmap b2 = UsosBitmap.CargarBitmapId(v.getResources(), R.drawable.tuto4peq, 200, 220);
					Drawable d = new BitmapDrawable(v.getResources(), b2);
					imagen.setBackgroundDrawable(d);
				}
				else {
					Bitmap b2 = UsosBitmap.CargarBitmapId(v.getResources(), R.drawable.tuto1peq, 300, 120);
					Drawable d = new BitmapDrawable(v.getResources(), b2);
					imagen.setImageDrawable(d);
				}
			v.invalidate();

		}
		catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_CONTENT, mContent);
	}
}
