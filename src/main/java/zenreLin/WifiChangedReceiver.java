/*
 * Reacts to Wi-Fi broadcasts while the app has a task in the foreground list. When Wi-Fi connects,
 * or on the app's own COMPROBAR_WIFI action, the wifis task checks whether Wi-Fi is associated but
 * the connectivity test fails, and if so opens DialogWifiConInicioSesion. A Wi-Fi disconnect shows
 * a toast when estadoWifi has a value. A network state change is relayed to
 * SalaHtmlFragment.ACTION with a WebView cache mode: network-first when connected, cache-first
 * otherwise.
 */
package zenreLin;

import activities.inicial.DialogWifiConInicioSesion;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.view.Gravity;
import android.webkit.WebSettings;
import android.widget.Toast;

import elbeTia.Enumerados;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import fragments.interiorSala.SalaHtmlFragment;

import java.util.List;

import util.Funciones;

public class WifiChangedReceiver extends BroadcastReceiver {

    /**
     * Kept so the wifis task can still reach the context after onReceive has returned.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context=context;

        String[] carruselTextos = context.getResources().getStringArray(R.array.carrusel);
        String action= intent.getAction();

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at up to 10 running tasks. esta is true if any of them has a top activity from
        // this package.
        List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(10);
        boolean esta=false;
        for (int i=0; i<taskInfo.size(); i++){
            if (taskInfo.get(i).topActivity.getPackageName().equals(context.getPackageName())){
                esta=true;
                break;
            }
        }

        if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {

            if (intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false) ) {
                Funciones f= Funciones.getFunciones(context);
                f.escribirLog("salta evento cambio a conectado");

                if (esta) {
                    f.escribirLog("salta evento esta app abierta");
                    new wifis().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }else {
                if (esta) if (ApplicationState.estadoWifi!= Enumerados.TipoEstadoWifi.SIN_VALOR.valor){
                        // Index 1 of the carrusel string array is the text shown on disconnect.
                        Toast toast=Toast.makeText(context.getApplicationContext(), carruselTextos[1], Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                }
            }
        } else {
              if (action.equals("evneLio.com.es.COMPROBAR_WIFI")) {
                  if (esta) { //Solo cargamos si esta la aplicacion en marcha
                      new wifis().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                  }
            }else {
                  if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())){
                      Intent intent1=new Intent();

                      intent1.setAction(SalaHtmlFragment.ACTION);
                      NetworkInfo nwInfo = intent.getParcelableExtra(
                              WifiManager.EXTRA_NETWORK_INFO);
                      // CONNECTED maps to LOAD_DEFAULT. Any other state, such as connecting or
                      // disconnected, maps to LOAD_CACHE_ELSE_NETWORK.
                      if(NetworkInfo.State.CONNECTED.equals(nwInfo.getState())){
                          //connected
                          intent1.putExtra("modoCache", WebSettings.LOAD_DEFAULT);
                          context.sendBroadcast(intent1);

                      }else{
                          //not connected
                          intent1.putExtra("modoCache", WebSettings.LOAD_CACHE_ELSE_NETWORK);
                          context.sendBroadcast(intent1);

                      }


                  }
            }

        }
    }

    private class wifis extends AsyncTask<Void, Void, Boolean> {

        public wifis() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {


            Boolean conectado = false;
            try {
                ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                // true only when Wi-Fi reports connected and Funciones.pruebaConexion returns
                // false. Any exception, including a null network info, yields false, so no dialog
                // is shown.
                conectado = (!Funciones.pruebaConexion(context) && netInfo.isConnected());


            }catch (Exception ex) {
                conectado=false;
                ex.printStackTrace();

            }
            return conectado;

        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (result) {
                Funciones f= Funciones.getFunciones(context);
                f.escribirLog("mostrando mensaje");
                try {
                    Intent i = new Intent(context, DialogWifiConInicioSesion.class);
                    // Required because the receiver's context is not an Activity, and starting an
                    // activity from a non-Activity context needs a new task.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    f.escribirLog("excepcion mostrando mensaje:"+ e.getMessage());
                }
            }
        }

    }
}
