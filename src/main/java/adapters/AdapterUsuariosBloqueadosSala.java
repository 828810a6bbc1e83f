/*
 * Shows a list of UsuarioBloqueadoEnSala entries, one row per element, each with an alias, a photo
 * and a blocked or unblocked label. getView recycles or inflates a row through a ViewHolder,
 * applies fonts, and loads the photo from the shared cache or starts a DescargaImagen task behind
 * a placeholder built on b1. It then picks the label and row background by comparing
 * getStrTiempoDesbloqueo with the desbloqueado string resource. refill swaps the list and notifies
 * observers so rows are rebound.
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

import elbeTia.UsuarioBloqueadoEnSala;

import evneLio.com.es.R;

import imagenes.DescargaImagen;
import imagenes.UsosBitmap;

import java.util.ArrayList;
import java.util.HashMap;

import util.Funciones;

public class AdapterUsuariosBloqueadosSala extends BaseAdapter{

	/**
	 * Avatar decoded once at 100x100 and used as the placeholder for each download.
	 */
	private Bitmap b1;
    private ArrayList<UsuarioBloqueadoEnSala> data;
    private HashMap<String, Bitmap> cache;  //cache de las imagenes para que no tenga que descargarlas
    private Activity activity;
    
    public AdapterUsuariosBloqueadosSala(Activity activity,ArrayList<UsuarioBloqueadoEnSala> d,HashMap<String, Bitmap> cache){
        data = d;
        this.cache=cache;
        this.activity=activity;
        b1=UsosBitmap.CargarBitmapId(activity.getResources(), R.drawable.ic_avatar_usuario,100,100);
     
    }
  
    @Override
    public int getCount() {
        // There is no null check here, so data must be non-null, including any list passed to
        // refill.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Fixed 0; getView indexes data directly by position.
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
  
    /**
     * Replaces the list by reference and rebinds the visible rows.
     */
    public void refill(ArrayList<UsuarioBloqueadoEnSala> option){
        this.data=option;
        notifyDataSetChanged();
    }
    
    private class ViewHolder {
        public ImageView imagen;
        public TextView  nombre;
        public TextView descripcion;
     }
    
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
    		try
		    {
		            ViewHolder holder;

		            /*
		             * si la view no esta vacia reciclaremos todos lo componentes que ya hemos cargado y solo cambiaremos lo necesario
		             * Si esta vacia inicializaremos todos los componentes donde cargaremos lo necesario del item
		             * 
		             * NOTA:solo guarda las views que hemos creado, con lo que solo se crearan views para 
		             * la altura de la pantalla y las que se vayan reciclando nunca se crearan de nuevo
		             * */
		            if (convertView != null && convertView.getTag() instanceof ViewHolder)
		            {
		                    // get layout from object
		            	holder = (ViewHolder) convertView.getTag();
		            }else{
		            	LayoutInflater mInflater = LayoutInflater.from(activity);
		            	convertView=mInflater.inflate(R.layout.item_listado_usuarios_bloqueados_sala,null);
		                     
		                // get item container object
		            	holder = new ViewHolder();
		                
		                holder.imagen = (ImageView) convertView.findViewById(R.id.imagen);
		                holder.nombre=(TextView)convertView.findViewById(R.id.nombre);
		                holder.descripcion=(TextView)convertView.findViewById(R.id.descripcion);
		                convertView.setTag(holder);
		            }
		            /*
		             * Crear la fuente en cada layout
		             * */
		            Funciones f= Funciones.getFunciones(activity);
					f.setFonts(activity, convertView);
		            
		            holder.nombre.setText(data.get(position).getAlias());
		            // Bold face applied after setFonts, so it is the last typeface set on nombre.
		            Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Bold.ttf"); 
					holder.nombre.setTypeface(tf);
		            
		            /*************************************setear imagen nueva img**********************************/
					
					if(cache!=null&&cache.containsKey(data.get(position).getFoto())){
						// A cached key with a null bitmap shows the default avatar; nothing is
						// downloaded for any cached key.
						Bitmap b=cache.get(data.get(position).getFoto());
						if(b!=null){
							holder.imagen.setImageBitmap(b);
						}else{
							holder.imagen.setImageResource(R.drawable.ic_avatar_usuario);
						}
					}else if(DescargaImagen.cancelarDuplicadoLoad(data.get(position).getFoto(), holder.imagen)){

						
						// A new task is created only when cancelarDuplicadoLoad returns true; the
						// placeholder holding b1 and the task is set on the view before
						// execute(0).
						DescargaImagen ba=new DescargaImagen(holder.imagen,activity,100,100,
						2,data.get(position).getFoto(),0,cache);
						
						final DescargaImagen.AsyncDrawable2 asyncDrawable =new DescargaImagen.AsyncDrawable2(ba.a.getResources(),b1, ba);
						
				            	
			            	holder.imagen.setImageDrawable( asyncDrawable);

				            ba.execute(0);
					
					}
					/***********************************************************************************************/
					
					int bloqueado=R.drawable.list_selector_background_transition_holo_light;
		            // The entry counts as unblocked only when its unblock-time string exactly
		            // equals the desbloqueado resource text, and any other value counts as
		            // blocked; a null value throws and the catch below leaves the row partly
		            // bound.
		            boolean estaDesBloqueado=data.get(position).getStrTiempoDesbloqueo().equals(String.valueOf(activity.getString(R.string.desbloqueado)));
		            // The background is set on every bind, so a recycled row switches between the
		            // two drawables as its entry requires.
		            convertView.setBackgroundResource(estaDesBloqueado ?R.drawable.list_selector_holo_light:bloqueado);
		            
		            if(estaDesBloqueado){
		                holder.descripcion.setText(activity.getString(R.string.desbloqueado));
		            }else{
		                holder.descripcion.setText(activity.getString(R.string.bloqueado));
		            }
		            // The italic default face is reapplied on each bind, after setFonts has run.
		            holder.descripcion.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
		            
		    }catch(Exception e){
		    	// Errors are printed, and the possibly partly filled row is still returned.
		    	e.printStackTrace();	
		    }
    	return convertView;
    }
    
}
