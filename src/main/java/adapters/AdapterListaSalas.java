/*
 * Shows a list of SalaRadio entries, one row per entry, with name, description, user count,
 * distance, favourite marker, an image and an optional section header. getView reuses a tagged row
 * view when one is available and sets every field on each call, so no value from an earlier row
 * survives recycling. The image comes from the shared cache map when it holds the entry's image
 * key. Otherwise a DescargaImagen task is started for that view behind a placeholder drawable.
 * refill replaces the list and triggers a redraw.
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

public class AdapterListaSalas extends BaseAdapter {

	private ArrayList<SalaRadio> salas;
    private Activity activity;
    /**
     * Placeholder bitmap, decoded once at 100×100 in the constructor and shown inside the async
     * drawable while a download runs.
     */
    private Bitmap b1=null;
    /**
     * Map from image key to bitmap, supplied by the caller and passed on to each download task;
     * when null, every image goes through the download path.
     */
    private HashMap<String,Bitmap> cache;
	
	public AdapterListaSalas(ArrayList<SalaRadio> dat, Activity actividad, HashMap<String,Bitmap> cache)
	{
		salas=dat;
		activity=actividad;
		this.cache=cache;
		b1 = UsosBitmap.CargarBitmapId(activity.getResources(), R.drawable.ic_avatar_sala, 100,100);
	}
	
	@Override
	public int getCount() {
		return salas == null ? 0 :salas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the SalaRadio entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void refill(ArrayList<SalaRadio> option) {
		salas = option;
		notifyDataSetChanged();
	}

	@Override
	public View getView( final int position, View convertView, ViewGroup viewGroup) {
		try{
		ViewHolder holder;
		if ( (convertView == null) || !(convertView.getTag() instanceof ViewHolder) ) {
			LayoutInflater mInflater = LayoutInflater.from(activity);
			convertView = mInflater.inflate(R.layout.item_listado_salas, null);
			
			holder = new ViewHolder();
			holder.nombre = (TextView)  convertView.findViewById(R.id.nombreSala);
			holder.descripcion = (TextView) convertView.findViewById(R.id.descripcionSala);
			holder.numUsuarios = (TextView) convertView.findViewById(R.id.numUsuarios);
			holder.iconoUsuario = (ImageView) convertView.findViewById(R.id.iconoUsuario);
			holder.iconoFavorito = (ImageView) convertView.findViewById(R.id.iconoFavorito);
			holder.imagen = (ImageView) convertView.findViewById(R.id.imagen);
			holder.header = (TextView) convertView.findViewById(R.id.header);
			holder.distancia = (TextView) convertView.findViewById(R.id.distancia);
			holder.linea = (ImageView) convertView.findViewById(R.id.linea);
			convertView.setTag(holder);
		    
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		//Configuramos fuentes
		Funciones f = Funciones.getFunciones(activity);
		f.setFonts(activity, convertView);
		
		Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Bold.ttf");
		holder.nombre.setTypeface(tf);
		holder.nombre.setText(salas.get(position).getNombre());
		holder.descripcion.setText(salas.get(position).getDescripcion());
		tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Italic.ttf");
		holder.descripcion.setTypeface(tf);
		// With zero users the count becomes INVISIBLE and keeps its space, while the icon becomes
		// GONE and collapses.
		if(salas.get(position).getNumUsuarios()==0)
		{
			holder.numUsuarios.setVisibility(View.INVISIBLE);
			holder.iconoUsuario.setVisibility(View.GONE);
		}
		else
		{
			holder.numUsuarios.setVisibility(View.VISIBLE);
			holder.iconoUsuario.setVisibility(View.VISIBLE);
			holder.numUsuarios.setText(String.valueOf(salas.get(position).getNumUsuarios()));
		}
		// Distance is shown only below 3500 and only for entries of type SIN_QR; for example 1200
		// renders as "1200" followed by the metros string, while 3500 or more leaves the field
		// empty.
		if(salas.get(position).getDistancia()<3500 && salas.get(position).getTipoCodigoQR()==Enumerados.TipoCodigoQR.SIN_QR)
		{
			holder.distancia.setText(String.valueOf(salas.get(position).getDistancia())+" "+activity.getString(R.string.metros));
		}
		else
		{
			holder.distancia.setText("");
		}
		if(salas.get(position).isEsFavorita())
		{
			holder.iconoFavorito.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.iconoFavorito.setVisibility(View.GONE);
		}
		// Resetting to the avatar first replaces whatever image a recycled row still holds.
		holder.imagen.setImageResource(R.drawable.ic_avatar_usuario);
		if(cache!=null && cache.containsKey(salas.get(position).getFotoSala()))
		{
			Bitmap b=cache.get(salas.get(position).getFotoSala()); 
			// A key that is present but maps to a null bitmap falls back to the avatar.
			if(b!=null)
			{
				holder.imagen.setImageBitmap(b);
			}
			else
			{
				holder.imagen.setImageResource(R.drawable.ic_avatar_usuario);
			}
		}
		else
		{
			// A new download starts only when cancelarDuplicadoLoad returns true for this key and
			// view; otherwise the avatar set above stays.
			if(DescargaImagen.cancelarDuplicadoLoad(salas.get(position).getFotoSala(), holder.imagen))
			{
				DescargaImagen ba = new DescargaImagen(holder.imagen, activity, 100, 100,
						Enumerados.TipoDescargaImagen.DESCARGAURLSTATIC.valor,salas.get(position).getFotoSala(),Enumerados.TamImagen.PEQUENA.valor,cache);
					
				// The async drawable pairs the placeholder with the task and is attached to the
				// view before execute is called, so the view already refers to its task when the
				// task starts.
				DescargaImagen.AsyncDrawable2 asyncDrawable = new DescargaImagen.AsyncDrawable2(ba.a.getResources(), b1,ba);
				holder.imagen.setImageDrawable(asyncDrawable);
				ba.execute(0);
			}
		}
		// If both header flags are set, the "disponibles" header takes precedence; if neither is
		// set, the header and its line are removed from the layout.
		if(salas.get(position).isEsCabeceraDisponibles())
		{
			holder.header.setVisibility(View.VISIBLE);
			holder.header.setText(activity.getString(R.string.disponibles));
			holder.linea.setVisibility(View.VISIBLE);
		}
		else
			if(salas.get(position).isEsCabeceraCercanas())
			{
				holder.header.setVisibility(View.VISIBLE);
				holder.header.setText(activity.getString(R.string.cercanas));
				holder.linea.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.header.setVisibility(View.GONE);
				holder.linea.setVisibility(View.GONE);
			}
		} catch ( Exception e ){
			// A failure anywhere in the row is printed and reported to Crashlytics, and the view
			// is returned as it stands.
			e.printStackTrace();
			Crashlytics.logException(e);
		}
			
		return convertView;
	}
	
	private class ViewHolder {
		
		TextView	nombre;
		TextView	descripcion;
		TextView	numUsuarios;
		ImageView	iconoUsuario;
		ImageView	iconoFavorito;
		ImageView	imagen;
		TextView 	header;
		TextView    distancia;
		ImageView   linea;
	}

}
