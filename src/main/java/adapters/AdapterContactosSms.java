/*
 * Adapter for a ListView of contacts by number, showing each entry's nombre and descripcion in the
 * item_contacto_sms row layout. refill swaps in a new list and redraws, and rows reuse their views
 * through the ViewHolder kept in the view's tag.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import elbeTia.Contacto;

import evneLio.com.es.R;

import java.util.ArrayList;

/**
 * Phone-book numbers: name and number per row. A tap on a row invites that contact at once, so
 * there is nothing to tick.
 */
public class AdapterContactosSms extends BaseAdapter
{
	private ArrayList<Contacto> data;
	private Activity activity;

	public AdapterContactosSms(Activity a, ArrayList<Contacto> dat)
	{
		activity = a;
		data = dat;
	}

	public int getCount()
	{
		// A null list counts as empty, so the list shows no rows until refill gives it one.
		return data==null ? 0:data.size();
	}

	public Object getItem(int position)
	{
		return data.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public void refill(ArrayList<Contacto> option)
	{
		data=option;
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// The tag check sends a view not built here to be inflated anew instead of being cast.
		if(convertView != null && convertView.getTag() instanceof ViewHolder){
			holder = (ViewHolder)convertView.getTag();
		} else {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_contacto_sms, null);
			holder = new ViewHolder();
			holder.nombre=(TextView)convertView.findViewById(R.id.nombre);
			holder.descripcion=(TextView)convertView.findViewById(R.id.descripcion);
			convertView.setTag(holder);
		}

		holder.nombre.setText(data.get(position).nombre);
		holder.descripcion.setText(data.get(position).descripcion);

		return convertView;
	}

	private static class ViewHolder
	{
		TextView nombre;
		TextView descripcion;
	}
}
