/*
 * Lists department names from a String array, using a row layout chosen by the caller; each row
 * sets its R.id.texto text and applies the app fonts. getCount and getItem read the local array,
 * so refill can swap the shown names without touching the list held by ArrayAdapter.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import evneLio.com.es.R;

import util.Funciones;

public class AdapterDepartamentos extends ArrayAdapter<String> {
    private String[] data;
    private Context context;
    int layoutResourceId;

    /**
     * The context must be an Activity, because getView takes its inflater from it.
     */
    public AdapterDepartamentos(Context context, int layoutResourceId, String[] data){
        super(context, layoutResourceId, data);
        this.data = data;
        this.context = context;
        this.layoutResourceId = layoutResourceId;
    }

    private class ViewHolder{
        TextView texto;
    }

    public void refill(String[] departamentos) {
        data = departamentos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public String getItem(int position) {
        return data[position];
    }
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;

        if(convertView!=null && convertView.getTag() instanceof ViewHolder)
        {
            holder = (ViewHolder)convertView.getTag();
        }else {
            LayoutInflater mInflater = ((Activity) context).getLayoutInflater();
            // Inflated against the parent but not attached, so the layout's own parameters apply.
            convertView = mInflater.inflate(layoutResourceId, viewGroup, false);
            holder = new ViewHolder();
            holder.texto = (TextView) convertView.findViewById(R.id.texto);

            convertView.setTag(holder);
        }

        // Fonts are applied on every bind, including recycled rows.
        Funciones f = Funciones.getFunciones(context);
        f.setFonts(context, convertView);

        holder.texto.setText(data[position]);
        return convertView;
    }
}
