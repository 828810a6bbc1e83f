/*
 * Binds a list of SalaRadio entries to rows that show a name, a description and a picture. Tapping
 * a row opens AnadirSalaBuscada with that entry. getView reuses rows through a ViewHolder kept as
 * the view tag and fills the texts. It then takes the picture from the shared cache map or starts
 * a DescargaImagen task behind a placeholder drawable. refill swaps the whole list, and both the
 * rows and the click handlers read from that list.
 */
package adapters;

import activities.salas.AnadirSalaBuscada;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import elbeTia.SalaRadio;

import evneLio.com.es.R;

import imagenes.DescargaImagen;
import imagenes.UsosBitmap;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterListaBusquedaSalas extends BaseAdapter {

    private ArrayList<SalaRadio> data;
    private Activity activity;
    private Bitmap imagenPorDefecto;
    /**
     * Supplied by the caller and keyed by the getFotoSala string; the adapter reads it and hands
     * it to each DescargaImagen task.
     */
    private HashMap<String, Bitmap> cache;

    public AdapterListaBusquedaSalas(Activity a, ArrayList<SalaRadio> d, HashMap<String, Bitmap> caache) {
        activity = a;
        data = d;
        cache = caache;
        // Decoded once at 100x100 and reused as the placeholder for every download this adapter
        // starts.
        imagenPorDefecto = UsosBitmap.CargarBitmapId(activity.getResources(), R.drawable.ic_avatar_sala, 100, 100);
    }

    public int getCount() {
        // There is no null check here, so the constructor and every refill must supply a non-null
        // list.
        return data.size();
    }

    public Object getItem(int position) {
        return 0;
    }

    public long getItemId(int arg0) {
        return 0;
    }

    public void refill(ArrayList<SalaRadio> option) {
        try {
            data = option;
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class ViewHolder {
        ImageView imagen;
        TextView nombre;
        TextView descripcion;
        RelativeLayout layout;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        try {
            // The instanceof test stops a recycled view that has no ViewHolder tag from being
            // cast; such a view is replaced by a fresh inflate.
            if (convertView != null && convertView.getTag() instanceof ViewHolder) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                LayoutInflater mInflater = LayoutInflater.from(activity);
                // With a null parent, the layout_ attributes on the item's root are not turned
                // into layout params.
                convertView = mInflater.inflate(R.layout.item_listado_busqueda_salas, null);

                holder = new ViewHolder();

                holder.imagen = (ImageView) convertView.findViewById(R.id.imagen);
                holder.nombre = (TextView) convertView.findViewById(R.id.nombre);
                holder.descripcion = (TextView) convertView.findViewById(R.id.descripcion);
                holder.layout = (RelativeLayout) convertView.findViewById(R.id.layoutItemBuscarSala);

                convertView.setTag(holder);
            }

            holder.nombre.setText(data.get(position).getNombre());
            holder.descripcion.setText(data.get(position).getDescripcion());

            // Imagen desde la caché o, si no está, descarga asíncrona
            if(cache !=null && cache.containsKey(data.get(position).getFotoSala())){
                Bitmap bitmapCargado = cache.get(data.get(position).getFotoSala());

                // A key that is present but maps to null shows the stock room avatar instead of
                // starting another download.
                if(bitmapCargado != null){
                    holder.imagen.setImageBitmap(bitmapCargado);
                }else{
                    holder.imagen.setImageResource(R.drawable.ic_avatar_sala);
                }
            }else if(DescargaImagen.cancelarDuplicadoLoad(data.get(position).getFotoSala(), holder.imagen)){
                DescargaImagen d = new DescargaImagen(holder.imagen, activity, 100, 100, 2,
                        data.get(position).getFotoSala(), 0, cache);
                DescargaImagen.AsyncDrawable2 ad = new DescargaImagen.AsyncDrawable2(d.a.getResources(), imagenPorDefecto , d);

                holder.imagen.setImageDrawable(ad);
                // The drawable holding imagenPorDefecto and the task is set on the view before
                // execute(0) starts the task.
                d.execute(0);
            }

            holder.layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(activity, AnadirSalaBuscada.class);
                    Bundle b = new Bundle();
                    // position is captured, but data is read at click time, so after a refill the
                    // tap sends whatever entry now sits at that index.
                    b.putSerializable("sala",data.get(position));
                    i.putExtras(b);
                    activity.startActivityForResult(i, 0);
                }
            });
        } catch (Exception e) {
            // Any failure while binding is printed, and the view is returned as far as it was
            // bound.
            e.printStackTrace();
        }
        return convertView;
    }
}
