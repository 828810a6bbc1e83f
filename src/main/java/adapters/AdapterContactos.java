/*
 * Adapter behind a ListView of contacts. marcados runs parallel to data: refill rebuilds it with
 * one false per entry, toggleChecked flips one flag, and getView and getCheckedItems read it. Each
 * change calls notifyDataSetChanged so the list redraws from the current flags. Rows reuse
 * inflated views through a ViewHolder kept in the view's tag.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import elbeTia.Contacto;

import evneLio.com.es.R;

import java.util.ArrayList;

/**
 * Phone-book e-mail addresses with a tick box each: name, address and whether it is chosen.
 * toggleChecked flips a row and getCheckedItems gives the chosen contacts in list order. A new
 * list (refill) clears the choice.
 */
public class AdapterContactos extends BaseAdapter
{
	private ArrayList<Contacto> data;
	private Activity activity;
	/**
	 * Same length and order as data; refill is the one place that rebuilds it.
	 */
	private ArrayList<Boolean> marcados;

	public AdapterContactos(Activity a, ArrayList<Contacto> dat)
	{
		activity = a;
		refill(dat);
	}

	public int getCount()
	{
		// A null list counts as empty, so refill(null) leaves marcados empty and no row shows.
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
		marcados=new ArrayList<Boolean>();
		// A list of 3 contacts gives [false, false, false].
		for(int i=0;i<getCount();i++){
			marcados.add(false);
		}
		notifyDataSetChanged();
	}

	public void toggleChecked(int position)
	{
		// position must be below getCount(); flipping entry 2 from false to true and redrawing
		// shows that box ticked.
		marcados.set(position, !marcados.get(position));
		notifyDataSetChanged();
	}

	public ArrayList<Contacto> getCheckedItems()
	{
		ArrayList<Contacto> r=new ArrayList<Contacto>();
		// Walks by index so the result keeps list order: flags [true, false, true] give the first
		// and third contacts.
		for(int i=0;i<getCount();i++){
			if(marcados.get(i)){
				r.add(data.get(i));
			}
		}
		return r;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// The tag check sends a view not built here to be inflated anew instead of being cast.
		if(convertView != null && convertView.getTag() instanceof ViewHolder){
			holder = (ViewHolder)convertView.getTag();
		} else {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_contacto_invitar, null);
			holder = new ViewHolder();
			holder.nombre=(TextView)convertView.findViewById(R.id.nombre);
			holder.descripcion=(TextView)convertView.findViewById(R.id.descripcion);
			holder.marcado=(CheckBox)convertView.findViewById(R.id.marcado);
			convertView.setTag(holder);
		}

		holder.nombre.setText(data.get(position).nombre);
		holder.descripcion.setText(data.get(position).descripcion);
		// The box takes the stored flag, so a recycled view does not carry over another row's
		// tick.
		holder.marcado.setChecked(marcados.get(position));

		return convertView;
	}

	private static class ViewHolder
	{
		TextView nombre;
		TextView descripcion;
		CheckBox marcado;
	}
}
