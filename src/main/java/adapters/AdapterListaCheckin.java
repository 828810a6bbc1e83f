/*
 * Lists UsuarioCheckin entries with full name, entry and exit times, room number and avatar. The
 * rows themselves report disabled; each row's layout has its own click listener that opens
 * HacerCheckinActivity with the entry's details and idSala. getView recycles rows through a
 * ViewHolder tag, applies fonts, formats the dates and loads the avatar from the shared cache or a
 * DescargaImagen task. refill replaces the list that both the rows and the click handlers read.
 */
package adapters;

import activities.peticiones.HacerCheckinActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import elbeTia.UsuarioCheckin;

import evneLio.com.es.R;

import imagenes.DescargaImagen;
import imagenes.UsosBitmap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import util.Funciones;

public class AdapterListaCheckin extends BaseAdapter {

    private ArrayList<UsuarioCheckin> data;
    private Activity context;
    private Bitmap imagenPorDefecto;
    private HashMap<String, Bitmap> cache;
    /**
     * Set in the constructor and only forwarded as the idSala extra when a row is tapped.
     */
    private int idSala=0;


    public AdapterListaCheckin(ArrayList<UsuarioCheckin> usuarios, Activity context, HashMap<String, Bitmap> cache, int idSala) {
        data = usuarios;
        this.context = context;
        this.cache = cache;
        this.idSala=idSala;
       imagenPorDefecto = UsosBitmap.CargarBitmapId(context.getResources(), R.drawable.ic_avatar_usuario, 100, 100);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be built before any data arrives.
        return data != null ? data.size() : 0;
    }


    @Override
    public Object getItem(int i) {
        return 0;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }


    @Override
    public boolean isEnabled(int position){
        // Every position reports disabled, so the list's own item click and selection do not fire,
        // and taps go to the listener set on holder.layout instead.
        return false;
    }

    private class ViewHolder {
        TextView nombre;
        TextView fechaEntrada;
        TextView fechaSalida;
        TextView numHabitacion;
        ImageView imagen;
        RelativeLayout layout;
    }

    public void refill(ArrayList<UsuarioCheckin> usuarios) {
            data = usuarios;
            notifyDataSetChanged();
    }

    public View getView(final int position, View convertView,ViewGroup viewGroup) {
        final ViewHolder holder;

        try {
            if (convertView != null && convertView.getTag() instanceof ViewHolder) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                LayoutInflater mInflater = LayoutInflater.from(context);
                // Passing the parent with attachToRoot false keeps the root's layout params
                // without adding the view to the list.
                convertView = mInflater.inflate(R.layout.item_checkin_usuario, viewGroup, false);
                holder = new ViewHolder();
                holder.nombre = (TextView) convertView.findViewById(R.id.nombre);
                holder.fechaEntrada = (TextView) convertView.findViewById(R.id.fechaEntrada);
                holder.fechaSalida = (TextView) convertView.findViewById(R.id.fechaSalida);
                holder.numHabitacion = (TextView) convertView.findViewById(R.id.numHabitacion);
                holder.imagen = (ImageView) convertView.findViewById(R.id.imagen);
                holder.layout = (RelativeLayout) convertView.findViewById(R.id.layoutCheckin);
                convertView.setTag(holder);
            }

            Funciones funciones = Funciones.getFunciones(context);
            // This must run before the typeface set below, which then overrides whatever setFonts
            // put on nombre.
            funciones.setFonts(context, convertView);

            holder.nombre.setText(data.get(position).nombre + " " + data.get(position).apellidos);
            Locale l = Locale.getDefault();
            Typeface fuente = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
            holder.nombre.setTypeface(fuente);

            SimpleDateFormat formatoDelTexto;
            // The pattern gives a two-digit day, the short month name in the device locale and
            // 24-hour time. Both dates must be Date or Number values; anything else, including
            // null, makes format throw, and the catch ends the binding.
            formatoDelTexto = new SimpleDateFormat("dd MMM HH:mm", Locale.getDefault());
            holder.fechaEntrada.setText(context.getString(R.string.checkin2) + ": " + formatoDelTexto.format(data.get(position).fechaEntrada));
            holder.fechaSalida.setText(context.getString(R.string.checkout) + ": " + formatoDelTexto.format(data.get(position).fechaSalida));
            // String.valueOf gives setText a CharSequence, because a bare int would select the
            // string-resource overload.
            holder.numHabitacion.setText(String.valueOf(data.get(position).numHabitacion));

            // Imagen desde la caché o, si no está, descarga asíncrona
            if (cache != null && cache.containsKey(data.get(position).fotoUsuario)) {
                Bitmap bitmapCargado = cache.get(data.get(position).fotoUsuario);

                // A cached null shows the stock user avatar without starting a new download.
                if (bitmapCargado != null) {
                    holder.imagen.setImageBitmap(bitmapCargado);
                } else {
                    holder.imagen.setImageResource(R.drawable.ic_avatar_usuario);
                }
            } else if (DescargaImagen.cancelarDuplicadoLoad(data.get(position).fotoUsuario, holder.imagen)) {

                DescargaImagen d = new DescargaImagen(holder.imagen, context, 100, 100, 2,
                        data.get(position).fotoUsuario, 0, cache);
                DescargaImagen.AsyncDrawable2 ad = new DescargaImagen.AsyncDrawable2(d.a.getResources(), imagenPorDefecto, d);
                // The drawable built from imagenPorDefecto and the task is set on the view before
                // execute(0) starts the task.
                holder.imagen.setImageDrawable(ad);
                d.execute(0);
            }

            holder.layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View vista) {
                        Intent i = new Intent(context, HacerCheckinActivity.class);
                        // Every extra is read from data at click time, so after a refill it
                        // describes the entry now at this position.
                        i.putExtra("alias", data.get(position).alias);
                        i.putExtra("idSala", idSala);
                        i.putExtra("nombre", data.get(position).nombre);
                        i.putExtra("apellidos", data.get(position).apellidos);
                        // The room number travels as a String, while idSala and idPeticion go as
                        // ints, and tieneCheckin is always true from this list.
                        i.putExtra("numHabitacion", String.valueOf(data.get(position).numHabitacion));
                        i.putExtra("tieneCheckin", true);
                        i.putExtra("idPeticion", 0);
                        context.startActivityForResult(i, 0);
                }
            });

        } catch (Exception e) {
            // Errors are only printed, and the row keeps whatever was bound before the failure.
            e.printStackTrace();
        }
        return convertView;
    }

}
