// Stand-in for ViewPagerIndicator's TabPageIndicator, written for this app's calls: a row of tabs,
// one per page of the ViewPager (title from getPageTitle, icon from IconPagerAdapter); a click
// selects the page. Plain views and Paint, no resources of its own.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

	private final FilaTabs fila;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener listener;
	private int posicionIcono = 0;
	protected final int relleno;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		relleno = (int) (12 * getResources().getDisplayMetrics().density);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		fila = new FilaTabs(context);
		addView(fila, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Where the icon goes beside the title: 0 left, 1 above, 2 right, 3 below (the order of
	 * TextView's compound drawables).
	 */
	public void setTabIconLocation(int posicion) {
		posicionIcono = posicion;
	}

	@Override
	public void setViewPager(ViewPager view) {
		pager = view;
		pager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	/** Makes the tabs again from the adapter (titles, icons and count). */
	@Override
	public void notifyDataSetChanged() {
		fila.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		IconPagerAdapter iconos = adapter instanceof IconPagerAdapter ? (IconPagerAdapter) adapter : null;
		for (int i = 0; i < adapter.getCount(); i++) {
			int icono = iconos != null ? iconos.getIconResId(i) : 0;
			View tab = crearTab(adapter.getPageTitle(i), icono);
			final int pagina = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(pagina);
				}
			});
			fila.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
		}
		marcarTab(pager.getCurrentItem());
		requestLayout();
	}

	/** A tab with the title and, when given, the icon at the chosen side. */
	protected View crearTab(CharSequence titulo, int icono) {
		TextView tab = new TextView(getContext());
		tab.setText(titulo);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine(true);
		tab.setPadding(2 * relleno, relleno, 2 * relleno, relleno);
		if (icono != 0) {
			int[] lados = new int[4];
			lados[posicionIcono] = icono;
			tab.setCompoundDrawablesWithIntrinsicBounds(lados[0], lados[1], lados[2], lados[3]);
			tab.setCompoundDrawablePadding(relleno / 2);
		}
		return tab;
	}

	/** Marks the tab of the page as selected and brings it into view. */
	private void marcarTab(int item) {
		for (int i = 0; i < fila.getChildCount(); i++) {
			fila.getChildAt(i).setSelected(i == item);
		}
		fila.seleccionada = item;
		fila.invalidate();
		final View tab = fila.getChildAt(item);
		if (tab != null) {
			post(new Runnable() {
				@Override
				public void run() {
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			});
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		marcarTab(position);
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

	/** The row of tabs; draws a bar under the selected one. */
	private static class FilaTabs extends LinearLayout {

		int seleccionada;
		private final Paint barra = new Paint();
		private final int altoBarra;

		FilaTabs(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
			barra.setColor(0xFF33B5E5);
			altoBarra = (int) (3 * getResources().getDisplayMetrics().density);
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			super.dispatchDraw(canvas);
			View tab = getChildAt(seleccionada);
			if (tab != null) {
				canvas.drawRect(tab.getLeft(), getHeight() - altoBarra, tab.getRight(), getHeight(), barra);
			}
		}
	}
}
