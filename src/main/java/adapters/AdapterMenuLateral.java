/*
 * Builds the side menu rows from three resource arrays (icons, titles, section headers) plus a
 * details array supplied by the caller, all indexed by the same position. The details array sets
 * the row count, so each resource array must have at least that many entries. An out-of-range
 * index is caught, printed and logged, and the row is returned unfilled. A header of "s" means no
 * header, and the title's top padding is zeroed when the header is hidden or a detail line is
 * shown.
 */
package adapters;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import evneLio.com.es.R;

import com.crashlytics.android.Crashlytics;

import util.Funciones;

public class AdapterMenuLateral extends BaseAdapter
{
	private String[] detalles;
	private TypedArray imagenes;
	private String[] elementos;
	private String[] cabeceras;
	private Activity activity;

	public AdapterMenuLateral(String[] detalles, Activity a)
	{
        this.detalles=detalles;
		activity = a;

        // Loaded once here; refill only replaces the details, so titles, headers and icons stay
        // fixed for the adapter's life.
        imagenes=a.getResources().obtainTypedArray(R.array.imagenesElementosMenu);
        elementos=a.getResources().getStringArray(R.array.elementosMenu);
        cabeceras=a.getResources().getStringArray(R.array.cabecerasElementosMenu);
	}

	public int getCount()
	{
		return detalles==null ? 0:detalles.length;
	}

	public Object getItem(int position)
	{
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public void refill(String[] option){
        detalles=option;

		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
        try{
            ViewHolder holder;
            if(convertView != null && convertView.getTag() instanceof ViewHolder){
                holder = (ViewHolder)convertView.getTag();
            } else {
                LayoutInflater mInflater = LayoutInflater.from(activity);
                convertView = mInflater.inflate(R.layout.item_menu_lateral, null);
                holder = new ViewHolder();
                holder.cabecera=(TextView)convertView.findViewById(R.id.cabecera);
                holder.detalles=(TextView)convertView.findViewById(R.id.detalle);
                holder.elemento=(TextView)convertView.findViewById(R.id.elemento);
                // Read right after inflation and before any setPadding call, so it keeps the
                // layout's own top padding to restore on recycled rows.
                holder.paddingTopElemento=holder.elemento.getPaddingTop();
                holder.imagen=(ImageView)convertView.findViewById(R.id.imagen);
                convertView.setTag(holder);
            }
            Funciones f = Funciones.getFunciones(activity);
            f.setFonts(activity, convertView);
            // Headers are compared by content; any header other than "s", including an empty one,
            // is shown as text.
            if (cabeceras[position].equals("s")) {
                holder.cabecera.setVisibility(View.GONE);
                holder.elemento.setPadding(holder.elemento.getPaddingLeft(), 0, holder.elemento.getPaddingRight(), holder.elemento.getPaddingBottom());
            }else{
                // Showing a header restores the saved padding, but the detail branch below can
                // zero it again for the same row.
                holder.cabecera.setText(cabeceras[position]);
                holder.cabecera.setVisibility(View.VISIBLE);
                holder.elemento.setPadding(holder.elemento.getPaddingLeft(), holder.paddingTopElemento, holder.elemento.getPaddingRight(), holder.elemento.getPaddingBottom());
            }
            // An empty string hides the detail; a null entry throws and is caught below.
            if (detalles[position].equals("")) {
                holder.detalles.setVisibility(View.GONE);
            }else{
                holder.elemento.setPadding(holder.elemento.getPaddingLeft(), 0, holder.elemento.getPaddingRight(), holder.elemento.getPaddingBottom());
                holder.detalles.setVisibility(View.VISIBLE);
                holder.detalles.setText(detalles[position]);
            }

            holder.elemento.setText(elementos[position]);
            holder.imagen.setImageDrawable(imagenes.getDrawable(position));
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

		return convertView;
	}

	private class ViewHolder
	{
		TextView cabecera;
		TextView detalles;
		TextView elemento;
		ImageView imagen;
		int paddingTopElemento;
	}
}
