/*
 * Fills a public profile list in which each row shows a title and icon, chosen by position from
 * one of two resource array pairs, together with a value from the supplied string array. The esMio
 * flag passed at construction decides which pair is loaded, so the two cases get different titles
 * and icons. getView reuses a tagged row view when one is passed in and fills every field on each
 * call. refill replaces the values and asks the list to redraw.
 */
package adapters;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import evneLio.com.es.R;

import com.crashlytics.android.Crashlytics;

import util.Funciones;

public class AdapterListaPerfilPublico extends BaseAdapter {

	String[] data;
	String[]	titulos;
	Activity activity;
	private TypedArray imagenes;
	boolean esMio=false;
	
	public AdapterListaPerfilPublico(String[] dat, Activity actividad, boolean esMio){
		data=dat;
		activity=actividad;
		this.esMio=esMio;
		// The arrays picked here need at least as many entries as the value array, because getView
		// indexes titles, icons and values with the same position.
		if(esMio)
		{
			titulos = activity.getResources().getStringArray(R.array.camposPerfilPublico);
			imagenes = actividad.getResources().obtainTypedArray(R.array.imagenesPerfilPubMio);
		}
		else
		{
		 titulos = activity.getResources().getStringArray(R.array.camposPerfilPublicoOtro);
		 imagenes = actividad.getResources().obtainTypedArray(R.array.imagenesPerfilPubOtro);
		}
	}
	
	@Override
	public int getCount() {
		// A null array yields zero rows.
		return data == null ? 0 :data.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void refill(String[] option) {
		data = option;
		notifyDataSetChanged();
	}

	@Override
	public View getView( final int position, View convertView, ViewGroup viewGroup) {
		try{
			ViewHolder holder;
			// A recycled view with a foreign tag is inflated again, not cast.
			if ( (convertView == null) || !(convertView.getTag() instanceof ViewHolder) ) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.itemperfilpublico, null);
				
				holder = new ViewHolder();
				holder.titulo = (TextView) convertView.findViewById(R.id.titulo);
				holder.valor = (TextView) convertView.findViewById(R.id.valor);
				holder.icono = (ImageView) convertView.findViewById(R.id.icono);
				
				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
	
			//Configuramos fuentes
			Funciones f = Funciones.getFunciones(activity);
			f.setFonts(activity, convertView);
			
			// A value equal to "S/D" is cleared to empty text; every other value is shown
			// unchanged.
			if(!data[position].equals("S/D"))
			{
				holder.valor.setText(data[position]);
			}
			else
			{
				holder.valor.setText("");
			}
			holder.valor.setTextColor(activity.getResources().getColor(R.color.negro));
			holder.titulo.setText(titulos[position]);
			// Both typefaces are set after setFonts, so bold for the value and italic for the
			// title are the final faces on these two views.
			Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Bold.ttf");
			holder.valor.setTypeface(tf);
			tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Italic.ttf");
			holder.titulo.setTypeface(tf);
			
			holder.icono.setImageDrawable(imagenes.getDrawable(position));		
			
		} catch ( Exception e ){
			// Any failure while filling the row, such as a position past the end of a resource
			// array, is printed and reported to Crashlytics, and the view is still returned.
			e.printStackTrace();
			Crashlytics.logException(e);
		}
		return convertView;
	}
	
private class ViewHolder {
		
		TextView	titulo;
		TextView	valor;
		ImageView   icono;

	}

}
