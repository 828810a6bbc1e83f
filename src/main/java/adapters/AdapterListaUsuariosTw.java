/*
 * Renders one row per GeoTweet: the sender's handle with an @ prefix, the tweet text, the place
 * name, a relative age such as "Hace 5 min", and the sender's avatar. Rows reuse a ViewHolderTw
 * kept in the view tag. Avatars come from the shared cache, keyed by "@" plus the sender;
 * otherwise a DescargaImagen task is started with the tweet's image URL and a preloaded
 * placeholder bitmap. Any exception while filling a row is printed and logged to Crashlytics, and
 * the row is returned as it stands.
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

import elbeTia.GeoTweet;

import evneLio.com.es.R;

import com.crashlytics.android.Crashlytics;

import imagenes.DescargaImagen;
import imagenes.UsosBitmap;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import util.Funciones;

public class AdapterListaUsuariosTw extends BaseAdapter
{
	private ArrayList<GeoTweet> data;
	private Activity activity;
	private Bitmap b2=null;
    private HashMap<String,Bitmap> cache;

	public AdapterListaUsuariosTw(ArrayList<GeoTweet> dat, Activity a, HashMap<String,Bitmap> cache)
	{
		data=dat;
		activity = a;
        this.cache=cache;
		b2= UsosBitmap.CargarBitmapId(activity.getResources(),R.drawable.ic_avatar_usuario, 100, 100);
	}

	public int getCount() 
	{
		// A null list counts as empty, so refill(null) leaves an empty list instead of failing
		// here.
		return data==null ? 0:data.size();
	}

	public Object getItem(int position) 
	{
		// Both this and getItemId return the position itself, not the tweet.
		return position;
	}
	
	public long getItemId(int position) 
	{
		return position;
	}
	public void refill(ArrayList<GeoTweet> option)
	{
		data=option;
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
        try{
            ViewHolderTw holder;
            if(convertView != null && convertView.getTag() instanceof ViewHolderTw){
                holder = (ViewHolderTw)convertView.getTag();
            } else {
                LayoutInflater mInflater = LayoutInflater.from(activity);
                convertView = mInflater.inflate(R.layout.item_listado_usuarios_tw, null);
                holder = new ViewHolderTw();
                holder.imagen=(ImageView)convertView.findViewById(R.id.imagen);
                holder.nombre=(TextView)convertView.findViewById(R.id.usuario);
                holder.descripcion=(TextView)convertView.findViewById(R.id.tweet);
                holder.place=(TextView)convertView.findViewById(R.id.place);
                holder.fechas=(TextView)convertView.findViewById(R.id.fecha);
                convertView.setTag(holder);
            }
            Funciones f=Funciones.getFunciones(activity);
            f.setFonts(activity,convertView);

            holder.nombre.setText("@"+data.get(position).getRemiteUser());
            Typeface myTypeface = Typeface.createFromAsset(activity.getAssets(),"fonts/HelveticaNeueMed.ttf");
            holder.nombre.setTypeface(myTypeface);

            // The italic face is loaded once here and shared by the text field and the place
            // field.
            myTypeface = Typeface.createFromAsset(activity.getAssets(),"fonts/Roboto-Italic.ttf");
            holder.descripcion.setText(data.get(position).getTexto());
            holder.descripcion.setTypeface(myTypeface);

            // A tweet with no place clears the field, so a recycled row does not keep the previous
            // tweet's place.
            if(data.get(position).getPlace()!=null)
                holder.place.setText(data.get(position).getPlace().getName());
            else
                holder.place.setText("");
            holder.place.setTypeface(myTypeface);

            Date d=new Date();
            long dia=24*60*60*1000;
            long hora=60*60*1000;
            long min=60*1000;
            String unidad="";


            // Age is the current time minus the tweet date in milliseconds, shown in the largest
            // unit it has reached and truncated by integer division. For example, 5,400,000 ms (90
            // min) is not under 3,600,000 but is under 86,400,000, so it shows
            // 5,400,000/1000/60/60 = 1h. A date in the future gives a negative value, which falls
            // into the seconds branch.
            long diferencia=d.getTime()- data.get(position).getFecha().getTime();
            if(diferencia<min){
                long r=diferencia/1000;
                unidad=""+r+" seg";
            }else if(diferencia<hora){
                long r=(diferencia/1000)/60;
                unidad=""+r+" min";
            }else if(diferencia<dia){
                long r=((diferencia/1000)/60)/60;
                unidad=""+r+"h";
            }else {
                long r=(((diferencia/1000)/60)/60)/24;
                unidad=""+r+" dias";
            }

            holder.fechas.setText("Hace "+unidad);

            // The cache key is the handle with its @ prefix. A present key with a null bitmap
            // falls back to the avatar resource, and only a missing key reaches the download
            // check.
            if(cache!=null && cache.containsKey("@"+data.get(position).getRemiteUser())){
                Bitmap b=cache.get("@"+data.get(position).getRemiteUser());
                if(b!=null){
                    holder.imagen.setImageBitmap(b);
                }else{
                    holder.imagen.setImageResource(R.drawable.ic_avatar_usuario);
                }
            }else if(DescargaImagen.cancelarDuplicadoLoad("@"+data.get(position).getRemiteUser(), holder.imagen)){
                // Unlike the blocked-groups adapter, this download is given the tweet's image URL
                // along with the @ key.
                DescargaImagen ba = new DescargaImagen(holder.imagen,activity, 100,100,3, "@"+data.get(position).getRemiteUser(), 0,data.get(position).getURLImagen(),cache);

                DescargaImagen.AsyncDrawable2 asyncDrawable = new DescargaImagen.AsyncDrawable2(ba.a.getResources(),b2, ba);
                holder.imagen.setImageDrawable(asyncDrawable);
                ba.execute(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
 
		return convertView;
	}

	private class ViewHolderTw
	{
		TextView nombre;
		TextView descripcion;
		TextView place;
		TextView fechas;
		ImageView imagen;
	}
}
