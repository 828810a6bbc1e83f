/*
 * Lets the user link, unlink and switch on or off one Facebook and one Twitter account. Once the
 * activity exists, cargaCuentas reads the stored accounts from the database, and its onPostExecute
 * fills the labels, the switches and the cuentaFacebook/cuentaTwitter fields that every click
 * handler tests. Tapping an empty Facebook label opens a Facebook session; statusCallback then
 * fetches the Graph user and runs guardaUsuarioRedBbdd, which saves the account and reloads the
 * list. Tapping an empty Twitter label swaps in TwitterWebviewFragment, and a long press unlinks.
 * guardar writes the switch states back to the database.
 */
package fragments.redes;

import activities.menuLateral.BaseAppActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.CuentaSocial;
import elbeTia.Enumerados;
import elbeTia.UsuarioApp;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;

import de.ankri.views.Switch;

import java.util.ArrayList;

import aldeZo.Usuarios;

import util.ComplexPreferences;
import util.Funciones;
import util.TypefaceSpan;

public class RedesSocialesFragment extends SherlockFragment {
	
	/**
	 * Each label shows the linked user name or the "add account" prompt; a tap links and a long
	 * press unlinks.
	 */
	private TextView textoFacebook = null, textoTwitter = null;
	
	/**
	 * Each switch mirrors isActivo of the loaded account and is disabled while no account of that
	 * network is loaded.
	 */
	private  Switch facebook = null, twitter = null;
	/**
	 * Null means no account of that network is stored; these are assigned only in
	 * cargaCuentas.onPostExecute.
	 */
	private  CuentaSocial cuentaFacebook = null, cuentaTwitter = null;	
	
	/**
	 * Built in onCreate with statusCallback and fed every lifecycle event below, so the Facebook
	 * SDK can track and restore the session.
	 */
	private UiLifecycleHelper uiHelper;	
	private Bbdd bd;
	private ProgressBar progreso;
	
	/**
	 * True only between a tap that calls login() and the handling of that login, so session
	 * callbacks not started by a tap do not save the account again.
	 */
	private boolean conectadoFb = false;
	
	/**
	 * Filled on a background thread by cargaCuentas and read in its onPostExecute; only the first
	 * element is ever used.
	 */
	private ArrayList<CuentaSocial> CuentasFb = new ArrayList<CuentaSocial>();
	private ArrayList<CuentaSocial> CuentasTw = new ArrayList<CuentaSocial>();	
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){  	
	    return inflater.inflate(R.layout.fragment_redes_sociales, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		 super.onActivityCreated(savedInstanceState);
		 
	    try{	    
	    	Funciones f = Funciones.getFunciones(getActivity());	    	
	    	View view = getView().findViewById(R.id.layoutRedesSocialesFragment);
	    	f.setFonts(getActivity(), view);
	    	
	    	// The database helper is borrowed from the host, so the host must be a
	    	// BaseAppActivity.
	    	bd = ((BaseAppActivity)getActivity()).bd;
	    	
	    	//Ponemos el título con los iconos y la iniciación de elementos
			SherlockFragmentActivity s = (SherlockFragmentActivity)getActivity();
			ActionBar actionBar = s.getSupportActionBar();
			SpannableString titulo = new SpannableString(getString(R.string.redesSociales));
			// The span runs from 0 to the title length, so the custom typeface covers the whole
			// title.
			titulo.setSpan(new TypefaceSpan(getActivity()), 0, titulo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    	actionBar.setTitle(titulo);
	    	actionBar.setDisplayOptions(31);	    	
	    	actionBar.setLogo(R.drawable.ic_action_menu);
			
			progreso = (ProgressBar)getView().findViewById(R.id.progressbar);
	    	twitter = (Switch)getView().findViewById(R.id.switchTwitter);
	    	facebook = (Switch)getView().findViewById(R.id.switchFacebook);
	    	textoTwitter = (TextView)getView().findViewById(R.id.twitter);
	    	textoFacebook = (TextView)getView().findViewById(R.id.facebook);
	    	
	    	textoTwitter.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The web login opens only when no Twitter account is loaded; tapping a linked
					// label does nothing.
					if (cuentaTwitter == null){
						progreso.setVisibility(View.VISIBLE);
						
				    	FragmentTransaction transaction = getFragmentManager().beginTransaction();
				    	// Asignamos el fragment al FrameLayout
				    	
				    	TwitterWebviewFragment f = new TwitterWebviewFragment();
				    	// The web view goes into the anadirCuenta container; the progress bar
				    	// stays visible until cancelarProgreso or a reload hides it.
				    	transaction.replace(R.id.anadirCuenta,f);
				    	transaction.show(f);
				    	
				    	//Eliminamos los iconos del action bar
						BaseAppActivity a = (BaseAppActivity)getActivity();
						ActionBar actionBar = a.getSupportActionBar();	
				    	SpannableString titulo = new SpannableString(getString(R.string.importarTwitter));
				    	titulo.setSpan(new TypefaceSpan(getActivity()), 0, titulo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				    	actionBar.setTitle(titulo);					
						// Only home-as-up and the title stay, hiding the menu logo while the web
						// login is shown.
						actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
				    	transaction.commit();
					}
				}
	    	});
	    	
	    	textoFacebook.setOnClickListener(new OnClickListener() {
	    		@Override
				public void onClick(View v) {
					// Login starts only when no Facebook account is loaded.
					if (cuentaFacebook == null){
						progreso.setVisibility(View.VISIBLE);
						login();	
					}
				}
	    	});
	    	
	    	//Para eliminar cuentas de otras redes sociales
	    	textoFacebook.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// The long press always returns true, so it is consumed even when there is
					// nothing to unlink.
					if (cuentaFacebook != null){
						//Mostramos la alerta
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage(getActivity().getString(R.string.desvincularCuenta))
						       .setIcon(R.drawable.icon_warning) 
								.setCancelable(false)
								.setPositiveButton(getActivity().getString(R.string.Si), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										//Eliminamos de la bbdd
										bd.delCuenta(cuentaFacebook.getUsuario());
										// The in-memory user and the copy saved in preferences are
										// both updated so they agree after unlinking.
										ApplicationState.usuario.tieneFb = false;
										
										ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(getActivity(), ApplicationState.estadoPref, Context.MODE_PRIVATE);
										UsuarioApp usuarioActual = complexPreferences.getObject("usuario", UsuarioApp.class);
										usuarioActual.tieneFb = false;
										usuarioActual.tokenFb = "";
										complexPreferences.putObject("usuario", usuarioActual);
										complexPreferences.commit();
										
										textoFacebook.setText(getString(R.string.anadirCuentaFb));
										// Rereads only the Facebook list; with the row gone,
										// onPostExecute sets cuentaFacebook to null and disables
										// the switch.
										actualizar(CuentaSocial.FACEBOOK);
									}
								}).setNegativeButton(getActivity().getString(R.string.No), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
						AlertDialog alert = builder.create();
						alert.show();
					}
					return true;
				}	    		
	    	});
	    	
	    	//Para eliminar cuentas de otras redes sociales
	    	textoTwitter.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (cuentaTwitter != null){
						//Mostramos la alerta
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage(getActivity().getString(R.string.desvincularCuenta))
								.setCancelable(false)
								.setIcon(R.drawable.icon_warning)
								.setPositiveButton(getActivity().getString(R.string.Si), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										//Eliminamos de la bbdd
										bd.delCuenta(cuentaTwitter.getUsuario());
										ApplicationState.usuario.tieneTw = false;
										
										ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(getActivity(), ApplicationState.estadoPref, Context.MODE_PRIVATE);
										UsuarioApp usuarioActual = complexPreferences.getObject("usuario", UsuarioApp.class);
										usuarioActual.tieneTw = false;
										// Twitter keeps both a token and a secret token, so both
										// are cleared.
										usuarioActual.token = "";
										usuarioActual.secretToken = "";
										complexPreferences.putObject("usuario", usuarioActual);
										complexPreferences.commit();
										
										textoTwitter.setText(getString(R.string.anadirCuentaTw));
										actualizar(CuentaSocial.TWITTER);
									}
								}).setNegativeButton(getActivity().getString(R.string.No), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
						AlertDialog alert = builder.create();
						alert.show();
					}
					return true;
				}	    		
	    	});	    	
	    	
	    	//Al cambiar el estado del switch de twitter modificamos el objeto del fragment
	    	twitter.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Only the in-memory account changes; nothing is stored until guardar runs.
					// This listener also fires from setChecked in onPostExecute, which is why the
					// account field is assigned before setChecked there.
					cuentaTwitter.setActivo(isChecked);
				}
	    	});
	    	
	    	//Al cambiar el estado del switch de facebook modificamos el objeto del fragment
	    	facebook.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					cuentaFacebook.setActivo(isChecked);
				}
	    	});
	    	
	    	cargaCuentas tarea = new cargaCuentas(CuentaSocial.TODO);
			tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	    	
	    }catch (Exception e){
	    	e.printStackTrace();
	    }		 
	}
	
	
	//Método para realizar la actualización
	public void actualizar(int tipo){
		cargaCuentas tarea = new cargaCuentas(tipo);
		tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);			
	}
	
	//Guardar cuentas
	public void guardar(){
		// The database stores the active state as 1 or 0.
		int activo = 0;
		if (cuentaFacebook != null){
			// The user's Facebook flag follows the switch; with no account it is set to false.
			ApplicationState.usuario.tieneFb = cuentaFacebook.isActivo();
			if (cuentaFacebook.isActivo()) activo = 1;
			
			//Añadimos el usuario actual a la BBDD.
			bd.addCuenta(cuentaFacebook.getUsuario(), cuentaFacebook.getToken(), cuentaFacebook.getSecretToken(),  CuentaSocial.FACEBOOK, activo, cuentaFacebook.getUsuarioId());
		}else
			ApplicationState.usuario.tieneFb = false;
	
		// Reset so the Facebook value does not carry over to Twitter.
		activo = 0;		
		if (cuentaTwitter != null){
			if (cuentaTwitter.isActivo()) activo = 1;
			
			//Añadimos el usuario actual a la BBDD.
			bd.addCuenta(cuentaTwitter.getUsuario(), cuentaTwitter.getToken(), cuentaTwitter.getSecretToken(),  CuentaSocial.TWITTER, activo, cuentaTwitter.getUsuarioId());
		}
	}
	
	public void cancelarProgreso(){
		progreso.setVisibility(View.GONE);
	}
	
	private void login(){
		// Set before opening the session so statusCallback knows this change came from a tap.
		conectadoFb = true;
		// Passing true allows the SDK to show its login screen when no cached session exists.
		Session.openActiveSession(getActivity(), this, true, statusCallback);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Forwards the result to the SDK so a login started by login() can finish and reach
	    // statusCallback.
	    uiHelper.onActivityResult(requestCode, resultCode, data);
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);

	    // Created in onCreate, before onActivityCreated can start a login, so the callback is
	    // registered in time.
	    uiHelper = new UiLifecycleHelper(getActivity(), statusCallback);
	    uiHelper.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);  
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		// Clears the menu, inflates the general menu and removes the connection item.
		menu.clear();
	    inflater.inflate(R.menu.menugeneral, menu);
		menu.removeItem(R.id.itemConexion);
	    super.onCreateOptionsMenu(menu, inflater);	
	}
	
	@Override
	public void onPause(){ 
		super.onPause();
		uiHelper.onPause();	
	}
	
	@Override
	public void onResume(){ 
		super.onResume();
	    uiHelper.onResume();	
	}
	
	@Override
	public void onDestroy(){ 
		super.onDestroy(); 
		uiHelper.onDestroy();
	}
	
	
	// Método para controlar el cambio de estados de la sesión (error, conectado...)
	private StatusCallback statusCallback = new StatusCallback() {
	    @Override
	    public void call(final Session session, SessionState state, Exception exception) {
	        // Once the session is open, the user's own Graph profile is requested asynchronously.
	        if (session.isOpened()) {
	            Request.newMeRequest(session, new Request.GraphUserCallback() {

	                @Override
	                public void onCompleted(GraphUser user, Response response) {
	                    // Results from a session that is no longer the active one are ignored.
	                    if (session == Session.getActiveSession()) {
	                    	if (conectadoFb){
		                        if (user != null) {
		                        	// Facebook has no secret token, so an empty string is stored
		                        	// in its place.
		                        	guardaUsuarioRedBbdd tarea2 = new guardaUsuarioRedBbdd(CuentaSocial.FACEBOOK, session.getAccessToken(), "", user.getName(), user.getId());
		                        	tarea2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		                        }
	                    	}
	                    	// Cleared whether or not a user came back, so later callbacks for the
	                    	// same session do not save again.
	                    	conectadoFb = false;
	                    }
	                }
	            }).executeAsync();
	        } else if (state.isClosed() && conectadoFb) {
	            conectadoFb = false;
	            progreso.setVisibility(View.GONE);
	        }
	    }
	};
	
	private class cargaCuentas extends AsyncTask<Void, Void, Integer> {
		
		private int tipo = 0;
		
		public cargaCuentas(int tipo) {
			this.tipo = tipo;
		}
		
		protected Integer doInBackground(Void... arg0) {
			try{					
				// Only the requested lists are replaced; the other keeps its earlier contents. For
				// example, actualizar(FACEBOOK) after unlinking rereads CuentasFb, while the
				// Twitter label is refilled from the CuentasTw already held.
				if (tipo == CuentaSocial.FACEBOOK || tipo == CuentaSocial.TODO) CuentasFb = bd.getCuentas(CuentaSocial.FACEBOOK); 
				if (tipo == CuentaSocial.TWITTER || tipo == CuentaSocial.TODO) CuentasTw = bd.getCuentas(CuentaSocial.TWITTER); 		
			}catch (Exception e){
				e.printStackTrace();
			}			
			// The result is not used by onPostExecute.
			return 0;
		}
		
		
		protected void onProgressUpdate(Void... values) {
		}	    
	   
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the bar shows for every load.
			progreso.setVisibility(View.VISIBLE);
		}

		protected void onPostExecute(Integer result) {
			// Only the first stored account of each network is shown and edited.
			if (CuentasTw.size() > 0){
				textoTwitter.setText(CuentasTw.get(0).getUsuario());
				cuentaTwitter = CuentasTw.get(0);
				twitter.setChecked(CuentasTw.get(0).isActivo());
				twitter.setEnabled(true);
			}else{
				textoTwitter.setText(getString(R.string.anadirCuentaTw));
				twitter.setChecked(false);
				cuentaTwitter = null;
				twitter.setEnabled(false);
			}
			
			if (CuentasFb.size() > 0){
				textoFacebook.setText(CuentasFb.get(0).getUsuario());
				facebook.setEnabled(true);
				cuentaFacebook = CuentasFb.get(0);
				facebook.setChecked(CuentasFb.get(0).isActivo());
			}else{
				textoFacebook.setText(getString(R.string.anadirCuentaFb));
				facebook.setChecked(false);
				cuentaFacebook = null;
				facebook.setEnabled(false);
			}

			// Every load ends here, which also hides a bar left visible by a Facebook login.
			progreso.setVisibility(View.GONE);
		}				
		
		protected void onCancelled() {
			// Shows a centred long toast saying the operation was cancelled.
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();						
		}						
	}   
	
	private class guardaUsuarioRedBbdd extends AsyncTask<Void, Void, Integer> {
			
			private String usuario, token, secretToken, usuarioId;
			private int tipoRed;
			
			/**
			 * The arguments come as type, token, secret, user name, user id, which differs from
			 * the order addCuenta takes.
			 */
			public guardaUsuarioRedBbdd(int tipo, String t, String st, String usu, String userId){
				tipoRed = tipo;
				token = t;
				secretToken = st;
				usuario = usu;
				usuarioId = userId;
			}
			
			protected Integer doInBackground(Void... arg0) {
				try{				
					//Añadimos el usuario actual a la BBDD.
					bd.addCuenta(usuario, token, secretToken, tipoRed, 1, usuarioId);
					ApplicationState.usuario.tokenFb = token;
					ApplicationState.usuario.tieneFb = true;
					Log.d("SPOTLINKER", "token FB recibido");
					
					ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(getActivity(), ApplicationState.estadoPref, Context.MODE_PRIVATE);
					UsuarioApp usuarioActual = complexPreferences.getObject("usuario", UsuarioApp.class);
					usuarioActual.tieneFb = true;
					usuarioActual.tokenFb = token;
					complexPreferences.putObject("usuario", usuarioActual);
					complexPreferences.commit();	
					
					Usuarios u = Usuarios.getUsuarios();
					// Links the Facebook user id and token to the app user through Usuarios, with
					// the Facebook registration type.
					u.vincularFacebook(getActivity(), Enumerados.TipoRegistro.FACEBOOK.valor, usuarioId, token);
				}catch (Exception e){
					e.printStackTrace();
				}			
				return 0;
			}

			protected void onPostExecute(Integer result) {
				// Rereads only the saved network's list, which fills cuentaFacebook and hides the
				// progress bar.
				actualizar(tipoRed);
			}				
			
			protected void onCancelled() {
				Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();						
			}						
		}   

}
