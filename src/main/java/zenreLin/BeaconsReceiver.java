package zenreLin;

import activities.inicial.MainActivity;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import bbdd.Bbdd;

import elbeTia.IBeacon;
import elbeTia.SalaRadio;

import evneLio.com.es.R;

import java.util.Date;
import java.util.List;

import selriVik.Conversiones;

import aldeZo.Salas;

/**
 * Handles beacon sightings. While the app is not in front, it notifies at most once per five
 * minutes per beacon. It also refreshes the cached room and asks the server when the beacon or
 * room is not cached.
 */
public class BeaconsReceiver extends BroadcastReceiver {
	private Context context;
	/**
	 * Kept as a field because pedirSalaQR reads it later to decide whether to notify.
	 */
	boolean estaAbierta = false;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		this.context = context;
		try
		{
			String uuid= intent.getStringExtra("uuid");
			int mayor= intent.getIntExtra("mayor", 0);
			int minor= intent.getIntExtra("minor", 0);
						
			// 0 is the getIntExtra default for a missing extra, so a broadcast whose major or
			// minor is 0 is ignored.
			if (uuid == null || mayor == 0 || minor == 0)
			{
				//no hacer nada
			}else{
				//Saber si la APP esta cerrada o no
				List<ActivityManager.RunningTaskInfo> l = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(10); 
				// Only the ten tasks returned are checked. The app counts as open if its package
				// owns the top activity of any of them.
				for (int i=0; i<l.size(); i++)
				   if (l.get(i).topActivity.getPackageName().equals(context.getPackageName()))
				   {
					    estaAbierta=true;
					    break;
				   }
		
				//Comprobar si tenemos el ibeacon en cache
				Bbdd bd = new Bbdd(context);
				// The database stays open until bd.cerrar(). That call happens here, or at the end
				// of pedirSalaQR once bd is handed to it.
				bd.abrir(context);
				IBeacon beacon = bd.getIBeacon(uuid, mayor, minor);
			
				if (beacon != null)
				{
					Log.d("SPOTLINKER-BLUETOOTH", "Tengo el beacon de antes");
					//Si la app esta abierta, no mostramos notificacion
					if (!estaAbierta)
					{
						//miramos el tiempo para mostrar notificacion (tiempo mayor a 5minutos)
						long fActual = new Date().getTime();
						long tiempoMin = 300000; //5 minutos
						long fBeacon = beacon.getFecha();
						// 300000 ms is 5 × 60 × 1000. The date is updated only when notifying, so
						// the five minutes count from the last notification, not the last
						// sighting.
						if (fActual - fBeacon > tiempoMin)
						{
							Log.d("SPOTLINKER-BLUETOOTH", "Mostrar notificacion y actualizar tiempo de ibeacon");
							createNotification2(context, context.getString(R.string.mensajeNotifyBeacon), 
									  context.getResources().getString(R.string.titulo1NotifyBeacon), 
									  context.getResources().getString(R.string.titulo2NotifyBeacon));
							//Actualizar la fecha del beacon
							bd.setCacheIbeacon(uuid, mayor, minor, new Date().getTime());

						}
					}
					
					//Una vez mostrada la notificacion, miramos si tenemos la sala en cache y que siga visible
					SalaRadio sala = bd.isSalaenCache(beacon.getIdSala());
					if (sala != null)
					{
						//Solo tenemos que actualizar la fecha de la sala
						Log.d("SPOTLINKER-BLUETOOTH", "La sala ya esta en cache solo actualizamos tiempo");
						Date d2 = new Date();
						// Expiry is now plus tiempoVisible. For example, a tiempoVisible of 60000
						// keeps the room one minute from now.
						long fecha = d2.getTime()+ sala.getTiempoVisible();
						this.updateCacheSala(sala, fecha, bd);
						bd.cerrar();
					}else{
						Log.d("SPOTLINKER-BLUETOOTH", "La sala NO esta en cache");
						// true: the beacon is already cached, so pedirSalaQR neither stores it
						// again nor notifies.
						pedirSalaQR tarea = new pedirSalaQR(uuid, mayor, minor, bd, true);
						tarea.execute();
					}
				}else{
					//No tenemos el ibeacon, tenemos que pedir el codigo QR para ese ibeacon
					Log.d("SPOTLINKER-BLUETOOTH", "No tengo el ibeacon");
					// false: pedirSalaQR stores the beacon and notifies once the server returns
					// its room.
					pedirSalaQR tarea = new pedirSalaQR(uuid, mayor, minor, bd, false);
					tarea.execute();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Rewrites the whole cached room row with the given expiry. Booleans are stored as 1 or 0.
	 */
	private void updateCacheSala(SalaRadio sala, long fecha, Bbdd bd)
	{
		int esDePago=0;
		int esFavorita=0;
		int estaDisponible=0;
		
		if (sala.isEsDePago()) {esDePago=1;}
		if (sala.isEstaDisponible()) {estaDisponible=1;}
		if (sala.isEsFavorita()) {esFavorita=1;}
			
		bd.addSalaCache(sala.getIdSala(), sala.getIdWifi(), sala.getNombre(), 
							Conversiones.convertirHoraAEntero(sala.getHoraInicio()),
							Conversiones.convertirHoraAEntero(sala.getHoraFin()), 
							esDePago, sala.getLongitud(), sala.getLatitud(), 
							sala.getDescripcion(), sala.getFotoSala(), 
							sala.getNombreCliente(), sala.getEstilo(), 
							sala.getNumUsuarios(), sala.getTiempoVisible(), 
							estaDisponible, sala.getDistancia(), 
							esFavorita, sala.getVersionConfig(), fecha, 
							sala.getTipoCodigoQR().valor, sala.getFotoFondo(),
							sala.getTipoCategoriaDeSala().valor);
	}

	public void createNotification3(Context context, String mensaje, String titulo, String titulo2)
	{

	    // Prepare intent which is triggered if the
	    // notification is selected

    	try
    	{
    		NotificationManager notificationManager = (NotificationManager) context
    				  .getSystemService(Context.NOTIFICATION_SERVICE);
    		
			NotificationCompat.Builder mBuilder =
    		        new NotificationCompat.Builder(context)
    		        .setSmallIcon(R.drawable.icon_small)
    		        .setContentTitle(titulo)
    		        .setContentText(mensaje);
			
			Notification notification = mBuilder.build();
			
			//Poner la notificación con luces
			notification.flags = Notification.FLAG_SHOW_LIGHTS;
			
			//Ponemos vibración, sonido y luces
			notification.defaults = Notification.DEFAULT_LIGHTS;
		    notification.flags |= Notification.FLAG_AUTO_CANCEL;
		    
		    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Devices without a phone radio get sound only. Others also vibrate.
			if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
			{		        
		        notification.defaults |= Notification.DEFAULT_SOUND;
			}else{
		        notification.defaults |= Notification.DEFAULT_VIBRATE;
		        notification.defaults |= Notification.DEFAULT_SOUND;
			}
		    
			// Create intent which is started if the 
		    // notification is selected
			Intent intent = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 0 and notification id 0 are fixed, so each new notification replaces
			// the previous one.
			PendingIntent pIntent = PendingIntent.getActivity(context, 0 , intent, 0);
		    notification.contentIntent = pIntent;
	
		    // Create notification
		    notificationManager.notify(0, notification);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	    
	}
	
	/**
	 * Sound is always set. Vibration and the green light are added only on devices with a phone
	 * radio.
	 */
	public void createNotification2(Context context, String mensaje, String titulo, String titulo2)
	{

	    // Prepare intent which is triggered if the
	    // notification is selected

    	try
    	{
    		NotificationManager notificationManager = (NotificationManager) context
    				  .getSystemService(Context.NOTIFICATION_SERVICE);
    		
			NotificationCompat.Builder mBuilder =
    		        new NotificationCompat.Builder(context)
    		        .setSmallIcon(R.drawable.icon_small)
    		        .setContentTitle(titulo)
    		        .setContentText(mensaje);
		    
		    Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		    mBuilder.setSound(alarmSound);
		    
		    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
			{
				// Waits 500 ms, then vibrates for 1000 ms. The light is on 300 ms and off 100 ms.
				long[] vibrationPattern = {500,1000};
				mBuilder.setVibrate(vibrationPattern);
				mBuilder.setLights(Color.GREEN, 300, 100);
			}
		    
			// Create intent which is started if the 
		    // notification is selected
			Intent intent = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    
			PendingIntent pIntent = PendingIntent.getActivity(context, 0 , intent, 0);
		    mBuilder.setContentIntent(pIntent);
	
		    // Create notification
		    notificationManager.notify(0, mBuilder.build());
			
		}catch(Exception e){
			e.printStackTrace();
		}
	    
	}
	
	/**
	 * Asks the server for the room linked to the beacon by validating a code built from major and
	 * minor.
	 */
	private class pedirSalaQR extends AsyncTask<Void, Void, Integer> {
		String uuid;
		int mayor;
		int minor;
		Bbdd bd;
		boolean conBeacon;
		
		public pedirSalaQR (String uuid, int mayor, int minor, Bbdd bd, boolean conBeacon){
			this.uuid=uuid;
			this.mayor = mayor;
			this.minor = minor;
			this.bd = bd;
			this.conBeacon = conBeacon;
		}

		@Override
		protected Integer doInBackground(Void... arg0) 
		{
			int idSala=0;
			try
			{
				// For example, major 12 and minor 7 give "iBeacon-12-7". The uuid is not part of
				// the code.
				String codigo = "iBeacon-"+mayor+"-"+minor;
				
				Salas s = Salas.getSalas();
				Log.d("SPOTLINKER-BLUETOOTH", "pedir QR");
				//Comprobamos el QR con el sistema que hay para saber si esta bien y obtener la sala
				SalaRadio sala = s.validarCodigoQR(codigo, 0, 0, context);
	
				if (sala != null)
				{
					Log.d("SPOTLINKER-BLUETOOTH", "Hay sala QR de ese ibeacon");
					idSala = sala.getIdSala();
					Date d2 = new Date();
					long fecha = d2.getTime()+ sala.getTiempoVisible();
					
					// If the server reports the room unavailable while the cache still holds it as
					// available, the cached expiry is kept and the room stays available.
					if (!sala.isEstaDisponible())
					{
						SalaRadio salaCache = this.bd.isSalaenCache(sala.getIdSala());
						if (salaCache != null)
						{
							if (salaCache.isEstaDisponible())
							{
								//mantenemos la fecha de la bbdd y canbiamos estaDisponible a true
								sala.setEstaDisponible(true);
								fecha = salaCache.getFecha();
							}
						}
					}
					
					updateCacheSala(sala, fecha, this.bd);
				}

				// The beacon is stored only when it was not cached and the server returned a room,
				// which means idSala > 0.
				if (!conBeacon && idSala > 0)
				{
					Log.d("SPOTLINKER-BLUETOOTH", "guardamos ibeacon");
					bd.addIBeaconCache(uuid, mayor, minor, idSala, new Date().getTime());
					//Generar notificacion porque si no tenemos el ibeacon, no estamos seguros si se ha mostrado la notificacion o no para una aplicación en segundo plano
					if (!estaAbierta)
					{
						Log.d("SPOTLINKER-BLUETOOTH", "Mostrar notificacion");
						createNotification2(context, context.getString(R.string.mensajeNotifyBeacon), 
								  context.getResources().getString(R.string.titulo1NotifyBeacon), 
								  context.getResources().getString(R.string.titulo2NotifyBeacon));
					}
				}
				// Closes the database opened in onReceive. If an exception skips this line, the
				// catch closes it when it is still open.
				bd.cerrar();
			}catch(Exception e){
				e.printStackTrace();
				if (bd.isOpen())
					bd.cerrar();
			}
			return 0;
		}
		
	}
}
