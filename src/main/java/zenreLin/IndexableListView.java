package zenreLin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * ListView that draws, down its right edge, the sections of its adapter's SectionIndexer (# and
 * A to Z for the agenda). Touching or dragging over the index jumps to the section under the
 * finger and shows its letter in the middle of the list. setFastScrollEnabled turns the index on.
 */
public class IndexableListView extends ListView {

	// No initialiser: android:fastScrollEnabled sets it during the superclass constructor.
	private boolean conIndice;
	private boolean tocandoIndice = false;
	private int seccionActual = -1;
	private Paint pincelIndice;
	private Paint pincelLetra;
	private Paint pincelFondo;
	private float densidad;

	public IndexableListView(Context context) {
		super(context);
		inicializacion(context);
	}

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inicializacion(context);
	}

	public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inicializacion(context);
	}

	private void inicializacion(Context context) {
		densidad = context.getResources().getDisplayMetrics().density;

		pincelIndice = new Paint(Paint.ANTI_ALIAS_FLAG);
		pincelIndice.setColor(Color.GRAY);
		pincelIndice.setTextAlign(Paint.Align.CENTER);

		pincelLetra = new Paint(Paint.ANTI_ALIAS_FLAG);
		pincelLetra.setColor(Color.WHITE);
		pincelLetra.setTextAlign(Paint.Align.CENTER);
		pincelLetra.setTextSize(40 * densidad);

		pincelFondo = new Paint(Paint.ANTI_ALIAS_FLAG);
		pincelFondo.setColor(Color.argb(160, 0, 0, 0));
	}

	@Override
	public void setFastScrollEnabled(boolean enabled) {
		conIndice = enabled;
		invalidate();
	}

	private SectionIndexer getIndexador() {
		ListAdapter adapter = getAdapter();
		return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
	}

	private float anchoIndice() {
		return 20 * densidad;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		SectionIndexer indexador = getIndexador();
		if (!conIndice || indexador == null || indexador.getSections() == null) {
			return;
		}
		Object[] secciones = indexador.getSections();
		if (secciones.length == 0) {
			return;
		}

		float altoSeccion = (float) getHeight() / secciones.length;
		pincelIndice.setTextSize(Math.min(altoSeccion * 0.8f, 14 * densidad));
		float x = getWidth() - anchoIndice() / 2;
		for (int i = 0; i < secciones.length; i++) {
			float y = altoSeccion * i + (altoSeccion + pincelIndice.getTextSize()) / 2;
			canvas.drawText(secciones[i].toString(), x, y, pincelIndice);
		}

		// While the index is touched, the chosen letter is shown in a box in the middle.
		if (tocandoIndice && seccionActual >= 0 && seccionActual < secciones.length) {
			float lado = 70 * densidad;
			float cx = getWidth() / 2f;
			float cy = getHeight() / 2f;
			canvas.drawRect(cx - lado / 2, cy - lado / 2, cx + lado / 2, cy + lado / 2, pincelFondo);
			canvas.drawText(secciones[seccionActual].toString(), cx, cy - (pincelLetra.descent() + pincelLetra.ascent()) / 2, pincelLetra);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A touch on the index goes to the list, not to the row under it.
		if (conIndice && getIndexador() != null && ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() >= getWidth() - anchoIndice()) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		SectionIndexer indexador = getIndexador();
		if (conIndice && indexador != null && indexador.getSections() != null && indexador.getSections().length > 0) {
			int accion = ev.getAction();
			if (accion == MotionEvent.ACTION_DOWN && ev.getX() >= getWidth() - anchoIndice()) {
				tocandoIndice = true;
			}
			if (tocandoIndice) {
				if (accion == MotionEvent.ACTION_DOWN || accion == MotionEvent.ACTION_MOVE) {
					irASeccion(indexador, ev.getY());
				} else if (accion == MotionEvent.ACTION_UP || accion == MotionEvent.ACTION_CANCEL) {
					tocandoIndice = false;
					seccionActual = -1;
					invalidate();
				}
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void irASeccion(SectionIndexer indexador, float y) {
		int numSecciones = indexador.getSections().length;
		int seccion = (int) (y * numSecciones / getHeight());
		seccion = Math.max(0, Math.min(numSecciones - 1, seccion));
		if (seccion != seccionActual) {
			seccionActual = seccion;
			setSelection(indexador.getPositionForSection(seccion));
		}
		invalidate();
	}
}
