/*
 * Builds the three tutorial pages of a ViewPager on demand. instantiateItem inflates a layout for
 * the position, gives it a scaled gradient background, a font from assets and a per-page image,
 * then adds it to the pager. The view itself is returned as the key object, which lets destroyItem
 * remove it directly and isViewFromObject compare by identity. No state is saved or restored.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evneLio.com.es.R;

import imagenes.UsosBitmap;

public class PagerAdapterTutorial extends PagerAdapter {

	/**
	 * Used here only to reach the assets for the custom font.
	 */
	private Activity activity;
	public PagerAdapterTutorial(Activity activity) {
		this.activity=activity;	
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		// Must match the three cases of the layout switch in instantiateItem.
		return 3;
	}
	
	/**
	 * Caches the looked-up child views on the view's tag.
	 */
	private class ViewHolder {
	  TextView texto1;
	  TextView texto2;
	  ImageView imagen;
	  RelativeLayout layout;
	};

 
	@Override
	public Object instantiateItem(View collection, int position) {
		
		LayoutInflater inflater = (LayoutInflater) collection.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		int resId = 0;
		switch (position) {
		case 0:
			resId = R.layout.pagina1plus;
			break;
		case 1:
			resId = R.layout.pagina2plus;
			break;
		case 2:
			resId = R.layout.pagina3plus;
			break;

		}

		// Inflated without a parent; addView attaches it later.
		View view = inflater.inflate(resId, null);

		
		Bitmap b2=null;

		// Decoded through UsosBitmap at a 300 by 400 target size; it becomes the background of
		// each page's layout.
		b2 = UsosBitmap.CargarBitmapId(view.getResources(),R.drawable.gradientetutorial,300,400);
		Drawable d = new BitmapDrawable(view.getResources(),b2);

			
		try {
			
			ViewHolder holder;
			
		     if (!(view.getTag() instanceof ViewHolder)) {
		         holder = new ViewHolder();
		         holder.texto1=(TextView) view.findViewById(R.id.texto1);
		         holder.texto2=(TextView) view.findViewById(R.id.texto2);
		     	 holder.layout =(RelativeLayout) view.findViewById(R.id.layoutAnimacionImagenes);
			     holder.imagen=(ImageView)view.findViewById(R.id.one);
		         view.setTag(holder);
		     }
		     else{
		    	 holder = (ViewHolder) view.getTag();
		     }
			
			Typeface myTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/ardley_h.ttf");
			holder.texto1.setTypeface(myTypeface);
				holder.layout.setBackgroundDrawable(d);
				// Only the first page styles texto2 and sets its picture as the image content.
				// Pages 1 and 2 set theirs as the ImageView background.
				if(position==0){
					holder.texto2.setTypeface(myTypeface);
					
					b2 = UsosBitmap.CargarBitmapId(view.getResources(),R.drawable.tuto1peq,300,120);
					 d = new BitmapDrawable(view.getResources(),b2);
					 holder.imagen.setImageDrawable(d);

				}
			   if(position==1){
					b2 = UsosBitmap.CargarBitmapId(view.getResources(),R.drawable.tuto3peq,300,277);
					d = new BitmapDrawable(view.getResources(), b2);
					holder.imagen.setBackgroundDrawable(d);
			   }
			   
			   if(position==2){
					b2 = UsosBitmap.CargarBitmapId(view.getResources(),R.drawable.tuto4peq,200,220);
					d = new BitmapDrawable(view.getResources(), b2);
					holder.imagen.setBackgroundDrawable(d);

			   }

			((ViewPager) collection).addView(view, 0);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;

	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((View) object);
	}

	@Override
	public void restoreState(Parcelable p, ClassLoader c) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

}
