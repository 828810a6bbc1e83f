// Stand-in for ViewPagerIndicator's CirclePageIndicator, written for this app's calls: one circle
// per page of the ViewPager, the current one filled. Drawn with Paint, no resources of its own.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View implements PageIndicator {

	private final float radio;
	private final Paint contorno = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint relleno = new Paint(Paint.ANTI_ALIAS_FLAG);

	private ViewPager pager;
	private ViewPager.OnPageChangeListener listener;
	private boolean snap;
	private int paginaActual;
	private int paginaElegida;
	private float desplazamiento;

	/**
	 * Ignores the styling XML attributes (radius, colours, snap) that the library's view reads
	 * from attrs; here the radius, colours and stroke are fixed.
	 */
	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float densidad = getResources().getDisplayMetrics().density;
		radio = 4 * densidad;
		contorno.setStyle(Paint.Style.STROKE);
		contorno.setStrokeWidth(densidad);
		contorno.setColor(0xFF999999);
		relleno.setStyle(Paint.Style.FILL);
		relleno.setColor(0xFF666666);
	}

	/** With snap the filled circle jumps when a page is selected instead of following the drag. */
	public void setSnap(boolean snap) {
		this.snap = snap;
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Unlike the library, which throws IllegalStateException when the pager has no adapter,
		// this stub accepts such a pager and draws no circles, since paginas gives 0.
		pager = view;
		pager.setOnPageChangeListener(this);
		paginaActual = paginaElegida = pager.getCurrentItem();
		notifyDataSetChanged();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	private int paginas() {
		return pager != null && pager.getAdapter() != null ? pager.getAdapter().getCount() : 0;
	}

	/** Distance between the centres of two circles. */
	private float paso() {
		return 3 * radio;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int n = paginas();
		int ancho = (int) (getPaddingLeft() + getPaddingRight() + (n > 0 ? (n - 1) * paso() + 2 * radio : 0)
				+ contorno.getStrokeWidth() + 1);
		int alto = (int) (getPaddingTop() + getPaddingBottom() + 2 * radio + contorno.getStrokeWidth() + 1);
		setMeasuredDimension(resolveSize(ancho, widthMeasureSpec), resolveSize(alto, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int n = paginas();
		if (n == 0) {
			return;
		}
		float total = (n - 1) * paso();
		float x0 = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2f;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < n; i++) {
			canvas.drawCircle(x0 + i * paso(), y, radio, contorno);
		}
		float posicion = snap ? paginaElegida : paginaActual + desplazamiento;
		canvas.drawCircle(x0 + posicion * paso(), y, radio, relleno);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		paginaActual = position;
		desplazamiento = positionOffset;
		invalidate();
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		paginaElegida = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
