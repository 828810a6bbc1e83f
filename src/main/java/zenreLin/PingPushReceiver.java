/*
 * Handles a repeating alarm broadcast. It sends two heartbeat broadcasts while the user is still
 * considered active; otherwise it cancels the alarm that delivers this broadcast. A user counts as
 * active when the stored user is staff with a non-zero id, or when the stored entry time is within
 * the last week or was never set.
 */
package zenreLin;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import elbeTia.UsuarioApp;

import evneLio.com.es.ApplicationState;

import fragments.inicial.MainFragment;

import java.util.Date;

import util.ComplexPreferences;

public class PingPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("SPOTLINKER","LLAMADA A Ping");
        ComplexPreferences complexPreferences=ComplexPreferences.getComplexPreferences(context, ApplicationState.estadoPref, 0);
        UsuarioApp u=complexPreferences.getObject("usuario", UsuarioApp.class);
        SharedPreferences settings = context.getSharedPreferences(MainFragment.FECHAENTRADA, Context.MODE_PRIVATE);
        long fechaEntrada=settings.getLong("fechaEntrada", 0);
        Date d1 = new Date();
        // 24*60*60*1000*7 = 604,800,000 ms, which still fits in an int before widening to long.
        long semana=(24*60*60*1000*7); //semana
        long hace1Semana=d1.getTime() - semana;
        Log.d("SPOTLINKER","ping fechaEntrada>hace1Semana="+(fechaEntrada>hace1Semana));
        Log.d("SPOTLINKER","ping fechaEntrada==0 ="+(fechaEntrada==0));
        Log.d("SPOTLINKER","ping usuario ="+ (u!=null && u.idUsuario!=0 && u.esStaff));
        // Example: an entry time 8 days ago is not later than hace1Semana, so unless the user is
        // staff the alarm is cancelled. A missing entry time reads as 0 and keeps pinging.
        if ((u!=null && u.idUsuario!=0 && u.esStaff) || (fechaEntrada>hace1Semana) || (fechaEntrada==0)) {
            Log.d("SPOTLINKER","PING A PUSH");
            context.sendBroadcast(new Intent("com.google.android.intent.action.GTALK_HEARTBEAT"));
            context.sendBroadcast(new Intent("com.google.android.intent.action.MCS_HEARTBEAT"));
        }else {
            Intent alarmIntent = new Intent(context, PingPushReceiver.class);
            // Builds a PendingIntent matching the one that schedules this receiver (request code
            // 0, same component), so cancel removes that alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            Log.d("SPOTLINKER","QUITANDO PING");
        }

    }
}
