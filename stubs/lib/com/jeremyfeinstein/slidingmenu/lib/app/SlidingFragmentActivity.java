// Stand-in for the SlidingMenu library's SlidingFragmentActivity (on ActionBarSherlock), written for
// this app's calls: the content view and the behind (menu) view live in one SlidingMenu.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {

	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		ViewGroup holder = slidingMenu.getContentHolder();
		View v = getLayoutInflater().inflate(layoutResID, holder, false);
		setContentView(v, v.getLayoutParams());
	}

	/**
	 * A new content starts with an empty menu, so the caller's findViewById sees only the new
	 * layout until setBehindContentView puts the menu back.
	 */
	@Override
	public void setContentView(View v, LayoutParams params) {
		slidingMenu.setContent(v, params);
		slidingMenu.setMenu(null);
		if (slidingMenu.getParent() == null) {
			super.setContentView(slidingMenu);
		}
	}

	public void setBehindContentView(int layoutResID) {
		setBehindContentView(getLayoutInflater().inflate(layoutResID, slidingMenu.getMenuHolder(), false));
	}

	public void setBehindContentView(View v) {
		slidingMenu.setMenu(v);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	/** Opens the menu when the content is showing, and closes it when the menu is showing. */
	public void toggle() {
		slidingMenu.toggle();
	}
}
