/*
 * Data-driven tutorial page: one layout whose title, text, logo and background come from four
 * parallel resource arrays indexed by the page number. The arrays are read in onCreate, used in
 * onCreateView, and the two typed arrays are recycled in onDestroy, so they must not be read after
 * that. The page number survives recreation through the instance state.
 */
package fragments.inicial;

import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import evneLio.com.es.R;

public class TutorialFragmentViewPageV2 extends Fragment {

	private static final String KEY_CONTENT = "TutorialFragmentViewPageV2:Content";
	/**
	 * Page numbers start at 1; page n reads index n - 1 of every array, so page 1 uses the first
	 * entries.
	 */
	public int mContent = 0;

	private String[] textos;
	private String[] titulos;
	private TypedArray imagenes;
	private TypedArray fondos;

	public static TutorialFragmentViewPageV2 newInstance(int content) {

		TutorialFragmentViewPageV2 fragment = new TutorialFragmentViewPageV2();
		fragment.mContent = content;

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getInt(KEY_CONTENT);
		}

		textos = getResources().getStringArray(R.array.textosTutorial);
		titulos = getResources().getStringArray(R.array.titulosTutorial);
		imagenes = getResources().obtainTypedArray(R.array.imagenesTutorial);
		fondos = getResources().obtainTypedArray(R.array.fondosTutorial);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = null;

		try {
			v = inflater.inflate(R.layout.tutorialv2, container, false);
			TextView titulo = (TextView) v.findViewById(R.id.titulo);
			TextView texto = (TextView) v.findViewById(R.id.texto);
			ImageView imagen = (ImageView) v.findViewById(R.id.logo);
			ImageView fondo = (ImageView) v.findViewById(R.id.fondo);

			Typeface myTypeface;

			// Both typefaces are loaded from assets each time a view is created.
			myTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Bold.ttf");
			titulo.setTypeface(myTypeface);

			myTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
			texto.setTypeface(myTypeface);

			// If the page number has no entry, for example 0 after a bare constructor, the index
			// throws here; the calls after the failing one are skipped but the view is still
			// returned with its fonts set.
			try {
				titulo.setText(titulos[mContent - 1]);
				texto.setText(textos[mContent - 1]);
				imagen.setImageDrawable(imagenes.getDrawable(mContent - 1));
				fondo.setImageDrawable(fondos.getDrawable(mContent - 1));
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			v.invalidate();

		}
		catch (Exception e) {
			e.printStackTrace();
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

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Recycled here rather than when the view goes, so they stay valid for views rebuilt while
		// the fragment lives.
		imagenes.recycle();
		fondos.recycle();
	}
}
