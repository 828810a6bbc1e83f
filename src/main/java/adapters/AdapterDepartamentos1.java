/*
 * Adapts a list of Departamento objects for a spinner-style widget. getView and getDropDownView
 * each reuse or inflate the item_textview row, apply the app fonts through Funciones, and show the
 * departamento field of the item at that position. refill swaps the backing list and notifies
 * observers, so the widget redraws from the new data.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import elbeTia.Departamento;

import evneLio.com.es.R;

import java.util.ArrayList;

import util.Funciones;

public class AdapterDepartamentos1 extends BaseAdapter {
	private ArrayList<Departamento> data;
    private Activity context;
    int layoutResourceId;
    
    public AdapterDepartamentos1(Activity context, ArrayList<Departamento> data){
        this.data=data;
        this.context=context;
    }
    
    public int getCount() {
        // A null list counts as empty, so the widget shows no rows instead of failing.
        return data!=null?data.size():0;
    }
    
    public Object getItem(int position) {
        return 0;
    }
    
    
    /**
     * Every position reports false, so the widget treats no row as enabled.
     */
    public boolean isEnabled(int position){
    	boolean res=false;
    	
    	
    	
    	return res;
    }
    
    @Override
    public long getItemId(int position) {
        return 0;
    }
   
    public void refill(ArrayList<Departamento> tipo){
    	data = tipo;
    	this.notifyDataSetChanged();
    }

   
   
    public View getView(int position, View convertView, ViewGroup viewGroup) {
    	View row = convertView;
    	ViewHolder holder = null;
    	
    	try {
	        // The recycled row is reused only when its tag is a ViewHolder; any other view is
	        // replaced by a fresh inflation.
	        if(row != null && row.getTag() instanceof ViewHolder) {
	            holder = (ViewHolder) row.getTag();
	        } else {
	            LayoutInflater inflater = LayoutInflater.from(context);
	            row = inflater.inflate(R.layout.item_textview, viewGroup,false);
	            holder=new ViewHolder();
	            holder.texto = (TextView) row.findViewById(R.id.texto);
	            row.setTag(holder);
	        }
	        
	        Funciones f = Funciones.getFunciones(context);
			f.setFonts(context, row);
	        
	        // Any error here, such as a position past the end of the list, is printed and the row
	        // is returned as it stands. That row can be null if inflation itself failed.
	        holder.texto.setText(data.get(position).departamento);
    	} catch(Exception e) {
			e.printStackTrace();
		}
        
        return row;
    }
    
    
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
    	View row = convertView;
    	ViewHolder holder = null;
    	
    	try {
	    	if(row != null && row.getTag() instanceof ViewHolder) {
	            holder = (ViewHolder) row.getTag();
	        } else {
	        	// This inflates the same item_textview layout as getView, but through the
	        	// Activity's own inflater.
	        	row = context.getLayoutInflater().inflate(R.layout.item_textview,
	    				parent, false);
	        	
	        	holder = new ViewHolder();
	            holder.texto = (TextView) row.findViewById(R.id.texto);
	            row.setTag(holder);
	        }
	        
	        Funciones f = Funciones.getFunciones(context);
			f.setFonts(context, row);
	        
	        holder.texto.setText(data.get(position).departamento);
    	} catch(Exception e) {
			e.printStackTrace();
		}
        
        return row;
    }
    

    private class ViewHolder{
    	TextView texto;
    }
   
}
