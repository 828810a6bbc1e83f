/*
 * Shows the expectations a contact has chosen as rows with a title and a picture. seleccionados
 * holds keys as strings. getView parses each key to an Integer and looks up its Expectativa in the
 * map. It then uses idCategoria to pick one of three title and image resource arrays, and
 * idElemento as the index into them. refill swaps the key array and redraws. Errors in a row are
 * printed and sent to Crashlytics, and the row is returned as far as it was built.
 */
package adapters;

import android.app.Activity;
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

import elbeTia.Enumerados;
import elbeTia.Expectativa;

import evneLio.com.es.R;

import com.crashlytics.android.Crashlytics;

import java.util.HashMap;

public class AdapterExpectativasContacto extends BaseAdapter{
    private Context activity;
    private Expectativa e;
    private String[] seleccionados;
	private HashMap<Integer,Expectativa> expectativas;
	/**
	 * When true, rows inflate item_expectativa_comun; when false, item_expectativa.
	 */
	private boolean desdeNotificaciones;
	private String[] titulosTrabajo;
	/**
	 * The TypedArrays stay open for the adapter's whole life because getView reads drawables from
	 * them on each bind.
	 */
	private TypedArray imagenesTrab;
	private String[] titulosOcio;
	private TypedArray imagenesOcio;
	private String[] titulosDeportes;
	private TypedArray imagenesDep;
  private String texto="";
  private Drawable imagen=null; 
    
    public AdapterExpectativasContacto(Activity a, HashMap<Integer,Expectativa> exp, String[] sel, boolean deNo){
        activity = a;
        seleccionados = sel;
        expectativas = exp;
        desdeNotificaciones = deNo;
    	titulosTrabajo  = a.getResources().getStringArray(R.array.espectativas_trabajo );
    	imagenesTrab  = a.getResources().obtainTypedArray( R.array.imagenesExpectativasTrabajo );
    	titulosOcio  = a.getResources().getStringArray(R.array.espectativas_ocio );
    	imagenesOcio  = a.getResources().obtainTypedArray(R.array.imagenesExpectativasOcio );
    	titulosDeportes  = a.getResources().getStringArray(R.array.espectativas_deportes );
    	imagenesDep  = a.getResources().obtainTypedArray( R.array.imagenesExpectativasDeportes );
    }
    
    public int getCount() {
    	return seleccionados==null ? 0 : seleccionados.length;
    	
    }
    
    /**
     * The position serves as both the item and its id.
     */
    public Object getItem(int position) {
        return position;
    }
    
    public long getItemId(int position) {
        return position;     
    }
   
    public void refill(String[] seleccionados){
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
	            if(desdeNotificaciones) {
	            	row = mInflater.inflate(R.layout.item_expectativa_comun, null);
	            } else {
	            	row = mInflater.inflate(R.layout.item_expectativa, null);
	            }
	            holder=new ViewHolder();
	            holder.titulo = (TextView) row.findViewById(R.id.titulo);
	            holder.imagen = (ImageView) row.findViewById(R.id.imagen);
	            holder.layout = (LinearLayout) row.findViewById(R.id.layoutItem);
	            row.setTag(holder);
	        }
	        
	        // An empty key array skips binding altogether.
	        if (seleccionados.length > 0) {
			      // Integer.valueOf throws on a non-numeric key, and a missing key leaves e null.
			      // Both cases end in the outer catch.
			      e = expectativas.get(Integer.valueOf(seleccionados[position]));
		       	if (e.idCategoria==Enumerados.TipoGrupoExpectativa.TRABAJO.valor) {
		       		texto = titulosTrabajo[e.idElemento];
		    		imagen = (Drawable) imagenesTrab.getDrawable(e.idElemento);
			   	} else if (e.idCategoria==Enumerados.TipoGrupoExpectativa.OCIO.valor) {
		    		texto = titulosOcio[e.idElemento]; 
		    		imagen = (Drawable) imagenesOcio.getDrawable(e.idElemento);
			   	}	else if (e.idCategoria==Enumerados.TipoGrupoExpectativa.DEPORTES.valor) {
		    		texto = titulosDeportes[e.idElemento]; 
		    		imagen = (Drawable) imagenesDep.getDrawable(e.idElemento);
			   	}	

      	  holder.titulo.setText(texto);

		    			// Image failures are swallowed so the background below is still set.
		    			try{
		    				holder.imagen.setImageDrawable(imagen);
      	  } catch(Exception ex){}
		    			
	        	// Every shown row gets the same light grey background; this adapter has no
	        	// selected state.
	        	holder.layout.setBackgroundColor(activity.getResources().getColor(R.color.grisMasClaro));
        }
    	} catch(Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
        
        return row;
    }
   
}
