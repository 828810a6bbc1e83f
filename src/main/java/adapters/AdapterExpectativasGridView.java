/*
 * Feeds the option cells of one expectation group to a GridView, each cell with a title, a picture
 * and a background showing whether its position is in the selected list. The constructor picks the
 * group's title and image arrays, copies the image resource ids out and recycles the TypedArray,
 * so getView later loads each drawable by id. The selected list is shared with the caller, which
 * changes it on tap and then calls refill to redraw.
 */
package adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import evneLio.com.es.R;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

public class AdapterExpectativasGridView extends BaseAdapter{
	private String[] titulos;
	private TypedArray imagenes;
	private int[] imagenesIds;
  private ArrayList<Integer> seleccionados;
	private Context activity = null;
    
    public AdapterExpectativasGridView(Context a, int grupoExp, ArrayList<Integer> sel){
    	activity = a;
    	// Group 0 is trabajo, group 1 is ocio, and any other value is deportes.
    	if (grupoExp == 0) {
      	titulos  = a.getResources().getStringArray(R.array.espectativas_trabajo );
      	imagenes  = a.getResources().obtainTypedArray( R.array.imagenesExpectativasTrabajo );
      } else if (grupoExp == 1) {
      	titulos  = a.getResources().getStringArray(R.array.espectativas_ocio );
      	imagenes  = a.getResources().obtainTypedArray(R.array.imagenesExpectativasOcio );
      } else {
      	titulos  = a.getResources().getStringArray(R.array.espectativas_deportes );
      	imagenes  = a.getResources().obtainTypedArray( R.array.imagenesExpectativasDeportes );
      }
      imagenesIds = new int[imagenes.length()];
      for (int i = 0; i < imagenesIds.length; i++) {
      	// getResourceId returns the default 0 when an entry is not a resource, and getView turns
      	// that into no image.
      	imagenesIds[i] = imagenes.getResourceId(i, 0);
      }
      // The TypedArray can be recycled here because only the copied ids are read afterwards.
      imagenes.recycle();
      seleccionados = sel;
    }
    
    /**
     * The cell count follows the title array, so imagenesIds must have at least as many entries.
     * Otherwise the image step fails silently for the extra cells.
     */
    public int getCount() {
    	return titulos==null ? 0 : titulos.length;
    	
    }
    
    public Object getItem(int position) {
        return position;
    }
    
    public long getItemId(int position) {
        return position;     
    }
   
    public void refill(ArrayList<Integer> seleccionados){
    	this.seleccionados = seleccionados;
    	this.notifyDataSetChanged();
    }
   
    private class ViewHolder{
    	TextView titulo;
    	ImageView imagen;
    	LinearLayout layout;
    }
    
    
    public View getView(int position, View convertView, ViewGroup viewGroup) {
    	View row = convertView;
    	ViewHolder holder = null;
    	
    	try {
	        if(row != null && row.getTag() instanceof ViewHolder) {
	            holder = (ViewHolder) row.getTag();
	        } else {
	            LayoutInflater mInflater = LayoutInflater.from(activity);
	          	row = mInflater.inflate(R.layout.item_expectativa, null);
	            holder=new ViewHolder();
	            holder.titulo = (TextView) row.findViewById(R.id.titulo);
	            holder.imagen = (ImageView) row.findViewById(R.id.imagen);
	            holder.layout = (LinearLayout) row.findViewById(R.id.layoutItem);
	            row.setTag(holder);
	        }
 
	        //cambio el texto y la imagen
	        holder.titulo.setText(titulos[position]);
    			try{
		    				int idImagen = imagenesIds[position];
		    				// An id of 0 clears the image rather than leaving a recycled view's
		    				// old picture.
		    				holder.imagen.setImageDrawable(idImagen == 0 ? null : activity.getResources().getDrawable(idImagen));
      	  } catch(Exception ex){}
		    			
  			//cambio el fondo de color si está seleccionada o no
        if (seleccionados.contains(position)) {
	        holder.layout.setBackgroundColor(activity.getResources().getColor(R.color.turquesa));
        }	else {
          holder.layout.setBackgroundColor(activity.getResources().getColor(R.color.grisClaro));
        }
    	} catch(Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
        
        return row;
    }
   
}
