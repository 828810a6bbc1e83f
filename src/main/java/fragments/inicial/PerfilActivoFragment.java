/*
 * Drives the screen where a newly registered user completes their active profile: name and surname
 * fields, a profile picture, two switches and a spinner that picks a public or professional
 * profile. The picture can come from a URL download, a Facebook login, Twitter or LinkedIn
 * fragments shown in the host's redesFragment container, or the gallery or camera followed by a
 * crop handled in onActivityResult. All picture sources meet in the shared imgSala bitmap, and the
 * peticionImagen counter ensures only the newest request may replace it. The continue button
 * validates the fields and runs terminarRegistro, which uploads the scaled picture, saves the
 * profile on the server and in stored preferences, and on success opens BaseAppActivity. uiHelper
 * must exist from onCreate on, because the lifecycle methods and unmatched activity results are
 * forwarded to it.
 */
package fragments.inicial;

import activities.inicial.PerfilActivoActivity;
import activities.menuLateral.BaseAppActivity;
import activities.perfiles.PerfilProfesionalActivity;
import activities.perfiles.PerfilPublicoActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.CuentaSocial;
import elbeTia.Imagen;
import elbeTia.UsuarioApp;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.crashlytics.android.Crashlytics;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;

import de.ankri.views.Switch;

import fragments.redes.LinkedinFragment;
import fragments.redes.TwitterWebviewFragment;

import imagenes.GestorFotosUsuarios;
import imagenes.ServidorDeImagenes;

import java.io.FileOutputStream;
import java.io.InputStream;

import aldeZo.Usuarios;

import util.ComplexPreferences;
import util.Funciones;
import util.TypefaceSpan;

/**
 * The host must be a PerfilActivoActivity whose layout contains the redesFragment container,
 * because the click handlers cast getActivity() to that class and look the container up in the
 * activity.
 */
public class PerfilActivoFragment extends SherlockFragment {
	private Switch nombreVisible = null;
	private EditText nombre = null, apellidos = null;
	private UiLifecycleHelper uiHelper;
	private Switch usuarioInvisible;
	/**
	 * Both are read from the launching intent's extras. tipo equal to "facebook" lets the Facebook
	 * menu option reload foto directly instead of starting a login.
	 */
	private String foto = "",tipo="normal";
	private ImageView imagenFinal;
	private ProgressBar progreso,progreso2;
	/**
	 * The current profile picture. It is set by the latest download or by the crop result, and
	 * terminarRegistro uploads it only when it is non-null.
	 */
	private Bitmap imgSala=null;
	/**
	 * Shared request counter. Each cargaImagenFb takes the next value when constructed, and a crop
	 * result also bumps it. For example, a download numbered 1 that is still running when a crop
	 * raises the counter to 2 finishes with 1 != 2 and is discarded.
	 */
	private int peticionImagen = 0;
	/**
	 * Holds this fragment so that anonymous listeners, where "this" is the listener, can hide it
	 * in transactions and pass it to Funciones.
	 */
	private SherlockFragment fragment;
	private Bbdd bd;
	/**
	 * perfilSeleccionado starts as PUBLICO. It chooses which editor btnPerfil opens and is sent to
	 * the server by terminarRegistro.
	 */
	private int PUBLICO = 1, PROFESIONAL=2, perfilSeleccionado = PUBLICO;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_perfil_activo, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try{
			
			fragment = this;
			Funciones f = Funciones.getFunciones(getActivity());
	 		f.setFonts(getActivity(), getView().findViewById(R.id.layoutPerfilActivoFragment));
	 		
	 		// The host's database handle, used later by guardaUsuarioRedBbdd to store a social
	 		// account.
	 		bd = ((PerfilActivoActivity)getActivity()).bd;
			String nombret="",apellidost="";
			foto="";
			tipo = "normal";
			// A key missing from the extras leaves its field null rather than the default assigned
			// just above.
			Bundle extras = getActivity().getIntent().getExtras();
			if (extras != null) {
				try{
					nombret = extras.getString("nombre");
					apellidost = extras.getString("apellidos");
					foto = extras.getString("foto");
					tipo = extras.getString("tipo");
				}catch (Exception e)
				{
					e.printStackTrace();
				}
			}
	        
	        final Button btnLinkedin = (Button)getView().findViewById(R.id.btnLinkedin);
	        Button btnPerfil = (Button)getView().findViewById(R.id.btnCompletar);
	        Button btnSeguir = (Button)getView().findViewById(R.id.btnMasTarde);
	        
	        imagenFinal = (ImageView) getView().findViewById(R.id.imagen);
	        nombre = (EditText) getView().findViewById(R.id.nombreU);
	        apellidos = (EditText) getView().findViewById(R.id.apellidosU);
			nombreVisible = (Switch) getView().findViewById(R.id.switchNombre);
			
			final Spinner selectPerfil = (Spinner)getView().findViewById(R.id.spinner);
			final TextView textoPerfil = (TextView)getView().findViewById(R.id.perfilSelected);
			
			progreso = (ProgressBar)getView().findViewById(R.id.progressbar);
			progreso2 = (ProgressBar)getView().findViewById(R.id.progressbar2);
			usuarioInvisible = (Switch) getView().findViewById(R.id.switchInvitado);
			
			nombre.setText(nombret);
			apellidos.setText(apellidost);
			{
				// Loads the picture URL from the extras at once. With an empty URL, the task just
				// returns imgSala, which is null on first run, so nothing is shown.
				cargaImagenFb tarea = new cargaImagenFb(foto);
				tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			
			imagenFinal.setClickable(true);
			// Tapping the picture opens a five-item chooser. Positions 0 to 2 import from
			// Facebook, Twitter and LinkedIn, and positions 3 and 4 (gallery and camera) are
			// passed unchanged to seleccionImagennoCROP as its selection code.
			imagenFinal.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String [] items = {getString(R.string.importarFacebook), getString(R.string.importarTwitter), getString(R.string.importarLinkedin), getString(R.string.imagenGaleria),getString(R.string.imagenCamara)};				
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(getString(R.string.elegirImagen));
					builder.setItems(items, new DialogInterface.OnClickListener() {
					    @Override
						public void onClick(DialogInterface dialog, int pos) {
					    		try{
					    			if (pos == 0)
					    			{
					    				// A Facebook user already has a picture URL in foto, so it
					    				// is simply reloaded. Anyone else goes through login(),
					    				// whose status callback later fetches the Graph picture.
					    				if (tipo.equals("facebook"))
					    				{
					    					cargaImagenFb tarea = new cargaImagenFb(foto);
													tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					    				}
					    				else
					    				{
					    					login();
					    				}
					    				
					    			}
					    			else if (pos == 1)
					    			{
					    				Log.d("SPOTLINKER","anadiendo fragmento twitter");
					    				TwitterWebviewFragment f = new TwitterWebviewFragment();
							    	   // Getting reference to the FragmentManager
							    	   FragmentManager fragmentManager = getFragmentManager();
							    	 
							    	   // Creating a FragmentTransaction to add components at runtime
							    	   FragmentTransaction transaction = fragmentManager.beginTransaction();
							    	 
							    	   // Hides this screen, swaps the Twitter fragment into
							    	   // redesFragment, makes that container visible and retitles
							    	   // the action bar with up navigation before committing.
							    	   transaction.hide(fragment);
							    	 
							    	   // Adding a fragment into redesFragment
							    	   transaction.replace(R.id.redesFragment, f);
							    	   transaction.show(f);
							    	   ((LinearLayout) getActivity().findViewById(R.id.redesFragment)).setVisibility(View.VISIBLE);
							    	 
							    	   PerfilActivoActivity actividad = (PerfilActivoActivity)getActivity();
								    			ActionBar actionBar = actividad.getSupportActionBar();
											    	SpannableString titulo = new SpannableString(getString(R.string.importarTwitter));
											    	titulo.setSpan(new TypefaceSpan(getActivity()), 0, titulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
											    	actionBar.setTitle(titulo);
											    	actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
							    	   
							    	   // Committing the transaction
							    	   transaction.commit();
					    			}
					    			else if (pos == 2)
					    			{
					    				Log.d("SPOTLINKER","anadiendo fragmento linkedin");
					    				// Same flow as Twitter, but LinkedinFragment is built in
					    				// IMAGEN mode to fetch a picture, unlike PERFIL mode used
					    				// by btnLinkedin.
					    				LinkedinFragment f = new LinkedinFragment(LinkedinFragment.IMAGEN);
					    				((LinearLayout) getActivity().findViewById(R.id.redesFragment)).setVisibility(View.VISIBLE);
							    	   // Getting reference to the FragmentManager
							    	   FragmentManager fragmentManager = getFragmentManager();
							    	 
							    	   // Creating a FragmentTransaction to add components at runtime
							    	   FragmentTransaction transaction = fragmentManager.beginTransaction();										    	 
							    	   									    	  
							    	   // Adding a fragment into redesFragment
							    	   transaction.replace(R.id.redesFragment, f);
							    	   transaction.show(f);
							    	   transaction.hide(fragment);										    	   
							    	   
							    	   PerfilActivoActivity actividad = (PerfilActivoActivity)getActivity();
							    			ActionBar actionBar = actividad.getSupportActionBar();
										    	SpannableString titulo = new SpannableString(getString(R.string.importarLinkedin));
										    	titulo.setSpan(new TypefaceSpan(getActivity()), 0, titulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
										    	actionBar.setTitle(titulo);
										    	actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
							    	 
							    	   // Committing the transaction
							    	   transaction.commit();
					    			}
					    			else
					    			{
					    				Funciones f = Funciones.getFunciones(getActivity());
					    				// The 200x200 size matches the size terminarRegistro
					    				// scales to before uploading.
					    				f.seleccionImagennoCROP(pos, fragment,200,200);
					    			}
					    		}catch(Exception e)
					    		{
					    			// Any exception while starting an import ends in this single
					    			// generic picture-loading toast.
					    			Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.errorCargaImagen), Toast.LENGTH_LONG);
					    			toast.setGravity(Gravity.CENTER, 0, 0);
					    			toast.show();
					    		}
					    	}
					
					});
					builder.show();
				}
			});
			
			
			// This button is only visible while the professional profile is selected (see the
			// spinner listener). It opens LinkedIn in PERFIL mode in the same container.
			btnLinkedin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d("SPOTLINKER","anadiendo fragmento linkedin");
					LinkedinFragment f = new LinkedinFragment(LinkedinFragment.PERFIL);
			    	   // Getting reference to the FragmentManager
			    	   FragmentManager fragmentManager = getFragmentManager();
			    	 
			    	   // Creating a FragmentTransaction to add components at runtime
			    	   FragmentTransaction transaction = fragmentManager.beginTransaction();
			    	 			    	   
			    	   // Adding a fragment into redesFragment
			    	   transaction.replace(R.id.redesFragment, f);
			    	   transaction.show(f);
			    	   transaction.hide(fragment);
			    	   
			    	   LinearLayout redes = (LinearLayout) getActivity().findViewById(R.id.redesFragment);
			    	   redes.setVisibility(View.VISIBLE);
			    	   PerfilActivoActivity actividad = (PerfilActivoActivity)getActivity();
			    			ActionBar actionBar = actividad.getSupportActionBar();
						    	SpannableString titulo = new SpannableString(getString(R.string.importarLinkedin));
						    	titulo.setSpan(new TypefaceSpan(getActivity()), 0, titulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						    	actionBar.setTitle(titulo);
						    	actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
			    	   
			    	   // Committing the transaction
			    	   transaction.commit();
				}
			});
			   
			// Hides the social container, then opens the editor for the selected profile with
			// request code 3. onActivityResult has no branch for 3, so that result goes on to
			// uiHelper.
			btnPerfil.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((LinearLayout) getActivity().findViewById(R.id.redesFragment)).setVisibility(View.GONE);
					if (perfilSeleccionado == PROFESIONAL)
					{
						Intent i = new Intent(getActivity(),PerfilProfesionalActivity.class);                  
				        // Enviamos valor
				        i.putExtra("tipo",3);
				        startActivityForResult(i, 3);
					}
					else
					{
						Intent i = new Intent(getActivity(),PerfilPublicoActivity.class);                  
				        // Enviamos valor
				        i.putExtra("tipo",3);
				        startActivityForResult(i, 3);				        
					}					
				}
			});
			
			btnSeguir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try
					{
						// Both fields must be non-empty. The name may have at most 50 characters
						// and the surname at most 200. For example, a 51-character name shows
						// errorTamNombre and no task starts.
						if (
								!nombre.getText().toString().equals("")
								&& !apellidos.getText().toString().equals("")					
							)
						{
							if (nombre.getText().toString().length() > 50)
							{
								Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.errorTamNombre), Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
							else if (apellidos.getText().toString().length() > 200)
							{
								Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.errorTamApe), Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}							
							else
							{
								// The switch states and field texts are copied now, so later
								// changes do not affect the running task.
								terminarRegistro tarea = new terminarRegistro(nombre.getText().toString(),apellidos.getText().toString(),usuarioInvisible.isChecked(), nombreVisible.isChecked());
								tarea.execute();
							}						
						}
						else
						{
							Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.errorRellenarCampos), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
						
					}catch(Exception e)
					{
						e.printStackTrace();
						Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.errorDesconocido), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						Crashlytics.logException(e);
					}
				}
			});
	        
	        if (tipo.equals("normal"))
			{
	        	nombreVisible.setChecked(false);
	        }
			else
			{
				nombreVisible.setChecked(false);
			}
			
			nombreVisible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				}
			});
			
			
			// The invisible-user switch starts checked, so a user who never touches it is saved
			// with esInvisible true.
			usuarioInvisible.setChecked(true);
			
			final String[] perfilesText = {getString(R.string.tuPerfilPublico),getString(R.string.tuPerfilProfesional)};
			// Position 1 selects PROFESIONAL and shows btnLinkedin. Any other position selects
			// PUBLICO. perfilesText must stay in the same order as the spinner entries for the
			// label to match.
			selectPerfil.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
					textoPerfil.setText(perfilesText[position]);
					if (position == 1)
					{
						perfilSeleccionado = PROFESIONAL;
						btnLinkedin.setVisibility(View.VISIBLE);
					}
					else
					{
						perfilSeleccionado = PUBLICO;
						btnLinkedin.setVisibility(View.GONE);
					}					
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		} catch (Exception e)
		{
			Crashlytics.logException(e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Public entry point for loading a picture from a URL. The task is posted to the UI thread
	 * because AsyncTask must be started there, so callers may be on any thread.
	 */
	public void setImagen(final String url)
	{
		try
		{
			getActivity().runOnUiThread(new Runnable() {
    		    @Override
    		    public void run() {
    		    	cargaImagenFb tarea = new cargaImagenFb(url);
					tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    		    }
    		});
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the picture-loading error toast on the UI thread, so it may be called from a
	 * background thread.
	 */
	public void setTwitterError()
	{
		try
		{
			getActivity().runOnUiThread(new Runnable() {
    		    @Override
    		    public void run() {
    		    	Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.errorCargaImagen), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
    		    }
    		});
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A camera result goes to cropping only on RESULT_OK. recortarImagen starts the crop,
		// whose result returns as request 500.
		if (requestCode == Funciones.TAKE_PICTURE)
	    {
	    		if (resultCode == Activity.RESULT_OK)
	    		try
	    		{	    				
	    			Funciones.recortarImagen(PerfilActivoFragment.this);	      
	      }catch(Exception e)
	      {
	    	  		e.printStackTrace();
	      }
	    }
	    else if (requestCode == Funciones.SELECT_PICTURE)
	    {
	    		// A gallery pick is copied to aux.jpg, the file the crop branch later decodes.
	    		// resultCode is not checked, so a null data throws inside this try and is only
	    		// logged.
	    		try
	    		{	    			
	    				String filePath = Environment.getExternalStorageDirectory()+"/aux.jpg";
					InputStream inputStream = getActivity().getContentResolver().openInputStream(data.getData());
					try
					{
						FileOutputStream fileOutputStream = new FileOutputStream(filePath);
						try
						{
							Funciones.copyStream(inputStream, fileOutputStream);
						}
						finally
						{
							fileOutputStream.close();
						}
					}
					finally
					{
						inputStream.close();
					}
					Funciones.recortarImagen(PerfilActivoFragment.this);
	      }catch(Exception e)
	      {
	    	  		e.printStackTrace();
	      }
	    }
	    else if (requestCode == 500)
		{
	    		// Result of the image crop
	    		if (data != null)
	    		{
			    try
			    {
			    	String datos = data.getAction();
			    	
			    	// Only a crop result with a non-null action is decoded. Bumping peticionImagen
			    	// first makes any download still in flight discard its result, so it cannot
			    	// overwrite the cropped picture.
			    	if (datos != null)
			    	{
			    		String filePath = Environment.getExternalStorageDirectory()+"/aux.jpg";
			    		peticionImagen++;
			    		
			    		imgSala = BitmapFactory.decodeFile(filePath);				    			
			    		imagenFinal.setImageBitmap(imgSala);
			    	}
			    }catch(Exception e)
			    {
			    	e.printStackTrace();
			    }
	    		}
		}
		else
		{
			// Every other request code, including Facebook login and code 3, goes to the Facebook
			// helper so a pending login can complete its session.
			uiHelper.onActivityResult(requestCode, resultCode, data);
		}
	}
		
	/**
	 * Passing true allows the login UI. statusCallback runs on each session state change.
	 */
	private void login() {		
	  Session.openActiveSession(getActivity(), this, true, statusCallback);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  
	  
    // Created here, before onActivityCreated and before any lifecycle method forwards to it.
    uiHelper = new UiLifecycleHelper(getActivity(), statusCallback);
    uiHelper.onCreate(savedInstanceState);
	}

	/**
	 * When the session is open, asks for the current user. The picture is loaded and the account
	 * saved only if this session is still the active one and a user came back.
	 */
	private Session.StatusCallback statusCallback = new Session.StatusCallback() {
		
	  @Override
	  public void call(final Session session, SessionState state,
	      Exception exception) {
	    if (session.isOpened()) {	        
	      
	      Request.newMeRequest(session, new Request.GraphUserCallback() {
	        
          @Override
	        public void onCompleted(final GraphUser user, final Response response) {
            try {
              if (session == Session.getActiveSession() && user != null) 
              {
                  // The large profile picture URL is built from the Graph user id.
                  final String url = "https://graph.facebook.com/" + user.getId() + "/picture?type=large";
                  cargaImagenFb tarea = new cargaImagenFb(url);
                  tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                  // Facebook has no secret token, so "" is stored as the secret.
                  guardaUsuarioRedBbdd tarea2 = new guardaUsuarioRedBbdd(CuentaSocial.FACEBOOK, session.getAccessToken(), "", user.getName(), user.getId());
                  tarea2.execute();	                    
              }
            } catch (final Exception e) {
              Crashlytics.logException(e);
            }
          }
          
	      }).executeAsync();
	    }
	  }
	};
	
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
	
	/**
	 * Back-key handler: closes the whole host activity instead of popping fragments.
	 */
	public void myOnKeyDownBack(){
		getActivity().finish();
	}
	
	@Override
   public void onDestroy() {
       super.onDestroy();
       uiHelper.onDestroy();
   }
	
	
	/**
	 * Completes registration off the UI thread: uploads the picture if there is one, saves the
	 * profile on the server, updates local state and returns the server's result code.
	 */
	private class terminarRegistro extends AsyncTask<Void, Void, Integer> {
		private String nomb = "", apell = "";
		private boolean user_invisible, nomb_invisible;
		
		/**
		 * Objeto de la clase organizador de imágenes
		 */
		private GestorFotosUsuarios gestorFotos; 
		
		public terminarRegistro(String pNombre, String pApe, boolean pInvisible, boolean pnomb_invisible)
		{			
			nomb = pNombre;
			apell = pApe;
			user_invisible = pInvisible;
			nomb_invisible = pnomb_invisible;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// "S/F" marks "no picture". It is sent to the server and stored unchanged when there
			// is no picture or the upload fails.
			String imgPruebas = "S/F";
			try
			{
				if (imgSala != null)
		    	{
					/*
					 * se obtiene el array de bytes de la imagen a subir escalada al tamaño mínimo
					 */
					int newWidth = 200, newHeight = 200;
	           // Scales to 200x200 before upload, the same size the gallery and camera picker are
	           // given.
	           byte[] imagenEscalada = Funciones.getFunciones(getActivity()).escalarImagen(newWidth, newHeight, imgSala);
					/*
					 * Se crea un objeto servidor de imagenes para realizar la subida de la imagen. Se obtiene el nombre del usuario y
					 * se llama al hilo de subida de imagen.
					 */
					String alias = ApplicationState.usuario.alias;
			    	ServidorDeImagenes srvImagen = new ServidorDeImagenes();
			    	Imagen res = null;
			    	try{
		    			// The server file name is "u-" followed by the user's alias. An upload
		    			// exception leaves res null, which falls into the error branch.
		    			res = srvImagen.SubirImagen2(imagenEscalada, "u-"+alias, "jpg", getActivity());
		    		}
			    	catch (Exception e)
		    		{	    		
		    			Log.e("SPOTLINKER", "Error, subir imagen en misDatos:",e);
		    			e.printStackTrace();
		    		}
		    		
		    		if (res != null)
		    		{
		    			imgPruebas = res.nombreImagen;
		    		}
		    		else
		    		{
		    			// doInBackground runs off the UI thread, so the toast is posted to it.
		    			try
		    			{	    				
		    				getActivity().runOnUiThread(new Runnable() {
		    		    		    @Override
		    		    		    public void run() {
		    		    		       Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.errorSubirImagen), Toast.LENGTH_LONG);
		    		  	   			toast.setGravity(Gravity.CENTER, 0, 0);
		    		  	   			toast.show();
		    		    		       
		    		    		    }
		    		    		});
		    			}catch(Exception e)
		    			{
		    				e.printStackTrace();
		    			}
		    		}
			    	if (!imgPruebas.equals("S/F"))
			    	{
			    		// Caches the bitmap locally under the server's image name. gestorFotos was
			    		// set in onPreExecute, before this background step runs.
			    		gestorFotos.GuardarImagenEnMemoria(imgSala, imgPruebas, 200, 200);
			    	}
			    		
		    	}
    		
	    		Usuarios conexion = Usuarios.getUsuarios();
	    		// The visibility argument is the negation of the nombreVisible switch state. Only
	    		// a result of 0 updates local state and later leads on to BaseAppActivity.
	    		int resultado = conexion.modificarDatosUsuario(ApplicationState.usuario.idUsuario.intValue(), ApplicationState.usuario.pass, nomb, apell, imgPruebas, getActivity(), !nomb_invisible,perfilSeleccionado);
	    		if (resultado == 0)
	    		{
	    			// The in-memory user and the copy stored in preferences are both updated, so
	    			// they stay in step after a restart.
	    			ApplicationState.usuario.foto = imgPruebas;
	    			ApplicationState.usuario.esInvisible = user_invisible;
	    			ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(getActivity(), ApplicationState.estadoPref,
								Context.MODE_PRIVATE);
				UsuarioApp usuarioActual = complexPreferences.getObject("usuario", UsuarioApp.class);
				
				usuarioActual.foto = imgPruebas;
				usuarioActual.esInvisible = user_invisible;
					
				complexPreferences.putObject("usuario", usuarioActual);
				complexPreferences.commit();
	    		}
	    		
	    		return resultado;
			}catch(Exception e)
			{
				Log.e("SPOTLINKER", "Error, subir imagen en mis datos 2:",e);
				e.printStackTrace();
				try
    			{	    				
    				getActivity().runOnUiThread(new Runnable() {
    		    		    @Override
    		    		    public void run() {
    		    		       Toast toast = Toast.makeText(getActivity().getApplicationContext(), "error subida imagen", Toast.LENGTH_LONG);
    		  	   			toast.setGravity(Gravity.CENTER, 0, 0);
    		  	   			toast.show();
    		    		       
    		    		    }
    		    		});
    			}catch(Exception ex)
    			{
    				ex.printStackTrace();
    			}	    		
				
	    			// -1 after any exception. onPostExecute acts only on 0, so the user stays on
	    			// this screen.
	    			return -1;
			}
		}
		@Override
		protected void onProgressUpdate(Void... values) {
		}
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, showing the second progress bar and
			// fetching the picture manager the background step needs.
			progreso2.setVisibility(View.VISIBLE);
			gestorFotos = GestorFotosUsuarios.getGestorFotosUsuarios(getActivity());
		}
		@Override
		protected void onPostExecute(Integer result) {
			try{
				if (result == 0)
				{					
					Intent i = new Intent(getActivity(), BaseAppActivity.class);
					startActivity(i);
					getActivity().finish();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Crashlytics.logException(e);
			}
			// Hidden on every path, whether the result was success, failure or a navigation
			// exception.
			progreso2.setVisibility(View.GONE);
		}	


		@Override
		protected void onCancelled() {
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

		
	}
	
	/**
	 * Subrutina que permite almacenar un usuario de red social en la base de datos.
	 */
	private class guardaUsuarioRedBbdd extends AsyncTask<Void, Void, Integer> {
		/**
		 * Arguments for one bd.addCuenta call, kept in the order the constructor takes them.
		 */
		private int tipoRed;
		private String token, usuario, secretToken, usuarioId;
		
		public guardaUsuarioRedBbdd(int tipo, String t, String st, String usu, String userId)
		{
			tipoRed = tipo;
			token = t;
			secretToken = st;
			usuario = usu;
			usuarioId = userId;
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			try
			{
				// After the account is stored, the user is marked as having Facebook, both in
				// memory and in stored preferences. 0 is returned even when this fails, because
				// the catch only logs.
				bd.addCuenta(usuario, token, secretToken, tipoRed, 1, usuarioId);				
				ApplicationState.usuario.tokenFb = token;
				ApplicationState.usuario.tieneFb = true;
				ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(getActivity(), ApplicationState.estadoPref,
						Context.MODE_PRIVATE);
				UsuarioApp usuarioActual = complexPreferences.getObject("usuario", UsuarioApp.class);
				
				usuarioActual.tieneFb = true;
				usuarioActual.tokenFb = token;
				
				complexPreferences.putObject("usuario", usuarioActual);
				complexPreferences.commit();
			}catch(Exception e)
			{
				Crashlytics.logException(e);
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		protected void onCancelled() {
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	
	
	/**
	 * Subrutina que permite bajar la imagen de perfil de facebook y ponerla como imagen del usuario, para que
	 * no tenga que configurar nada.
	 */
	private class cargaImagenFb extends AsyncTask<Void, Void, Bitmap> {
		private String foto;
		/**
		 * Takes the next counter value at construction, so creation order, not completion order,
		 * decides which load is newest.
		 */
		private int peticion = ++peticionImagen;
		
		public cargaImagenFb(String url)
		{			
			foto = url;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bajada = imgSala;
			try
			{
				// A null URL throws here and is caught, so it behaves like an empty one and
				// returns the earlier imgSala.
				if (!foto.equals(""))
				{
					bajada = GestorFotosUsuarios.bajarImagenURL(foto);
				}
			}catch(Exception e)
			{
				e.printStackTrace();
				Crashlytics.logException(e);
			}
			// With no download, or one that throws, this returns imgSala as it was when the load
			// started. An empty URL therefore re-shows that picture, or nothing on first run.
			return bajada;
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
		}
		
		@Override
		protected void onPreExecute() {
			progreso.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			// Only the most recent picture request may replace the shared picture.
			if (peticion == peticionImagen)
				imgSala = result;
			// A null result from the newest request clears imgSala but leaves the displayed image
			// alone. For example, request 2 of 2 returning null sets imgSala to null while the old
			// picture stays visible.
			if (result != null && peticion == peticionImagen)
				{try
				{
					imagenFinal.setImageBitmap(result);
				}catch(Exception e)
				{
					e.printStackTrace();
					Crashlytics.logException(e);
				}
				}
			// Hidden even when the result is stale, so an older task finishing can hide the bar
			// while a newer one is still loading.
			progreso.setVisibility(View.GONE);
		}

		@Override
		protected void onCancelled() {
			// Only a cancelled download shows this toast. A task that finishes normally never
			// reaches it.
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

		
	}
	
		
}
