/*
 * Shows a list of Comentario rows for multi-selection, keeping a checked flag per row position in
 * seleccionados. The constructor and refill reset every flag to false, and tapping a row toggles
 * its flag and redraws the list. The getters then read the checked positions, comment ids, a
 * comma-joined id string or user names, matching each flag to the comment at the same index.
 * getView formats the date, text and checked state, and fills the user and comment photos from the
 * shared cache or from DescargaImagen tasks.
 */
package adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import elbeTia.Comentario;
import elbeTia.Enumerados;

import evneLio.com.es.R;

import imagenes.DescargaImagen;
import imagenes.UsosBitmap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import util.Funciones;

public class AdapterAdminComentarios extends BaseAdapter {


    private ArrayList<Comentario> data;
    private Activity activity;
    private HashMap<String, Bitmap> cache;
    private Bitmap avatarDefecto;
    /**
     * Maps row position to checked flag; it is filled with keys 0 to size minus 1, so the index
     * loops below walk exactly the rows.
     */
    private HashMap<Integer, Boolean> seleccionados;


    public AdapterAdminComentarios(Activity actividad, ArrayList<Comentario> data, HashMap<String, Bitmap> cache) {
        this.data = data;
        activity = actividad;
        this.cache = cache;

        avatarDefecto = UsosBitmap.CargarBitmapId(activity.getResources(), R.drawable.ic_avatar_usuario, 400, 400);
        seleccionados = new HashMap<Integer, Boolean>();
        // A null list leaves the map empty, so nothing can be reported as checked.
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                seleccionados.put(i, false);
            }
        }

    }

    @Override
    public int getCount() {
        return (data != null ? data.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;

    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    public void refill(ArrayList<Comentario> nuevos) {
        this.data = nuevos;
        // A new map discards earlier selections, since an old position would now point at a
        // different comment.
        seleccionados = new HashMap<Integer, Boolean>();
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                seleccionados.put(i, false);
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Toggle the value (true to false and vice-versa)
     *
     * @param position position of the item
     */
    public void toggleChecked(int position) {
        // A position with no entry becomes true; otherwise the flag flips, so toggling position 3
        // twice gives true, then false.
        if (seleccionados != null) {
            Boolean checked = seleccionados.get(position);
            if (checked != null) {
                if (seleccionados.get(position))
                    seleccionados.put(position, false);
                else
                    seleccionados.put(position, true);
            } else {
                seleccionados.put(position, true);
            }
            // The redraw lets getView push the new flag into the row's CheckedTextView.
            notifyDataSetChanged();
        }
    }

    /**
     * Clears every flag to false but requests no redraw, so visible rows keep their check marks
     * until the list next redraws.
     */
    public void reset() {
        if (seleccionados != null) {
            for (int i = 0; i < seleccionados.size(); i++) {
                if (seleccionados.get(i)) {
                    seleccionados.put(i, false);
                }
            }

        }

    }

    /**
     * Return an ArrayList with the positions of all the checked items
     *
     * @return positions of the checked items
     */
    public ArrayList<Integer> getCheckedItemPositions() {
        // Example: with flags {0: false, 1: true, 2: true} the result is [1, 2].
        ArrayList<Integer> checkedItemPositions = new ArrayList<Integer>();
        if (seleccionados != null) {
            for (int i = 0; i < seleccionados.size(); i++) {
                if (seleccionados.get(i)) {
                    checkedItemPositions.add(i);
                }
            }

        }
        return checkedItemPositions;
    }

    public ArrayList<Integer> getCheckedItems() {
        // Each checked position is turned into the id of the comment at that same index in data.
        ArrayList<Integer> checkedItems = new ArrayList<Integer>();
        for (int i = 0; i < seleccionados.size(); i++) {
            if (seleccionados.get(i)) {
                checkedItems.add(data.get(i).getIdComentario().intValue());
            }
        }

        return checkedItems;
    }

    /**
     * The first checked id starts the string and each later one is prefixed by a comma, so ids 5
     * and 9 give "5,9", and no selection gives an empty string.
     */
    public String getids() {
        String checkedItems = "";
        for (int i = 0; i < seleccionados.size(); i++) {
            if (seleccionados.get(i)) {
                if (checkedItems.equals(""))
                    checkedItems = String.valueOf(data.get(i).getIdComentario().intValue());
                else
                    checkedItems = checkedItems + "," + String.valueOf(data.get(i).getIdComentario().intValue());
            }
        }

        return checkedItems;
    }

    /**
     * Collects the getUsuario value of each checked comment, in position order.
     */
    public ArrayList<String> getAlias() {
        ArrayList<String> checkedItems = new ArrayList<String>();
        for (int i = 0; i < seleccionados.size(); i++) {
            if (seleccionados.get(i)) {
                checkedItems.add(data.get(i).getUsuario());
            }
        }

        return checkedItems;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;

// create a new "Holder" with subviews
        if ((convertView != null) && (convertView.getTag() instanceof ViewHolder)) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            // Creamos la vista del elemento a partir de su layout
            LayoutInflater mInflater = LayoutInflater.from(activity);
            convertView = mInflater.inflate(R.layout.item_listado_admin_comentario, null);

            // Obtenemos una instancia del objeto holder
            holder = new ViewHolder();
            holder.fotoUsuario = (ImageView) convertView.findViewById(R.id.fotoUsuario);
            holder.fotoComentario = (ImageView) convertView.findViewById(R.id.fotoComentario);
            holder.fecha = (TextView) convertView.findViewById(R.id.fecha);
            holder.mensaje = (TextView) convertView.findViewById(R.id.mensaje);
            holder.usuario = (CheckedTextView) convertView.findViewById(R.id.usuario);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.layoutItem);

            convertView.setTag(holder);

        }
        // Fonts are applied on every bind, before the bold face set on usuario further down.
        Funciones fuente = Funciones.getFunciones(activity);
        fuente.setFonts(activity, convertView);


        // Sets the fecha value in the TextView


        Date ahora = new Date();
        Calendar fechaHoy = Calendar.getInstance();
        fechaHoy.setTime(ahora);

        // One day is 24 × 60 × 60 × 1000 = 86,400,000 ms, so haceUnDia is the same clock time
        // yesterday.
        Long unDiaMs = (long) 24 * 60 * 60 * 1000;
        Long diaMenos = ahora.getTime() - unDiaMs;
        Date haceUnDia = new Date(diaMenos);

        Calendar fechaDiaAnterior = Calendar.getInstance();
        fechaDiaAnterior.setTime(haceUnDia);

        String ayer = "";

        // getFecha is read as milliseconds since the epoch.
        Date fechaDada = new Date(data.get(position).getFecha());
        SimpleDateFormat formatoDelTexto;

        // Day, month and year are compared in local time: today shows "HH:mm", such as "14:05";
        // yesterday shows "Ayer, 14:05"; anything older shows day/month/year plus time.
        if (ahora.getDate() == fechaDada.getDate() && ahora.getMonth() == fechaDada.getMonth() && ahora.getYear() == fechaDada.getYear()) {
            formatoDelTexto = new SimpleDateFormat("HH:mm");
        } else if (haceUnDia.getDate() == fechaDada.getDate() && haceUnDia.getMonth() == fechaDada.getMonth() && haceUnDia.getYear() == fechaDada.getYear()) {
            ayer = "Ayer, ";
            formatoDelTexto = new SimpleDateFormat("HH:mm");
        } else {
            formatoDelTexto = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        }

        holder.fecha.setText(ayer + formatoDelTexto.format(fechaDada));

        // A comment equal to "S/D" is shown as blank text.
        if (!data.get(position).getComentario().equals("S/D"))
            holder.mensaje.setText(data.get(position).getComentario());
        else
            holder.mensaje.setText("");

        // When the full name equals "S/D", the user alias is shown instead.
        if (data.get(position).getNombreYApe().equals("S/D"))
            holder.usuario.setText(data.get(position).getUsuario());
        else
            holder.usuario.setText(data.get(position).getNombreYApe());


        // The check mark is set only when the map has this position; otherwise the recycled view
        // keeps its earlier state.
        Boolean checked = seleccionados.get(position);
        if (checked != null) {
            holder.usuario.setChecked(checked);
        }


        // The listener is replaced on every bind so a recycled view toggles its current position;
        // because isEnabled is false, this layout click is how rows get selected.
        holder.layout.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                toggleChecked(position);
            }
        });

        // This runs after setFonts, so the user name ends up in Roboto Bold whatever setFonts
        // applied.
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Bold.ttf");
        holder.usuario.setTypeface(tf);


//      Probamos si existe alguna imagen cargada en la cache (Fija)
//      Si no lo esta, lanzamos un task para que lo busque


        if (cache != null && cache.containsKey(data.get(position).getFotoUsuario())) {
            Bitmap foto = cache.get(data.get(position).getFotoUsuario());

            if (foto != null)
                holder.fotoUsuario.setImageBitmap(foto);
            else
                holder.fotoUsuario.setImageResource(R.drawable.ic_avatar_usuario);

        } else {


            // A download task starts only when cancelarDuplicadoLoad returns true for this key and
            // ImageView.
            if (DescargaImagen.cancelarDuplicadoLoad(data.get(position).getFotoUsuario(), holder.fotoUsuario)) {

                DescargaImagen descarga = new DescargaImagen(holder.fotoUsuario, activity, 100, 100, 2, data.get(position).getFotoUsuario(), 0, cache);

                // The view shows an AsyncDrawable2 made from the default avatar and the task
                // before the task is executed.
                DescargaImagen.AsyncDrawable2 asyncDrawable =
                        new DescargaImagen.AsyncDrawable2(descarga.a.getResources(), avatarDefecto, descarga);
                holder.fotoUsuario.setImageDrawable(asyncDrawable);

                descarga.execute(0);

            }
        }


        // A photo key of "S/F" hides the comment image; otherwise it is set visible again, because
        // a recycled row may have been hidden.
        if (data.get(position).getFotoComentario().equals("S/F")) {
            holder.fotoComentario.setVisibility(View.GONE);
        } else {
            holder.fotoComentario.setVisibility(View.VISIBLE);

            if (cache != null && cache.containsKey(data.get(position).getFotoComentario())) {

                Bitmap foto = cache.get(data.get(position).getFotoComentario());

                if (foto != null)
                    holder.fotoComentario.setImageBitmap(foto);
                else
                    holder.fotoComentario.setImageResource(R.drawable.ic_avatar_usuario);
            } else {


                if (DescargaImagen.cancelarDuplicadoLoad(data.get(position).getFotoComentario(), holder.fotoComentario)) {

                    DescargaImagen descarga;

                    // Keys starting with "s-" request the MEDIANA size value and all others
                    // COMENTARIOMED; both download as DESCARGAURLSTATIC at 200 by 200.
                    if (data.get(position).getFotoComentario().startsWith("s-"))
                        descarga = new DescargaImagen(holder.fotoComentario, activity, 200, 200, Enumerados.TipoDescargaImagen.DESCARGAURLSTATIC.valor, data.get(position).getFotoComentario(), Enumerados.TamImagen.MEDIANA.valor, cache);
                    else
                        descarga = new DescargaImagen(holder.fotoComentario, activity, 200, 200, Enumerados.TipoDescargaImagen.DESCARGAURLSTATIC.valor, data.get(position).getFotoComentario(), Enumerados.TamImagen.COMENTARIOMED.valor, cache);


                    DescargaImagen.AsyncDrawable2 asyncDrawable =
                            new DescargaImagen.AsyncDrawable2(descarga.a.getResources(), avatarDefecto, descarga);
                    holder.fotoComentario.setImageDrawable(asyncDrawable);

                    descarga.execute(0);

                }
            }
        }
        return convertView;
    }


    /**
     * Holds one row's child views in its tag so that binding skips findViewById.
     */
    private class ViewHolder {
        ImageView fotoUsuario, fotoComentario;
        TextView fecha, mensaje;
        CheckedTextView usuario;
        RelativeLayout layout;

    }


}
