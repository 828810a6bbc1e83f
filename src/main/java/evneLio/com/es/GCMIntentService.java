/*
 * Handles Google Cloud Messaging callbacks. Registration sends the token to the server on a
 * background thread, except for anonymous users. Each incoming push is parsed, given titles by its
 * type and routed by where the app stands. handleMessage checks recent tasks. When the app is not
 * on top, it posts a status-bar notification through createNotification and stores the push in the
 * "inicio" preferences. When the app is on top, it opens DialogPushActivity and, for the
 * new-Facebook-contact type, runs actualizaAgenda to sync the agenda database. A
 * ConversacionActivity on top of the app's task gets an ACTION_PUSH broadcast instead.
 */
package evneLio.com.es;

import activities.agenda.ExpectativasEnComunPushActivity;
import activities.inicial.DialogPushActivity;
import activities.inicial.DialogPushActivity2;
import activities.inicial.MainActivity;
import activities.mensajes.MensajesActivity;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.app.TaskStackBuilder;
import android.telephony.TelephonyManager;
import android.util.Log;

import bbdd.Bbdd;

import elbeTia.Enumerados.TipoPush;
import elbeTia.OperacionesComunes;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.List;

import aldeZo.Push;

public class GCMIntentService extends GCMBaseIntentService {
    /**
     * Action of the broadcast sent to a running ConversacionActivity, carrying the push type,
     * sender name, title and message as extras.
     */
    public static final String ACTION_PUSH = "evneLio.com.es.PUSH";

    /**
     * Background task that syncs the agenda with the local database. It only does work for the
     * NUEVO_USU_FB_AGENDA type, prints any exception and always returns 0.
     */
    private class actualizaAgenda extends AsyncTask<Void, Void, Integer>{

		private int tipo;
		private Context context;
		
		public actualizaAgenda(int tipo, Context context) {
			this.tipo = tipo;
			this.context = context;
		}
    	
		@Override
		protected Integer doInBackground(Void... params) {
			try
			{
				if(tipo == TipoPush.NUEVO_USU_FB_AGENDA.valor) {
					
					Log.d("SPOTLINKER","sincronizacion de agenda");
					//sincronizar agenda con el fb
					Bbdd bd = new Bbdd(context);
					// The database is opened before syncing and closed in the finally block, so it
					// is released even when the sync throws.
					bd.abrir(context);
					try {
						OperacionesComunes.sincronizacionAgenda(bd, context);
					} finally {
						bd.cerrar();
					}
				}
			} 
			catch (Exception e) {e.printStackTrace();} 
			return 0;		
		}  		
    }

	/**************************************************************************/
    public GCMIntentService() {
    	// Sender ID the base class uses when registering the device for pushes.
    	super("YOUR_GCM_SENDER_ID"); //SENDER_ID
    }
    /**************************************************************************/
	@Override
	protected void onError(Context context, String errorId) {
		Log.d("GCMBaseIntentService","REGISTRATION PUSH: Error -> " + errorId);
	}
    /**************************************************************************/
	@Override
	protected void onMessage(Context context, Intent intent) {
		// The payload is only logged here; handleMessage reads the same extra again to parse it.
		String msg = intent.getExtras().getString("msg");
		Log.d("GCMBaseIntentService","Mensaje PUSH: " + msg);
		handleMessage(context,intent);
	}
    /**************************************************************************/
	@Override
	protected void onRegistered(Context context, String regId) {
		Log.d("GCMBaseIntentService","REGISTRATION PUSH: Registrado OK.");
		// Users whose alias equals the anonymous-user string never have their token sent. For
		// others the upload runs on its own thread, off this callback.
		if(!ApplicationState.usuario.alias.equals(context.getString(R.string.usuarioAnonimo))){
			//Guardamos el token (regId) en el servidor
			enviarTokenServidor peticion = new enviarTokenServidor(context, regId);
			Thread thread = new Thread(peticion);
			thread.start();
		}		
	}
    /**************************************************************************/
	@Override
	protected void onUnregistered(Context context, String regId) {
		Log.d("GCMBaseIntentService","REGISTRATION PUSH: Desregistrado OK.");		
	}
    /**************************************************************************/
    private void handleMessage(Context context, Intent intent) {
    	
    	// DatosOcultos carries an optional notification id, used only by the expectations-change
    	// type to build its tap intent.
    	String payload = intent.getStringExtra("msg");
    	String idNotificacion = intent.getStringExtra("DatosOcultos");
    	Log.d("c2dm", payload);

        // The payload format is type-name:text, split at the first '-' and the first ':'. For
        // example, "3-Ana:Hola" gives num "3", nombre "Ana" and mensaje "Hola". A payload without
        // either separator, or with ':' before '-', makes substring throw; a non-numeric type
        // makes Integer.valueOf throw.
        String num = payload.substring(0 ,payload.indexOf("-"));
        String nombre = payload.substring(payload.indexOf("-")+1, payload.indexOf(":"));
        String mensaje = payload.substring(payload.indexOf(":")+1, payload.length());
        int tipo;
        
        //Obtener los tipos de tareas en ejecución en el sistema
        ActivityManager actMngr = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        // Up to 10 recent tasks, most recent first; the loop below looks through them for this
        // app's package.
        List<ActivityManager.RunningTaskInfo> l = actMngr.getRunningTasks(10);
        
        tipo = Integer.valueOf(num);
        
        //mensajes
        String titulo2;
        String titulo;
        // Each known type picks a ticker text (titulo2) and a title. Unknown types fall to the
        // last branch, which also replaces the message with a generic one.
        if(tipo == TipoPush.MENSAJE.valor) {
        	titulo2 = String.valueOf(context.getResources().getString(R.string.mensajeSpotlinker));
        	titulo = String.valueOf(context.getResources().getString(R.string.mensajeNuevo,nombre));        	        
        } else if(tipo == TipoPush.TARJETA.valor) {
        	titulo2 = String.valueOf(context.getResources().getString(R.string.tarjetaSpotlinker));
        	titulo = String.valueOf(context.getResources().getString(R.string.tarjetaNueva,nombre));
        } else if(tipo == TipoPush.SALA.valor) {
        	titulo2 = String.valueOf(context.getResources().getString(R.string.mensajeSala));
        	titulo = String.valueOf(context.getResources().getString(R.string.avisoSala,nombre));
        } else if(tipo == TipoPush.ADMIN.valor) {
        	titulo2 = String.valueOf(context.getResources().getString(R.string.mensajeAdmin));
        	titulo = String.valueOf(nombre);
        } else if(tipo == TipoPush.CAMBIO_EXPECTATIVAS.valor) {
        	titulo2 = String.valueOf(context.getResources().getString(R.string.mensajeExpectativas));
        	titulo = String.valueOf(nombre);  
        } else if(tipo == TipoPush.ANADIDO_AGENDA.valor) {
        	titulo2 = String.valueOf(context.getResources().getString(R.string.mensajeAnadidoAgenda));
        	titulo = String.valueOf(nombre);          
        } else if(tipo == TipoPush.CAMBI0_GRUPO_NIVEL.valor) {
        	titulo2 = String.valueOf(context.getResources().getString(R.string.mensajeCambioGrupoNivel));
        	titulo = String.valueOf(nombre);            	    
        } else if(tipo == TipoPush.VISTO_PERFIL.valor) {
        	titulo2 = String.valueOf(context.getResources().getString(R.string.mensajeVenPerfil));
        	titulo = String.valueOf(nombre);
        } else if(tipo == TipoPush.NUEVO_USU_FB.valor) {
        	titulo2 = String.valueOf(context.getResources().getString(R.string.nuevoAmigoFb));
        	titulo = String.valueOf(context.getResources().getString(R.string.nuevoAmigoFb));            	    
        } else if(tipo == TipoPush.NUEVO_USU_FB_AGENDA.valor) {
        	titulo2 = String.valueOf(context.getResources().getString(R.string.notificacionUsuFbAgenda));
        	titulo = String.valueOf(context.getResources().getString(R.string.nuevoEnAgenda));
        } else if(tipo == TipoPush.STAFF_PETICION_RECIBIDA.valor) {
        	titulo2 = String.valueOf(context.getResources().getString(R.string.notificacionStaffRecibidaPeticion2,nombre));
        	titulo = String.valueOf(context.getResources().getString(R.string.notificacionStaffRecibidaPeticion,nombre));
        } else if(tipo == TipoPush.STAFF_PETICION_GESTIONADA.valor) {
        	titulo2 = String.valueOf(context.getResources().getString(R.string.notificacionCambioEstadoPeticion2,nombre));
        	titulo = String.valueOf(context.getResources().getString(R.string.notificacionCambioEstadoPeticion));
        } else {
        	titulo2 = String.valueOf(context.getResources().getString(R.string.avisoSpotlinker));
        	titulo = String.valueOf(context.getResources().getString(R.string.avisoSpotlinker));
        	mensaje = String.valueOf(context.getResources().getString(R.string.avisoSpotlinkerDesconocido));
        }        
        
        // Ahora hay que ver si la app esta en primer plano. 
        boolean esta = false;
        // esta ends true when any recent task has one of this app's activities on top. The loop
        // breaks at that task, so i keeps its index.
        int i = 0;
        //recorremos las aplicaciones en ejecución, para ver si esta en primer plano o en 2º plano.
        while (i < l.size()) {
			if(l.get(i).topActivity.getPackageName().equals(context.getPackageName())) {
				esta = true;	//si es la app en ejecución, salimos para utilizar el valor de apreciasinVisualizar
				// A conversation screen on top of the app's task is sent the push as an
				// ACTION_PUSH broadcast, whether or not the app is in the foreground.
				if(l.get(i).topActivity.getClassName().contains("ConversacionActivity")){
					Intent pushReceivedIntent = new Intent(ACTION_PUSH);
					pushReceivedIntent.putExtra("id", Integer.valueOf(num));
					pushReceivedIntent.putExtra("nombre", nombre);
					pushReceivedIntent.putExtra("titulo", titulo);
					pushReceivedIntent.putExtra("mensaje", mensaje);
					context.sendBroadcast(pushReceivedIntent);
				}
				break;
			}
			i++;
		}	        
    	
		//si la app esta en segundo plano, sacamos siempre la notificacion en el barra de estado.
		if(!actMngr.getRunningTasks(1).get(0).topActivity.getPackageName().equals(context.getPackageName())){
	        //sonido de alerta y vibración si esta activa
	        if(!esta)
	        	createNotification(context,mensaje,titulo,titulo2,1,tipo, idNotificacion);  
	        else
	        	createNotification(context,mensaje,titulo,titulo2,2,tipo, idNotificacion);  
			
	        //guardar el mensaje como el que debe que dar en preferencias
			SharedPreferences shared = context.getSharedPreferences("inicio",Context.MODE_PRIVATE);
			// The push type, title and message are stored under tipoPush, titulo and mensaje.
			// commit writes them synchronously, and each push overwrites the last.
			SharedPreferences.Editor editor = shared.edit();
			editor.putInt("tipoPush", Integer.valueOf(num));
			editor.putString("titulo", titulo);
			editor.putString("mensaje", mensaje);
			editor.commit();
			
		 //la app esta en ejecución
		} else {

			// Reached only when the top task belongs to this app, so i is the index where the loop
			// stopped on it. The dialog is skipped when a conversation screen is on top, since
			// that screen already got the broadcast.
			if(!l.get(i).topActivity.getClassName().contains("ConversacionActivity")){
				Intent ii = new Intent(context, DialogPushActivity.class);
				// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
				ii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ii.putExtra("mensaje", mensaje);
				ii.putExtra("titulo", titulo);
		   		ii.putExtra("alias", nombre);
				ii.putExtra("id", Integer.valueOf(num));
				context.startActivity(ii);	
			}
			
			//si el tipo de notificacion informa de un nuevo usuario facebook en la agend, hay que sincronizar.
		    if(tipo == TipoPush.NUEVO_USU_FB_AGENDA.valor){
		    	// Runs on the thread pool executor, so the sync does not queue behind other
		    	// AsyncTasks on the default serial executor.
		    	actualizaAgenda tarea = new actualizaAgenda(tipo,context);
		        tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		    }
		}
				
    } 
    
	/**************************************************************************/
	// Barra de notificacion en el SO. Sirva para indicar al usuario un evento en segundo plano de la aplicación.
    public void createNotification(Context context, String msg, String msg2, String titulo2, int apreciasinVisualizar, int codigoMensaje, String idNotificacion) {
              
        // Any exception while building or posting, such as a non-numeric idNotificacion, is caught
        // and logged, and then no notification is shown.
        try
        {
            // Builds one notification with lights, auto-cancel and sound, plus vibration on
            // devices with a phone radio. Id 0 makes each new notification replace the previous
            // one.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            
            //icono para la status bar.
            int icon = R.drawable.icon_small;
            long when = System.currentTimeMillis();
            // titulo2 becomes the ticker text; the content title and text are set later from msg2
            // and msg.
            Notification notification = new Notification(icon, titulo2, when);        
            // These assignments replace flags and defaults outright; later lines only OR further
            // bits in.
            notification.flags = Notification.FLAG_SHOW_LIGHTS;
            notification.defaults = Notification.DEFAULT_LIGHTS;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            
            //timbre
    		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int callState = tm.getPhoneType();
            // getPhoneType returns PHONE_TYPE_NONE on devices without telephony, and those get
            // sound only; others also vibrate.
            if(callState == TelephonyManager.PHONE_TYPE_NONE) {	

            	notification.defaults |= Notification.DEFAULT_SOUND;
                
            } else {

               notification.defaults |= Notification.DEFAULT_VIBRATE;
               notification.defaults |= Notification.DEFAULT_SOUND;
            }            
            
            //pendingIntent
            Intent intent = null;
            PendingIntent pendingIntent;
            // Only these four types open a specific screen. Every other type, and an expectations
            // push without idNotificacion, opens MainActivity.
            if(codigoMensaje == TipoPush.MENSAJE.valor || codigoMensaje == TipoPush.SALA.valor || codigoMensaje == TipoPush.ADMIN.valor || codigoMensaje == TipoPush.CAMBIO_EXPECTATIVAS.valor){

            	Class s = null;
    			if(codigoMensaje == TipoPush.MENSAJE.valor){
    				s = MensajesActivity.class;
    				intent = new Intent(this, s);
    			} else if (codigoMensaje == TipoPush.SALA.valor || codigoMensaje == TipoPush.ADMIN.valor ){
    				// Room and admin pushes open DialogPushActivity2 with the text and title as
    				// extras and the push type as id.
    				s = DialogPushActivity2.class;
    				intent = new Intent(this, s);
    				intent.putExtra("mensaje", msg);
    				intent.putExtra("titulo", msg2);
    				intent.putExtra("alias", "");
    				intent.putExtra("id", codigoMensaje);
    			} else if (codigoMensaje == TipoPush.CAMBIO_EXPECTATIVAS.valor) {
    					
					if(idNotificacion != null) {
		    			s = ExpectativasEnComunPushActivity.class;
		    			intent = new Intent(this, s );
		    			
		    			// Long.valueOf throws on a non-numeric id, which the outer catch logs.
		    			long id = Long.valueOf(idNotificacion);
		    			intent.putExtra("idNotificacion", id);
					}                    
    			}			
    			
    			if(intent != null) {
    				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
            		// addParentStack adds the parent activities declared for s, so Back from the
            		// opened screen returns through them.
            		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            		stackBuilder.addParentStack(s);
            		stackBuilder.addNextIntent(intent);
            		// FLAG_CANCEL_CURRENT cancels any earlier pending intent for request code 0,
            		// and FLAG_ONE_SHOT lets this one fire only once.
            		PendingIntent pendingIntent2 = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
            		notification.setLatestEventInfo(context, msg2, msg, pendingIntent2);         	
					notificationManager.notify(0, notification);
    			} else {
    				// Fallback when no specific intent was built: tapping the notification opens
    				// MainActivity.
    				intent = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		        pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);            	
    		        notification.setLatestEventInfo(context, msg2, msg, pendingIntent);       
    		        notificationManager.notify(0, notification);
    			}			
			
			} else {	
				// Same MainActivity target as the fallback above, for types without a specific
				// screen.
				intent = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);            
		        pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);            	
		        notification.setLatestEventInfo(context, msg2, msg, pendingIntent);       
		        notificationManager.notify(0, notification);	
			}
        }
        
        catch(Exception e){
            Log.e("c2dm", "",e);
        }
    }


    
    
    //envio del token al servidor para el envio de push
    public class enviarTokenServidor implements Runnable{
    	
    	/**
    	 * Token and context are kept so run can send them later from a separate thread.
    	 */
    	String token;
    	Context c;
    	
    	public enviarTokenServidor(Context c, String token){
    		this.token = token;
    		this.c = c;
    	}
    	
    	public void run() {
    		
    		// Runs on the thread started in onRegistered; any exception from the update is not
    		// caught here.
    		Push peticion = Push.getPush();
    		peticion.actualizarTokenPush(token, c);
    	}
    	
    }
    
}
