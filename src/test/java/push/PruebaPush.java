package push;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;

import evneLio.com.es.GCMIntentService;
import pruebas.PruebaConServidor;
import servidor.ServidorPush;

/**
 * Lo que hace el teléfono alrededor de la app en estas pruebas: qué tarea está delante (getRunningTasks), la
 * entrega de un aviso como la hace GCM (broadcast RECEIVE → GCMBroadcastReceiver → GCMIntentService) y las
 * alarmas y notificaciones del sistema.
 */
public abstract class PruebaPush extends PruebaConServidor {

	protected Application app() {
		return (Application) contexto;
	}

	/** La tarea de delante tiene arriba esa pantalla: una de la app (su clase) o la de otra app. */
	protected void delante(String paquete, String clase) {
		ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
		t.topActivity = new ComponentName(paquete, clase);
		List<ActivityManager.RunningTaskInfo> tareas = new ArrayList<ActivityManager.RunningTaskInfo>();
		tareas.add(t);
		shadowOf((ActivityManager) contexto.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tareas);
	}

	protected void appDelante(Class<?> pantalla) {
		delante(contexto.getPackageName(), pantalla.getName());
	}

	/** La app está en segundo plano: delante, el escritorio. */
	protected void appDetras() {
		delante("com.android.launcher", "com.android.launcher.Launcher");
	}

	/** GCM entrega los avisos que el servidor dejó para ese token, uno a uno, como un broadcast RECEIVE. */
	protected void entregarPushes(String token) throws Exception {
		for (Map<String, String> datos : ServidorPush.recogerPushes(servidor.estado, token)) {
			Intent i = new Intent(GCMRegistrar.ACTION_RECEIVE).addCategory(contexto.getPackageName()).setPackage(contexto.getPackageName());
			for (Map.Entry<String, String> e : datos.entrySet())
				i.putExtra(e.getKey(), e.getValue());
			// quien manda el broadcast (GCM) tiene el permiso que pide GCMBroadcastReceiver
			shadowOf(app()).grantPermissions("com.google.android.c2dm.permission.SEND");
			contexto.sendBroadcast(i);
			shadowOf(Looper.getMainLooper()).idle();
			ejecutarServicio(shadowOf(app()).getNextStartedService());
		}
	}

	/** Android arranca GCMIntentService con el intent que le pasó el receptor o GCMRegistrar, y espera a que acabe. */
	protected void ejecutarServicio(Intent intent) throws Exception {
		final GCMIntentService s = Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1).get();
		esperar(() -> shadowOf(s).isStoppedBySelf());
	}

	protected Notification ultimaNotificacion() {
		List<Notification> l = shadowOf((NotificationManager) contexto.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		return l.isEmpty() ? null : l.get(l.size() - 1);
	}

	/** La pantalla que abre tocar la notificación (la última de su pila). */
	protected Intent alTocar(Notification n) {
		Intent[] pila = shadowOf(n.contentIntent).getSavedIntents();
		return pila[pila.length - 1];
	}

	protected AlarmManager alarmas() {
		return (AlarmManager) contexto.getSystemService(Context.ALARM_SERVICE);
	}
}
