/*
 * On each broadcast, leaves the room held in ApplicationState.idSalaActual and resets that id to
 * 0, so a repeat alarm does nothing until a room is set again.
 */
package zenreLin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import evneLio.com.es.ApplicationState;

import aldeZo.Salas;

public class AlarmaHomeReceiver extends BroadcastReceiver 
{

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Log.d("SPOTLINKER", "ALARMAAAAA");
		salirSala tarea = new salirSala(context);
		// onReceive runs on the main thread, so the network call to leave the room is moved to the
		// pool executor.
		tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private class salirSala extends AsyncTask<Void, Void, Integer> {
		private Context context;
		
		public salirSala (Context context){
			this.context = context;
		}

		@Override
		protected Integer doInBackground(Void... arg0) 
		{
			try
			{
				if (ApplicationState.idSalaActual != 0){
					Salas salas = Salas.getSalas();
					salas.salirDeSala(this.context, ApplicationState.idSalaActual);
					ApplicationState.idSalaActual = 0;
					// Logged after the reset, so it always prints 0.
					Log.d("SPOTLINKER", "salir de sala desde seleccion elemento menu. IDSALA:" + ApplicationState.idSalaActual);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return 0;
		}
		
	}
}
