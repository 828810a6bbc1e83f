/*
 * Supplies rows for a list of PeticionStaff to an Android list view. getCount follows the current
 * list, and refill swaps that list and asks the view to redraw. getView reuses a recycled row
 * whose tag is a ViewHolder, or else inflates the request-row layout, stores its five TextViews in
 * a new ViewHolder and tags the row with it. Every row it returns then gets the app fonts applied
 * through Funciones.
 */
package adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import elbeTia.PeticionStaff;

import evneLio.com.es.R;

import imagenes.UsosBitmap;

import java.util.ArrayList;
import java.util.HashMap;

import util.Funciones;

public class AdaptePeticionesUsuario extends BaseAdapter {


    private ArrayList<PeticionStaff> data;
    private Activity activity;
    private HashMap<String, Bitmap> cache;
    private Bitmap avatarDefecto;


    public AdaptePeticionesUsuario(Activity actividad, ArrayList<PeticionStaff> data, HashMap<String, Bitmap> cache) {
        this.data = data;
        activity = actividad;
        this.cache = cache;

        // The default avatar bitmap is loaded once, when the adapter is built, rather than once
        // per row.
        avatarDefecto = UsosBitmap.CargarBitmapId(activity.getResources(), R.drawable.ic_avatar_usuario, 400, 400);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view shows nothing and never calls getView.
        return (data != null ? data.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row reports itself disabled, so the list view treats no row as clickable or
        // selectable.
        return false;

    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    /**
     * Only the reference is replaced; notifyDataSetChanged makes the list view call getCount and
     * getView again against the new list.
     */
    public void refill(ArrayList<PeticionStaff> nuevos) {
        this.data = nuevos;
        notifyDataSetChanged();
    }


    @Override
    public View getView(final int position, View convertView,
                        ViewGroup viewGroup) {
        ViewHolder holder;
        Funciones fuente;

        try {
            // A null convertView, or one whose tag is not a ViewHolder, falls through to a fresh
            // inflate.
            if ((convertView != null) && (convertView.getTag() instanceof ViewHolder)) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                // Creamos la vista del elemento a partir de su layout
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_listado_peticiones_abiertas, null);

                // Obtenemos una instancia del objeto holder
                holder = new ViewHolder();
                holder.departamento = (TextView) convertView.findViewById(R.id.departamento);
                holder.habitacion = (TextView) convertView.findViewById(R.id.numHabitacion);
                holder.peticion = (TextView) convertView.findViewById(R.id.peticion);
                holder.fecha = (TextView) convertView.findViewById(R.id.fecha);
                holder.estado = (TextView) convertView.findViewById(R.id.estado);

                convertView.setTag(holder);
            }
            fuente = Funciones.getFunciones(activity);
            fuente.setFonts(activity, convertView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return convertView;
    }

    private class ViewHolder {
        TextView departamento;
        TextView habitacion;
        TextView peticion;
        TextView fecha;
        TextView estado;
    }
}
