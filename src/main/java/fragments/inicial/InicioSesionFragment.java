/*
 * Drives the login screen. Once the activity exists it wires the username, password and button
 * views, and offers two ways to sign in; each does its server work off the UI thread in an
 * AsyncTask. Typed credentials go through IniciarSesion, which calls Usuarios.entrar with the
 * hashed password. The social button opens a Facebook Session, and its callback fetches the Graph
 * user and passes the id and access token to cargaUsuarioFB. Both paths fill the shared
 * ApplicationState.usuario, record the user in the Bbdd borrowed from InicioSesionActivity,
 * persist it through ComplexPreferences and sync the agenda. Meanwhile cargaCuentasUsuarios fills
 * the username suggestions.
 */
package fragments.inicial;

import activities.inicial.InicioSesionActivity;
import activities.inicial.RecuperarPassActivity;
import activities.inicial.ValidacionActivity;
import activities.menuLateral.BaseAppActivity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.CredencialesUsuario;
import elbeTia.CuentaSocial;
import elbeTia.OperacionesComunes;
import elbeTia.UsuarioApp;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.actionbarsherlock.app.SherlockFragment;
import com.crashlytics.android.Crashlytics;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.regex.Pattern;

import aldeZo.Usuarios;

import util.ComplexPreferences;
import util.Funciones;
import util.HashUtil;

public class InicioSesionFragment extends SherlockFragment{
	
	private AutoCompleteTextView usuario;
	private EditText pass;
	private ProgressBar progreso;
	/**
	 * Borrowed from the hosting activity in onActivityCreated, so it is null before then; all
	 * three AsyncTasks read it from background threads.
	 */
	private Bbdd bd;
	private Button btnLogin, btnRecPass, btnLoginFB;
    /**
     * Created in onCreate with statusCallback, then given every lifecycle event below so the
     * Facebook Session follows this fragment.
     */
    private UiLifecycleHelper uiHelper;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.fragment_iniciosesion, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);
		
		try {
			//Fuentes de texto
	    	Funciones f = Funciones.getFunciones(this.getActivity());
	    	f.setFonts(this.getActivity(), this.getView().findViewById(R.id.layoutInicioSesionFragment));
	    	
	    	// The cast assumes InicioSesionActivity is the host; any other host throws
	    	// ClassCastException, which the catch logs, leaving the views below unwired.
	    	this.bd = ((InicioSesionActivity)getActivity()).bd;
	    	
	    	this.btnLogin = (Button)getView().findViewById(R.id.inicioSesion);
	    	this.btnRecPass = (Button)getView().findViewById(R.id.recPass);
	    	this.usuario = (AutoCompleteTextView)getView().findViewById(R.id.editTextUsuario);
	    	this.pass = (EditText)getView().findViewById(R.id.editTextPass);
	    	this.progreso = (ProgressBar)getView().findViewById(R.id.progressbar);
	    	this.btnLoginFB = (Button)getView().findViewById(R.id.iniciofb);
	  
	    	this.btnLogin.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					loginIn();
				}
			});
	    	
	    	this.btnRecPass.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), RecuperarPassActivity.class));
				}
				});
	    	
	    	this.btnLoginFB.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					login();
				}
			});
	    	
	    	// The keyboard's next action on the username moves focus to the password; any other
	    	// action returns false so default handling still applies.
	    	this.usuario.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
		    	 	boolean handled = false;
		    	      if (actionId == EditorInfo.IME_ACTION_NEXT) {
		    	    	  pass.requestFocus();
		    	      handled = true;
		    	      }
		    	      return handled;
				}
			});
	    	
	    	this.pass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
		    	 	boolean handled = false;
		    	      // The send action on the password field submits just as the login button
		    	      // does.
		    	      if (actionId == EditorInfo.IME_ACTION_SEND) {
		    	    	  loginIn();
		    	      handled = true;
		    	      }
		    	      return handled;
				}
			});
	    	
	    	// The thread pool executor keeps this suggestion load from queueing behind
	    	// IniciarSesion, which uses plain execute() and so the serial executor.
	    	cargaCuentasUsuarios tarea = new cargaCuentasUsuarios(this.getActivity());
	    	tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}
	
	/**
	 * Starts IniciarSesion only when both fields are non-empty; text is not trimmed, so a field
	 * holding only spaces counts as filled. Otherwise a centred toast asks the user to fill the
	 * fields.
	 */
	private void loginIn(){
		try {
			if (!this.usuario.getText().toString().equals("") && !this.pass.getText().toString().equals("")){
	  	    	IniciarSesion tarea = new IniciarSesion(this.usuario.getText().toString(), this.pass.getText().toString());
	  	    	tarea.execute();
	  	    }
	    	else{
				Toast toast = Toast.makeText(this.getActivity(), this.getString(R.string.errorRellenarCampos), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER,0, 0);
				toast.show();			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private void login() {
	    // Passing true lets the SDK show its login UI when no cached session exists; the outcome
	    // returns through onActivityResult and uiHelper to statusCallback.
	    Session.openActiveSession(this.getActivity(), this, true,statusCallback);
	}
	
	/**
	 * Shared by login() and uiHelper, so it fires on every session state change but acts only once
	 * the session is open. The identity check drops a reply for a session that has since been
	 * replaced, and a null user does nothing.
	 */
	private Session.StatusCallback statusCallback = new Session.StatusCallback() {
		  @Override
		  public void call(final Session session, SessionState state, Exception exception) {
		    if (session.isOpened()) {
		      Request.newMeRequest(session, new Request.GraphUserCallback() {
		        @Override
		        public void onCompleted(GraphUser user, Response response) {
		          if (session == Session.getActiveSession()) {
		            if (user != null) {
		                      
		                      cargaUsuarioFB tarea = new cargaUsuarioFB(getActivity(),user.getId(),session.getAccessToken());
		                      tarea.execute();	                    
		            }
		          }
		        }
		      }).executeAsync();
		    }
		  }
		};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Lets the result of the Facebook login screen complete the pending Session.
	    uiHelper.onActivityResult(requestCode, resultCode, data);                       

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // getActivity() is available here because onCreate runs after the fragment is attached.
	    uiHelper = new UiLifecycleHelper(this.getActivity(), statusCallback);  
	    uiHelper.onCreate(savedInstanceState);                                         
	}

	@Override
	public void onPause() {
	    super.onPause();
	    uiHelper.onPause();                                                           
	}
    
	@Override
	public void onResume() {
	    super.onResume();
	    uiHelper.onResume();                                                                     
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
	    super.onSaveInstanceState(bundle);
	    uiHelper.onSaveInstanceState(bundle);                                                    
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    uiHelper.onDestroy();                                                                    
	}
	
	/**
	 * Returns a string resource id on success, -2 when the account needs validation, and 0
	 * otherwise; onPostExecute branches on that value.
	 */
	private class IniciarSesion extends AsyncTask<Void, Void, Integer>{

		
		/**
		 * Code returned by entrar; 0, -72 and -110 are all handled as a sign-in that produced a
		 * user.
		 */
		Long codError = 0L;
		String usu = "";
		String pass_text = "";
		
		public IniciarSesion(String pUsu, String pPass){
			this.usu = pUsu;
			this.pass_text = pPass;
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			
			int mensaje = 0;
			
			try {
				Usuarios peticiones = Usuarios.getUsuarios();
				// The typed password is hashed before sending; the final argument is true here,
				// whereas MainFragment's automatic sign-in passes false.
				this.codError = peticiones.entrar(this.usu, HashUtil.GetHash(this.pass_text), InicioSesionFragment.this.getActivity(), true);
				
				if (this.codError==0 || this.codError==-72 || this.codError==-110){
					mensaje = R.string.usuValido;
					
					// The social flags come from whether the local database holds a Twitter and a
					// Facebook account.
					ApplicationState.usuario.setCuentas(bd.tieneCuenta(CuentaSocial.TWITTER), bd.tieneCuenta(CuentaSocial.FACEBOOK));
					
					bd.addUsu(ApplicationState.usuario.idUsuario.intValue(), ApplicationState.usuario.alias, ApplicationState.usuario.pass, ApplicationState.usuario.esStaff, false);
					
					//Guardo los datos del usuario en las preferencias
					UsuarioApp usu = new UsuarioApp();
					usu.alias = ApplicationState.usuario.alias;
					// A new UsuarioApp is stored instead of ApplicationState.usuario itself, with
					// idUltimoAviso set to 0; fields not copied here are not persisted from this
					// path.
					usu.idUltimoAviso = 0;
					usu.pass = ApplicationState.usuario.pass;
					usu.idUsuario = ApplicationState.usuario.idUsuario;
					usu.foto = ApplicationState.usuario.foto;
					usu.correo = ApplicationState.usuario.correo;
					usu.esStaff = ApplicationState.usuario.esStaff;
					
					// Saved under the key usuario in the estadoPref store; MainFragment reads this
					// key at startup to sign in again without the form.
					ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(InicioSesionFragment.this.getActivity(), ApplicationState.estadoPref, 0);
					complexPreferences.putObject("usuario", usu);
			        complexPreferences.commit();
			        OperacionesComunes.sincronizacionAgenda(InicioSesionFragment.this.bd, InicioSesionFragment.this.getActivity());
				}
				
				// Checked after the success block, so a -110 user is still saved and synced; only
				// the result changes, to -2, to send them to validation.
				if (codError == -110){
					//El usuario necesita validación
					mensaje = -2;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}
			
			return mensaje;
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
		}
		
		@Override
		protected void onPreExecute() {
			progreso.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			try {
				
				// A positive result can only be the usuValido resource id, so the toast shows that
				// text. For -2 ValidacionActivity opens without finishing this screen, and for 0
				// only the spinner hides.
				if (result>0){	
					startActivity(new Intent(InicioSesionFragment.this.getActivity(), BaseAppActivity.class));
					InicioSesionFragment.this.getActivity().finish();
	        	
	        		Toast toast = Toast.makeText(InicioSesionFragment.this.getActivity(), result, Toast.LENGTH_LONG);
	        		toast.setGravity(Gravity.CENTER,0, 0);
	        		toast.show();
				}
				else if (result == -2){
					Intent i = new Intent(InicioSesionFragment.this.getActivity(), ValidacionActivity.class);
		            InicioSesionFragment.this.startActivity(i);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}
			
			// Sits after the try/catch, so the spinner also hides when a branch above throws.
			progreso.setVisibility(View.GONE);
		}
		
		@Override
		protected void onCancelled() {
			Toast toast = Toast.makeText(InicioSesionFragment.this.getActivity(), InicioSesionFragment.this.getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER,0, 0);
			toast.show();
		}
	}
	
	/**
	 * Builds the username suggestions: saved users from Bbdd first, then each device account name
	 * that matches the email pattern and is not yet listed.
	 */
	private class cargaCuentasUsuarios extends AsyncTask<Void, Void, Integer> {

		private Activity act;
		private ArrayList<String> usuarios;
		
		public cargaCuentasUsuarios(Activity a){
			this.act = a;
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
					
			try {
				
				//Obtengo los usuarios guardados y los de las cuentas de correo configuradas en el dispositivo
				usuarios = bd.getUsuariosGuardados();
				
				//Compruebo que sea un correo válido
				Pattern emailPattern = Patterns.EMAIL_ADDRESS;
				// Reading accounts needs the GET_ACCOUNTS permission; if this throws, the catch
				// keeps the saved users already loaded into usuarios.
				Account[] accounts = AccountManager.get(InicioSesionFragment.this.getActivity()).getAccounts();
				for (Account account : accounts) {
				    if (emailPattern.matcher(account.name).matches()) {
				        // Stops a saved user from appearing again as an account, and two accounts
				        // with the same name from appearing twice.
				        if (!usuarios.contains(account.name)){
				        	this.usuarios.add(account.name);
				        }
				    }
				}
			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}
		
			return 0;
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
		}
		
		@Override
		protected void onPreExecute() {
			progreso.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			try {
				// Built on the UI thread from the list that doInBackground filled.
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(InicioSesionFragment.this.getActivity(), R.layout.itemcuentasusuario, usuarios);
				usuario.setAdapter(adapter);
			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}
			
			progreso.setVisibility(View.GONE);
		}
		
		@Override
		protected void onCancelled() {
			Toast toast = Toast.makeText(act.getApplicationContext(), InicioSesionFragment.this.getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER,0, 0);
			toast.show();
		}
	}
	
	/**
	 * Exchanges the Facebook user id and token for an app account through entrarConOtraApp. Only
	 * an activated account is stored and leads to BaseAppActivity; otherwise the spinner just
	 * hides.
	 */
	private class cargaUsuarioFB extends AsyncTask<Void, Void, Integer>{
		//Clase privada que se encarga de cargar los datos del usuario almacenados en facebook
		private Activity act;
		private CredencialesUsuario usuario = null;
		private String iduserFb;
		private String token;
		
		//Constructor de la clase
		public cargaUsuarioFB(Activity a, String id, String t){
			this.act = a;
			this.iduserFb = id;
			this.token = t;
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			
			try{
	    		//Instancia de Usuario para hacer la petición al servidor
	    		Usuarios u = Usuarios.getUsuarios();
	    	
	    		//Inicio sesion con la cuenta de facebook y guardo los datos en usuario
	    		this.usuario = u.entrarConOtraApp(InicioSesionFragment.this.getActivity(), this.iduserFb, this.token);
	    	
	    		// A null result or an account that is not activated skips all storage, and
	    		// onPostExecute repeats the same two checks to decide whether to navigate.
	    		if (this.usuario!=null){
	    			if (this.usuario.activado){
	    				//Guardo las credenciales del usuario y su token
	    				ApplicationState.usuario.idUsuario = this.usuario.idUsuario;
	    				ApplicationState.usuario.tieneFb = true;
	    				// Records this as a Facebook sign-in: tieneFb is set, tieneTw cleared and
	    				// the access token kept.
	    				ApplicationState.usuario.tieneTw = false;
	    				ApplicationState.usuario.tokenFb = this.token;
	    				ApplicationState.usuario.alias = this.usuario.alias;
	    				ApplicationState.usuario.idUltimoAviso = 0;
	    				ApplicationState.usuario.pass = this.usuario.passCifrado;
	    			
	    				ApplicationState.usuario.esStaff = this.usuario.esStaff;
	    				
	    				//Almaceno el usuario en la bd interna del dispositivo
	    				bd.addUsu(this.usuario.idUsuario.intValue(), this.usuario.alias, this.usuario.passCifrado, this.usuario.esStaff, false);
	    				
	    				//Almaceno la cuenta del usuario en la base de datos interna del dispositivo
	    				bd.addCuenta(this.usuario.correo, this.token, "", CuentaSocial.FACEBOOK, 1, this.iduserFb);
	    				
	    				// The whole ApplicationState.usuario is stored here, unlike IniciarSesion,
	    				// which copies chosen fields into a new UsuarioApp, so the Facebook flags
	    				// and token are saved as well.
	    				ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(InicioSesionFragment.this.getActivity(), ApplicationState.estadoPref, 0);	
	    				complexPreferences.putObject("usuario", ApplicationState.usuario);
	    				complexPreferences.commit();
	    							    				
	    				OperacionesComunes.sincronizacionAgenda(InicioSesionFragment.this.bd, InicioSesionFragment.this.getActivity());
	    			}
	    		}

	    	} catch (Exception e) {
	    		e.printStackTrace();
	    		Crashlytics.logException(e);
	    	}
			
			return 0;
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
		}
		
		@Override
		protected void onPreExecute() {
			progreso.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			try{
		    	if (this.usuario!=null){
		    		if (this.usuario.activado){
		    			startActivity(new Intent(InicioSesionFragment.this.getActivity(), BaseAppActivity.class));
		    			InicioSesionFragment.this.getActivity().finish();
		    		}
		    	}
			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}
			
			progreso.setVisibility(View.GONE);
		}
		
		@Override
		protected void onCancelled() {
			Toast toast = Toast.makeText(this.act.getApplicationContext(), InicioSesionFragment.this.getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER,0, 0);
			toast.show();
		}
	}
}
