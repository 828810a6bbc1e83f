/*
 * Drives the user's own profile screen: it fills name, surname, photo and visibility switches
 * first from the local database and then from the server, lets the user replace the photo from
 * Facebook, Twitter, LinkedIn, the gallery or the camera, and hands the edited values to the
 * hosting activity when guardar is called. Loading is chained: cargaDatosUsuarioDB runs first and
 * starts cargaDatosUsuario from its onPostExecute, so the server step can read the tieneCache flag
 * the cache step set. The Facebook, Twitter and crop-result paths put a Bitmap in imgSala or show
 * it in imagenFinal and set modificado, and guardar passes those fields on. The host must be a
 * BaseAppActivity, a BaseAppInterface and a SherlockFragmentActivity, since onActivityCreated
 * casts it to all three.
 */
package fragments.perfiles;

import activities.administracion.AdminSalasActivity;
import activities.inicial.ValidacionActivity;
import activities.menuLateral.BaseAppActivity;
import activities.menuLateral.BaseAppInterface;
import activities.perfiles.PerfilProfesionalActivity;
import activities.perfiles.PerfilPublicoActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.CuentaSocial;
import elbeTia.Enumerados;
import elbeTia.Enumerados.TipoEstadoConexion;
import elbeTia.Usuario;
import elbeTia.UsuarioApp;
import elbeTia.UsuarioPerfil;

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
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;

import de.ankri.views.Switch;

import fragments.redes.LinkedinFragment;
import fragments.redes.TwitterWebviewFragment;

import imagenes.DescargaImagen;
import imagenes.GestorFotosUsuarios;
import imagenes.UsosBitmap;

import java.io.FileOutputStream;
import java.io.InputStream;

import selriVik.SrvPdaDatosUsuario;

import aldeZo.Staff;
import aldeZo.Usuarios;

import twitter4j.User;

import util.ComplexPreferences;
import util.Funciones;
import util.OperacionesTwitter;
import util.TypefaceSpan;

public class PerfilFragment extends SherlockFragment {
	private BaseAppInterface interfaz;
	private EditText nombre;
	private EditText apellidos;
	private Switch nombreVisible;
	private Switch usuarioInvisible;
	private Spinner selectPerfil;
	private Button btnPerfilPublico;
	private Button btnPerfilProfesional;
	private Button btnAdminSalas;
	private ImageView imagenUsuario;
	private ProgressBar progreso;
	private Bitmap fotoPorDefecto = null;
	private SherlockFragment fragment;
	private UiLifecycleHelper uiHelper;
	private ImageView imagenFinal;
	private Bitmap imgSala = null;
	/**
	 * Values stored in perfilSeleccionado and sent on save; the spinner maps position 1 to
	 * PROFESIONAL (2) and any other position to PUBLICO (1).
	 */
	private int PUBLICO = 1;
	private int PROFESIONAL = 2;
	private int perfilSeleccionado = PUBLICO;
	/**
	 * Set to true only when a new photo has been shown in imagenFinal, and passed to
	 * guardarPerfilUsuario together with imgSala.
	 */
	private boolean modificado = false;
	private Bbdd bd;
	/**
	 * URL of the photo last started by actualizarDatos, passed unchanged on save; it keeps the
	 * literal "S/F" until such a URL has been loaded.
	 */
	private String fotoOriginal = "S/F";
	/**
	 * tieneCache records that the local database returned the user, so the later server step can
	 * fall back to it when the server returns nothing.
	 */
	private boolean tieneCache = false;
	/**
	 * Gates guardar: it becomes true once the local database or the server returned the user, and
	 * stays false if neither did.
	 */
	private boolean usuarioValido = false;
	/**
	 * Raised by loginFB and cleared after the first completed Graph request, so the shared session
	 * callback imports a photo only after the user picked Facebook in the photo dialog.
	 */
	private boolean conectadoFb = false;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_perfil, container, false);
	}

	
	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);		
		// Any exception during setup is only printed, so setup stops at the failing step and the
		// remaining listeners and the two load tasks are never started.
		try{
			
			/**
			 * Funciones con librerias de fuentes
			 */
			Funciones f = Funciones.getFunciones(getActivity());
			f.setFonts(getActivity(),getView().findViewById(R.id.layoutPerfilFragment));
			
			// Kept so the anonymous dialog listener can pass this fragment, not the listener, to
			// Funciones.seleccionImagennoCROP.
			this.fragment = this;
			this.bd = ((BaseAppActivity)this.getActivity()).bd;
			this.interfaz = (BaseAppInterface)this.getActivity();
			
			//CABECERA
			SpannableString titulo = new SpannableString(this.getString(R.string.miPerfil)); 
		    titulo.setSpan(new TypefaceSpan(this.getActivity()), 0, titulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    SherlockFragmentActivity s = (SherlockFragmentActivity)this.getActivity();
		    ActionBar toolbar = s.getSupportActionBar();
			toolbar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP |ActionBar.DISPLAY_USE_LOGO |  ActionBar.DISPLAY_SHOW_HOME|
					ActionBar.DISPLAY_SHOW_TITLE|ActionBar.DISPLAY_SHOW_CUSTOM);
			toolbar.setLogo(R.drawable.ic_action_menu);
			toolbar.setTitle(titulo);
			
			// Placeholder shown by actualizarDatos while a downloaded photo is still loading.
			this.fotoPorDefecto = UsosBitmap.CargarBitmapId(getResources(),R.drawable.ic_avatar_usuario, 100, 100);
			this.progreso = (ProgressBar) getView().findViewById(R.id.progressbar);
			// imagenUsuario and imagenFinal are looked up by the same id, so they are one
			// ImageView: a loaded profile photo and an imported photo replace each other in it.
			this.imagenUsuario = (ImageView) getView().findViewById(R.id.imagen);
			this.nombreVisible = (Switch) getView().findViewById(R.id.switchNombre);
			this.selectPerfil = (Spinner) getView().findViewById(R.id.spinner);
			this.nombre = (EditText) getView().findViewById(R.id.nombreU);
			this.apellidos = (EditText) getView().findViewById(R.id.apellidosU);
			final TextView textoPerfil = (TextView) getView().findViewById(R.id.perfilSelected);
			this.imagenFinal = (ImageView) getView().findViewById(R.id.imagen);
			this.btnPerfilPublico = (Button) getView().findViewById(R.id.btnEditarPerfilPublico);
			this.btnPerfilProfesional = (Button) getView().findViewById(R.id.btnEditarPerfilProfesional);
			this.btnAdminSalas = (Button) getView().findViewById(R.id.btnAdministrar);
			this.usuarioInvisible = (Switch) getView().findViewById(R.id.switchInvitado);
			final ImageButton btnInfoSwitchNombre  = (ImageButton)getView().findViewById(R.id.logoInfo1);
			final ImageButton btnInfoSwitchInvisible = (ImageButton)getView().findViewById(R.id.logoInfo2);
			
			final String[] perfilesText = {this.getString(R.string.tuPerfilPublico),this.getString(R.string.tuPerfilProfesional)};
			
			this.selectPerfil.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View v,
						int position, long id) {
					
					textoPerfil.setText(perfilesText[position]);
					
					// Example: choosing the second entry (position 1) sets perfilSeleccionado to
					// 2; the first entry (position 0) sets it to 1.
					if (position==1)
						perfilSeleccionado = PROFESIONAL;
					else
						perfilSeleccionado = PUBLICO;
					
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
			
			// CompoundButton fires this listener on any checked-state change, including setChecked
			// in actualizarDatos, so loading data that flips the switch can also start the staff
			// task.
			this.usuarioInvisible.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Only staff users trigger the room exit and re-entry; for others the switch
					// value is read just when saving.
					if (ApplicationState.usuario.esStaff){
						saliryEntrarStaff tarea = new saliryEntrarStaff(usuarioInvisible.isChecked());
						tarea.execute();
					}
				}
			});
			
			this.imagenFinal.setClickable(true);
			this.imagenFinal.setOnClickListener(new View.OnClickListener() {

			    @Override
			    public void onClick(View view) {
			    	// Dialog positions are 0 Facebook, 1 Twitter, 2 LinkedIn, 3 gallery and 4
			    	// camera; the branches below rely on this order.
			    	String[] items = {getString(R.string.importarFacebook),getString(R.string.importarTwitter),getString(R.string.importarLinkedin),getString(R.string.imagenGaleria),getString(R.string.imagenCamara)};
			    	
			    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(getString(R.string.elegirImagen));
				    builder.setItems(items, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int pos) {
				        	try{
					            if (pos==0){
					            	loginFB();			            	
					            }else if (pos==1){
					            	// With a stored Twitter account the profile image is fetched
					            	// directly; without one the Twitter sign-in fragment is shown
					            	// instead.
					            	if (ApplicationState.usuario.tieneTw){
					            		cargaCuentaTw tarea = new cargaCuentaTw();
										tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					            	}else{
					            		((LinearLayout)getActivity().findViewById(R.id.perfilFragment)).setVisibility(View.VISIBLE);
										((RelativeLayout)getActivity().findViewById(R.id.layoutPerfilFragment)).setVisibility(View.GONE);
					            		Log.d("SPOTLINKER","anadiendo fragmento twitter");
										// The sign-in fragment replaces the hidden profile layout
										// in the perfilFragment container, and the action bar
										// drops its logo and custom view while it is shown.
										TwitterWebviewFragment f= new TwitterWebviewFragment();
										FragmentTransaction transaction = getFragmentManager().beginTransaction();
										transaction.replace(R.id.perfilFragment, f);
										transaction.show(f);
										
										BaseAppActivity a = (BaseAppActivity)getActivity();
										ActionBar actionBar = a.getSupportActionBar();
										SpannableString titulo = new SpannableString(getString(R.string.importarTwitter)); 
										titulo.setSpan(new TypefaceSpan(getActivity()), 0, titulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
										actionBar.setTitle(titulo);
										
										actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP|ActionBar.DISPLAY_SHOW_TITLE);
										transaction.commit();
					            	}								
					            }else if(pos==2){
					            	((LinearLayout)getActivity().findViewById(R.id.perfilFragment)).setVisibility(View.VISIBLE);
									((RelativeLayout)getActivity().findViewById(R.id.layoutPerfilFragment)).setVisibility(View.GONE);
									Log.d("SPOTLINKER","anadiendo fragmento linkedin");
									// Same container swap as the Twitter branch, with the LinkedIn
									// fragment built in its IMAGEN mode.
									LinkedinFragment f= new LinkedinFragment(LinkedinFragment.IMAGEN);
									FragmentTransaction transaction = getFragmentManager().beginTransaction();
									transaction.replace(R.id.perfilFragment, f);
									transaction.show(f);
									
									BaseAppActivity a = (BaseAppActivity)getActivity();
									ActionBar actionBar = a.getSupportActionBar();
									SpannableString titulo = new SpannableString(getString(R.string.importarLinkedin)); 
									titulo.setSpan(new TypefaceSpan(getActivity()), 0, titulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									actionBar.setTitle(titulo);
									
									actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP|ActionBar.DISPLAY_SHOW_TITLE);
									transaction.commit();
					            }else{
					            	// Positions 3 and 4 are passed through unchanged together with
					            	// a 200 by 200 size; the chosen image comes back through
					            	// onActivityResult.
					            	Funciones f = Funciones.getFunciones(getActivity());
									f.seleccionImagennoCROP(pos,fragment,200,200);
					            }
				        	}catch(Exception e){
				        		// Any failure while starting a photo source ends in this single
				        		// generic message.
				        		Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.errorCargaImagen), Toast.LENGTH_LONG); 
								toast.setGravity(Gravity.CENTER, 0, 0); 
								toast.show();
				        	}
				        }
				    });
				    builder.show();
			    }
			});
			
			this.btnPerfilPublico.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Both profile editors start with request code 4 and extra tipo 4;
					// onActivityResult keeps imgSala for code 4 and asks the host to load window 1
					// when the editor returns result code 1.
					Intent i = new Intent(getActivity(), PerfilPublicoActivity.class); 
					i.putExtra("tipo", 4);
					startActivityForResult(i,4);
					
				}
			});
			
			this.btnPerfilProfesional.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(), PerfilProfesionalActivity.class);
					i.putExtra("tipo", 4);
					startActivityForResult(i,4);
					
				}
			});
			
			Button btnValidar = (Button)getView().findViewById(R.id.btnValidar);
			// The validation button is hidden once the global state says the user is validated; it
			// is otherwise always shown.
			if (ApplicationState.usuarioValidado)
				btnValidar.setVisibility(View.GONE);
			
			btnValidar.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent i = new Intent(getActivity(), ValidacionActivity.class); 	
					startActivity(i);
				}
			});
			
			this.btnAdminSalas.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(), AdminSalasActivity.class); 	
					startActivity(i);
				}
			});
			
			btnInfoSwitchNombre.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					infoOnClick(getString(R.string.activarNombreOculto));	
				}
			});
			
			btnInfoSwitchInvisible.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					infoOnClick(getString(R.string.activarModoInvisible));					
				}
			});
			
			
			// Starts the cache load; the server load is chained from its onPostExecute rather than
			// started here, so the two never race on tieneCache.
			cargaDatosUsuarioDB tarea= new cargaDatosUsuarioDB();
			tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
			
			// The room-admin check runs in parallel with the profile load and only toggles the
			// admin button.
			comprobarAdminSalas tarea2 = new comprobarAdminSalas();
			tarea2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows a cancelable message dialog whose single button just closes it; used by both info
	 * buttons.
	 */
	private void infoOnClick(String mensaje){
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		builder.setMessage(mensaje)
		       .setIcon(R.drawable.icon_small)
		       .setCancelable(true)
		       .setPositiveButton(this.getString(R.string.aceptar),
		               new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Applies loaded profile data to the views; a null argument leaves every view as it is, which
	 * happens when the server task found nothing.
	 */
	private void actualizarDatos(UsuarioPerfil datosUsuario,int perfilVisible){
		if (datosUsuario!=null){
			// A new download starts only when the helper reports no equivalent load pending for
			// this ImageView; the default avatar is shown in the meantime.
			if (DescargaImagen.cancelarDuplicadoLoad(datosUsuario.foto,this.imagenUsuario)){
				DescargaImagen descarga = new DescargaImagen(this.imagenUsuario,getActivity(),100,100,Enumerados.TipoDescargaImagen.DESCARGAURLSTATIC.valor,datosUsuario.foto,Enumerados.TamImagen.PEQUENA.valor,null);
				final DescargaImagen.AsyncDrawable2 asyncDrawable = new DescargaImagen.AsyncDrawable2(descarga.a.getResources(), this.fotoPorDefecto, descarga);
				this.imagenUsuario.setImageDrawable(asyncDrawable);
				descarga.execute(0);
				this.fotoOriginal = datosUsuario.foto;
			}
			

			// The switch is inverted: checked means the name is hidden, so mostrarNombre false
			// checks it, and guardar inverts it back on save.
			this.nombreVisible.setChecked(!datosUsuario.mostrarNombre);
			this.usuarioInvisible.setChecked(ApplicationState.usuario.esInvisible);
			this.perfilSeleccionado=perfilVisible;
			// Only profile type 2 moves the spinner; any other value leaves the current selection
			// unchanged.
			if (perfilVisible==2)
				this.selectPerfil.setSelection(1);
			// A field holding the literal "S/D" leaves its EditText untouched, so whatever was
			// typed or loaded before stays.
			if(!datosUsuario.nombre.equals("S/D"))
				this.nombre.setText(datosUsuario.nombre);
			
			if(!datosUsuario.apellidos.equals("S/D"))
				this.apellidos.setText(datosUsuario.apellidos);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);  
		// Any earlier imported image is discarded before a result is handled, except for results
		// from the profile editors (request code 4).
		if (requestCode != 4)
			this.imgSala = null;
		// The camera result is cropped only on RESULT_OK; a cancelled capture does nothing more.
		if (requestCode == Funciones.TAKE_PICTURE) {
			try{
				if (resultCode == Activity.RESULT_OK)
					Funciones.recortarImagen(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (requestCode == Funciones.SELECT_PICTURE) {	
			// The picked content is copied to aux.jpg on external storage before cropping; if the
			// picker returns no intent, getData throws, the exception is printed and nothing is
			// cropped.
			try{
				String filePath = Environment.getExternalStorageDirectory() + "/aux.jpg";
	
				InputStream inputStream = getActivity().getContentResolver().openInputStream(data.getData());
				try{
					FileOutputStream fileOutputStream = new FileOutputStream(filePath);
					try{
						Funciones.copyStream(inputStream, fileOutputStream);
					}finally{
						// The streams are closed whether or not the copy succeeds.
						fileOutputStream.close();
					}
				}finally{
					inputStream.close();
				}
				Funciones.recortarImagen(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 4) { 
			// Code 4 comes from the profile editors; result code 1 tells the host to load window
			// 1.
			if (resultCode==1)
				this.interfaz.cargarVentana(1);
			

		}else if (requestCode == 500){	
			// Code 500 reads aux.jpg back only when the returned intent carries a non-null action,
			// then shows it and marks the photo modified.
			if (data!=null){
				try{
					String datos = data.getAction();
	
					if (datos!=null){
						String filePath = Environment.getExternalStorageDirectory() + "/aux.jpg";
						this.imgSala = BitmapFactory.decodeFile(filePath);
						this.imagenFinal.setImageBitmap(this.imgSala);
						this.modificado = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else {
			// Every other code goes to the Facebook lifecycle helper so the login flow started by
			// loginFB can finish.
			uiHelper.onActivityResult(requestCode, resultCode, data);
		}	
	}
	
	/**
	 * Can be called from any thread: the download task is created and started on the UI thread,
	 * where AsyncTask must be started.
	 */
	public void setImagen(final String url){		
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {	
				cargaImagenFb tarea = new cargaImagenFb(url);
				tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
			}
	    });
	}
	
	/**
	 * Returns false when no user data was loaded or when the data was handed to
	 * guardarPerfilUsuario, and true when a field check failed and a message was shown.
	 */
	public boolean guardar(Activity a){
		boolean guardado= false;
		if (this.usuarioValido){
			guardado = true;
			// Example: a 51-character name fails the 50 limit with errorTamNombre; surnames may
			// have up to 200 characters.
			if (this.nombre.getText().toString().equals("") || this.apellidos.getText().toString().equals("")){
				Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.errorRellenarCampos), Toast.LENGTH_LONG); 
				toast.setGravity(Gravity.CENTER, 0, 0); 
				toast.show();
			}else if (this.nombre.getText().toString().length()>50){
				Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.errorTamNombre), Toast.LENGTH_LONG); 
				toast.setGravity(Gravity.CENTER, 0, 0); 
				toast.show();
			}else if (this.apellidos.getText().toString().length()>200){
				Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.errorTamApe), Toast.LENGTH_LONG); 
				toast.setGravity(Gravity.CENTER, 0, 0); 
				toast.show();
			}else{
				// The invisible flag is written to the global user before the host saves, so it
				// takes effect whatever the save outcome.
				ApplicationState.usuario.esInvisible = this.usuarioInvisible.isChecked();
				this.interfaz.guardarPerfilUsuario(this.modificado,this.imgSala, this.fotoOriginal, this.nombre.getText().toString(), this.apellidos.getText().toString(), !this.nombreVisible.isChecked(), "S/F", this.perfilSeleccionado,this.usuarioInvisible.isChecked());
				guardado = false;
			}
		}
		
		return guardado;
	}
	
	/**
	 * The flag must be raised before the session opens, since the callback ignores Graph results
	 * while it is false.
	 */
	private void loginFB(){
		conectadoFb = true;
		Session.openActiveSession(getActivity(), this, true, statusCallback1);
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
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    // Clearing first removes the activity's items so only the general menu is shown while this
	    // fragment is active.
	    menu.clear();
	    inflater.inflate(R.menu.menugeneral, menu);
	    super.onCreateOptionsMenu(menu, inflater);
	}
	
	/**
	 * Shared by loginFB and the lifecycle helper, so it also runs on session changes the user did
	 * not start from the dialog.
	 */
	private Session.StatusCallback statusCallback1 = new Session.StatusCallback() {
		@Override
		public void call(final Session session, SessionState state, Exception exception) {      
			if (session.isOpened()) {
				Request.newMeRequest(session, new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser user, Response response) {
						// Results for a session that is no longer active, or that arrive when
						// Facebook was not chosen, are dropped.
						if (session == Session.getActiveSession() && conectadoFb){
							if (user != null) {		
								// The large profile picture is requested through the Graph API
								// using only the user id, so no extra permission is needed.
								String url = "https://graph.facebook.com/"
										+ user.getId() + "/picture?type=large";
								
								cargaImagenFb tarea = new cargaImagenFb(url);
								tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);		
								
								// The Facebook account is stored with an empty secret token,
								// alongside the profile name and id.
								guardaUsuarioRedBbdd tarea2 = new guardaUsuarioRedBbdd(CuentaSocial.FACEBOOK,session.getAccessToken(),"",user.getName(),user.getId());
								tarea2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
							}
							// Cleared even when no user was returned, so a later session change
							// cannot import a photo.
							conectadoFb= false;				
						}
					}
				}).executeAsync();
			}
		}
	};

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // The helper is created here, before onActivityCreated, because onPause, onResume and
	    // onActivityResult call it unguarded.
	    super.onCreate(savedInstanceState);
	    uiHelper = new UiLifecycleHelper(getActivity(), statusCallback1);
	    uiHelper.onCreate(savedInstanceState);
	    setHasOptionsMenu(true);
	}
	
	@Override
	public void onSaveInstanceState(Bundle bundle) {
	    super.onSaveInstanceState(bundle);
	    uiHelper.onSaveInstanceState(bundle);
	}
	
	
	
	/********************
	 *   CLASES ASYNC   *
	 *******************/
	
	private class cargaImagenFb extends AsyncTask<Void, Void, Bitmap> {
		private String foto;
		public cargaImagenFb(String url){
			this.foto = url;
		}
		
		/**
		 * Returns the field rather than a local, so an empty URL or a failed download yields
		 * whatever imgSala held before.
		 */
		protected Bitmap doInBackground(Void... params) {
			try{		
				if (!foto.equals("")){
					imgSala = GestorFotosUsuarios.bajarImagenURL(foto);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return imgSala;
		}

		protected void onProgressUpdate(Void... values) {}

		protected void onPreExecute() {
		    progreso.setVisibility(View.VISIBLE);	 
		}

		/**
		 * A non-null result is shown and marked modified; the progress bar is hidden in every
		 * case.
		 */
		protected void onPostExecute(Bitmap result) {	
			if (result!=null){
				imagenFinal.setImageBitmap(result);
				modificado = true;
			}
	        progreso.setVisibility(View.GONE); 
		}

		protected void onCancelled() {
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG); 
			toast.setGravity(Gravity.CENTER, 0, 0); 
			toast.show();
		}
	}
	
	/**
	 * Moves a staff user between room entry modes: it leaves the rooms the database lists as staff
	 * rooms, then re-enters the rooms listed as connected, both with the chosen entry type.
	 */
	private class saliryEntrarStaff extends AsyncTask<Void, Void, Integer> {
		private boolean invisible = false;
		private String idSalasEntrada="";
		private String idSalasSalida="";
		
		public saliryEntrarStaff(boolean pInvisible){
			this.invisible = pInvisible;
		}
		
		protected Integer doInBackground(Void... params) {
			try{			
				Enumerados.TipoEntradaASala tipoEntrada = Enumerados.TipoEntradaASala.NORMAL;
				// Checked means invisible entry; unchecked means normal entry.
				if (this.invisible)
					tipoEntrada = Enumerados.TipoEntradaASala.INVISIBLE;
				
				idSalasEntrada = bd.getSalasConectadasStaff();
				idSalasSalida = bd.getSalasStaff();
				
				Staff staff = Staff.getStaff();
				// An empty list string skips that call, so a staff user with no rooms triggers no
				// server request.
				if (!idSalasSalida.equals(""))
					staff.entrarOSalirStaff(idSalasSalida,false,getActivity(),ApplicationState.usuario.idUsuario,ApplicationState.usuario.pass,tipoEntrada);
				if (!idSalasEntrada.equals(""))
					staff.entrarOSalirStaff(idSalasEntrada,true,getActivity(),ApplicationState.usuario.idUsuario,ApplicationState.usuario.pass,tipoEntrada);

			}catch (Exception e) {
				e.printStackTrace();
			}
			
			return 0;
		}	
	}
	
	/**
	 * Fills the screen from the local database first, so something shows before the server
	 * answers.
	 */
	private class cargaDatosUsuarioDB extends AsyncTask<Void, Void, Integer> {
		private UsuarioPerfil datosUsuario=null;
		private int perfilVisible = 0;
		
		public cargaDatosUsuarioDB(){
		}
		
		protected Integer doInBackground(Void... params) {
			try{
				Usuario usu=null;
				
				// Loads all users into memory before reading the current one.
				bd.getUsuarios(); //metemos usuarios en memoria
				usu = bd.getDatosUsuario(ApplicationState.usuario.idUsuario);
				if (usu!=null){
					// A cache hit makes the profile savable and records tieneCache for the server
					// step's fallback.
					usuarioValido = true;
					datosUsuario = new UsuarioPerfil(ApplicationState.usuario.alias,usu.foto,usu.nombre,usu.apellidos,usu.tieneNombre);
					perfilVisible = usu.perfilVisible;
					tieneCache = true;
				}else{
					usuarioValido = false;
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
			
			return 0;
		}
		protected void onProgressUpdate(Void... values) {}

		protected void onPreExecute() {
		    progreso.setVisibility(View.VISIBLE);	 
		}

		/**
		 * The server load always follows, whether or not the cache had data.
		 */
		protected void onPostExecute(Integer result) {	
			if (datosUsuario!=null){		
				actualizarDatos(datosUsuario,perfilVisible);			
			}
			
			cargaDatosUsuario tarea= new cargaDatosUsuario();
			tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        progreso.setVisibility(View.GONE); 
		}

		protected void onCancelled() {
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), PerfilFragment.this.getString(R.string.opCancelada), Toast.LENGTH_LONG); 
			toast.setGravity(Gravity.CENTER, 0, 0); 
			toast.show();
		}
	}
	
	
	/**
	 * Refreshes the profile from the server, writes it back to the local database and reports
	 * connection quality to the host.
	 */
	private class cargaDatosUsuario extends AsyncTask<Void, Void, Integer> {
		private UsuarioPerfil datosUsuario=null;
		private int perfilVisible = 0;
		
		public cargaDatosUsuario(){
		}
		
		protected Integer doInBackground(Void... params) {
			try{
				Usuarios usuarios= Usuarios.getUsuarios();
				SrvPdaDatosUsuario datUsuario = usuarios.dameDatosUsuario3(ApplicationState.usuario.idUsuario,ApplicationState.usuario.alias,getActivity());
				if (datUsuario!=null){
					usuarioValido = true;
					datosUsuario = new UsuarioPerfil(datUsuario.getAlias(),datUsuario.getFoto(),datUsuario.getNombre(),datUsuario.getApellidos(),datUsuario.getMostrarNombre());
					perfilVisible = datUsuario.getTipoPerfilVisible();
					// The server data overwrites the cached profile so the next cache load matches
					// what is shown.
					bd.setDatosUsuarioPerfil(datUsuario.getNombre(), datUsuario.getApellidos(),datUsuario.getFoto(), datUsuario.getTipoPerfilVisible(), datUsuario.getMostrarNombre(),ApplicationState.usuario.esInvisible);
				
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {	
							interfaz.setEstadoConexion(TipoEstadoConexion.BUENA.valor);
						}
				    });
				}else{
					// Without a server answer the user stays savable only if the cache had data;
					// the connection state is then REGULAR with cache and MALA without.
					usuarioValido = tieneCache;
					
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {	
							if (tieneCache)
								interfaz.setEstadoConexion(TipoEstadoConexion.REGULAR.valor);
							else
								interfaz.setEstadoConexion(TipoEstadoConexion.MALA.valor);
						}
				    });
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
			
			return 0;
		}
		protected void onProgressUpdate(Void... values) {}

		protected void onPreExecute() {
		    progreso.setVisibility(View.VISIBLE);	 
		}

		/**
		 * datosUsuario is null when the server returned nothing, and actualizarDatos then leaves
		 * the cached values on screen.
		 */
		protected void onPostExecute(Integer result) {	
			try{
				actualizarDatos(datosUsuario,perfilVisible);			
			}catch(Exception e){
				e.printStackTrace();
			}
	        progreso.setVisibility(View.GONE); 
		}

		protected void onCancelled() {
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG); 
			toast.setGravity(Gravity.CENTER, 0, 0); 
			toast.show();
		}
	}
	
	/**
	 * Persists a linked social account in the local database and marks Facebook as connected both
	 * in the global user and in the stored preferences object.
	 */
	private class guardaUsuarioRedBbdd extends AsyncTask<Void, Void, Integer> {
		private String token;
		private String secretToken;
		private String usuario;
		private int tipoRed;
		private String usuarioId;
		
		public guardaUsuarioRedBbdd(int tipo,String t, String st, String usu,String userId){
			this.tipoRed = tipo;
			this.token = t;
			this.secretToken=st;
			this.usuario = usu;
			this.usuarioId = userId;
		}
		
		protected Integer doInBackground(Void... params) {
			try{
				// The last but one argument is the fixed value 1 for every account stored from
				// here.
				bd.addCuenta(usuario, token, secretToken, tipoRed, 1,usuarioId);
				ApplicationState.usuario.tokenFb = token;
				ApplicationState.usuario.tieneFb = true;
				// The preferences copy of the user is updated too so the connected state survives
				// a restart; a missing stored object throws here and only the database and
				// in-memory updates remain.
				ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(getActivity(), ApplicationState.estadoPref, 0);
				UsuarioApp usuarioActual = complexPreferences.getObject("usuario", UsuarioApp.class);
				
				usuarioActual.tieneFb = true;
				usuarioActual.tokenFb = token;
				complexPreferences.putObject("usuario", usuarioActual);
				complexPreferences.commit();
			}catch(Exception e){
				e.printStackTrace();
			}
			
			return 0;
		}

		protected void onCancelled() {
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG); 
			toast.setGravity(Gravity.CENTER, 0, 0); 
			toast.show();
		}
	}
	
	/**
	 * Fetches the Twitter profile with the stored tokens and hands its image URL to the same
	 * download task as Facebook.
	 */
	private class cargaCuentaTw extends AsyncTask<Void, Void, String> {
		public cargaCuentaTw(){
		}
		
		protected String doInBackground(Void... params) {
			String imagen = "";
			try{
				 OperacionesTwitter tw = new OperacionesTwitter(getActivity(),ApplicationState.usuario.token,ApplicationState.usuario.secretToken);
				 User u = tw.importarDatosTw(getActivity());
				
				 String url1 = u.getProfileImageURL();
				 // Only a "_normal.png" suffix is stripped, e.g. "abc_normal.png" becomes
				 // "abc.png"; other URLs pass unchanged.
				 imagen = url1.toString().replace("_normal.png", ".png");

			}catch(Exception e){
				e.printStackTrace();
			}
			
			return imagen;
		}
		protected void onProgressUpdate(Void... values) {}

		protected void onPreExecute() {
		    progreso.setVisibility(View.VISIBLE);	 
		}

		protected void onPostExecute(String result) {	
			// An empty result, from any failure above, skips the download and just hides the
			// progress bar.
			if (!result.equals("")){
				cargaImagenFb tarea = new cargaImagenFb(result);
				tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
	        progreso.setVisibility(View.GONE); 
		}

		protected void onCancelled() {
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG); 
			toast.setGravity(Gravity.CENTER, 0, 0); 
			toast.show();
		}
	}
	
	/**
	 * Decides whether to show the room-administration button, trusting the server first and the
	 * local cache second.
	 */
	private class comprobarAdminSalas extends AsyncTask<Void, Void, Integer> {
		public comprobarAdminSalas(){
		}
		
		protected Integer doInBackground(Void... params) {
			int error = -1;
			try{
				Usuarios u = Usuarios.getUsuarios();
				error = u.comprobarSiEsAdminDeSalas(getActivity());
				
				// -1 from the server, or an exception before any answer, falls back to the cached
				// admin flag, where a cached yes becomes 0.
				if (error==-1){
					if (bd.esAdminSalasCache())
						error = 0;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			return error;
		}
		protected void onProgressUpdate(Void... values) {}

		protected void onPreExecute() {
		    progreso.setVisibility(View.VISIBLE);	 
		}

		protected void onPostExecute(Integer result) {	
			// Only 0 shows the button; -1 and any other code hide it.
			if (result==0)
				btnAdminSalas.setVisibility(View.VISIBLE);
			else
				btnAdminSalas.setVisibility(View.GONE);
		}
	}
}
