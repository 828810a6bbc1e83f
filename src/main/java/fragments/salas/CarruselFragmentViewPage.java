/*
 * Shows one carousel page whose text depends on an integer given to newInstance.
 * onSaveInstanceState stores that integer and onCreate restores it, so it survives recreation.
 * onCreateView inflates the page, sets the text for values 1 to 3 and applies a font to the page's
 * views. onActivityCreated then tries to attach a GaleriaFragmentAdapter and indicator to a pager
 * inside this page.
 */
package fragments.salas;

import adapters.GaleriaFragmentAdapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import evneLio.com.es.R;

import com.viewpagerindicator.CirclePageIndicator;

import util.SelectFont;

public class CarruselFragmentViewPage extends Fragment{

    private static final String KEY_CONTENT = "TutorialFragmentViewPage:Content";
    
    /**
     * The default 0, or any value other than 1 to 3, leaves the text view with its layout text.
     */
    public int mContent=0;
    
    public static CarruselFragmentViewPage newInstance(int content) {
    	CarruselFragmentViewPage fragment = new CarruselFragmentViewPage();
        // The value is put on the field, not in the arguments bundle, so after recreation by the
        // system it returns only through the saved state read in onCreate.
        fragment.mContent=content;
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key check keeps the value from newInstance when no saved value is present.
        if(savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)){
        	mContent = savedInstanceState.getInt(KEY_CONTENT);
        }
    }

	@Override 
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) 
	{
		View v= inflater.inflate(R.layout.carrusel, container, false);
		
		TextView texto= (TextView)v.findViewById(R.id.texto);
		 if(mContent==1){
			 texto.setText("texto1");
		 } else if(mContent==2){
			 texto.setText("texto2");
		 }else if(mContent==3){
			 texto.setText("texto3");
		 }
	    	SelectFont.applyFont(getActivity(), v, "fonts/ardley_h.ttf");
	        return v;
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try
        {   
	        // This uses the activity's fragment manager. Any exception, for example a null pager
	        // when the view has no such id, is ignored without a trace.
	        GaleriaFragmentAdapter mAdapter = new GaleriaFragmentAdapter(getActivity().getSupportFragmentManager());
	        ViewPager mPager = (ViewPager) getView().findViewById(R.id.pager);
	        mPager.setAdapter(mAdapter);
	        CirclePageIndicator indicator = (CirclePageIndicator) getView().findViewById(R.id.indicator);
	        indicator.setViewPager(mPager);
	        indicator.setSnap(true);
        }
        catch (Exception e)
        {}
    }
    
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This pairs with onCreate so mContent survives the fragment being destroyed and
        // recreated.
        outState.putInt(KEY_CONTENT, mContent);
    }

}
