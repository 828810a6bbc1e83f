/*
 * Shows a list of message groups (GrupoUsuarios), one row per group, with alias, last message
 * text, a short date label, an avatar and a muted icon. Rows are recycled through a ViewHolder
 * stored as the view tag. getView sets the read or unread background and then delegates all
 * content to cargaVectores. cargaVectores formats the date relative to the current day and takes
 * the avatar from the shared cache or starts a DescargaImagen download behind a placeholder.
 * refill swaps the list and redraws.
 */
package adapters;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import elbeTia.GrupoUsuarios;

import evneLio.com.es.R;

import com.crashlytics.android.Crashlytics;

import imagenes.DescargaImagen;
import imagenes.UsosBitmap;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import util.Funciones;

public class AdapterListaMensajes extends BaseAdapter {

	private FragmentActivity activity;
	private ArrayList<GrupoUsuarios> data;
	// Para la imagenes
	private HashMap<String, Bitmap> cache;
	/**
	 * Decoded once at 100x100 and reused as the placeholder in every avatar download drawable.
	 */
	private Bitmap bitmapAvatarUsuario=null;

	
	public AdapterListaMensajes(FragmentActivity activity,
			ArrayList<GrupoUsuarios> data, HashMap<String, Bitmap> cache) {
		this.activity = activity;
		this.data = data;
		this.cache = cache;
		
		bitmapAvatarUsuario=UsosBitmap.CargarBitmapId(activity.getResources(), R.drawable.ic_avatar_usuario, 100, 100);
	}

	@Override
	public int getCount() {
		// data must not be null here, unlike the null check in the favourites adapter.
		return data.size();
	}

	@Override
	public Object getItem(int position) {

		// Every position reports item 0 and id 0, so item and id lookups cannot tell rows apart.
		return 0;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	public void refill(ArrayList<GrupoUsuarios> tipo) {

		data = tipo;
		notifyDataSetChanged();

	}

	@SuppressLint("SimpleDateFormat")
	@SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder;
			// A recycled row is reused only if it carries this adapter's ViewHolder; otherwise a
			// new row is inflated and its views are looked up once.
			if ((convertView != null)
					&& (convertView.getTag() instanceof ViewHolder)) {
				holder = (ViewHolder) convertView.getTag();
			} else {

				LayoutInflater mInflater = (LayoutInflater) LayoutInflater
						.from(activity);
				convertView = mInflater.inflate(R.layout.item_listado_mensajes,
						null);
				holder = new ViewHolder();			
				holder.imagen = (ImageView) convertView
						.findViewById(R.id.imagen);
				holder.nombre= (TextView) convertView
						.findViewById(R.id.nombre);
				holder.descripcion= (TextView) convertView
						.findViewById(R.id.descripcion);
				holder.fecha= (TextView) convertView
						.findViewById(R.id.fecha);
				holder.silenciado=(ImageView) convertView
						.findViewById(R.id.silenciado);		
				convertView.setTag(holder);				
			}
			Funciones funciones = Funciones.getFunciones(activity);
			funciones.setFonts(activity, convertView);
			// Rows whose last read message id differs from the last message id get the transition
			// background, and rows that match get the plain selector. Both branches set a
			// background, because a recycled row may still show the previous group's state.
			if(data.get(position).getIdUltimoMensajeLeido()!=data.get(position).getIdUltimoMensaje().longValue()){
			
				convertView.setBackgroundResource(R.drawable.list_selector_background_transition_holo_light);
			}
			else{
				convertView.setBackgroundResource(R.drawable.list_selector_holo_light);
			}
			cargaVectores(holder, cache, position,convertView);			
		} catch (Exception e) {

			e.printStackTrace();
			Crashlytics.logException(e);
		}
		return convertView;
	}

	// Rellena los textos, la fecha y la imagen de la fila
	@SuppressLint("SimpleDateFormat")
	@SuppressWarnings("deprecation")
	private void cargaVectores(ViewHolder holder,
			HashMap<String, Bitmap> cache, int position,View view) {	
		
		holder.nombre.setText(data.get(position).getAlias());
		holder.descripcion.setText(data.get(position).getTextoUltimoMensaje());		
		Typeface tf = Typeface.createFromAsset(activity.getAssets(),
				"fonts/Roboto-Bold.ttf");
		holder.nombre.setTypeface(tf);

		tf = Typeface.createFromAsset(activity.getAssets(),
				"fonts/Roboto-Italic.ttf");
		holder.descripcion.setTypeface(tf);		
		String ayer="";		
		
		Date ahora= new Date();			
		// One day in milliseconds (24*60*60*1000); fechaAyer is exactly 24 hours before now, not
		// the start of the previous calendar day.
		long dia=86400000;		
		Date fechaAyer=new Date(ahora.getTime()-dia);
		
		// The stored date text must match this pattern; text that fails to parse is shown raw in
		// the catch below.
		SimpleDateFormat formatoDelTexto = new SimpleDateFormat(
				"dd/MM/yyyy HH:mm:ss");
		try {
			Date fechaMensaje=formatoDelTexto.parse(data.get(position).getFechaUltimoMensaje());
			SimpleDateFormat formatoDelTexto1=null;
			
			// The label is chosen by comparing day, month and year: a message at 09:05 on today's
			// date shows "09:05", one on the day of fechaAyer shows "Ayer, 09:05", and anything
			// else shows only day/month/year.
			if(fechaMensaje.getDate()==ahora.getDate() && fechaMensaje.getMonth()==ahora.getMonth() && fechaMensaje.getYear()==ahora.getYear()){
				formatoDelTexto1=new SimpleDateFormat("HH:mm");
			}
			else if(fechaMensaje.getDate()==fechaAyer.getDate() && fechaMensaje.getMonth()==fechaAyer.getMonth() && fechaMensaje.getYear()==fechaAyer.getYear()){				
				ayer="Ayer, ";
				formatoDelTexto1=new SimpleDateFormat("HH:mm");
			}
			else{
				formatoDelTexto1=new SimpleDateFormat("dd/MM/yyyy");
			}
			holder.fecha.setText(ayer+formatoDelTexto1.format(fechaMensaje));
		} catch (ParseException e) {
			e.printStackTrace();
			// Falls back to the unformatted text, so the row still shows a date when the pattern
			// does not match.
			holder.fecha.setText(data.get(position).getFechaUltimoMensaje());
		}
		
		
		// A cache key mapped to null shows the default avatar and does not start a download.
		if (cache != null && cache.containsKey(data.get(position).getFoto())) {
			Bitmap b = cache.get(data.get(position).getFoto());
			if (b != null)
				holder.imagen.setImageBitmap(b);
			else
				holder.imagen.setImageResource(R.drawable.ic_avatar_usuario);
		} else {
			// When this returns false, no download starts and the ImageView keeps its current
			// drawable, which in a recycled row may be the previous group's avatar.
			if(DescargaImagen.cancelarDuplicadoLoad(data.get(position).getFoto(),
					holder.imagen)){
				DescargaImagen descarga = new DescargaImagen(holder.imagen,
						activity, 100, 100,
						2,

						data.get(position).getFoto(),
						0, cache);

				DescargaImagen.AsyncDrawable2 asyncDrawable = new DescargaImagen.AsyncDrawable2(
						descarga.a.getResources(), bitmapAvatarUsuario,
						descarga);
				holder.imagen.setImageDrawable(asyncDrawable);
				descarga.execute(0);			
			}		
		}
		// Both branches set the visibility, so a recycled row never keeps the muted icon from
		// another group.
		if(data.get(position).isGrupoSilenciado())
			holder.silenciado.setVisibility(View.VISIBLE);
		else
			holder.silenciado.setVisibility(View.GONE);		
	}

	private class ViewHolder {
		TextView nombre;		
		TextView descripcion;
		TextView fecha;
		ImageView imagen;
		ImageView silenciado;
		
	}

}
