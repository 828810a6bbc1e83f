/*
 * Builds the side navigation menu from resource arrays filtered by a visibility array, and swaps
 * the host activity's content when an entry is picked. Each click first starts a background task
 * that leaves the current room, then picks a fragment from the clicked view's menu tag; anonymous
 * users get a login prompt instead for most entries. Creating the menu starts a background fetch
 * of new message groups that saves them locally and sets the activity's unread indicator, and
 * every fragment switch re-reads that indicator from the database 250 ms later. The logout and
 * anonymous-logout tasks wipe local accounts, the stored user, the Facebook session and the push
 * registration, then restart at the tutorial activity.
 */
package fragments.menuLateral;

import activities.inicial.TutorialActivity;
import activities.menuLateral.BaseAppActivity;

import adapters.AdapterMenuLateral2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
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

import elbeTia.ElementoMenu;
import elbeTia.Enumerados;
import elbeTia.GrupoUsuarios;
import elbeTia.RegionSalaStaff;
import elbeTia.UsuarioApp;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.facebook.Session;

import fragments.inicial.TutorialWebviewFragment;
import fragments.mensajes.ListadosMensajesFragment;
import fragments.mensajes.UsuariosBloqueadosFragment;
import fragments.perfiles.PerfilFragment;
import fragments.peticiones.ListaCheckinFragment;
import fragments.peticiones.ListaSalasStaffFragment;
import fragments.peticiones.PeticionesUsuarioFragment;
import fragments.redes.RedesSocialesFragment;
import fragments.salas.FavoritosFragment;
import fragments.tabs.TabsFragment;

import java.util.ArrayList;

import aldeZo.Mensajes;
import aldeZo.Salas;
import aldeZo.Usuarios;

import util.ComplexPreferences;
import util.GCM;

public class MenuListFragment2 extends ListFragment {

	private final int TIPOMAIL = 0;
	
	/**
	 * Created with the fragment on the main thread, so the delayed message refresh posted to it
	 * runs on the UI thread.
	 */
	private Handler handler = new Handler();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list, null);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		TypedArray imagenes = getResources().obtainTypedArray(R.array.imagenesElementosMenu);
		String[] elementos = getResources().getStringArray(R.array.elementosMenu);
		String[] cabeceras = getResources().getStringArray(R.array.cabecerasElementosMenu);
		// Holds sixteen empty details; the loop below indexes this, labels, cabeceras, visibilidad
		// and imagenes by the same position as elementos, so every menu resource array must line
		// up with elementos and have at most sixteen items.
		String[] detalles = {"","","","","","","","","","","","","","","","",};
		Enumerados.MenuLateral[] labels = Enumerados.MenuLateral.values();
		int[] visibilidad = getResources().getIntArray(R.array.visibilidadElementosMenu);
			
		
		// Staff users get these two entries whatever the resource says; the enum's valor is used
		// as the array index, so it must equal the entry's position in the resource arrays.
		if (ApplicationState.usuario.esStaff) {
			visibilidad[Enumerados.MenuLateral.PETICIONES_STAFF.valor] = 1;
			visibilidad[Enumerados.MenuLateral.USUARIOS_CHECKIN.valor] = 1;
		}
	
		ArrayList<ElementoMenu> menu = new ArrayList<ElementoMenu>();

		// Only positions marked 1 become entries, e.g. visibilidad {1,0,1} yields entries 0 and 2,
		// so list positions stop matching resource indexes; that is why clicks read the view tag
		// instead of the position.
		for (int i=0;i<elementos.length;i++)
		{
			if (visibilidad[i] == 1) {
				ElementoMenu m = new ElementoMenu(labels[i], cabeceras[i], elementos[i], detalles[i], imagenes.getDrawable(i));
				menu.add(m);
			}
		}
		// Recycled only after every drawable has been read, since the TypedArray can't be used
		// afterwards.
		imagenes.recycle();


		/*	Asignamos al adapter el nuevo array y lo seteamos en una lista de items del menu */
		AdapterMenuLateral2 adapter = new AdapterMenuLateral2(menu, getActivity());
		setListAdapter(adapter);

		// Starts the server fetch that sets the unread-messages indicator when the menu is first
		// built.
		setIconMensajes();		
		
	}
	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		Fragment newContent = null;

		// Runs on every click, even one that only opens a dialog, so the user leaves the current
		// room before any navigation.
		salirSala tarea = new salirSala();
		tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		// Aqui es donde decidimos que fragmento cargar
		// dependiendo del item que se clickee.

		Enumerados.MenuLateral elemento = (Enumerados.MenuLateral) v.getTag(R.id.elemento);
		
		// The tag is set under R.id.elemento by the adapter; a view without it gives a null enum
		// and the switch throws NullPointerException.
		switch (elemento) {
		case SALAS:
			String[] titulos = {getString(R.string.salasVirtuales),getString(R.string.novedades)} ;
			// SALAS and QR build the same two-tab fragment and differ only in the last boolean; QR
			// also requires a signed-in user.
			newContent = new TabsFragment(titulos, Enumerados.ConfiguracionPestanas.SALAS, false);
			break;	
		case QR:
			// A user counts as anonymous when the alias equals the localized anonymous-user
			// string; every guarded entry below uses this test.
			if (!ApplicationState.usuario.alias.equals(getString(R.string.usuarioAnonimo))) {
				String[] titulos1 = {getString(R.string.salasVirtuales),getString(R.string.novedades)} ;
				newContent = new TabsFragment(titulos1, Enumerados.ConfiguracionPestanas.SALAS, true);
			}
			else iniciarSesion();
			break;
		case FAVORITAS:
			if (!ApplicationState.usuario.alias.equals(getString(R.string.usuarioAnonimo)))
				newContent = new FavoritosFragment();
			else iniciarSesion();
			break;
		case PETICIONES_STAFF:
			if (!ApplicationState.usuario.alias.equals(getString(R.string.usuarioAnonimo))) {
				String[] titulosPeticion = {getString(R.string.abiertas),getString(R.string.cerradas)} ;
				newContent = new TabsFragment(titulosPeticion, Enumerados.ConfiguracionPestanas.PETICIONES);
			}
			else iniciarSesion();
			break;
		case USUARIOS_CHECKIN:
			if (!ApplicationState.usuario.alias.equals(getString(R.string.usuarioAnonimo))) {
				Bbdd bd	 = ((BaseAppActivity)getActivity()).bd;
				ArrayList<RegionSalaStaff> lSalas = bd.getSalasStaff(ApplicationState.usuario);

				// One staff room opens its check-in list directly, several open a room chooser,
				// and zero leaves newContent null so nothing is switched.
				if (lSalas.size() == 1) newContent = new ListaCheckinFragment(lSalas.get(0).idSala.intValue(),Enumerados.TipoOrigen.FRAGMENTO);
				else if (lSalas.size() > 1) newContent = new ListaSalasStaffFragment(lSalas);					
			}
			else iniciarSesion();
			break;
		case AGENDA:
			if (!ApplicationState.usuario.alias.equals(getString(R.string.usuarioAnonimo))) {
				String[] titulosAgenda = {getString(R.string.amigos),getString(R.string.contactos), getString(R.string.profesional) } ;
				newContent = new TabsFragment(titulosAgenda, Enumerados.ConfiguracionPestanas.AGENDA);
			}
			else iniciarSesion();
			break;			
		case MENSAJES:
			if (!ApplicationState.usuario.alias.equals(getString(R.string.usuarioAnonimo)))
				newContent = new ListadosMensajesFragment(Enumerados.TipoOrigen.FRAGMENTO);
			else iniciarSesion();
			break;
		case PETICIONES_USER:
			if (!ApplicationState.usuario.alias.equals(getString(R.string.usuarioAnonimo)))
				newContent = new PeticionesUsuarioFragment();
			else iniciarSesion();
			break;
		case PERFIL:
			if (!ApplicationState.usuario.alias.equals(getString(R.string.usuarioAnonimo)))
				newContent = new PerfilFragment();	
			else iniciarSesion();
			break;	
		case BLOQUEADOS:
			if (!ApplicationState.usuario.alias.equals(getString(R.string.usuarioAnonimo)))
				newContent = new UsuariosBloqueadosFragment();	
			else iniciarSesion();
			break;
		case REDES:
			if (!ApplicationState.usuario.alias.equals(getString(R.string.usuarioAnonimo)))
				newContent = new RedesSocialesFragment();
			else iniciarSesion();
			break;
		case TUTORIAL:
			newContent = new TutorialWebviewFragment();			
			break;
		case CERRAR_SESION:
			// The dialog is not cancelable, so the user must pick Continue or Cancel; only
			// Continue starts the server logout.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			builder.setMessage(getString(R.string.cerrarSesionText))
			.setIcon(R.drawable.icon_warning)
			.setCancelable(false)
			.setPositiveButton(getString(R.string.continuar),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					//llamada al servidor para cerrar la sesion
					CerrarSesion tarea = new CerrarSesion();
					tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			})
			.setNegativeButton(getString(R.string.cancelar),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();

			break;
		default:
			break;
		}

		// newContent stays null after a login prompt, the logout dialog, an empty staff room list
		// or the default case, and then the content is left as is.
		if (newContent != null)
			switchFragment(newContent);
	}
	/**
	 * Does nothing when the fragment is detached or hosted by another activity type; otherwise
	 * swaps content and schedules the unread refresh 250 ms later.
	 */
	private void switchFragment(Fragment fragment) {
		if (getActivity() == null || !(getActivity() instanceof BaseAppActivity))
			return;

		BaseAppActivity ra = (BaseAppActivity) getActivity();
		ra.switchContent(fragment);
		//actualizo
		handler.postDelayed(actualizarMensajes, 250);
	}

	/**
	 * Recomputes the unread flag from local data only; any exception, such as the fragment having
	 * been detached during the delay, is caught and printed.
	 */
	private Runnable actualizarMensajes = new Runnable ()
	{
		@Override
		public void run() {
			try
			{
				Bbdd bd = ((BaseAppActivity)getActivity()).bd;
				boolean mensajesRecibidos =  bd.getGrupoSmsNoLeidos() > 0;
				BaseAppActivity ra = (BaseAppActivity) getActivity();
				ra.setEstadoMensajes(mensajesRecibidos);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	};

	/**
	 * Passes the last stored message id so the server call only has to return newer groups; a
	 * database error is printed and no fetch starts.
	 */
	private void setIconMensajes()
	{
		try
		{
			Bbdd bd = ((BaseAppActivity)getActivity()).bd;
			int id = bd.ultimoUsuarioSms();

			//obtengo los ultimos mensajes tras el ultimo id de mensajes

			cargaMensajesServidor tarea = new cargaMensajesServidor(id);
			tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Any exception is ignored, so the rest of logout goes on even when the Facebook session can't
	 * be closed.
	 */
	private void onClickLogout () {

		try {
			Session session = Session.getActiveSession();
			if (!session.isClosed()) {
				session.closeAndClearTokenInformation();
			}	
		}
		catch (Exception e)
		{
			//no hago nada
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////
	//Modelo
	///////////////////////////////////////////////////////////////////////////////////////
	//Mensajes
	private class cargaMensajesServidor extends AsyncTask<Void,Void,Boolean> { 

		/**
		 * Id of the newest group already stored, sent to the server as the starting point.
		 */
		private int idUltimoMensaje = 0;

		public cargaMensajesServidor (int id)
		{
			idUltimoMensaje = id;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Stays false when any step throws, so a failed fetch clears the unread indicator.
			Boolean resultado = false;
			ArrayList<GrupoUsuarios> mensajesAux = new ArrayList<GrupoUsuarios> ();

			try
			{
				Mensajes m = Mensajes.getMensajes();
				mensajesAux = m.cargarGruposDeUsuarios(getActivity(), idUltimoMensaje);
				Bbdd bd = ((BaseAppActivity)getActivity()).bd;
				bd.addUsuariosSms(mensajesAux);
				// Counts every unread group in the database, not only the ones just fetched.
				resultado = bd.getGrupoSmsNoLeidos() > 0;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return resultado;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Boolean result) {
			try
			{
				// Runs on the UI thread; an exception, such as the fragment no longer being
				// attached, is printed instead of crashing.
				BaseAppActivity ra = (BaseAppActivity) getActivity();
				ra.setEstadoMensajes(result);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		protected void onCancelled() {
			final Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG); 
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();   
		}

	}
	
	private class salirSala extends AsyncTask<Void,Void,Integer> { 
		
		public salirSala(){}

		@Override
		protected Integer doInBackground(Void... params) {

			try
			{
				// Both room-leaving tasks lock the class object, so the check of idSalaActual and
				// the exit happen as one step and a room is not left twice by overlapping tasks.
				synchronized (MenuListFragment2.class) {
				if (ApplicationState.idSalaActual  != 0)
				{
					Salas salas = Salas.getSalas();
					salas.salirDeSala(getActivity(), ApplicationState.idSalaActual);
					ApplicationState.idSalaActual = 0;
					Log.d("SPOTLINKER", "salir de sala desde seleccion elemento menu. IDSALA:"+ApplicationState.idSalaActual);
				}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// The result is not read by the caller.
			return 0;
		}			
	}

	private class CerrarSesion extends AsyncTask<Void,Void,Integer> { 
		public CerrarSesion(){}

		@Override
		protected Integer doInBackground(Void... params) {
			// Starts at -1 so any exception skips local cleanup and, in onPostExecute, the
			// restart.
			int error = -1;

			try
			{
				Usuarios conexion = Usuarios.getUsuarios();

				synchronized (MenuListFragment2.class) {
				// Leaves the room before the session ends but does not reset idSalaActual here.
				if (ApplicationState.idSalaActual  != 0)
				{
					Salas salas = Salas.getSalas();
					salas.salirDeSala(getActivity(), ApplicationState.idSalaActual);
					Log.d("SPOTLINKER", "salir de sala desde cerrar sesion menu. IDSALA:"+ApplicationState.idSalaActual);
				}
				}

				// Local data is wiped only when the server answers 0.
				error = conexion.cerrarSesion(getActivity());
				if (error == 0)
				{
					//borro los datos de sqlite
					Bbdd bd = ((BaseAppActivity)getActivity()).bd;
					bd.delCuentas();
					onClickLogout();

					//borro los datos de usuario y pregunto por un nuevo usuario
					UsuarioApp u = new UsuarioApp();
					ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(getActivity(), ApplicationState.estadoPref, 0);
					complexPreferences.putObject("usuario",u);
					complexPreferences.commit();
					ApplicationState.usuario.idUsuario = 0L;

					//borro datos de GCM
					GCM push = new GCM ();
					// Removes the push registration for this device so the signed-out account gets
					// no notifications.
					push.borrarDispositivo(getActivity());

				}

			}
			catch (Exception e)
			{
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
			// Restarts at the tutorial with inicio set only on success and while attached, then
			// finishes the current activity.
			if (result == 0 && getActivity() != null)
			{
				Intent i = new Intent(getActivity(), TutorialActivity.class);
				i.putExtra("inicio", true);
				startActivity(i);	
				getActivity().finish();
			}
		}

		@Override
		protected void onCancelled() {
			final Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG); 
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();   
		}

	}
	
	
	/**
	 * Shown when an anonymous user picks a guarded entry; accepting throws away the anonymous
	 * session and returns to the start screen.
	 */
	private void iniciarSesion() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setMessage(getString(R.string.hacerLogin))
		.setIcon(R.drawable.icon_small)
		.setCancelable(true)
		.setPositiveButton(getString(R.string.inicioSesion),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				//borro la sesion anonima y vuelvo al inicio
				CerrarSesionAnonimo tarea = new CerrarSesionAnonimo();
				tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				
				
			}
		})
		.setNegativeButton(getString(R.string.cancelar),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private class CerrarSesionAnonimo extends AsyncTask<Void,Void,Integer> { 
		public CerrarSesionAnonimo(){}

		@Override
		protected Integer doInBackground(Void... params) {
			// Never changed below, so this task always returns -1; its onPostExecute ignores the
			// result.
			int error = -1;

			try
			{
				// Cleared directly with no server exit and no class lock, unlike the signed-in
				// logout.
				ApplicationState.idSalaActual  = 0;
								
				//borro los datos de sqlite
				Bbdd bd = ((BaseAppActivity)getActivity()).bd;
				bd.delCuentas();
				onClickLogout();

				//borro los datos de usuario y pregunto por un nuevo usuario
				UsuarioApp u = new UsuarioApp();
				ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(getActivity(), ApplicationState.estadoPref, 0);
				complexPreferences.putObject("usuario",u);
				complexPreferences.commit();
				ApplicationState.usuario.idUsuario = 0L;

				//borro datos de GCM
				GCM push = new GCM ();
				push.borrarDispositivo(getActivity());

			}
			catch (Exception e)
			{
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
				// Restarts regardless of the result or of an exception in the background step.
				Intent i = new Intent(getActivity(), TutorialActivity.class);
				i.putExtra("inicio", true);
				startActivity(i);	
				getActivity().finish();
			
		}

		@Override
		protected void onCancelled() {
			final Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG); 
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();   
		}

	}


}
