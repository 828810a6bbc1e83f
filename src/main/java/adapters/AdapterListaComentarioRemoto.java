/*
 * Shows Comentario entries as rows with one line of text and the author's avatar. getView reuses
 * rows through a ViewHolder tag and builds the text from one of two string resources. It then
 * resets the avatar and fills it from the shared cache or a DescargaImagen task. Binding errors
 * are printed and reported to Crashlytics.
 */
package adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import elbeTia.Comentario;
import elbeTia.Enumerados;

import evneLio.com.es.R;

import com.crashlytics.android.Crashlytics;

import imagenes.DescargaImagen;
import imagenes.UsosBitmap;

import java.util.ArrayList;
import java.util.HashMap;

import util.Funciones;

public class AdapterListaComentarioRemoto extends BaseAdapter {

	private ArrayList<Comentario> data;
	private HashMap<String, Bitmap> cache;
	private Bitmap imagenPorDefecto = null;
	private Activity activity;

	public AdapterListaComentarioRemoto(ArrayList<Comentario> comentarios, Activity actividad, HashMap<String, Bitmap> cache) {
		this.data = comentarios;
		this.activity = actividad;
		this.cache = cache;
		// Decoded once at 100x100 and reused as the placeholder inside every download's drawable.
		imagenPorDefecto = UsosBitmap.CargarBitmapId(activity.getResources(), R.drawable.ic_avatar_usuario, 100, 100);
	}

	public int getCount() {
		// A null list counts as empty, so refill(null) clears the rows.
		return data == null ? 0 : data.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public void refill(ArrayList<Comentario> option) {
		data = option;
		notifyDataSetChanged();
	}
	
	private class ViewHolder {
		TextView descripcion;
		ImageView imagen;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		try {
			// The tag check rejects recycled views that carry no ViewHolder and inflates a new row
			// for them.
			if (convertView != null && convertView.getTag() instanceof ViewHolder) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				LayoutInflater mInflater = LayoutInflater.from(activity);
				convertView = mInflater.inflate(R.layout.item_listado_comentarios_remotos, null);
				holder = new ViewHolder();

				holder.descripcion = (TextView) convertView.findViewById(R.id.descripcion);
				holder.imagen = (ImageView) convertView.findViewById(R.id.imagen);

				convertView.setTag(holder);
			}
			
			Funciones funciones = Funciones.getFunciones(activity);
			funciones.setFonts(activity, convertView);


			// "S/D" marca una imagen subida por el usuario en lugar de un comentario
			if(data.get(position).getComentario().equals("S/D"))
				holder.descripcion.setText(activity.getString(R.string.usuarioSubeImagen, data.get(position).getUsuario()));
			else
				holder.descripcion.setText(activity.getString(R.string.cabeceraComentarioRemoto, data.get(position).getUsuario(), data.get(position).getComentario()));

			// The avatar is reset first, so a recycled row does not keep the previous row's avatar
			// when neither branch below changes it.
			holder.imagen.setImageResource(R.drawable.ic_avatar_usuario);


            if(cache !=null && cache.containsKey(data.get(position).getFotoUsuario())){
                Bitmap bitmapCargado = cache.get(data.get(position).getFotoUsuario());

                // A cached null keeps the stock avatar instead of downloading again.
                if(bitmapCargado != null){
                    holder.imagen.setImageBitmap(bitmapCargado);
                }else{
                    holder.imagen.setImageResource(R.drawable.ic_avatar_usuario);
                }
            }else if(DescargaImagen.cancelarDuplicadoLoad(data.get(position).getFotoUsuario(), holder.imagen)){
                DescargaImagen d = new DescargaImagen(holder.imagen, activity, 100, 100, Enumerados.TipoDescargaImagen.DESCARGAURLSTATIC.valor,
                        data.get(position).getFotoUsuario(), Enumerados.TamImagen.PEQUENA.valor, cache);
                DescargaImagen.AsyncDrawable2 ad = new DescargaImagen.AsyncDrawable2(d.a.getResources(), imagenPorDefecto , d);

                holder.imagen.setImageDrawable(ad);
                d.execute(0);
            }

		} catch (Exception e) {
			e.printStackTrace();
            // After printing, the exception is also logged to Crashlytics as a non-fatal, and the
            // partly bound view is still returned.
            Crashlytics.logException(e);
		}
		return convertView;
	}
}
