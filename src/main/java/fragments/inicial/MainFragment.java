/*
 * Acts as the splash step that chooses the first real screen. onActivityCreated records the app
 * version code, runs cargaIPS on a new thread and schedules the repeating push ping. cargaIPS
 * reads the user stored in preferences, signs in again with the stored alias and pass when there
 * is one, and picks the next Intent from the result code. It then messages handler, which on the
 * main thread starts that Intent, waits half a second and finishes the host activity. The field i
 * is the only value passed from the worker to the handler; if it stays null, the activity just
 * finishes.
 */
package fragments.inicial;

import activities.inicial.ErrorConexionActivity;
import activities.inicial.MainActivity;
import activities.inicial.TutorialActivity;
import activities.inicial.ValidacionActivity;
import activities.menuLateral.BaseAppActivity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bbdd.Bbdd;

import elbeTia.CuentaSocial;
import elbeTia.Enumerados;
import elbeTia.OperacionesComunes;
import elbeTia.UsuarioApp;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.crashlytics.android.Crashlytics;

import zenreLin.PingPushReceiver;

import java.util.Calendar;
import java.util.Date;

import aldeZo.Usuarios;

import util.ComplexPreferences;

public class MainFragment extends Fragment {
	
	/**
	 * Serves as both the name of the preferences file for the last entry time and the key inside
	 * it.
	 */
	public static String FECHAENTRADA = "fechaEntrada";
	private Intent i;
	private Bbdd bd;
	private long init = (long) 0;
	
	/**
	 * A Handler built without a Looper binds to the thread that creates the fragment, normally the
	 * main thread, so handleMessage may start activities.
	 */
	private Handler handler = new Handler(){
         
	    @Override
	    public void handleMessage(Message msg) {
	    	try {
	    		Date d = new Date();
				long fin = d.getTime();
				if (fin-init<1700){
				}
	    		if (i != null){
					startActivity(i);
				}
	    		
	    		try{
	    			Thread.currentThread();
					// Blocks the handler's thread for 500 ms between starting the next screen and
					// finishing this one.
					Thread.sleep(500);
	    		}
	    		catch(InterruptedException e){
	    			e.printStackTrace();
	    		}
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    	
	    	try {
	    		// Runs whether or not an Intent was chosen, so the splash activity is removed
	    		// either way.
	    		getActivity().finish();
	    	} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	};
	
	private Runnable cargaIPS = new Runnable() {
        @Override
        public void run() {
        	try{
        	
        		ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(MainFragment.this.getActivity(), ApplicationState.estadoPref, 0);
        		UsuarioApp u = (UsuarioApp) complexPreferences.getObject("usuario", UsuarioApp.class);
        	
        		// A missing object or an idUsuario of 0 is handled as no stored user and leads to
        		// the tutorial with inicio set to true.
        		if (u!=null && u.idUsuario!=0){	
        			ApplicationState.usuario = u;
        			// Facebook uses only active accounts, while Twitter uses all stored accounts.
        			ApplicationState.usuario.setCuentas(bd.getCuentasActivas(CuentaSocial.FACEBOOK), bd.getCuentas(CuentaSocial.TWITTER));
        		
        			//El usuario está guardado
        			//Instancia de Usuario para hacer la petición al servidor
        			Usuarios peticionesUsu = Usuarios.getUsuarios();
    		
        			//Inicio sesion y guardo los datos en codErrorUsu
        			Long codErrorUsu = peticionesUsu.entrar(ApplicationState.usuario.alias, ApplicationState.usuario.pass, MainFragment.this.getActivity(), false);

        			// 0 and -72 are treated as success, as on the login form.
        			if (codErrorUsu==0 || codErrorUsu==-72){
        				//Si ha ido todo bien
        				SharedPreferences settings = MainFragment.this.getActivity().getSharedPreferences("inicio", Context.MODE_PRIVATE);
        				SharedPreferences.Editor editor = settings.edit();
            	    	// Pending push data in the inicio preferences decides the extras: a
            	    	// MENSAJE push adds pos=1, while SALA or ADMIN pass the title and message.
            	    	int tipoPush = settings.getInt("tipoPush", 0);
            	    	String titulo = settings.getString("titulo", "");
        				String mensaje = settings.getString("mensaje", "");
            	    	
        				MainFragment.this.i = new Intent(MainFragment.this.getActivity(), BaseAppActivity.class);
            	    	
            	    	if (tipoPush == Enumerados.TipoPush.MENSAJE.valor){
        					MainFragment.this.i.putExtra("pos", 1);
        					// tipoPush is reset so the same push does not redirect the next
        					// launch.
        					editor.putInt("tipoPush", 0);
            	    		editor.commit();
        				}
        				else if (tipoPush == Enumerados.TipoPush.SALA.valor || tipoPush == Enumerados.TipoPush.ADMIN.valor){
        					MainFragment.this.i.putExtra("titulo", titulo);
        					MainFragment.this.i.putExtra("mensaje", mensaje);
        					// Title, message and tipoPush are cleared so they are handed over only
        					// once.
        					editor.putInt("tipoPush", 0);
        					editor.putString("titulo", "");
        					editor.putString("mensaje", "");
        					editor.commit();
        				}
            	    	
        				OperacionesComunes.sincronizacionAgenda(MainFragment.this.bd, MainFragment.this.getActivity());
        			}
        			else if (codErrorUsu==-69 || codErrorUsu==-56){
        				//Borro el usuario guardado y vuelvo al tutorial
        				UsuarioApp usu = new UsuarioApp();
        				// For -69 and -56 the stored user is overwritten with a new UsuarioApp and
        				// the in-memory one is emptied, so the saved credentials are not used
        				// again.
        				ComplexPreferences complexPreferences1 = ComplexPreferences.getComplexPreferences(MainFragment.this.getActivity(), ApplicationState.estadoPref, 0);
        				complexPreferences1.putObject("usuario", usu);
        				complexPreferences1.commit();
        				ApplicationState.usuario.setVacio();
        				MainFragment.this.i = new Intent(MainFragment.this.getActivity(), TutorialActivity.class);
        				MainFragment.this.i.putExtra("inicio", true);
        			}
        			else if (codErrorUsu==-1){
        						Log.d("SPOTLINKER", "EL USUARIO NO ESTA LOGUEADO");
        						// -1 still opens BaseAppActivity, but without push extras.
        						MainFragment.this.i = new Intent(MainFragment.this.getActivity(), BaseAppActivity.class);                    
        			}
        			else if (codErrorUsu==-110){
        				//El usuario necesita validación
        				MainFragment.this.i = new Intent(MainFragment.this.getActivity(), ValidacionActivity.class);
        			}
        			else{
        				// Any other code opens ErrorConexionActivity, with the code in the
        				// codError extra.
        				MainFragment.this.i = new Intent(MainFragment.this.getActivity(), ErrorConexionActivity.class);
        				MainFragment.this.i.putExtra("codError", codErrorUsu);
        			}
        		}
        		else{
        			MainFragment.this.i = new Intent(MainFragment.this.getActivity(), TutorialActivity.class);				
        			MainFragment.this.i.putExtra("inicio", true);
        		}
        	} catch (Exception e) {
        		// After an exception, i keeps whatever was set before it, possibly null, and the
        		// handler is still messaged so the splash ends.
        		e.printStackTrace();
			}
            
        	handler.sendEmptyMessage(0);
        }
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.fragment_main, container, false);
	}

	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);
		
		try{
			this.bd = ((MainActivity)this.getActivity()).bd;
			
			Date d = new Date();
			this.init = d.getTime();
			
			// The version code goes both into ApplicationState and under versionApp in estadoPref.
			ApplicationState.VERSION_APP = this.getActivity().getPackageManager().getPackageInfo(this.getActivity().getPackageName(), 0).versionCode;
			
			SharedPreferences settings = this.getActivity().getSharedPreferences(ApplicationState.estadoPref, Context.MODE_PRIVATE);
			
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("versionApp", ApplicationState.VERSION_APP);
			editor.commit();
			
			// The network sign-in runs off the main thread; handler brings control back to it.
			Thread thread = new Thread(this.cargaIPS);
			thread.start();
			
			//Programo la comprobación periódica del servidor push
			pingServidorPush();
			
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}
	
	private void pingServidorPush(){
		
		Log.d("SPOTLINKER", "NUEVA ENTRADA POR PING");
		
		SharedPreferences settings = getActivity().getSharedPreferences(MainFragment.FECHAENTRADA, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
	    // The entry time in milliseconds is saved before the alarm is scheduled.
	    edit.putLong("fechaEntrada", (new Date()).getTime());
	    edit.commit();
		
		//Inicio la alarma para el chequeo del servidor push (cada 2 minutos)
		Integer intervalo = 120000;
		
		Intent alarmIntent = new Intent(getActivity(), PingPushReceiver.class);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent on every launch, so
		// setRepeating replaces the earlier alarm instead of adding another.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		AlarmManager alarmManager = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP starting at the current time fires at once and then every 120000 ms (two
		// minutes), waking the device if needed; from API 19 repeating alarms are inexact.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), intervalo.intValue(), pendingIntent);
	}
}
