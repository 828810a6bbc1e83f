/*
 * Binds a list of PeticionStaff requests to rows of item_listado_peticiones_abiertas, one row per
 * element of data. getView reuses a row through its ViewHolder tag or inflates a new one. It then
 * fills in the name, department, room, request text with replies, a state label, a relative or
 * absolute date, a per-state colour and the sender photo. The photo comes from the shared cache
 * map when its URL is a key there; otherwise it comes from a DescargaImagen task shown behind a
 * placeholder drawable built on b2. Rows are not enabled in the list itself, so a click listener
 * on each row's layout opens PeticionStaffActivity with the request's fields as extras.
 */
package adapters;

import activities.peticiones.PeticionStaffActivity;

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

import elbeTia.Enumerados;
import elbeTia.PeticionStaff;

import evneLio.com.es.R;

import imagenes.DescargaImagen;
import imagenes.UsosBitmap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import util.Funciones;

public class AdapterPeticionesAbiertas extends BaseAdapter{

	/**
	 * Current rows, replaced wholesale by refill; it may be null, in which case getCount reports
	 * 0.
	 */
	private ArrayList<PeticionStaff> data;
	private Activity activity;
	/**
	 * Avatar decoded once at 400x400 in the constructor and shared as the placeholder image for
	 * every download that getView starts.
	 */
	private Bitmap b2;
	/**
	 * URL-to-bitmap map supplied by the caller and handed to each DescargaImagen task; a key
	 * mapped to null shows the default avatar resource instead.
	 */
	private HashMap<String, Bitmap> cache;
	/**
	 * State labels indexed by each request's estado.valor; a valor outside the array throws, and
	 * the outer catch in getView leaves the row partly filled.
	 */
	private String[] estadosPeticion;
	
	public AdapterPeticionesAbiertas(Activity a, ArrayList<PeticionStaff> datos,HashMap<String, Bitmap> cache){
		data = datos;
		activity = a;
		this.cache=cache;
		b2=UsosBitmap.CargarBitmapId(activity.getResources(), R.drawable.ic_avatar_usuario,400,400);
		estadosPeticion=a.getResources().getStringArray(R.array.estadosPeticion);
	}
	
	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns a fixed 0, not the request; getView reads data by position directly.
		return 0;
	}

	@Override
	public boolean isEnabled(int position) {
		// Every row reports itself disabled, so the list does not handle selection or clicks on
		// rows; taps reach only the listener that getView puts on holder.layout.
		return false;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Swaps in a new list by reference (no copy) and notifies observers so visible rows are
	 * rebound.
	 */
	public void refill(ArrayList<PeticionStaff> tipo){
        this.data=tipo;
        notifyDataSetChanged();
    }
	
	/**
	 * Holds a row's child views on the row's tag so that recycled rows skip findViewById.
	 */
	private class ViewHolder {
		public ImageView imagen;
		public TextView nombre;
		public TextView departamento;
		public TextView habitacion;
		public TextView peticion;
		public TextView fecha;
		public TextView estado;
		public ImageView icono;
		public RelativeLayout layout;
	 }


	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		try {
			ViewHolder holder;
			// A null or foreign tag fails the instanceof check, so such a row is treated as fresh
			// and a new one is inflated.
			if (convertView != null && convertView.getTag() instanceof ViewHolder) {
				holder = (ViewHolder) convertView.getTag();
			}else{
				LayoutInflater mInflater = LayoutInflater.from(activity);
				convertView=mInflater.inflate(R.layout.item_listado_peticiones_abiertas,null);

				holder = new ViewHolder();
				holder.nombre=(TextView)convertView.findViewById(R.id.nombre);
				holder.imagen=(ImageView)convertView.findViewById(R.id.imagen) ;
				holder.icono=(ImageView)convertView.findViewById(R.id.icono);
				holder.departamento=(TextView)convertView.findViewById(R.id.departamento);
				holder.habitacion=(TextView)convertView.findViewById(R.id.numHabitacion);
				holder.peticion=(TextView)convertView.findViewById(R.id.peticion);
				holder.fecha=(TextView)convertView.findViewById(R.id.fecha) ;
				holder.estado=(TextView)convertView.findViewById(R.id.estado) ;
				holder.layout=(RelativeLayout)convertView.findViewById(R.id.layoutPeticionesAbiertas); 
				
				convertView.setTag(holder);
			}
			Funciones f= Funciones.getFunciones(activity);
			// setFonts runs on every bind and before the bold typeface below, so the bold face is
			// the last one applied to nombre and departamento.
			f.setFonts(activity, convertView);

			
			// The icon is hidden for requests flagged gestionadaPorMi or still ABIERTO and shown
			// for all others; both branches set visibility because a recycled row keeps its
			// previous value.
			if(data.get(position).gestionadaPorMi||data.get(position).estado==Enumerados.EstadoPeticion.ABIERTO){
				holder.icono.setVisibility(View.GONE);
			}else{
				holder.icono.setVisibility(View.VISIBLE);
			}
			
			
			Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Bold.ttf"); 
			holder.nombre.setTypeface(tf);
			holder.nombre.setText(data.get(position).nombre+" "+data.get(position).apellidos);
			
			
			holder.departamento.setTypeface(tf);
			holder.departamento.setText(data.get(position).departamento);
			
			// A room number of 0 is shown as "--".
			if(data.get(position).numHabitacion!=0){
				holder.habitacion.setText(String.valueOf(data.get(position).numHabitacion));
			}else{
				holder.habitacion.setText("--");
			}
			
			// Request text and replies are joined with a blank line between them.
			holder.peticion.setText(String.valueOf(data.get(position).peticion+"\n\n"+data.get(position).respuestas));
			holder.estado.setText(estadosPeticion[data.get(position).estado.valor]);
			
			Date fHoy=new Date();
			Date fechaPeticion=data.get(position).fecha;
			
	        // Elapsed milliseconds since the request date: more than a day shows dd/MM/yyyy, more
	        // than an hour shows whole hours, otherwise whole minutes. Example: 5,400,000 ms
	        // exceeds hora (3,600,000) but not dia (86,400,000), so horas = 1, while 1,800,000 ms
	        // gives min = 30.
	        long diferencia = fHoy.getTime() - fechaPeticion.getTime();
			long dia=1000*60*60*24;
			long hora= 1000*60*60;
			
			if(diferencia>dia){
				SimpleDateFormat formatoDelTexto=new SimpleDateFormat("dd/MM/yyyy");
				holder.fecha.setText(formatoDelTexto.format(data.get(position).fecha));
			}else if(diferencia>hora){
				Long horas=(diferencia/hora);
				// The count both picks the plural form and fills the format argument.
				holder.fecha.setText(activity.getResources().getQuantityString(R.plurals.haceHoras, horas.intValue(),horas));
		       
			}else if(diferencia<=hora){
				Long min=diferencia/(60*1000);
				holder.fecha.setText(activity.getResources().getQuantityString(R.plurals.haceMin, min.intValue(),min));
			}
			
			/*************************************setear imagen nueva img**********************************/
			if(cache!=null&&cache.containsKey(data.get(position).fotoUsuario)){
				// The URL is already a cache key, so its bitmap is used (or the default avatar for
				// a null entry) and no download starts.
				Bitmap b=cache.get(data.get(position).fotoUsuario);
				if(b!=null){
					holder.imagen.setImageBitmap(b);
				}else{
					holder.imagen.setImageResource(R.drawable.ic_avatar_usuario);
				}
			}else if(DescargaImagen.cancelarDuplicadoLoad(data.get(position).fotoUsuario, holder.imagen)){
				DescargaImagen ba=new DescargaImagen(holder.imagen,activity,100,100,
				2,data.get(position).fotoUsuario,0,cache);
				
				// The placeholder wraps b2 and the task, and it is set on the view before
				// execute(0) starts the task.
				final DescargaImagen.AsyncDrawable2 asyncDrawable =new DescargaImagen.AsyncDrawable2(ba.a.getResources(),b2, ba);
				
		            	
	            	holder.imagen.setImageDrawable( asyncDrawable);

		            ba.execute(0);
			}
			/***********************************************************************************************/
			
			/***************Cuandi cambio color update******************/
			switch(data.get(position).estado){
				// The room background, photo background and state text share one colour per state:
				// rojo for ABIERTO, verdeLima for CERRADO, gris for ELIMINADA and naranja for
				// EN_PROCESO.
				case ABIERTO:
					holder.habitacion.setBackgroundColor(activity.getResources().getColor(R.color.rojo));
					holder.imagen.setBackgroundColor(activity.getResources().getColor(R.color.rojo));
					holder.estado.setTextColor(activity.getResources().getColor(R.color.rojo));
				break;
				case CERRADO:
					holder.habitacion.setBackgroundColor(activity.getResources().getColor(R.color.verdeLima));
					holder.imagen.setBackgroundColor(activity.getResources().getColor(R.color.verdeLima));
					holder.estado.setTextColor(activity.getResources().getColor(R.color.verdeLima));
				break;
				case ELIMINADA:
					holder.habitacion.setBackgroundColor(activity.getResources().getColor(R.color.gris));
					holder.imagen.setBackgroundColor(activity.getResources().getColor(R.color.gris));
					holder.estado.setTextColor(activity.getResources().getColor(R.color.gris));
				break;
				case EN_PROCESO:
					holder.habitacion.setBackgroundColor(activity.getResources().getColor(R.color.naranja));
					holder.imagen.setBackgroundColor(activity.getResources().getColor(R.color.naranja));
					holder.estado.setTextColor(activity.getResources().getColor(R.color.naranja));
				break;
			}
			/**********************************************************/
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						// data.get(position) is read at click time, so after a refill the listener
						// sees the current list; the Date goes as epoch millis and the enums as
						// their valor ints.
						Intent i=new Intent(activity,PeticionStaffActivity.class);
						i.putExtra("departamento", data.get(position).departamento);
						i.putExtra("estado", data.get(position).estado.valor);
						i.putExtra("fecha", data.get(position).fecha.getTime());
						i.putExtra("fotoUsuario", data.get(position).fotoUsuario);
						i.putExtra("alias", data.get(position).alias);
						i.putExtra("nombre", data.get(position).nombre);
						i.putExtra("apellidos", data.get(position).apellidos);
						i.putExtra("numHabitacion", data.get(position).numHabitacion);
						i.putExtra("peticion", data.get(position).peticion);
						i.putExtra("respuestas", data.get(position).respuestas);
						i.putExtra("tipoPeticion", data.get(position).tipoPeticion.valor);
						i.putExtra("gestionadaPorMi", data.get(position).gestionadaPorMi);
						i.putExtra("idPeticion", data.get(position).idPeticion);
						i.putExtra("idSala", data.get(position).idSala);
						i.putExtra("tieneCheckin", data.get(position).tieneCheckin);
						activity.startActivity(i);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}catch(Exception e1){
			// Any exception while binding is only printed, and the row is returned as far as it
			// was filled.
			e1.printStackTrace();
		}
        return convertView;
	}

}
