// Stand-in for ViewPagerIndicator's IconPagerAdapter, written for this app's adapters: a pager
// adapter that gives an icon (drawable id, 0 for none) per page.
package com.viewpagerindicator;

public interface IconPagerAdapter {

	int getIconResId(int index);

	int getCount();
}
