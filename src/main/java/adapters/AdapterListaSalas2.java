/*
 * Shows SalaRadio entries as rows that may carry a full-width background image, and turns touches
 * on a row into a pressed highlight plus an item click on the given ListView. getView inflates a
 * fresh row on every call, choosing the layout by whether the background key equals "S/F". It then
 * fills the text, user count, distance, favourite icon, small image and background. Each image
 * comes from the shared cache when it holds the key, and otherwise from a DescargaImagen task
 * behind a placeholder. The touch listener tints the row on press, and pulsacion undoes the tint
 * on release or cancel before any click is sent.
 */
package adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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

public class AdapterListaSalas2 extends BaseAdapter {

	private ArrayList<SalaRadio> salas;
    private Activity activity;
    private Bitmap b1=null;
    /**
     * Dark 640×300 placeholder shown in the background view while its download runs.
     */
    private Bitmap b2=null;
    private HashMap<String,Bitmap> cache;
    /**
     * Background height that keeps the 640:300 ratio at full screen width.
     */
    private int heigtFondo=0;
    /**
     * ListView that receives the item clicks sent from the touch listener.
     */
    private ListView lista;
	
	public AdapterListaSalas2(ArrayList<SalaRadio> dat, Activity actividad, HashMap<String,Bitmap> cache, ListView lista)
	{
		salas=dat;
		activity=actividad;
		this.cache=cache;
		// Both placeholders are decoded once here and shared by all rows.
		b1 = UsosBitmap.CargarBitmapId(activity.getResources(), R.drawable.ic_avatar_sala, 100,100);
		b2 = UsosBitmap.CargarBitmapId(activity.getResources(), R.drawable.fondo_negro, 640,300);
		this.lista=lista;
		 DisplayMetrics metrics = new DisplayMetrics();
		 actividad.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		 int widthScreen = metrics.widthPixels;
		// Multiplying before dividing keeps integer precision: a 1080-pixel screen gives
		// 324000/640 = 506, whereas dividing first would give 1080/640 = 1 and then a height of
		// 300.
		this.heigtFondo=(widthScreen*300)/640;
		
	}
	
	@Override
	public int getCount() {
		return salas == null ? 0 :salas.size();
	}

	@Override
	public Object getItem(int position) {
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
		LayoutInflater mInflater = LayoutInflater.from(activity);
		// The row is inflated anew on every call, with the layout chosen by this entry's
		// background key, since a recycled row could have the other layout.
		if(salas.get(position).getFotoFondo().equals("S/F"))
		{
			 convertView = mInflater.inflate(R.layout.item_listado_salas_sin_fondo, null);	
		}
		else
		{
			convertView = mInflater.inflate(R.layout.item_listado_salas_con_fondo, null);	
		}
		
		// A freshly inflated view carries no ViewHolder tag, so the holder is built in this branch
		// on every call.
		if ( (convertView == null) || !(convertView.getTag() instanceof ViewHolder) ) {
		    
			holder = new ViewHolder();
			holder.nombre = (TextView)  convertView.findViewById(R.id.nombreSala);
			holder.descripcion = (TextView) convertView.findViewById(R.id.descripcionSala);
			holder.numUsuarios = (TextView) convertView.findViewById(R.id.numUsuarios);
			holder.iconoUsuario = (ImageView) convertView.findViewById(R.id.iconoUsuario);
			holder.iconoFavorito = (ImageView) convertView.findViewById(R.id.iconoFavorito);
			holder.imagen = (ImageView) convertView.findViewById(R.id.imagen);
			holder.header = (TextView) convertView.findViewById(R.id.header);
			holder.distancia = (TextView) convertView.findViewById(R.id.distancia);
			holder.imagenFondo = (ImageView) convertView.findViewById(R.id.imagenFondo);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.layoutItem);
			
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
		// The extra lower bound also hides a zero distance; for example 0 and 4000 show nothing,
		// while 250 shows "250" and the metros string.
		if(salas.get(position).getDistancia()<3500 && 
				salas.get(position).getTipoCodigoQR()==Enumerados.TipoCodigoQR.SIN_QR && 
						salas.get(position).getDistancia()>0)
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
		holder.imagen.setImageResource(R.drawable.ic_avatar_sala);
		// A cached non-null bitmap is used directly, a cached null keeps the avatar, and a missing
		// key starts a 100×100 PEQUENA download behind placeholder b1, but only when
		// cancelarDuplicadoLoad returns true.
		if(cache!=null && cache.containsKey(salas.get(position).getFotoSala()))
		{
			Bitmap b=cache.get(salas.get(position).getFotoSala()); 
			if(b!=null)
			{
				holder.imagen.setImageBitmap(b);
			}
			else
			{
				holder.imagen.setImageResource(R.drawable.ic_avatar_sala);
			}
		}
		else
		{
			if(DescargaImagen.cancelarDuplicadoLoad(salas.get(position).getFotoSala(), holder.imagen))
			{
				DescargaImagen ba = new DescargaImagen(holder.imagen, activity, 100, 100,
						Enumerados.TipoDescargaImagen.DESCARGAURLSTATIC.valor,salas.get(position).getFotoSala(),Enumerados.TamImagen.PEQUENA.valor,cache);
					
				DescargaImagen.AsyncDrawable2 asyncDrawable = new DescargaImagen.AsyncDrawable2(ba.a.getResources(), b1,ba);
				holder.imagen.setImageDrawable(asyncDrawable);
				ba.execute(0);
			}
		}
		// The computed height is applied to the background view before any image is put into it.
		holder.imagenFondo.getLayoutParams().height=heigtFondo;
		
		// The category chain sets a starting background, which a cached or downloaded background
		// below may replace.
		if(salas.get(position).getTipoCategoriaDeSala()==Enumerados.TipoCategoriaDeSala.DISCOTECAS)
		{
			holder.imagenFondo.setImageResource(R.drawable.fondo_negro);
		}
		else
			if(salas.get(position).getTipoCategoriaDeSala()==Enumerados.TipoCategoriaDeSala.EVENTO)
			{
				holder.imagenFondo.setImageResource(R.drawable.fondo_negro);
			}
			else
				if(salas.get(position).getTipoCategoriaDeSala()==Enumerados.TipoCategoriaDeSala.HOTEL)
				{
					holder.imagenFondo.setImageResource(R.drawable.fondo_negro);
				}
				else
					if(salas.get(position).getTipoCategoriaDeSala()==Enumerados.TipoCategoriaDeSala.RESTAURANTE)
					{
						holder.imagenFondo.setImageResource(R.drawable.fondo_negro);
					}
					else
					{
						holder.imagenFondo.setImageResource(R.drawable.fondo_negro);
					}
		// Unlike the small image, a cached null bitmap leaves the background set above in place.
		if(cache!=null && cache.containsKey(salas.get(position).getFotoFondo()))
		{
			Bitmap b=cache.get(salas.get(position).getFotoFondo());
			if(b!=null)
			{
				holder.imagenFondo.setImageBitmap(b);
			}
		}
		else
		{
			if(DescargaImagen.cancelarDuplicadoLoad(salas.get(position).getFotoFondo(), holder.imagenFondo))
			{		
				// Background requests use a 640×300 target, the MEDIANA size and placeholder b2.
				DescargaImagen ba = new DescargaImagen(holder.imagenFondo, activity, 640, 300,
					Enumerados.TipoDescargaImagen.DESCARGAURLSTATIC.valor,salas.get(position).getFotoFondo(),Enumerados.TamImagen.MEDIANA.valor,cache);
			
				DescargaImagen.AsyncDrawable2 asyncDrawable = new DescargaImagen.AsyncDrawable2(ba.a.getResources(), b2,ba);
				holder.imagenFondo.setImageDrawable(asyncDrawable);
				ba.execute(0);
			}
		}
			
		if(salas.get(position).isEsCabeceraDisponibles())
		{
		}
		else
			if(salas.get(position).isEsCabeceraCercanas())
			{
			}
			else
			{
			}
		// Final copy so the anonymous touch listener can reach this row's holder.
		final ViewHolder holder1=holder;
		// A new listener is set on each getView call, replacing any earlier one on this layout.
		holder.layout.setOnTouchListener(new View.OnTouchListener()
		{
			
	         @Override
	         public boolean onTouch(final View v, MotionEvent event) {
	             Log.d("SPOTLINKER", "EVENTO:"+event.getAction());
	        	 switch (event.getAction())
	             {
	             // Returning true on ACTION_DOWN makes the layout receive the later up and cancel
	             // events. Rows keyed "S/F" switch to a turquoise drawable; rows with a background
	             // keep their image under a turquoise MULTIPLY filter.
	             case MotionEvent.ACTION_DOWN:
	            		 if(salas.get(position).getFotoFondo().equals("S/F"))
	            	 {
	            		 holder1.imagenFondo.setImageResource(R.drawable.fondo_turquesa);
	            	 }
	            	else
	            	{
	            		holder1.imagenFondo.setColorFilter(activity.getResources().getColor(R.color.turquesa), PorterDuff.Mode.MULTIPLY);
	            	}
	            	 holder1.imagenFondo.invalidate();
		            
	                 return true;
	             // On release the highlight is undone first, then the list gets a click with
	             // position + 1 as the clicked position and 0 as the id.
	             case MotionEvent.ACTION_UP:
	            	 pulsacion(holder1,position);
	            	 lista.performItemClick(v, position + 1, 0);
						
		            break;
	             // On cancel, for instance when the list takes the gesture for scrolling, the
	             // highlight is undone without any click.
	             case MotionEvent.ACTION_CANCEL: 
	            	 pulsacion(holder1,position);
		            break;
	             }
	        	 holder1.imagenFondo.invalidate();
	        	 // After release or cancel, returning false leaves those events unconsumed.
	        	 return false;
	             }
		});
		} catch ( Exception e ){
			e.printStackTrace();
			Crashlytics.logException(e);
		}
			
		return convertView;
	}
	
	/**
	 * Undoes the press highlight for the row at position. Rows keyed "S/F" get a background
	 * drawable back through the category chain, and rows with a background image have their colour
	 * filter removed.
	 */
	private void pulsacion(ViewHolder holder,final int position)
	{
		
   		 if(salas.get(position).getFotoFondo().equals("S/F"))
   	 {
			
			if(salas.get(position).getTipoCategoriaDeSala()==Enumerados.TipoCategoriaDeSala.DISCOTECAS)
			{
				holder.imagenFondo.setImageResource(R.drawable.fondo_negro);
			}
			else
				if(salas.get(position).getTipoCategoriaDeSala()==Enumerados.TipoCategoriaDeSala.EVENTO)
				{
					holder.imagenFondo.setImageResource(R.drawable.fondo_negro);
				}
				else
					if(salas.get(position).getTipoCategoriaDeSala()==Enumerados.TipoCategoriaDeSala.HOTEL)
					{
						holder.imagenFondo.setImageResource(R.drawable.fondo_negro);
					}
					else
						if(salas.get(position).getTipoCategoriaDeSala()==Enumerados.TipoCategoriaDeSala.RESTAURANTE)
						{
							holder.imagenFondo.setImageResource(R.drawable.fondo_negro);
						}
						else
						{
							holder.imagenFondo.setImageResource(R.drawable.fondo_negro);
						}
	}
   	else
   	{
   		// Clearing the filter restores the image's own colours without reloading it.
   		holder.imagenFondo.setColorFilter(null);
   	}
	}
	
	private class ViewHolder {
		
		TextView	nombre;
		TextView	descripcion;
		TextView	numUsuarios;
		ImageView	iconoUsuario;
		ImageView	iconoFavorito;
		ImageView	imagen;
		ImageView   imagenFondo;
		TextView 	header;
		TextView    distancia;
		RelativeLayout layout;
	}

}
