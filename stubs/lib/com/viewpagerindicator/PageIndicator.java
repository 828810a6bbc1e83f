// Stand-in for ViewPagerIndicator's PageIndicator, written for this app's calls: an indicator that
// follows a ViewPager (it takes the pager's page listener and passes the events on).
package com.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

	/** Binds to the pager; its adapter must already be set. */
	void setViewPager(ViewPager view);

	/** The listener that gets the pager's events after the indicator. */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/** Rebuilds the indicator after the adapter's pages changed. */
	void notifyDataSetChanged();
}
