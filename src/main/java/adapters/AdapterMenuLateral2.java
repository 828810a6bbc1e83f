/*
 * Builds side menu rows from a list of ElementoMenu objects, each carrying its header, title,
 * detail, icon and id. Rows reuse a ViewHolder stored in the plain view tag, while the element's
 * id goes in a second tag keyed by R.id.elemento. On each bind the title's top padding is reset,
 * then zeroed when there is no header (value "s") or when there is a detail line. Exceptions while
 * binding are printed and logged.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import elbeTia.ElementoMenu;

import evneLio.com.es.R;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

import util.Funciones;

public class AdapterMenuLateral2 extends BaseAdapter
{
	private Activity activity;
    /**
     * May be null, which getCount treats as an empty menu; refill swaps in a new list and triggers
     * a redraw.
     */
    private ArrayList<ElementoMenu> elementos;

	public AdapterMenuLateral2(ArrayList<ElementoMenu> elementos, Activity a)
	{
		activity = a;
        this.elementos=elementos;
	}

	public int getCount()
	{
        return elementos==null?0:elementos.size();
    }

	public Object getItem(int position)
	{
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public void refill(ArrayList<ElementoMenu> option){
        elementos=option;

		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
        try{
            ViewHolder holder;
            if(convertView != null && convertView.getTag() instanceof ViewHolder){
                holder = (ViewHolder)convertView.getTag();
            } else {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_menu_lateral, null);
                holder = new ViewHolder();
                holder.cabecera=(TextView)convertView.findViewById(R.id.cabecera);
                holder.detalles=(TextView)convertView.findViewById(R.id.detalle);
                holder.elemento=(TextView)convertView.findViewById(R.id.elemento);
                // Saved at inflation, before any padding change, so it holds the layout's original
                // value for the reset below.
                holder.paddingTop=holder.elemento.getPaddingTop();
                holder.imagen=(ImageView)convertView.findViewById(R.id.imagen);
                convertView.setTag(holder);
            }
            // Set on every bind, not only on inflation, so a recycled row carries the id of the
            // element it now shows rather than the one it showed before.
            convertView.setTag(R.id.elemento,elementos.get(position).id);
            Funciones f = Funciones.getFunciones(activity);
            f.setFonts(activity, convertView);
            // A recycled row gets the layout's top padding back before the checks below may zero it.
            holder.elemento.setPadding(holder.elemento.getPaddingLeft(), holder.paddingTop, holder.elemento.getPaddingRight(), holder.elemento.getPaddingBottom());
            if (elementos.get(position).cabecera.equals("s")) {
                holder.cabecera.setVisibility(View.GONE);
                holder.elemento.setPadding(holder.elemento.getPaddingLeft(), 0, holder.elemento.getPaddingRight(), holder.elemento.getPaddingBottom());
            }else{
                holder.cabecera.setText(elementos.get(position).cabecera);
                holder.cabecera.setVisibility(View.VISIBLE);
            }
            // A non-empty detail zeroes the top padding even when a header is shown, so a row with
            // both a header and a detail has no top padding on its title.
            if (elementos.get(position).detalle.equals("")) {
                holder.detalles.setVisibility(View.GONE);
            }else{
                holder.elemento.setPadding(holder.elemento.getPaddingLeft(), 0, holder.elemento.getPaddingRight(), holder.elemento.getPaddingBottom());
                holder.detalles.setVisibility(View.VISIBLE);
                holder.detalles.setText(elementos.get(position).detalle);
            }

            holder.elemento.setText(elementos.get(position).elemento);
            holder.imagen.setImageDrawable(elementos.get(position).imagen);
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
		int paddingTop;
	}
}
