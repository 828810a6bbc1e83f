/*
 * Binds a list of RegionSalaStaff rooms to list rows that show a name, a description and the room
 * photo. Tapping a row's layout opens ListaCheckinActivity for that room's idSala. Photos come
 * from the shared cache map when it holds the fotoSala key. Otherwise a DescargaImagen task is
 * started behind a placeholder AsyncDrawable2 and is handed the same cache. refill swaps the
 * backing list and redraws.
 */
package adapters;

import activities.peticiones.ListaCheckinActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import elbeTia.RegionSalaStaff;

import evneLio.com.es.R;

import imagenes.DescargaImagen;
import imagenes.UsosBitmap;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterListaSalasStaff extends BaseAdapter {
  private Activity context;
  private ArrayList<RegionSalaStaff> data;
  /**
   * Shared with the caller and with every DescargaImagen started here, keyed by each room's
   * fotoSala value.
   */
  private HashMap<String, Bitmap> cache;
  /**
   * Decoded once at 100x100 and reused as the placeholder inside each pending AsyncDrawable2.
   */
  private Bitmap avatarBitmap;

  public AdapterListaSalasStaff(ArrayList<RegionSalaStaff> data, Activity context,
      HashMap<String, Bitmap> cache) {
    this.data = data;
    this.context = context;
    this.cache = cache;
    avatarBitmap =
        UsosBitmap.CargarBitmapId(this.context.getResources(), R.drawable.ic_avatar_usuario, 100,
            100);
  }

  @Override
  public int getCount() {
    // A null list gives zero rows, so refill(null) shows an empty list instead of failing.
    return (data != null) ? data.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    return 0;
  }

  @Override
  public boolean isEnabled(int position) {
    // The list never treats rows as selectable; taps reach the app only through the layout
    // listener set in getView.
    return false;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  public void refill(ArrayList<RegionSalaStaff> tipo) {
    // The given list reference is kept as is, so later changes to it by the caller show up on the
    // next redraw.
    data = tipo;
    notifyDataSetChanged();
  }

  private class ViewHolder {
    ImageView imagen;
    RelativeLayout layout;
    TextView nombre;
    TextView descripcion;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup viewGroup) {
    try {
      ViewHolder holder;
      // A recycled view is reused only when its tag is this adapter's ViewHolder; any other view
      // is replaced by a fresh inflation.
      if (convertView != null && convertView.getTag() instanceof ViewHolder) {
        holder = (ViewHolder) convertView.getTag();
      } else {
        LayoutInflater mInflater = LayoutInflater.from(context);


        convertView = mInflater.inflate(R.layout.item_listado_salas_staff, null);
        holder = new ViewHolder();
        holder.imagen = (ImageView) convertView.findViewById(R.id.imagen);
        holder.nombre = (TextView) convertView.findViewById(R.id.nombre);
        holder.descripcion = (TextView) convertView.findViewById(R.id.descripcion);
        holder.layout = (RelativeLayout) convertView.findViewById(R.id.layoutListaSalasStaff);
        convertView.setTag(holder);
      }

      holder.nombre.setText(data.get(position).nombre);

      holder.descripcion.setText(data.get(position).descripcion);

      if (cache != null && cache.containsKey(data.get(position).fotoSala)) {
        Bitmap b = cache.get(data.get(position).fotoSala);
        // A key that is present but mapped to null falls back to the avatar resource and does not
        // start a new download.
        if (b != null) {
          holder.imagen.setImageBitmap(b);
        } else {
          holder.imagen.setImageResource(R.drawable.ic_avatar_usuario);
        }
      } else {
        // A download starts only when cancelarDuplicadoLoad returns true for this photo and view.
        // The view gets the AsyncDrawable2 that holds the task before execute, so the task is tied
        // to that view.
        if (DescargaImagen.cancelarDuplicadoLoad(data.get(position).fotoSala, holder.imagen)) {
          DescargaImagen descarga =
              new DescargaImagen(holder.imagen, context, 100, 100, 2, data.get(position).fotoSala,
                  0, cache);
          DescargaImagen.AsyncDrawable2 asyncDrawable =
              new DescargaImagen.AsyncDrawable2(descarga.a.getResources(), avatarBitmap, descarga);
          holder.imagen.setImageDrawable(asyncDrawable);
          descarga.execute(0);
        }
      }

      // The listener is rebuilt on every bind so that a recycled row opens the room it now shows,
      // not the one it showed before.
      holder.layout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent i = new Intent(context, ListaCheckinActivity.class);
          i.putExtra("idSala", data.get(position).idSala.intValue());
          context.startActivityForResult(i, 0);
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
    return convertView;
  }
}
