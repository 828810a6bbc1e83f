/*
 * Binds PeticionStaff requests to rows of item_listado_peticiones_usuario, showing a name, or a
 * not-assigned message when nombre is "S/D". getView recycles or inflates a row with a ViewHolder,
 * then fills in the department, request text with replies, a state label, a relative or absolute
 * date and a photo. It then colours the state label's and photo's backgrounds by estado. Photos
 * come from the shared cache map or from a DescargaImagen task behind a placeholder built on b2.
 * Rows are disabled in the list, so the row layout's click listener opens PeticionUsuarioActivity
 * with the request's fields as extras.
 */
package adapters;

import activities.peticiones.PeticionUsuarioActivity;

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

import elbeTia.PeticionStaff;

import evneLio.com.es.R;

import imagenes.DescargaImagen;
import imagenes.UsosBitmap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import util.Funciones;

public class AdapterPeticionesUsuario extends BaseAdapter{

	/**
	 * Current request list; when it is null, getCount returns 0.
	 */
	private ArrayList<PeticionStaff> data;
	private Activity activity;
	/**
	 * Avatar decoded once at 400x400 and reused as the download placeholder for every row.
	 */
	private Bitmap b2;
	private HashMap<String, Bitmap> cache;
	/**
	 * Labels indexed by estado.valor; an out-of-range valor throws and is caught in getView.
	 */
	private String[] estadosPeticion;

	public AdapterPeticionesUsuario(Activity a, ArrayList<PeticionStaff> datos,HashMap<String, Bitmap> cache){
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
		// Constant 0; rows are read from data by position instead.
		return 0;
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows are not enabled in the list, so only the listener set on holder.layout reacts to
		// taps.
		return false;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Replaces the list reference and triggers a rebind of the visible rows.
	 */
	public void refill(ArrayList<PeticionStaff> tipo){
        this.data=tipo;
        notifyDataSetChanged();
    }
	
	private class ViewHolder {
		public ImageView imagen;
		public TextView nombre;
		public TextView departamento;
		public TextView peticion;
		public TextView fecha;
		public TextView estado;
		public RelativeLayout layout;
	 }


	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		try {
			ViewHolder holder;
			if (convertView != null && convertView.getTag() instanceof ViewHolder) {
				holder = (ViewHolder) convertView.getTag();
			}else{
				LayoutInflater mInflater = LayoutInflater.from(activity);
				convertView=mInflater.inflate(R.layout.item_listado_peticiones_usuario,null);

				holder = new ViewHolder();
				holder.nombre=(TextView)convertView.findViewById(R.id.nombre);
				holder.imagen=(ImageView)convertView.findViewById(R.id.imagen) ;
				holder.departamento=(TextView)convertView.findViewById(R.id.departamento);
				// In this layout the state label is the view with id numHabitacion.
				holder.estado =(TextView)convertView.findViewById(R.id.numHabitacion);
				holder.peticion=(TextView)convertView.findViewById(R.id.peticion);
				holder.fecha=(TextView)convertView.findViewById(R.id.fecha) ;
				holder.layout=(RelativeLayout)convertView.findViewById(R.id.layoutPeticionesAbiertas); 
				convertView.setTag(holder);
				
			}
			Funciones f= Funciones.getFunciones(activity);
			f.setFonts(activity, convertView);
			
			Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Bold.ttf"); 
			holder.nombre.setTypeface(tf);
			
			/******************MOSTRAR ENCARGADO O NO *********************/
			if(data.get(position).nombre.equals("S/D")){
				// When nombre is "S/D", the noAsignadoAun text is shown whatever apellidos holds;
				// otherwise nombre is shown, with apellidos appended after a space only when it is
				// not "S/D".
				holder.nombre.setText(activity.getString(R.string.noAsignadoAun));
			}else{
				String n=data.get(position).nombre;
				if(!data.get(position).apellidos.equals("S/D")){
					n+=" "+data.get(position).apellidos;
				}
				holder.nombre.setText(n);
			}
			/**************************************************************/
			
			holder.departamento.setTypeface(tf);
			holder.departamento.setText(data.get(position).departamento);
			// The request and its replies are separated by a blank line.
			holder.peticion.setText(String.valueOf(data.get(position).peticion+"\n\n"+data.get(position).respuestas));
			holder.estado.setText(estadosPeticion[data.get(position).estado.valor]);
			
			Date fHoy=new Date();
			Date fechaPeticion=data.get(position).fecha;
			
	        // More than 86,400,000 ms prints dd/MM/yyyy, more than 3,600,000 ms prints whole
	        // hours, and anything less prints whole minutes; for example, 7,200,001 ms gives horas
	        // = 2 and 600,000 ms gives min = 10.
	        long diferencia = fHoy.getTime() - fechaPeticion.getTime();
			long dia=1000*60*60*24;
			long hora= 1000*60*60;
			
			if(diferencia>dia){
				SimpleDateFormat formatoDelTexto=new SimpleDateFormat("dd/MM/yyyy");
				holder.fecha.setText(formatoDelTexto.format(data.get(position).fecha));
			}else if(diferencia>hora){
				Long horas=(diferencia/hora);
				holder.fecha.setText(activity.getResources().getQuantityString(R.plurals.haceHoras, horas.intValue(),horas));
		       
			}else if(diferencia<=hora){
				Long min=diferencia/(60*1000);
				holder.fecha.setText(activity.getResources().getQuantityString(R.plurals.haceMin, min.intValue(),min));
			}
			
			/*************************************setear imagen nueva img**********************************/
			
			if(cache!=null&&cache.containsKey(data.get(position).fotoUsuario)){
				// For a cached URL, its bitmap is shown, or the default avatar for a null entry,
				// without downloading.
				Bitmap b=cache.get(data.get(position).fotoUsuario);
				if(b!=null){
					holder.imagen.setImageBitmap(b);
				}else{
					holder.imagen.setImageResource(R.drawable.ic_avatar_usuario);
				}
			}else if(DescargaImagen.cancelarDuplicadoLoad(data.get(position).fotoUsuario, holder.imagen)){

				
				// Reached only when cancelarDuplicadoLoad returns true; the task gets the view,
				// 100x100, the URL and the cache, and its placeholder drawable is set before
				// execute(0).
				DescargaImagen ba=new DescargaImagen(holder.imagen,activity,100,100,
				2,data.get(position).fotoUsuario,0,cache);
				
				final DescargaImagen.AsyncDrawable2 asyncDrawable =new DescargaImagen.AsyncDrawable2(ba.a.getResources(),b2, ba);
				
		            	
	            	holder.imagen.setImageDrawable( asyncDrawable);

		            ba.execute(0);
			
			}
			/***********************************************************************************************/
			switch(data.get(position).estado){
				// Each listed state colours the backgrounds of the label and the photo, not the
				// text colour, and this is set again on every bind of a recycled row.
				case ABIERTO:
					holder.estado.setBackgroundColor(activity.getResources().getColor(R.color.rojo));
					holder.imagen.setBackgroundColor(activity.getResources().getColor(R.color.rojo));
				break;
				case CERRADO:
					holder.estado.setBackgroundColor(activity.getResources().getColor(R.color.verdeLima));
					holder.imagen.setBackgroundColor(activity.getResources().getColor(R.color.verdeLima));
				break;
				case ELIMINADA:
					holder.estado.setBackgroundColor(activity.getResources().getColor(R.color.gris));
					holder.imagen.setBackgroundColor(activity.getResources().getColor(R.color.gris));
				break;
				case EN_PROCESO:
					holder.estado.setBackgroundColor(activity.getResources().getColor(R.color.naranja));
					holder.imagen.setBackgroundColor(activity.getResources().getColor(R.color.naranja));
				break;
			}
			
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						// Values are read from data at click time; the Date is sent as getTime()
						// millis and the enums as valor.
						Intent i=new Intent(activity,PeticionUsuarioActivity.class);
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
			// Exceptions are only printed, and the row is returned as far as it was filled.
			e1.printStackTrace();
		}
        return convertView;
	}

}
