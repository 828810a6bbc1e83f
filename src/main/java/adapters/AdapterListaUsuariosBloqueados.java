/*
 * Feeds a list view with one row per blocked group, showing the group name in bold Roboto and its
 * photo. Rows are recycled through a ViewHolder kept in the view's tag. Photos come from the
 * shared cache map, keyed by the photo value. When the key is missing, a DescargaImagen task is
 * started for that ImageView, with a preloaded avatar bitmap as its placeholder. refill swaps the
 * list and asks the list view to redraw.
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

import elbeTia.GrupoBloqueado;

import evneLio.com.es.R;

import imagenes.DescargaImagen;
import imagenes.UsosBitmap;

import java.util.ArrayList;
import java.util.HashMap;

import util.Funciones;

public class AdapterListaUsuariosBloqueados extends BaseAdapter
{
	private ArrayList<GrupoBloqueado> data;
    /**
     * Bitmap map shared with the caller and handed to each download; a key that is present with a
     * null value shows the default avatar instead of downloading again.
     */
    private HashMap<String,Bitmap> cache;
	private Activity activity;
	/**
	 * Avatar drawable decoded once at 100 by 100 and reused as the placeholder for every row's
	 * pending download.
	 */
	private Bitmap b1;


	public AdapterListaUsuariosBloqueados(Activity activity, ArrayList<GrupoBloqueado> data, HashMap<String,Bitmap> cache)
	{
		this.data=data;
        this.cache=cache;
		this.activity = activity;
		b1= UsosBitmap.CargarBitmapId(activity.getResources(),R.drawable.ic_avatar_usuario, 100, 100);
	}
	

	public int getCount() 
	{
		return data.size();
	}

	public Object getItem(int position) 
	{
		return 0;
	}
	
	public long getItemId(int position) 
	{
		return 0;
	}

	/**
	 * Replaces the list reference rather than its contents, so the adapter reads whatever list was
	 * passed last; the list must not be null, because getCount reads its size.
	 */
	public void refill(ArrayList<GrupoBloqueado> option)
	{
		data=option;
		notifyDataSetChanged();
	}
	
	public View getView(int position, View convertView, ViewGroup parent) 
	{
        try{
            ViewHolder holder;
            if(convertView != null && convertView.getTag() instanceof ViewHolder){
                holder = (ViewHolder)convertView.getTag();
            } else {
                LayoutInflater mInflater = LayoutInflater.from(activity);
                convertView = mInflater.inflate(R.layout.item_listado_usuarios_bloqueados, null);
                holder = new ViewHolder();
                holder.imagen=(ImageView)convertView.findViewById(R.id.imagen);
                holder.nombre=(TextView)convertView.findViewById(R.id.nombre);
                convertView.setTag(holder);
            }
            Funciones f=Funciones.getFunciones(activity);
            f.setFonts(activity,convertView);

            holder.nombre.setText(data.get(position).getNombreGrupo());
            Typeface tf = Typeface.createFromAsset(activity.getAssets(),"fonts/Roboto-Bold.ttf");
            holder.nombre.setTypeface(tf);

            // A cached key wins even when its bitmap is null; only a missing key can start a
            // download, and only when cancelarDuplicadoLoad returns true for this photo and view.
            if(cache!=null && cache.containsKey(data.get(position).getFoto())){
                Bitmap b=cache.get(data.get(position).getFoto());
                if(b!=null){
                    holder.imagen.setImageBitmap(b);
                }else{
                    holder.imagen.setImageResource(R.drawable.ic_avatar_usuario);
                }
            }else if(DescargaImagen.cancelarDuplicadoLoad(data.get(position).getFoto(), holder.imagen)){
                DescargaImagen ba = new DescargaImagen(holder.imagen,activity, 100,100,2, data.get(position).getFoto(), 0,cache);
                DescargaImagen.AsyncDrawable2 asyncDrawable = new DescargaImagen.AsyncDrawable2(ba.a.getResources(),b1, ba);
                holder.imagen.setImageDrawable(asyncDrawable);
                ba.execute(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
 
		return convertView;
	}

	private class ViewHolder
	{
		TextView nombre;
		ImageView imagen;
	}
}
