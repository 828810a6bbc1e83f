package util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Span que pinta el texto con la fuente de la app; se usa en los titulos de la action bar.
 */
public class TypefaceSpan extends MetricAffectingSpan {
	private static Typeface fuente = null;

	public TypefaceSpan(Context context) {
		if (fuente == null) fuente = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/Roboto-Regular.ttf");
	}

	@Override
	public void updateMeasureState(TextPaint p) {
		p.setTypeface(fuente);
		// sin este flag el texto se mide mal con fuentes externas
		p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}

	@Override
	public void updateDrawState(TextPaint tp) {
		tp.setTypeface(fuente);
		tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}
}
