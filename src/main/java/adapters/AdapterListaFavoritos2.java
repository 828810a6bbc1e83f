/*
 * Shows a list of rooms (SalaRadio) as rows with an avatar, name, description and a background
 * image that fills the screen width. Each bind inflates one of two row layouts, depending on
 * whether the room's background value is "S/F". It fills the texts, then takes both images from
 * the shared bitmap cache or starts a DescargaImagen download behind a placeholder drawable. A
 * touch listener on each row tints or swaps the background while pressed, restores it through
 * pulsacion, and forwards the gesture to the owning ListView as an item click or long click.
 */
package adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

public class AdapterListaFavoritos2 extends BaseAdapter {
	private Activity activity;
	private ListView lista;
	private ArrayList<SalaRadio> salas;
	/**
	 * Bitmaps keyed by the room's avatar or background value; the same map is passed to every
	 * DescargaImagen started here, and a key mapped to null counts as a hit that keeps the default
	 * image.
	 */
	private HashMap<String, Bitmap> cache = null;
	private Bitmap bitmapAvatarSala = null;
	private Bitmap bitmapFondoNegro = null;
	/**
	 * Background height in pixels for every row, computed once in the constructor from the screen
	 * width.
	 */
	private int heigtFondo=0;
	@SuppressLint("NewApi") 
	public AdapterListaFavoritos2(ArrayList<SalaRadio> dat, Activity a, HashMap<String, Bitmap> cache,ListView lista) {
		this.salas = dat;
		this.activity = a;
		this.cache = cache;
		// Decoded once and reused as the placeholder inside every avatar AsyncDrawable2, at the
		// 100x100 size requested from the download.
		bitmapAvatarSala=UsosBitmap.CargarBitmapId(activity.getResources(), R.drawable.ic_avatar_sala, 100, 100);
		bitmapFondoNegro=UsosBitmap.CargarBitmapId(activity.getResources(), R.drawable.fondo_negro, 640, 300);	
		
		this.lista=lista;
		DisplayMetrics metrics= new DisplayMetrics();
		a.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int widthScreen = metrics.widthPixels;
		// Keeps the 640:300 ratio of the background images; for example, a 1080 px wide screen
		// gives 1080*300/640 = 506 after integer division.
		heigtFondo =widthScreen*300/640;
	}

	public int getCount() {
		// A null list is reported as empty instead of failing.
		return (salas == null) ? 0 : salas.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, boxed, not the SalaRadio, so callers must look the room up
		// in their own list.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	public void refill(ArrayList<SalaRadio> option) {
		salas = option;
		notifyDataSetChanged();
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi") 
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder;
			LayoutInflater mInflater =(LayoutInflater)
					LayoutInflater.from(activity);
			// A row is inflated on every call and the passed-in convertView is never reused, so
			// the layout always matches this room's background kind.
			if(salas.get(position).getFotoFondo().equals("S/F")){
				convertView = mInflater.inflate(R.layout.item_listado_favoritos_sin_fondo, null);
			}
			else{
				convertView = mInflater.inflate(R.layout.item_listado_favoritos_con_fondo, null);
			}
			// The tag test only succeeds if the inflated layout already carries a ViewHolder tag;
			// otherwise a new holder is built from the fresh row's views.
			if ((convertView != null) && (convertView.getTag() instanceof ViewHolder)) {
				holder = (ViewHolder) convertView.getTag();
			}
			else {
				holder = new ViewHolder();			
				holder.nombre = (TextView) convertView
						.findViewById(R.id.nombreSala);
				holder.descripcion = (TextView) convertView
						.findViewById(R.id.descripcionSala);		
				holder.imagen = (ImageView) convertView
						.findViewById(R.id.imagen);
				holder.imagenFondo= (ImageView) convertView
						.findViewById(R.id.imagenFondo);
				holder.layout=(RelativeLayout)convertView
						.findViewById(R.id.layoutItem);
				convertView.setTag(holder);
			}
			Funciones funciones = Funciones.getFunciones(activity);
			funciones.setFonts(activity, convertView);
			
			Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Bold.ttf");
			holder.nombre.setTypeface(tf);
			
			holder.nombre.setText(salas.get(position).getNombre());
			holder.descripcion.setText(salas.get(position).getDescripcion());	
			
			// The default avatar is shown first, so if no cached bitmap exists and no download is
			// started, the row still has an image.
			holder.imagen.setImageResource(R.drawable.ic_avatar_sala);
			if(cache != null && cache.containsKey(salas.get(position).getFotoSala())) {				
				Bitmap b = cache.get(salas.get(position).getFotoSala());
				if(b!=null)				
					holder.imagen.setImageBitmap(b);
				else				
					holder.imagen.setImageResource(R.drawable.ic_avatar_sala);
			}
			else if (DescargaImagen.cancelarDuplicadoLoad(salas.get(position).getFotoSala(),
					holder.imagen)) {					
				// Reached only when cancelarDuplicadoLoad returns true; when it returns false, no
				// new task is created and the view keeps the drawable it already has.
				DescargaImagen	descarga = new DescargaImagen(holder.imagen,
						activity, 100, 100,
						Enumerados.TipoDescargaImagen.DESCARGAURLSTATIC.valor,

						salas.get(position).getFotoSala(),
						Enumerados.TamImagen.PEQUENA.valor, cache);

					// Wraps the placeholder bitmap together with the task, so the ImageView shows
					// the placeholder while it stays linked to this download.
					DescargaImagen.AsyncDrawable2 asyncDrawable = new DescargaImagen.AsyncDrawable2(
							descarga.a.getResources(), bitmapAvatarSala,
							descarga);
					holder.imagen.setImageDrawable(asyncDrawable);
					descarga.execute(0);				
			}
			// Forces the height before any image is set, so the background keeps the screen-width
			// ratio whatever bitmap arrives.
			holder.imagenFondo.getLayoutParams().height=heigtFondo;
			// Every category currently ends in the same fondo_negro drawable, which is the image
			// shown unless the cache or a download replaces it.
			if(salas.get(position).getTipoCategoriaDeSala()==Enumerados.TipoCategoriaDeSala.DISCOTECAS)				
				holder.imagenFondo.setImageResource(R.drawable.fondo_negro);
			else if(salas.get(position).getTipoCategoriaDeSala()==Enumerados.TipoCategoriaDeSala.EVENTO)
				holder.imagenFondo.setImageResource(R.drawable.fondo_negro);					
			else if(salas.get(position).getTipoCategoriaDeSala()==Enumerados.TipoCategoriaDeSala.HOTEL)
				holder.imagenFondo.setImageResource(R.drawable.fondo_negro);
			else if(salas.get(position).getTipoCategoriaDeSala()==Enumerados.TipoCategoriaDeSala.RESTAURANTE)
				holder.imagenFondo.setImageResource(R.drawable.fondo_negro);
			else
				holder.imagenFondo.setImageResource(R.drawable.fondo_negro);			
			
			// A cached key holding null leaves fondo_negro in place, and no download is attempted
			// for that key.
			if(cache != null && cache.containsKey(salas.get(position).getFotoFondo())) {				
				Bitmap b = cache.get(salas.get(position).getFotoFondo());
				if(b!=null)
					holder.imagenFondo.setImageBitmap(b);
			}
			else if (DescargaImagen.cancelarDuplicadoLoad(salas.get(position).getFotoFondo(),
					holder.imagenFondo)) {					
				DescargaImagen	descarga = new DescargaImagen(holder.imagenFondo,
						activity, 640, 300,
						Enumerados.TipoDescargaImagen.DESCARGAURLSTATIC.valor,

						salas.get(position).getFotoFondo(),
						Enumerados.TamImagen.MEDIANA.valor, cache);

					DescargaImagen.AsyncDrawable2 asyncDrawable = new DescargaImagen.AsyncDrawable2(
							descarga.a.getResources(), bitmapFondoNegro,
							descarga);
					holder.imagenFondo.setImageDrawable(asyncDrawable);
					descarga.execute(0);				
			}
			// Final copy so the anonymous listener can reach this row's views; position is
			// likewise captured at bind time.
			final ViewHolder holderTouch=holder;
			
			holder.layout.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Log.d("SPOTLINKER", "EVENTO:"+event.getAction());
					switch(event.getAction()){
					// Pressed state: "S/F" rows swap to a turquoise drawable, while rows with a
					// photo keep it and multiply it by the turquoise colour.
					case MotionEvent.ACTION_DOWN:
						if(salas.get(position).getFotoFondo().equals("S/F")){
							holderTouch.imagenFondo.setImageResource(R.drawable.fondo_turquesa);
						}
						else{	
							holderTouch.imagenFondo.setColorFilter(activity.getResources().getColor(R.color.turquesa), PorterDuff.Mode.MULTIPLY);
						}
						holderTouch.imagenFondo.invalidate();
											
						// Returning true on ACTION_DOWN makes this view receive the rest of the
						// gesture, so the later CANCEL and UP events arrive here.
						return true;
						
					case MotionEvent.ACTION_CANCEL:
						
						// A cancelled gesture only restores the background; no click is forwarded.
						pulsacion(holderTouch,position);
						break;
										
					case MotionEvent.ACTION_UP://pulsado
						pulsacion(holderTouch,position);
						// Forwards the tap to the ListView's item click listener with id 0, using
						// the position captured when the row was bound. The row takes the whole
						// gesture, so a long press is forwarded here too, to the long-click listener.
						if (event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout())
							lista.performItemClick(v, position, 0);
						else
							lista.getOnItemLongClickListener().onItemLongClick(lista, v, position, 0);
						break;
					
					}
					
					// Reached after CANCEL, UP or any other action; returning false leaves these
					// events unconsumed.
					holderTouch.imagenFondo.invalidate();
					return false;
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
		return convertView;
	}
	
	/**
	 * Undoes the pressed look from ACTION_DOWN. "S/F" rows get fondo_negro back in every category,
	 * because the press replaced their drawable, and other rows only lose the colour filter.
	 */
	private void pulsacion(ViewHolder holder,int position) {
		if(salas.get(position).getFotoFondo().equals("S/F")){					
			if(salas.get(position).getTipoCategoriaDeSala()==Enumerados.TipoCategoriaDeSala.DISCOTECAS)				
				holder.imagenFondo.setImageResource(R.drawable.fondo_negro);
			else if(salas.get(position).getTipoCategoriaDeSala()==Enumerados.TipoCategoriaDeSala.EVENTO)
				holder.imagenFondo.setImageResource(R.drawable.fondo_negro);
			else if(salas.get(position).getTipoCategoriaDeSala()==Enumerados.TipoCategoriaDeSala.HOTEL)
				holder.imagenFondo.setImageResource(R.drawable.fondo_negro);
			else if(salas.get(position).getTipoCategoriaDeSala()==Enumerados.TipoCategoriaDeSala.RESTAURANTE)
				holder.imagenFondo.setImageResource(R.drawable.fondo_negro);
			else
				holder.imagenFondo.setImageResource(R.drawable.fondo_negro);
		}
		else{
			holder.imagenFondo.setColorFilter(null);
		}
	}

	private class ViewHolder {
		TextView nombre;		
		TextView descripcion;
		ImageView imagen;
		ImageView imagenFondo;
		RelativeLayout layout;
	}

}
