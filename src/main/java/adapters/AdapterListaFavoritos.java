/*
 * Shows a list of SalaRadio entries as rows with a bold name, an italic description and a picture.
 * getView reuses rows through a ViewHolder tag, applies fonts, resets the picture and fills it
 * from the shared cache or a DescargaImagen task. refill swaps the list, and errors while binding
 * are printed and reported to Crashlytics.
 */
package adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import elbeTia.Enumerados;
import elbeTia.SalaRadio;

import evneLio.com.es.R;

import com.crashlytics.android.Crashlytics;

import imagenes.DescargaImagen;
import imagenes.UsosBitmap;

import java.util.ArrayList;
import java.util.HashMap;

import util.Funciones;

public class AdapterListaFavoritos extends BaseAdapter {

	private ArrayList<SalaRadio> salas;
	private HashMap<String, Bitmap> cache;
	private Bitmap imagenPorDefecto = null;
	private Activity activity;

	public AdapterListaFavoritos(ArrayList<SalaRadio> listaSalas, Activity actividad, HashMap<String, Bitmap> cache) {
		this.salas = listaSalas;
		this.activity = actividad;
		this.cache = cache;
		// The room avatar is decoded once at 100x100 and used as the placeholder in each
		// download's drawable, while resets and cached nulls use the user avatar resource.
		imagenPorDefecto = UsosBitmap.CargarBitmapId(activity.getResources(), R.drawable.ic_avatar_sala, 100, 100);
	}

	public int getCount() {
		// A null list counts as empty, so refill(null) clears the rows.
		return salas == null ? 0 : salas.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public void refill(ArrayList<SalaRadio> option) {
		salas = option;
		notifyDataSetChanged();
	}
	
	private class ViewHolder {
		TextView nombre;
		TextView descripcion;
		ImageView imagen;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		try {
			if (convertView != null && convertView.getTag() instanceof ViewHolder) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				LayoutInflater mInflater = LayoutInflater.from(activity);
				// With a null parent, the layout_ attributes on the item's root are not applied.
				convertView = mInflater.inflate(R.layout.item_listado_favoritos, null);
				holder = new ViewHolder();

				holder.nombre = (TextView) convertView.findViewById(R.id.nombreSala);
				holder.descripcion = (TextView) convertView.findViewById(R.id.descripcionSala);
				holder.imagen = (ImageView) convertView.findViewById(R.id.imagen);

				convertView.setTag(holder);
			}
			
			Funciones funciones = Funciones.getFunciones(activity);
			funciones.setFonts(activity, convertView);


			holder.nombre.setText(salas.get(position).getNombre());
			holder.descripcion.setText(salas.get(position).getDescripcion());

			// These faces are set after setFonts so that they take effect; both are loaded from
			// assets on every bind.
			Typeface fuente = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Bold.ttf");
			holder.nombre.setTypeface(fuente);
			fuente = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Italic.ttf");
			holder.descripcion.setTypeface(fuente);


			// The picture is reset so a recycled row does not keep the previous entry's picture
			// when neither branch below changes it.
			holder.imagen.setImageResource(R.drawable.ic_avatar_usuario);

            if(cache !=null && cache.containsKey(salas.get(position).getFotoSala())){
                Bitmap bitmapCargado = cache.get(salas.get(position).getFotoSala());

                // A cached null keeps the fallback avatar instead of downloading again.
                if(bitmapCargado != null){
                    holder.imagen.setImageBitmap(bitmapCargado);
                }else{
                    holder.imagen.setImageResource(R.drawable.ic_avatar_usuario);
                }
            }else if(DescargaImagen.cancelarDuplicadoLoad(salas.get(position).getFotoSala(), holder.imagen)){
                DescargaImagen d = new DescargaImagen(holder.imagen, activity, 100, 100, Enumerados.TipoDescargaImagen.DESCARGAURLSTATIC.valor,
                        salas.get(position).getFotoSala(), Enumerados.TamImagen.PEQUENA.valor, cache);
                DescargaImagen.AsyncDrawable2 ad = new DescargaImagen.AsyncDrawable2(d.a.getResources(), imagenPorDefecto , d);

                holder.imagen.setImageDrawable(ad);
                // The drawable holding imagenPorDefecto and the task is set on the view before
                // execute(0) starts the task.
                d.execute(0);
            }

		} catch (Exception e) {
			e.printStackTrace();
            // After printing, the exception is logged to Crashlytics as a non-fatal, and the view
            // is returned as far as it was bound.
            Crashlytics.logException(e);
		}
		return convertView;
	}
}
