// Stand-in for this app's TabPageOnlyIconIndicator (a ViewPagerIndicator variant), written for its
// calls: the tab row of TabPageIndicator showing only each page's icon.
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class TabPageOnlyIconIndicator extends TabPageIndicator {

	public TabPageOnlyIconIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The icon alone; the title is kept as the tab's description. */
	@Override
	protected View crearTab(CharSequence titulo, int icono) {
		ImageView tab = new ImageView(getContext());
		tab.setScaleType(ImageView.ScaleType.CENTER);
		tab.setPadding(relleno, relleno, relleno, relleno);
		tab.setContentDescription(titulo);
		if (icono != 0) {
			tab.setImageResource(icono);
		}
		return tab;
	}
}
