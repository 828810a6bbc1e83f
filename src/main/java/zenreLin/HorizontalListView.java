/*
 * Places the adapter's items side by side at fixed x starts and scrolls them all by one offset,
 * desplazamiento. Drags, flings, setSelection and data changes only change that offset or clear
 * inicios, then ask for a layout. onLayout measures every item when inicios is null, detaches all
 * children into the recicladas pool, and re-adds only the items that reach into the view.
 */
package zenreLin;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * List that lays its adapter's views out in one row and scrolls sideways (drag and fling). Only
 * the views in sight are added; the others are handed back to the adapter as convertView. A tap
 * on an item goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/**
	 * Number of pixels the row is scrolled past the start of item 0, kept between 0 and
	 * maxDesplazamiento().
	 */
	private int desplazamiento = 0;
	/**
	 * Start x of each item, counted from item 0; null means the next layout must measure every
	 * item again. For widths 80, 120 and 80 it holds {0, 80, 200}, and anchoTotal is 280.
	 */
	private int[] inicios;
	private int anchoTotal = 0;
	private Scroller scroller;
	private GestureDetector gestos;
	private ArrayList<View> recicladas = new ArrayList<View>();

	private DataSetObserver observador = new DataSetObserver() {
		@Override
		public void onChanged() {
			inicios = null;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			inicios = null;
			desplazamiento = 0;
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		inicializacion(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inicializacion(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inicializacion(context);
	}

	private void inicializacion(Context context) {
		scroller = new Scroller(context);
		gestos = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops any running fling; returning true lets the detector go on to report the
				// scroll, fling and tap that follow.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				desplazarA(desplazamiento + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The velocity is negated because a leftward fling must raise the offset.
				// invalidate() starts the computeScroll() frames that follow the scroller.
				scroller.fling(desplazamiento, 0, (int) -velocityX, 0, 0, maxDesplazamiento(), 0, 0);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View hijo = getChildAt(i);
					if (e.getX() >= hijo.getLeft() && e.getX() < hijo.getRight()) {
						// Children are added in order starting from the first visible item, so the
						// child index plus that position gives the adapter position.
						int posicion = getFirstVisiblePosition() + i;
						performItemClick(hijo, posicion, adapter.getItemId(posicion));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter pAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observador);
		}
		adapter = pAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observador);
		}
		inicios = null;
		desplazamiento = 0;
		recicladas.clear();
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		// Ignored until the first layout has filled inicios. The target start is clamped, so the
		// last items may not reach the left edge.
		if (inicios != null && position >= 0 && position < inicios.length) {
			desplazarA(inicios[position]);
		}
	}

	@Override
	public int getFirstVisiblePosition() {
		int posicion = 0;
		if (inicios != null) {
			// Picks the last item whose start is at or before the offset; with inicios {0, 80,
			// 200} and an offset of 120 it returns 1. Returns 0 when there is no data.
			while (posicion + 1 < inicios.length && inicios[posicion + 1] <= desplazamiento) {
				posicion++;
			}
		}
		return posicion;
	}

	private int maxDesplazamiento() {
		return Math.max(0, anchoTotal - getWidth());
	}

	private void desplazarA(int x) {
		desplazamiento = Math.max(0, Math.min(maxDesplazamiento(), x));
		requestLayout();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			desplazarA(scroller.getCurrX());
			postInvalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean tratado = super.dispatchTouchEvent(ev);
		return gestos.onTouchEvent(ev) || tratado;
	}

	private View obtenerVista(int posicion) {
		View reciclada = null;
		// The pool does not record view types, so views are reused only when the adapter has a
		// single type. Otherwise the pool is emptied and the adapter builds new views.
		if (adapter.getViewTypeCount() == 1 && !recicladas.isEmpty()) {
			reciclada = recicladas.remove(recicladas.size() - 1);
		} else if (adapter.getViewTypeCount() != 1) {
			recicladas.clear();
		}
		return adapter.getView(posicion, reciclada, this);
	}

	private void medir(View hijo, int alto) {
		LayoutParams params = hijo.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		// The child is attached before it is measured; callers that only need its size detach it
		// again and put it in the pool.
		addViewInLayout(hijo, -1, params, true);
		int specAlto = alto > 0 ? MeasureSpec.makeMeasureSpec(alto, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// The width is unspecified so each item takes its own width; the height is exact when a
		// row height is known and unspecified otherwise.
		hijo.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), specAlto);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Without a fixed height, the row is as high as its first item.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
			View hijo = obtenerVista(0);
			medir(hijo, 0);
			removeViewInLayout(hijo);
			recicladas.add(hijo);
			int alto = hijo.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				alto = Math.min(alto, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), alto);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		for (int i = 0; i < getChildCount(); i++) {
			// Each pass starts by moving all children to the pool, so the visible set is rebuilt
			// from scratch every time.
			recicladas.add(getChildAt(i));
		}
		removeAllViewsInLayout();

		if (adapter == null) {
			return;
		}
		int alto = bottom - top - getPaddingTop() - getPaddingBottom();

		// The start of each item is worked out once per data set, by measuring every item.
		if (inicios == null || changed) {
			inicios = new int[adapter.getCount()];
			anchoTotal = 0;
			for (int i = 0; i < inicios.length; i++) {
				View hijo = obtenerVista(i);
				medir(hijo, alto);
				removeViewInLayout(hijo);
				recicladas.add(hijo);
				inicios[i] = anchoTotal;
				anchoTotal += hijo.getMeasuredWidth();
			}
		}
		desplazamiento = Math.max(0, Math.min(maxDesplazamiento(), desplazamiento));

		for (int i = getFirstVisiblePosition(); i < inicios.length && inicios[i] - desplazamiento < getWidth(); i++) {
			View hijo = obtenerVista(i);
			medir(hijo, alto);
			// The first item can start left of the padding: with an offset of 120 and inicios[1]
			// at 80, item 1 starts 40 pixels before getPaddingLeft().
			int x = getPaddingLeft() + inicios[i] - desplazamiento;
			hijo.layout(x, getPaddingTop(), x + hijo.getMeasuredWidth(), getPaddingTop() + hijo.getMeasuredHeight());
		}
		invalidate();
	}
}
