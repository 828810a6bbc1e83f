package activities.agenda;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import bbdd.Bbdd;

import elbeTia.CuentaSocial;
import elbeTia.UsuarioApp;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;

import java.util.ArrayList;

import aldeZo.Usuarios;

import util.ComplexPreferences;

public class AnadirContactoFbActivity extends SherlockFragmentActivity {

	private UiLifecycleHelper uiHelper;
	private Button buscar;
	private boolean conectadoFb = false;
	private Activity act;
	private Bbdd bd;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_anadir_contacto_fb);
		//para fijar la orientacion segun si es tablet o movil (a true tablet a false movil)
		boolean isTablet = getResources().getBoolean(R.bool.esTablet);
		if (isTablet){
			Log.d("SPOTLINKER","orientacion: estoy en un tablet");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				
		}
		else{
			Log.d("SPOTLINKER","orientacion: estoy en un movil");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		ActionBar actionBar = getSupportActionBar();		
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME |ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setTitle(getString(R.string.anadirContacto));
		bd = new Bbdd(this);
		bd.abrir();
		act = this;
		TextView texto= (TextView)findViewById(R.id.texto2);
		texto.setText(getString(R.string.anadirContactofbTexto2, getString(R.string.title_activity_main)));
		buscar= (Button)findViewById(R.id.buscar);
		try{			
			buscar.setOnClickListener(new View.OnClickListener() {				
				
				public void onClick(View arg0) {
					//comprobar si el usuario ya tenia cuenta de facebook como loggeado
					if (ApplicationState.usuario.tieneFb){
						//recuperar id de usuario
						ArrayList<CuentaSocial> cuentasfb = bd.getCuentasActivas(CuentaSocial.FACEBOOK);
						// An account counts as the current one when its stored token equals the
						// user's tokenFb. Active accounts are searched first, then all accounts;
						// if neither matches, the tap does nothing.
						String idUsuarioFb="";
						for (int i=0;i<cuentasfb.size();i++){
							if (cuentasfb.get(i).getToken().equals(ApplicationState.usuario.tokenFb)){
								idUsuarioFb= cuentasfb.get(i).getUsuarioId();
								// The button is disabled while a search runs and is re-enabled
								// only if the search fails.
								buscar.setEnabled(false);
								buscarUsuarios tarea = new buscarUsuarios(idUsuarioFb);
								tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								break;
							}
							//comprobar en cuenats inactivas si seguimos sin encontrarla
						}
						if ((cuentasfb.size()>0) && (idUsuarioFb.equals("")))
							Log.d("SPOTLINKER","No encuentro la cuenta fb en la base de datos de activas");
						if (idUsuarioFb.equals("")){
							cuentasfb = bd.getCuentas(CuentaSocial.FACEBOOK);
							for (int i=0;i<cuentasfb.size();i++){
								if (cuentasfb.get(i).getToken().equals(ApplicationState.usuario.tokenFb)){
									mostrarAviso(cuentasfb.get(i)); 
									break;
								}										
							}
						}
						
					}
					else
						login();
				}
			});
			
			
			//configurar fb
			uiHelper = new UiLifecycleHelper(this, statusCallback);
			uiHelper.onCreate(savedInstanceState);
			
		}catch (Exception e){e.printStackTrace();}
	}
	/*
	 * Función muestra un aviso preguntando por activar la cuenta de fb sin existir ya una cuenta active para esta red social
	 * @param cuentaFacebook {@link CuentaSocial}
	 * */
	private void mostrarAviso(final CuentaSocial cuentaFacebook){
		try{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.cuentaFbNoActiva))
			     .setIcon(R.drawable.ic_notificacion_admin)
			       .setCancelable(false)
			       .setPositiveButton(getString(R.string.activar), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {			        	   
			        	 // Re-saves the stored account with the same arguments
			        	 // guardaUsuarioRedBbdd uses, then starts the search with its user id.
			        	 bd.addCuenta(cuentaFacebook.getUsuario(), cuentaFacebook.getToken(), 
			        			 cuentaFacebook.getSecretToken(), CuentaSocial.FACEBOOK, 1, cuentaFacebook.getUsuarioId());
			    		buscar.setEnabled(false);
			    		buscarUsuarios tarea = new buscarUsuarios(cuentaFacebook.getUsuarioId());
			    		tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			           }
			       })
			       .setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }
			       });
			    		AlertDialog alert = builder.create();
			    		alert.show();
				
			}catch (Exception e){e.printStackTrace();}
	}
	/*
	 * Preparar para loggearse al usuario con Facebook
	 * */
	private void login(){
		// The flag limits the session callback to logins started here. It is cleared after the
		// first /me response, so later session changes don't repeat the save and search.
		conectadoFb = true;
		// Passing true lets the login UI appear when no session can be reused.
		Session.openActiveSession(this, true, statusCallback);
	}
	/*
	 * Session para loggearse
	 * */
	private Session.StatusCallback statusCallback = new Session.StatusCallback() {

		public void call(final Session session, SessionState state,
				Exception exception) {
			try{
			if (session.isOpened()) {
	    		// make request to the /me API
	    		Request.newMeRequest(session, new com.facebook.Request.GraphUserCallback() 
	    	    {
	    		  public void onCompleted(GraphUser user, Response response) 
	    		  {
	    			// callback after Graph API response with user object
	    			  if (session == Session.getActiveSession()) {
	    				  //conectado a facebook
	    				if (conectadoFb){
		    				// With no user the flag is still cleared, so the user has to tap
		    				// again.
		    				if (user != null) {
		    					//guardar en base de datos
		    					guardaUsuarioRedBbdd tarea2 = new guardaUsuarioRedBbdd(CuentaSocial.FACEBOOK,
									session.getAccessToken(),"",user.getName(), user.getId());
		    					// Saving the account and searching run in parallel. The search
		    					// uses the id from the response and doesn't wait for the save.
		    					tarea2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		    					//buscar ahora los usuarios que sean amigos de la red social			    					
		    					buscar.setEnabled(false);
		    					buscarUsuarios tarea = new buscarUsuarios(user.getId());
		    					tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		    				}
		    				conectadoFb = false;
	    				}
	    			  }
	    		  }
	    		}
	    		).executeAsync();
			}
			}catch (Exception e){e.printStackTrace();}
		}
	};
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}
	/*
	 * Implementación necesaria para facebook
	 * */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // The Facebook login result reaches the session only through uiHelper.
	    uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		
		//aqui cierro las bases de datos
		bd.cerrar();
	    // bd is opened in onCreate and again in each onResume, and closed here. The click handler
	    // and the tasks read it, so they depend on the screen being resumed.
	    uiHelper.onPause();	    
	    super.onPause();	    
	}

	@Override
	public void onResume() {		
		bd.activity = this;
		bd.abrir();
		super.onResume();
	    uiHelper.onResume();	    
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    uiHelper.onDestroy();
	}
	
	/*
	 * Guarda el usuario de una red social en la base de datos
	 * */
	private class guardaUsuarioRedBbdd extends AsyncTask<Void,Void,Integer> {
		
		private String token,usuario,usuarioId,secretToken;
		private int tipoRed ;
		
		public guardaUsuarioRedBbdd(int tipo, String t, String st, String usu,String userId){
			tipoRed = tipo;
			token = t;
			secretToken = st;
			usuario = usu;
			usuarioId = userId;
		}
		
		@Override
		protected Integer doInBackground(Void... arg0) {
			try{
				bd.addCuenta(usuario, token, secretToken, tipoRed,1,usuarioId);
				//actualizar variable de usuario
				ApplicationState.usuario.tokenFb = token;
				ApplicationState.usuario.tieneFb = true;
				Log.d("SPOTLINKER","token FB actualizado");
				//actualizar shared preferences
				//preparar complex preferences				
				ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(act, ApplicationState.estadoPref, Context.MODE_PRIVATE);    					
				UsuarioApp usuarioActual = complexPreferences.getObject("usuario",UsuarioApp.class);
				//cambiar valores
				usuarioActual.tieneFb = true;
				usuarioActual.tokenFb = token;
				//guardar de nuevo en las preferencias
		        complexPreferences.putObject("usuario", usuarioActual);        
		        complexPreferences.commit();				
				
			}catch (Exception e){e.printStackTrace();}
			// Always returns 0; errors are only printed.
			return 0;
		}	
	}
	/*
	 * Búsqueda de usuarios de una red social con esta app
	 * */
	private class buscarUsuarios extends AsyncTask<Void,Void,Boolean> {
		
		private String idUsuarioFB="";
		
		public buscarUsuarios(String idUsuarioFb){
			idUsuarioFB = idUsuarioFb;
		}
		
		@Override
		protected Boolean doInBackground(Void... arg0) {
			//paso como parametro el id del usuario que se ha logeado
			Boolean resultado ;
			try{
				Usuarios usuarios = Usuarios.getUsuarios();
				resultado = usuarios.buscarUsuariosFB(act,idUsuarioFB);				
			}catch (Exception e){e.printStackTrace();resultado= false;}
			return resultado;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			//el boton se vuelve a habilitar si la busqueda no tuvo exito
			try{
				buscar.setEnabled(!result);
				
			}catch (Exception e){e.printStackTrace();}
			super.onPostExecute(result);
		}
		
	}
}
