/*
 * Lists radio rooms for an admin, each row with a checkmark, a name, a description and a picture.
 * Checked state lives in a map from row position to Boolean, which the constructor and refill
 * reset to all false. toggleChecked flips one entry, and three getters read the state back as
 * positions, room ids or room objects. Pictures come from a shared bitmap cache keyed by the
 * room's photo value. On a cache miss a DescargaImagen download starts while a default room avatar
 * shows.
 */
package adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import elbeTia.SalaRadio;

import evneLio.com.es.R;

import imagenes.DescargaImagen;
import imagenes.UsosBitmap;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterListaAdminSalas extends BaseAdapter{
	
	private Activity activity;
    private HashMap<Integer,Boolean> seleccionados;
    private ArrayList<SalaRadio> data;
	private HashMap<String, Bitmap> cache;
	/**
	 * Decoded once at 100x100 and reused as the placeholder for every pending download.
	 */
	private Bitmap bitmapAvatarSala;
    
    
    public AdapterListaAdminSalas(Activity a, ArrayList<SalaRadio> arrayList, HashMap<String, Bitmap> c){
        activity = a;
        data=arrayList;
    	cache=c;
    	//Saco una vez el bitmap por defecto para todas las filas
        bitmapAvatarSala = UsosBitmap.CargarBitmapId(activity.getResources(),R.drawable.ic_avatar_sala, 100, 100);
        
        seleccionados = new HashMap<Integer,Boolean>();
    	for(int i=0;i<data.size();i++) {
    		// One entry is filled per room so the getters can walk keys 0 to size-1.
    		seleccionados.put(i, false); //por defecto siempre las marco como no seleccionado
    	}
    }
    
    public void toggleChecked(int position) {
    	try{
 	 		if(seleccionados!=null){
 	 			// A position with no entry counts as unchecked, so toggling it sets true.
 	 			Boolean aux = seleccionados.get(position);
 	 			if (aux!=null) {
 		 	 		if (seleccionados.get(position)){
 		     	 		seleccionados.put(position, false);
 		     	 	}else
 		     	 		seleccionados.put(position, true);
 	 			}
 	 			else
 	 				seleccionados.put(position, true);
 	 			
 	 			notifyDataSetChanged();
         }
     }catch(Exception e){
  		   e.printStackTrace();
        }
    }
    
    public ArrayList<Integer> getCheckedItemPositions() {
		ArrayList<Integer> checkedItemPositions = new ArrayList<Integer>();
		try {
			if (seleccionados != null) {
				// This walks keys 0 to size-1, relying on the consecutive keys from 0 that the
				// constructor and refill build.
				for (int i = 0; i < seleccionados.size(); i++) {
					Boolean aux = seleccionados.get(i);
					if (aux != null) {
						if (seleccionados.get(i))
							checkedItemPositions.add(i);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return checkedItemPositions;
	} 
    
    public ArrayList<Integer> getCheckedItems() {
		ArrayList<Integer> checkedItems = new ArrayList<Integer>();
		try {
			for (int i=0;i<seleccionados.size();i++){
				Boolean aux = seleccionados.get(i);
				if (aux != null) {
					// Returns each checked room's idSala as an int, in row order.
					if (seleccionados.get(i))
						checkedItems.add(data.get(i).getIdSala().intValue());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return checkedItems;
	} 
    
    public ArrayList<SalaRadio> getCheckedSalas() {
		ArrayList<SalaRadio> checkedItems = new ArrayList<SalaRadio>();
		try {
			for (int i=0;i<seleccionados.size();i++){
				Boolean aux = seleccionados.get(i);
				if (aux != null) {
					if (seleccionados.get(i))
						checkedItems.add(data.get(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return checkedItems;
	} 
    
    public int getCount() {
        return data.size();
    }
    
    public Object getItem(int position) {
        return 0;
    }
    
    @Override
    public long getItemId(int position) {
        return 0;
    }
   
    public void refill(ArrayList<SalaRadio> option){
    	try {
    		data = option;
    		// A fresh map is built so checks from the old list do not carry over to new rooms at
    		// the same positions.
    		seleccionados = new HashMap<Integer,Boolean>();
	    	for(int i=0;i<data.size();i++) {
	    		seleccionados.put(i, false); //por defecto siempre las marco como no seleccionado
     	  	}
      	this.notifyDataSetChanged();
    	} catch (Exception e) {
			e.printStackTrace();
		}
    }
   
    private class ViewHolder{
    	   TextView descripcion;
       CheckedTextView nombre;
    	   ImageView imagen;
    }
    
    
    public View getView(int position, View convertView, ViewGroup viewGroup) {
    	View row = convertView;
    	ViewHolder holder = null;
    	try{
    	if(row != null && row.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) row.getTag();
        } else {
            LayoutInflater mInflater = LayoutInflater.from(activity);
            row = mInflater.inflate(R.layout.item_listado_admin_salas, null);
            holder=new ViewHolder();
            holder.imagen = (ImageView) row.findViewById(R.id.imagen);
            holder.nombre = (CheckedTextView) row.findViewById(R.id.nombre);
            holder.descripcion = (TextView) row.findViewById(R.id.descripcion);
            row.setTag(holder);
        }
        
        holder.nombre.setText(data.get(position).getNombre());
        holder.descripcion.setText(data.get(position).getDescripcion());
      
        // The check is set only when the position has an entry in the map.
        Boolean aux = seleccionados.get(position);
        if (aux != null) {
           	holder.nombre.setChecked(aux);
       	}
    
         
     	   if (cache!=null && cache.containsKey(data.get(position).getFotoSala())) {
            	Bitmap bitmap = cache.get(data.get(position).getFotoSala());
            	// A key mapped to null shows the generic user avatar rather than starting another
            	// download.
            	if (bitmap!=null)
            		holder.imagen.setImageBitmap(bitmap);
            	else
            		holder.imagen.setImageResource(R.drawable.ic_avatar_usuario); 
     	   } else {
            // A new download starts only when cancelarDuplicadoLoad returns true.
            if (DescargaImagen.cancelarDuplicadoLoad(data.get(position).getFotoSala(), holder.imagen)) {
            		DescargaImagen descarga = new DescargaImagen(holder.imagen, activity, 100, 100, 2, data.get(position).getFotoSala(), Color.TRANSPARENT,cache);
              		// The AsyncDrawable2 shows the room avatar and is tied to this download, which
              		// execute then starts.
              		DescargaImagen.AsyncDrawable2 asyncDrawable = new DescargaImagen.AsyncDrawable2(descarga.a.getResources(), bitmapAvatarSala, descarga); 
      		   	  	holder.imagen.setImageDrawable(asyncDrawable);
              	 		descarga.execute(0);
      		   } 
     	   }
        
    	} catch(Exception e){
 			e.printStackTrace();
 		}
    	
        
        return row;
    }
    
   
}
