/*
 * Shows a paged carousel. onCreateView only inflates the layout. onActivityCreated runs once that
 * view exists: it finds the pager and circle indicator, gives the pager a GaleriaFragmentAdapter
 * and binds the indicator to it.
 */
package fragments.salas;

import adapters.GaleriaFragmentAdapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import evneLio.com.es.R;

import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

public class Carrusel extends Fragment 
{
    protected GaleriaFragmentAdapter mAdapter;
    protected ViewPager mPager;
    protected PageIndicator mIndicator;
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) 
	{
		return inflater.inflate(R.layout.fragment_carrusel_viewpager, container, false);
	}
	     
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    try
	    {    
	    	// The adapter gets this fragment's own fragment manager, so the gallery pages it
	    	// creates are managed there.
	    	mAdapter = new GaleriaFragmentAdapter(getFragmentManager());
	        mPager = (ViewPager) getView().findViewById(R.id.pager);
	        mPager.setAdapter(mAdapter);
	        CirclePageIndicator indicator = (CirclePageIndicator) getView().findViewById(R.id.indicator);
	        mIndicator = indicator;
	        indicator.setViewPager(mPager);
	        // With snap on, the indicator jumps to a page only when the page change completes
	        // instead of following the drag.
	        indicator.setSnap(true);
	    }
		catch (Exception e)
		{
			// Any failure, such as a null view when an id is absent, is only printed, and the
			// fragment stays on screen without a working pager.
			e.printStackTrace();
		}
	}
}
