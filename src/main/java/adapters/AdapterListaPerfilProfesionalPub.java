/*
 * Fills a profile list in which each row pairs a fixed title and icon with a value from the
 * supplied string array. The title and icon come by position from resource arrays. The list view
 * asks getCount for the row count and calls getView once per row, which reuses a tagged row view
 * when one is passed in and then fills it. refill swaps in a new array and triggers a redraw.
 * Values, titles and icons are read at the same index, so both resource arrays need an entry for
 * every value position.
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

public class AdapterListaPerfilProfesionalPub extends BaseAdapter {

	String[] data;
	String[]	titulos;
	Activity activity;
	private TypedArray imagenes;
	
	public AdapterListaPerfilProfesionalPub(String[] dat, Activity actividad){
		data=dat;
		activity=actividad;
		titulos = activity.getResources().getStringArray(R.array.camposPerfilProfesionalOtro);
		imagenes = actividad.getResources().obtainTypedArray(R.array.imagenesPerfilProfOtro);
	}
	
	@Override
	public int getCount() {
		// A null array yields zero rows instead of an error, so refill(null) empties the list.
		return data == null ? 0 :data.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the row's value.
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
			// A recycled view whose tag is not a ViewHolder is treated like a missing view and is
			// inflated again.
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
			
			// A value equal to the marker "S/D" is shown as empty text; any other value is shown
			// as given.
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
			// This runs after setFonts, so bold is the last typeface set on the value text.
			Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Bold.ttf");
			holder.valor.setTypeface(tf);
			
			holder.icono.setImageDrawable(imagenes.getDrawable(position));
			
		} catch ( Exception e ){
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
