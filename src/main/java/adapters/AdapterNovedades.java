/*
 * Binds a list of Notificacion objects to rows of a notification feed and turns a tap on a row
 * into an action that depends on the notification type. getView reuses rows through a ViewHolder,
 * turns each date into a relative label, fills title and message per TipoPush, and loads the
 * avatar from the shared bitmap cache or through a DescargaImagen task. The tap listener reads the
 * list field again at tap time, so a list swapped in by refill is the one it acts on.
 * mostrarMensaje serves the types whose tap only opens a dialog, and bd answers whether an alias
 * is already in the agenda.
 */
package adapters;

import activities.agenda.AnadirContactoActivity;
import activities.agenda.ExpectativasEnComunActivity;
import activities.perfiles.PerfilPublicoPubActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.Enumerados;
import elbeTia.Notificacion;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.crashlytics.android.Crashlytics;

import imagenes.DescargaImagen;
import imagenes.UsosBitmap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import util.Funciones;

public class AdapterNovedades extends BaseAdapter
{
	/**
	 * May be null, in which case getCount reports zero rows; refill replaces the reference rather
	 * than copying the items.
	 */
	private ArrayList<Notificacion> data;
	private Activity activity;
	/**
	 * Bitmap map shared with the caller, keyed by the image string of a row (foto, or masDatos for
	 * SALA); a key with a null value makes the row use the default user avatar.
	 */
	private HashMap<String, Bitmap> cache;
	/**
	 * Icon array indexed by TipoPush.valor, used for the row icon and for the dialog icon on tap.
	 */
	private TypedArray imagenes_2;
	private String[] diasSemana;
	/**
	 * 100x100 placeholder bitmap loaded once in the constructor and reused by every image download
	 * started from getView.
	 */
	private Bitmap b1 = null;
	private Bbdd bd;
	
	/**
	 * Reads the icon array, the placeholder bitmap and the weekday names once, so getView does no
	 * resource loading for them on each row.
	 */
	public AdapterNovedades(ArrayList<Notificacion> data, Activity a, HashMap<String, Bitmap> cache, Bbdd bd1)
	{
	    this.data = data;
	    this.activity = a;
	    this.cache = cache;
    	this.imagenes_2 = activity.getResources().obtainTypedArray(R.array.iconosNotificariones);
		this.b1 = UsosBitmap.CargarBitmapId(a.getResources(), R.drawable.ic_avatar_sala, 100, 100);
	    // Indexed later with Date.getDay(), which yields 0 for Sunday up to 6 for Saturday.
	    diasSemana = a.getResources().getStringArray(R.array.diasSemana);
	    this.bd = bd1;
	}
	
	@Override
	public int getCount()
	{
		if (data != null)
			return data.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position)
	{
		return 0;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	/**
	 * Swaps the backing list and calls notifyDataSetChanged so the list asks for getCount and
	 * getView again with the new data.
	 */
	public void refill(ArrayList<Notificacion> tipo)
	{
		this.data = tipo;
		notifyDataSetChanged();
	}
	
	/**
	 * Every row reports itself as disabled, so the list's own item click does not fire. Taps reach
	 * the OnClickListener set on each row's layout in getView instead.
	 */
	@Override
	public boolean isEnabled(int position)
	{
		return false;
	}	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup)
	{
		try 
		{
			ViewHolder holder;
			// The instanceof check makes a recycled view that carries no holder fall through to a
			// fresh inflate instead of failing on the cast.
			if (convertView != null && convertView.getTag() instanceof ViewHolder)
			{
				holder = (ViewHolder) convertView.getTag();
			}
			else
			{
				LayoutInflater mInflater = LayoutInflater.from(activity);
				convertView = mInflater.inflate(R.layout.item_notificaciones, null);
				holder = new ViewHolder();
				holder.mensaje = (TextView) convertView.findViewById(R.id.mensaje);
				holder.titulo = (TextView) convertView.findViewById(R.id.titulo);
				holder.fecha = (TextView) convertView.findViewById(R.id.fecha);
				holder.imagen = (ImageView) convertView.findViewById(R.id.imagen);
				holder.icono = (ImageView) convertView.findViewById(R.id.icono);
				holder.layout = (RelativeLayout) convertView.findViewById(R.id.layoutItem);
				
				convertView.setTag(holder);
			}
	
			// Establezco la letra
			Funciones f = Funciones.getFunciones(activity);
			// The bold face is set after setFonts, so it is the last typeface applied to the
			// title.
			f.setFonts(activity, convertView);
			Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Bold.ttf");
			holder.titulo.setTypeface(tf);

			//Poner la fecha bonita
			Date d = new Date();
			Calendar fechaHoy =Calendar.getInstance();
			fechaHoy.setTime(d);
			
			// 1000*60*60*24 = 86,400,000 ms is computed in int and still fits; the later products
			// are long because dia is long.
			long dia = 1000*60*60*24;
			long diaMenos = d.getTime()-dia;

			long semana = dia*7;
						
			long mes = 30*dia;
					
			long mes2 = 30*2*dia;
					
			// The instant exactly 24 hours before now; its day, month and year decide whether a
			// date counts as yesterday.
			Date dateDiaMenos = new Date(diaMenos);
	
			String previo = "";
			SimpleDateFormat formatoDelTexto = null;
			boolean conFormato = false;
			
			Date fechaDada = data.get(position).fecha;
			// Dates are compared by local calendar day, month and year, not by elapsed time. A
			// notification from 23:59 yesterday therefore reads as yesterday even a few minutes
			// later.
			if ((d.getDate()==fechaDada.getDate() && d.getMonth()==fechaDada.getMonth() && d.getYear()==fechaDada.getYear()) // Hoy
					)
			{
				conFormato = true;
		    	formatoDelTexto = new SimpleDateFormat("HH:mm");
			}
			else if((dateDiaMenos.getDate()==fechaDada.getDate() && dateDiaMenos.getMonth()==fechaDada.getMonth() && dateDiaMenos.getYear()==fechaDada.getYear())) //AYER
			{
				previo = activity.getString(R.string.ayer);
				conFormato = true;
		    	formatoDelTexto = new SimpleDateFormat("HH:mm");
			}
			else if((d.getTime()-fechaDada.getTime())<semana) //Semana
			{
				int day = fechaDada.getDay();
				previo = diasSemana[fechaDada.getDay()] + ", "; 
				Log.d("SPOTLINKER", "fecha:"+previo+" "+day);
				conFormato = true;
		    	formatoDelTexto = new SimpleDateFormat("HH:mm");
			}
			else if((d.getTime()-fechaDada.getTime())<mes) //Menos de 1 mes
			{
				previo = activity.getString(R.string.haceSemanas);
			}
			else if((d.getTime()-fechaDada.getTime())<mes2) //Menos de 2 meses
			{
				previo = activity.getString(R.string.haceMas1Mes);
			}
			else// Hace más de 2 meses
			{
				previo = activity.getString(R.string.haceMas2Meses);
			}
			
			// formatoDelTexto is set exactly in the branches that set conFormato, so it is never
			// null when it is used.
			if (conFormato)
				holder.fecha.setText(previo + formatoDelTexto.format(fechaDada));
			else
				holder.fecha.setText(previo);
			
			// Los mensajes de sala, admin y peticiones llegan como "titulo:mensaje"
			switch (data.get(position).tipoNotif)
			{
				// The text before the first ':' becomes the title and the rest becomes the body,
				// so "Aviso:Cierre a las 2" gives title "Aviso" and body "Cierre a las 2". Without
				// a ':' the substring throws, and the outer catch leaves the row partly filled.
				case SALA:
					{
						String titulo = data.get(position).mensaje.substring(0, data.get(position).mensaje.indexOf(":"));
						String mensajefinal = data.get(position).mensaje.substring(data.get(position).mensaje.indexOf(":")+1,data.get(position).mensaje.length());
						
						holder.mensaje.setText(mensajefinal);
						holder.titulo.setText(titulo);
						holder.titulo.setTextColor(activity.getResources().getColor(R.color.rojo));
					}
					break;
				case CAMBIO_EXPECTATIVAS:
					{
						String mensaje = activity.getString(R.string.cambioExpectativas);
					
						holder.mensaje.setText(mensaje);
						holder.titulo.setText(data.get(position).alias);
						holder.titulo.setTextColor(activity.getResources().getColor(R.color.verdeLima));
					}
					break;
				case VISTO_PERFIL:
					{
						String mensaje = "";
						// masDatos is parsed as a count of views. Below 3 it uses the single-view
						// text, 3 to 5 puts the varias word into vistoPerfilVarios, and 6 or more
						// puts in muchas. Text that is not a number throws NumberFormatException,
						// which the outer catch handles.
						if (Integer.valueOf(data.get(position).masDatos) < 3)
						{
							mensaje = activity.getString(R.string.vistoPerfil);
						}
						else if (Integer.valueOf(data.get(position).masDatos) >=3)
						{
							String plural;
							if (Integer.valueOf(data.get(position).masDatos) < 6)
								plural = activity.getString(R.string.varias);
							else
								plural = activity.getString(R.string.muchas);
							
							mensaje = activity.getString(R.string.vistoPerfilVarios,plural);
						}
						
						holder.mensaje.setText(mensaje);
						holder.titulo.setText(data.get(position).alias);
						holder.titulo.setTextColor(activity.getResources().getColor(R.color.turquesa));
					}
					break;
				case ANADIDO_AGENDA:
					{
						String mensaje = activity.getString(R.string.anadidoAgenda);
						
						holder.mensaje.setText(mensaje);
						holder.titulo.setText(data.get(position).alias);
						holder.titulo.setTextColor(activity.getResources().getColor(R.color.verdeLima));
					}
					break;
				case NUEVO_USU_FB_AGENDA:
					{
						String mensaje = activity.getString(R.string.notificacionUsuFbAgenda);
						
						holder.mensaje.setText(mensaje);
						holder.titulo.setText(data.get(position).alias);
						holder.titulo.setTextColor(activity.getResources().getColor(R.color.facebook));
					}
					break;
				case NUEVO_USU_FB:
					{
						// The message is built from the app title and the alias, and the title
						// line shows the raw mensaje.
						holder.mensaje.setText(activity.getString(R.string.nuevoUsuFb, activity.getString(R.string.title_activity_main), data.get(position).alias));
						holder.titulo.setText(data.get(position).mensaje);
						holder.titulo.setTextColor(activity.getResources().getColor(R.color.facebook));
					}
					break;
				case STAFF_PETICION_RECIBIDA:
					{
						// Same "titulo:mensaje" split as SALA, but the part before the colon is
						// wrapped in the peticionRecibida format.
						String titulo = data.get(position).mensaje.substring(0, data.get(position).mensaje.indexOf(":"));
						String mensajefinal = data.get(position).mensaje.substring(data.get(position).mensaje.indexOf(":")+1,data.get(position).mensaje.length());
						
						holder.mensaje.setText(mensajefinal);
						holder.titulo.setText(activity.getString(R.string.peticionRecibida,titulo));
						holder.titulo.setTextColor(activity.getResources().getColor(R.color.naranja));
					}
					break;
				case STAFF_PETICION_GESTIONADA:
					{
						holder.mensaje.setText(data.get(position).mensaje);
						holder.titulo.setText(activity.getString(R.string.estadoPeticion));
						holder.titulo.setTextColor(activity.getResources().getColor(R.color.naranja));
					}
					break;
				case ADMIN:
					{
						String titulo = data.get(position).mensaje.substring(0, data.get(position).mensaje.indexOf(":"));
						String mensajefinal = data.get(position).mensaje.substring(data.get(position).mensaje.indexOf(":")+1,data.get(position).mensaje.length());
						
						holder.mensaje.setText(mensajefinal);
						holder.titulo.setText(titulo);
						holder.titulo.setTextColor(activity.getResources().getColor(R.color.rojo));
						
					}
					break;
				case NUEVO_USU_INVITA:
					{
						holder.mensaje.setText(activity.getString(R.string.aceptadaInvitacion));
						holder.titulo.setText(data.get(position).alias);
						holder.titulo.setTextColor(activity.getResources().getColor(R.color.verdeLima));
					}
					break;
				default:
					{
						holder.mensaje.setText(data.get(position).mensaje);
						holder.titulo.setText(data.get(position).alias);
						holder.titulo.setTextColor(activity.getResources().getColor(R.color.turquesa));
					}
					break;
			}
			// position is captured, but data is read at tap time, so the tap acts on whatever list
			// is current then.
			holder.layout.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					try
					{
						// A user whose alias equals the anonymous-user string gets no action on
						// any tap.
						if (!ApplicationState.usuario.alias.equals(activity.getString(R.string.usuarioAnonimo)))
						{
							switch (data.get(position).tipoNotif)
							{
								case SALA:
									{
										String titulo = data.get(position).mensaje.substring(0, data.get(position).mensaje.indexOf(":"));
										// The dialog icon uses tipoNotif.valor directly as the
										// index, unlike the row icon, which is reduced modulo the
										// array length.
										mostrarMensaje(titulo,data.get(position).mensaje.substring(data.get(position).mensaje.indexOf(":")+1,data.get(position).mensaje.length()),imagenes_2.getDrawable(data.get(position).tipoNotif.valor));
									}
									break;
								case CAMBIO_EXPECTATIVAS:
									{
										Intent i = new Intent(activity,ExpectativasEnComunActivity.class);
										i.putExtra("expectativas", data.get(position).masDatos);
										i.putExtra("alias", data.get(position).alias);
										i.putExtra("foto", data.get(position).foto);
										i.putExtra("nombre", data.get(position).nombre);
										i.putExtra("apellidos", data.get(position).apellidos);
										activity.startActivity(i);
									}
									break;	
								case NUEVO_USU_FB:
									{
										// The add-contact screen opens only when the alias is not
										// yet in the local agenda; otherwise a centered toast is
										// shown.
										if (!bd.estaEnAgenda(data.get(position).alias))
										{
											Intent i = new Intent(activity, AnadirContactoActivity.class);
											String [] split =new String[0];
											
											// El mensaje trae "nombre apellidos"
											if (!data.get(position).mensaje.equals(""))
											{
												split = data.get(position).mensaje.split(" ");
											}
											String n = "";
											String ape = "";
											// The first space-separated token becomes nombre and
											// every later token is appended with a trailing space.
											// "Ana María López" gives nombre "Ana" and apellidos
											// "María López ". An empty mensaje leaves both empty.
											for (int j = 0; j < split.length;j++)
											{																							
												if (j==0)
													n = split[j];
												else 
													ape += split[j] + " ";
											}
						    				i.putExtra("alias",  data.get(position).alias);
						    				i.putExtra("nombre", n);
						    				i.putExtra("apellidos", ape);
						    				i.putExtra("foto", data.get(position).foto);
						    				// The new contact starts with zero group, level and
						    				// room ids and empty notes.
						    				i.putExtra("idGrupo",0);
						    				i.putExtra("idNivel", 0);
						    				i.putExtra("notas", "");
						    				i.putExtra("idSala",0);
						    				i.putExtra("espectativas","0");
						    				activity.startActivity(i);									
										}
										else
										{
											Toast toast = Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.usuarioYaEnAgenda), Toast.LENGTH_LONG);
											toast.setGravity(Gravity.CENTER, 0, 0);
											toast.show();
										}
									}
	
									break;	
								case VISTO_PERFIL:
									{			
										Intent i = new Intent(activity,PerfilPublicoPubActivity.class);	
										i.putExtra("alias", data.get(position).alias);
										i.putExtra("foto", data.get(position).foto);
										i.putExtra("idSala", 0);
										i.putExtra("estaEnAgenda", bd.estaEnAgenda(data.get(position).alias));
										i.putExtra("nombre", data.get(position).nombre+ " "+ data.get(position).apellidos);
										i.putExtra("obligatorio", true);				    				
										// Request code 1 sends the profile screen's result back to
										// the hosting activity's onActivityResult. The same launch
										// is repeated for ANADIDO_AGENDA and NUEVO_USU_INVITA.
										activity.startActivityForResult(i, 1);				    		
									}
									break;
								case STAFF_PETICION_RECIBIDA:
									{
										String titulo = data.get(position).mensaje.substring(0, data.get(position).mensaje.indexOf(":"));
										mostrarMensaje(activity.getString(R.string.peticionRecibida,titulo),activity.getString(R.string.peticionRecibidaDe,data.get(position).alias	,data.get(position).mensaje.substring(data.get(position).mensaje.indexOf(":")+1,data.get(position).mensaje.length())),imagenes_2.getDrawable(data.get(position).tipoNotif.valor));
									}
									break;
								case STAFF_PETICION_GESTIONADA:
									{
										mostrarMensaje(activity.getString(R.string.estadoPeticion),data.get(position).mensaje,imagenes_2.getDrawable(data.get(position).tipoNotif.valor));
									}
									break;
								case ADMIN:
									{
										mostrarMensaje(data.get(position).mensaje.substring(0, data.get(position).mensaje.indexOf(":")),data.get(position).mensaje.substring(data.get(position).mensaje.indexOf(":")+1,data.get(position).mensaje.length()),imagenes_2.getDrawable(data.get(position).tipoNotif.valor));						
									}
									break;
								case ANADIDO_AGENDA:
									{	
										Intent i = new Intent(activity,PerfilPublicoPubActivity.class);	
										i.putExtra("alias", data.get(position).alias);
										i.putExtra("foto", data.get(position).foto);
										i.putExtra("idSala", 0);
										i.putExtra("estaEnAgenda", bd.estaEnAgenda(data.get(position).alias));
										i.putExtra("nombre", data.get(position).nombre+ " "+ data.get(position).apellidos);
										i.putExtra("obligatorio", true);				    				
										activity.startActivityForResult(i, 1);	
									}
									break;
								case NUEVO_USU_INVITA:
									{	
										Intent i = new Intent(activity,PerfilPublicoPubActivity.class);	
										i.putExtra("alias", data.get(position).alias);
										i.putExtra("foto", data.get(position).foto);
										i.putExtra("idSala", 0);
										i.putExtra("estaEnAgenda", bd.estaEnAgenda(data.get(position).alias));
										i.putExtra("nombre", data.get(position).nombre+ " "+ data.get(position).apellidos);
										i.putExtra("obligatorio", true);				    				
										activity.startActivityForResult(i, 1);	
									}
									break;
								default:
									break;
							}
						}

					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
			String imagen = data.get(position).foto;
			// Room notifications take their picture from masDatos instead of foto, and that string
			// also serves as the cache key.
			if (data.get(position).tipoNotif ==Enumerados.TipoPush.SALA) imagen = data.get(position).masDatos;
			
			// A cached null bitmap counts as a hit and shows the default user avatar, so no
			// download is started for that key.
			if ((cache != null)&&(cache.containsKey(imagen)))
			{
				Bitmap b = cache.get(imagen);
				if (b!=null)
				{
					holder.imagen.setImageBitmap(b);
				}
				else holder.imagen.setImageResource(R.drawable.ic_avatar_usuario);
			}
		    else if (DescargaImagen.cancelarDuplicadoLoad(imagen, holder.imagen))
		    {
		    	   DescargaImagen descargaImagen = null;   	    	
		    	   descargaImagen = new DescargaImagen(holder.imagen, activity, 100, 100, Enumerados.TipoDescargaImagen.DESCARGAURLSTATIC.valor, imagen, Enumerados.TamImagen.PEQUENA.valor, cache);	    	    		   
		    	   
		    	   // The drawable holding b1 and the task is installed before execute(0), so the
		    	   // view carries its placeholder and pending task from the start.
		    	   DescargaImagen.AsyncDrawable2 asyncDrawable = new DescargaImagen.AsyncDrawable2(descargaImagen.a.getResources(),b1, descargaImagen);
		    	   holder.imagen.setImageDrawable(asyncDrawable);
		    	   descargaImagen.execute(0); 
		    }
			
			// The modulo keeps the index inside the icon array. For example, valor 12 with 10
			// icons picks icon 2.
			int modulo = data.get(position).tipoNotif.valor % imagenes_2.length();
			holder.icono.setImageDrawable(imagenes_2.getDrawable(modulo));
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			Crashlytics.logException(e);
		}
		return convertView;
	}
	
	/**
	 * Holds the row's views found once at inflate time, so recycled rows skip findViewById.
	 */
	private class ViewHolder
	{
		RelativeLayout layout;
		TextView mensaje,titulo,fecha;
		ImageView imagen,icono;
	}

	/**
	 * Shows a dialog that cannot be cancelled with back or an outside tap; only the aceptar button
	 * closes it.
	 */
	private void mostrarMensaje(String titulo, String texto,Drawable d)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(texto).setTitle(titulo).setIcon(d).setCancelable(false).setPositiveButton(activity.getString(R.string.aceptar), new DialogInterface.OnClickListener() 
		{
		           public void onClick(DialogInterface dialog, int id) 
		           {
		                dialog.cancel();
		           }
		});										
		AlertDialog alert = builder.create();
		alert.show();
	}
}
