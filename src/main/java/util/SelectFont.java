package util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Pone la fuente de assets indicada (p. ej. "fonts/HelveticaNeueMed.ttf") a todos los textos de
 * una vista y sus hijas.
 */
public class SelectFont {

	public static void applyFont(Context context, View v, String rutaFuente) {
		aplicar(v, Typeface.createFromAsset(context.getAssets(), rutaFuente));
	}

	/** Tambien la usa Funciones.setFonts con la fuente de la app. */
	static void aplicar(View v, Typeface fuente) {
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			for (int i = 0; i < vg.getChildCount(); i++) {
				aplicar(vg.getChildAt(i), fuente);
			}
		} else if (v instanceof TextView) {
			((TextView) v).setTypeface(fuente);
		}
	}
}
