/*
 * Side menu list that maps each tapped row position to a new content fragment and hands it to the
 * host BaseAppActivity, while a background task leaves any room the user is in. When the list is
 * created it fetches message groups from the server starting from the last id stored locally,
 * saves them in the local database and sets the host's unread-messages indicator. After each
 * switch, a shared Handler re-reads that indicator from the database 250 ms later. The last row
 * asks for confirmation, then closes the session on the server, clears local accounts, the stored
 * user and the Facebook session, and returns to the tutorial screen.
 */
package fragments.menuLateral;

import activities.inicial.TutorialActivity;
import activities.menuLateral.BaseAppActivity;

import adapters.AdapterMenuLateral;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.Enumerados;
import elbeTia.GrupoUsuarios;
import elbeTia.UsuarioApp;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.facebook.Session;

import fragments.inicial.TutorialWebviewFragment;
import fragments.mensajes.ListadosMensajesFragment;
import fragments.mensajes.UsuariosBloqueadosFragment;
import fragments.perfiles.PerfilFragment;
import fragments.redes.RedesSocialesFragment;
import fragments.salas.FavoritosFragment;
import fragments.tabs.TabsFragment;

import java.util.ArrayList;

import aldeZo.Mensajes;
import aldeZo.Salas;
import aldeZo.Usuarios;

import util.ComplexPreferences;
import util.GCM;

public class MenuListFragment extends ListFragment {

	private final int TIPOMAIL=0;
	
	/**
	 * The Handler is built in the constructor, so it binds to the looper of the thread that
	 * creates the fragment, and the delayed indicator refresh runs there.
	 */
	public MenuListFragment(){
		this.handler =new Handler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		//cargamos los datos para el menu
		String[] detalles={"","","","","","","","","",""};
		 // The adapter receives ten empty strings, one per menu row; the count matches the ten
		 // positions 0 to 9 handled in onListItemClick, after which the unread icon is loaded from
		 // the server.
		 AdapterMenuLateral adapter = new AdapterMenuLateral(detalles, getActivity());
		 setListAdapter(adapter);
		 
		 //cargamos el icono de mensajes
		 setIconMensajes();
	}

	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		// Stays null for the logout row, which opens a dialog instead, so no fragment switch
		// happens for it.
		Fragment newContent = null;
		
		//salimos de sala si estuviera dentro
		salirSala tarea=new salirSala();
		// Leaving the room is started on the thread pool for every tap, logout included, and runs
		// in parallel with the switch below, so the new screen can appear before the server call
		// ends.
		tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		switch (position) {
		
		//SALAS VIRTUALES
		case 0:
			String[] titulos={getString(R.string.salasVirtuales),getString(R.string.novedades)};
			// Rows 0 and 1 build the same two-tab rooms screen and differ only in the final
			// boolean passed to TabsFragment.
			newContent = new TabsFragment(titulos, Enumerados.ConfiguracionPestanas.SALAS,false);
			break;
			
		//SALAS VIRTUALES LOWPROFILE
		case 1:
			String[] titulos5={getString(R.string.salasVirtuales),getString(R.string.novedades)};
			newContent = new TabsFragment(titulos5, Enumerados.ConfiguracionPestanas.SALAS,true);
			break;
			
		//FAVORITOS
		case 2:
			newContent = new FavoritosFragment();
			break;
			
		//MIS CONTACTOS
		case 3:
			String[] titulos2={getString(R.string.amigos),getString(R.string.contactos),getString(R.string.profesional)};
			 newContent = new TabsFragment(titulos2, Enumerados.ConfiguracionPestanas.AGENDA);
			break;
			
		//MENSAJES	
		case 4:
			newContent = new ListadosMensajesFragment(Enumerados.TipoOrigen.FRAGMENTO);
			break;
			
		//MI PERFIL
		case 5:
			newContent = new PerfilFragment();
			break;
			
		//USUARIOS BLOQUEADOS
		case 6:
			newContent = new UsuariosBloqueadosFragment();
			break;
		
		//MIS REDES
		case 7:
			newContent = new RedesSocialesFragment();
			break;
			
		//TUTORIAL
		case 8:
			newContent = new TutorialWebviewFragment();
			break;
			
		//CERRAR SESION
		case 9:
			// The CerrarSesion task starts only when the positive button of this non-cancelable
			// dialog is pressed; cancel just closes the dialog.
			android.content.DialogInterface.OnClickListener OkDeleteListener =
		            new android.content.DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		        	CerrarSesion tarea =new CerrarSesion(); 
					tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		        }
		    };
		    
		    android.content.DialogInterface.OnClickListener cancelDeleteListener=
		                   new android.content.DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		           dialog.cancel();
		        }
		    };
		    
		    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		    builder.setMessage((getString(R.string.cerrarSesionText)))
		           .setIcon(R.drawable.icon_warning)
		           .setCancelable(false)
		           .setPositiveButton(getString(R.string.continuar),OkDeleteListener)
		           .setNegativeButton(getString(R.string.cancelar), cancelDeleteListener);
		    
		    
		    AlertDialog alert = builder.create();
		    alert.show();
		    break;
		}

		if (newContent != null)
			switchFragment(newContent);
	}

	// the meat of switching the above fragment
	private void switchFragment(Fragment fragment) {
		// A detached fragment has no host to switch content on, so the call is dropped.
		if (getActivity() == null)
			return;

		// Nothing is switched or posted unless the host is a BaseAppActivity; the 250 ms delay
		// re-reads the unread state after the new content is placed.
		if (getActivity() instanceof BaseAppActivity) {
			BaseAppActivity ra = (BaseAppActivity) getActivity();
			ra.switchContent(fragment);
			//actualizamos el icono delayed
			handler.postDelayed(actualizarMensajes,250);
			
		}

		
	}
	
	//------------------------------------------------------------------------------------------------
	//cargamos los mensajeSMS del servidor Ascynctask
	private class cargaMensajesServidor extends AsyncTask<Void, Void, Boolean>{
		/**
		 * Id read from bd.ultimoUsuarioSms and passed unchanged to cargarGruposDeUsuarios.
		 */
		private int idUltimoMensaje=0;
		
		public cargaMensajesServidor(int id){
			idUltimoMensaje=id;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Any exception in the load or the save is printed and the result stays false, so a
			// failure shows as no unread messages.
			Boolean resultado=false;
			ArrayList<GrupoUsuarios> mensajesAux=new ArrayList<GrupoUsuarios>();
			
			try{
				Mensajes m=Mensajes.getMensajes();
				mensajesAux=m.cargarGruposDeUsuarios(getActivity(), idUltimoMensaje);
				
				Bbdd bd=((BaseAppActivity)getActivity()).bd;
				
				//guardamos en la bbdd
				bd.addUsuariosSms(mensajesAux);
				
				//vemos si hay mensajes sin leer
				resultado=false;
				// Counts unread groups over the whole local database after the save, not only
				// those just fetched.
				if (bd.getGrupoSmsNoLeidos()>0){
					resultado=true;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return resultado;
		}
		
		protected void onProgressUpdate(Void...values){
		}

		protected void onPreExecute(){	
		}

		protected void onPostExecute(Boolean result){
			try{
				// If the fragment is detached or the host is not a BaseAppActivity, the exception
				// is caught and the indicator is left as it was.
				BaseAppActivity ra =(BaseAppActivity)getActivity();
				ra.setEstadoMensajes(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected void onCancelled() {
			Toast toast=Toast.makeText(getActivity().getApplicationContext(),getString(R.string.opCancelada),Toast.LENGTH_LONG);
        	toast.setGravity(Gravity.CENTER, 0, 0);
        	toast.show();
		}
	}
	
	//MOSTRAR ICONO MENSAJES----------------------------------------------------------------------------
	private void setIconMensajes(){
		try{
			//id del ultimo usuario de mensajes guardado en la bbdd
			Bbdd bd=((BaseAppActivity)getActivity()).bd;
			// Any failure reading the id, including a host that is not a BaseAppActivity, is
			// printed and no load task is started.
			int id=bd.ultimoUsuarioSms();

			//ahora cargamos todos los mensajes recibidos del servidor
			cargaMensajesServidor tarea=new cargaMensajesServidor(id); 
			tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//CERRAR SESION------------------------------------------------------------------------------------
	
	private class CerrarSesion extends AsyncTask<Void, Void, Integer>{
		
		public CerrarSesion(){			
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Stays -1 if an exception happens before cerrarSesion returns; only 0 counts as
			// success for the cleanup below and for onPostExecute.
			int error=-1;
			try{
				Usuarios conexion=Usuarios.getUsuarios();
				
				//salimos de la sala si estuviera dentro
				synchronized (MenuListFragment.class) {
				// The lock on MenuListFragment.class is shared with salirSala, so the two tasks
				// never check and leave the current room at the same time.
				if (ApplicationState.idSalaActual!=0){
	    			Salas salas=Salas.getSalas();
	    			salas.salirDeSala(getActivity(), ApplicationState.idSalaActual);
	    			
	    			Log.d("SPOTLINKER", "salir de sala desde cerrar sesion menu. IDSALA:" + ApplicationState.idSalaActual);
	    		}
				}
				
				//cerramos sesion
				error=conexion.cerrarSesion(getActivity());
				
				//si no hay error borramos la bbdd de cliente
				if (error==0){
					// Local cleanup runs only on a 0 result: accounts deleted, Facebook session
					// closed, an empty UsuarioApp stored under "usuario", the in-memory user id
					// set to 0, then the push device removed.
					Bbdd bd=((BaseAppActivity)getActivity()).bd;
					bd.delCuentas();
					
					//forzamos el logout de facebook
					onClickLogout();
					
					//borramos los datos del usuario
					UsuarioApp u=new UsuarioApp();
					ComplexPreferences complexPreferences=ComplexPreferences.getComplexPreferences(getActivity(), ApplicationState.estadoPref, 0);
		    		complexPreferences.putObject("usuario", u);
		    		complexPreferences.commit();
		    		
		    		//vaciamos el usuario
		    		ApplicationState.usuario.idUsuario=0l;
		    		
		    		//borramos el dispositivo en el servidor
		    		GCM push=new GCM();
		    		push.borrarDispositivo(getActivity());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			return error;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			
		}

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected void onPostExecute(Integer result) {
			//si no hay error volvemos a la pantalla del tutorial
			if(result==0 && getActivity()!=null){
				// On success the tutorial activity starts with "inicio" set to true and the
				// current activity is finished, so it is no longer on the back stack.
				Intent i=new Intent(getActivity(), TutorialActivity.class);
				i.putExtra("inicio", true);
				startActivity(i);
				getActivity().finish();
			}
		}
		
		@Override
		protected void onCancelled() {
			Toast toast=Toast.makeText(getActivity().getApplicationContext(),getString(R.string.opCancelada),Toast.LENGTH_LONG);
        	toast.setGravity(Gravity.CENTER, 0, 0);
        	toast.show();
		}
	}	
	
	/**
	 * Any exception while closing the Facebook session is swallowed so the rest of the logout
	 * continues; a session already closed is left alone.
	 */
	private void onClickLogout() {
	    try{
	    	Session session=Session.getActiveSession();
	        if (!session.isClosed()) {
	        	session.closeAndClearTokenInformation();
	        }
	    } catch (Exception e) {}
	}
	
	//ACTUALIZAR ICONO MENSAJES------------------------------------------------------------------------
	private Runnable actualizarMensajes=new Runnable() {
		// Reads only the local database, with no server call, and sets the host indicator to true
		// when at least one unread group exists.
		public void run() {
			try{
				Bbdd bd=((BaseAppActivity)getActivity()).bd;
				boolean resultado=false;
				if (bd.getGrupoSmsNoLeidos()>0){
					resultado=true;
				}
				
				BaseAppActivity ra =(BaseAppActivity)getActivity();
				ra.setEstadoMensajes(resultado);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
	};
	
	/**
	 * Created in the constructor and used only to post actualizarMensajes after each fragment
	 * switch.
	 */
	private Handler handler;
	//SALIR DE SALA ASYNCTASK--------------------------------------------------------------------------
	private class salirSala extends AsyncTask <Void, Void, Integer>{
		
		public salirSala(){
		}

		@Override
		protected Integer doInBackground(Void... params) {	
			try{
				synchronized (MenuListFragment.class) {
				// Resetting idSalaActual to 0 inside the lock means a task that runs right after
				// finds no room and skips the server call.
				if (ApplicationState.idSalaActual!=0){
	    			Salas salas=Salas.getSalas();
	    			salas.salirDeSala(getActivity(), ApplicationState.idSalaActual);
	    			ApplicationState.idSalaActual=0;
	    			
	    			Log.d("SPOTLINKER", "salir de sala desde seleccion elemento menu. IDSALA:" + ApplicationState.idSalaActual);
	    		}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Always returns 0; the task has no onPostExecute, so the value is never read.
			return 0;
		}
	}

}
