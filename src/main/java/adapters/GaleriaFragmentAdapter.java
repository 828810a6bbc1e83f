/*
 * Supplies tutorial fragments to a fragment pager. The page count starts at the length of the
 * four-entry CONTENT array and can be changed through setCount, which refreshes the pager.
 */
package adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.viewpagerindicator.IconPagerAdapter;

import fragments.inicial.TutorialFragmentViewPageV2;

/**
 * Caches each page's fragment so it is built once; positions 0 to 9 fit the array.
 */
public class GaleriaFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
	protected static final Integer[] CONTENT = new Integer[] { 1,2,3,4};
	private int mCount=CONTENT.length;
	private Fragment[] ventanas=new Fragment[10];
	
	public GaleriaFragmentAdapter(FragmentManager fm) {
		super(fm);
		
	}

	@Override
	public Fragment getItem(int position) {
		Fragment f= ventanas[position];
		if(f==null) {
			// Cycles through CONTENT by modulo, so position 5 gets CONTENT[1], which is 2.
			f= TutorialFragmentViewPageV2.newInstance(CONTENT[position % CONTENT.length]);
			ventanas[position]=f;

		}
		
		
		return f;
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "titulo";
	}

	public void setCount(int count) {
		// The upper bound of 10 matches the ventanas array length, so positions below the count
		// stay inside the array.
		if (count > 0 && count <= 10) {
			mCount = count;
			notifyDataSetChanged();
		}
	}
	
	

	@Override
	public int getIconResId(int index) {
		return 0;
	}

}
