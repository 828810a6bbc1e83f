/*
 * Registers a new account from a Facebook login: the Facebook SDK session reports state changes
 * through a UiLifecycleHelper, and once the session is open a Graph "me" request fills a
 * UsuarioFacebook and reveals the birth-date and gender inputs only when Facebook did not supply
 * them. Pressing the register button, once the conditions box is ticked, starts a plain thread
 * that checks the form and then posts back to the UI thread to launch the nuevoUsuario AsyncTask.
 * That task calls the server, and on a positive id it fills ApplicationState.usuario, writes the
 * local database and preferences, and opens the profile screen. The pendingAnnounce flag survives
 * recreation and links a permission request to the token update that answers it.
 */
package fragments.inicial;

import activities.inicial.PerfilActivoActivity;
import activities.inicial.RecuperarPassActivity;
import activities.inicial.RegistroActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.CuentaSocial;
import elbeTia.Enumerados;
import elbeTia.UsuarioFacebook;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.actionbarsherlock.app.SherlockFragment;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.fourmob.datetimepicker.date.DatePickerDialog;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import aldeZo.Usuarios;

import util.ComplexPreferences;
import util.Funciones;
import util.HashUtil;

/**
 * Fragmento que gestiona el registro de un usuario mediante su cuenta en facebook
 */
public class RegistroFacebookFragment extends SherlockFragment {

	/**
	 * Birth-date input; it is hidden until the Graph response lacks a birthday, and it can only be
	 * filled through the date picker.
	 */
	private EditText fNacimiento;
	private EditText alias;
	/**
	 * Birth date sent to the server, set either by parsing the Facebook birthday or by
	 * updateDisplay after a valid pick.
	 */
	private Date fecha;
	private ProgressBar progreso;
	/**
	 * Random 12-character password generated once per onActivityCreated and reused for any
	 * registration attempt from this view.
	 */
	private String pass;
	private RadioGroup genero;
	private TextView textoGenero;
	private LinearLayout generoLayout;
	/**
	 * Facebook profile of the logged-in user; it stays null until makeMeRequest completes, and
	 * registrarUsuario refuses to continue while it is null.
	 */
	private UsuarioFacebook usuario;
	private static final String PENDING_ANNOUNCE_KEY = "pendingAnnounce";
	private static final int REAUTH_ACTIVITY_CODE = 100;
	private static final List<String> PERMISSIONS = Arrays.asList("email", "user_location","user_birthday");
	private static final android.net.Uri M_FACEBOOK_URL = android.net.Uri.parse("http://m.facebook.com");
	/**
	 * True while a request for missing permissions is outstanding, so the next
	 * OPENED_TOKEN_UPDATED state re-checks the permissions.
	 */
	private boolean pendingAnnounce;
	/**
	 * Created in onCreate and fed every lifecycle call below, so the SDK can deliver session
	 * changes to callback.
	 */
	private UiLifecycleHelper uiHelper;
	/**
	 * Date shown when the picker opens; it starts as today and then holds the last date picked.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/** 
	 * Objeto para gestionar la sesion con Facebook
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// Every session transition reported by the SDK is routed here, so the login state is
			// handled in one place.
			RegistroFacebookFragment.this.onSessionStateChange(session, state, exception);
		}
	};
	/** 
	 * 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz Frase clave para generar la clave
	 */
	private static final String KEYPASS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	/** 
	 * Indica si el usuario ha aceptado las condiciones
	 */
	private boolean activo = false;

	/** 
	 * Runnable para registrarse en segundo plano
	 */
	private Runnable registrarse =  new Runnable() {
		@Override
		public void run() {
			try {
				// Runs off the UI thread, so registrarUsuario must post any UI work through
				// runOnUiThread.
				registrarUsuario();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The message is sent even if registration threw, and handleMessage has no body.
			handler.sendEmptyMessage(0);
		}
	};

	/** 
	 * Handler para mensajes
	 */

	private Handler handler = new Handler() {
		@Override
		public void handleMessage (Message msg) {
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater,container,savedInstanceState);
		View view;

		view = inflater.inflate(R.layout.fragment_registrofb, container,false);

		// Reuses an already open session so the profile is fetched without waiting for a new state
		// callback.
		init(savedInstanceState);
		return view;

	}

	/**
	 * Inicializacion de la apiFacebook y comprobacion si ya existia una sesion activa
	 * @param savedInstanceState
	 */
	private void init(Bundle savedInstanceState) {
		try{

			if (savedInstanceState != null) {
				// Restores the flag written by onSaveInstanceState, so a permission request begun
				// before recreation is still followed up.
				pendingAnnounce = savedInstanceState.getBoolean(PENDING_ANNOUNCE_KEY, false);
			} else {
				pendingAnnounce = false;
			}

			Session session = Session.getActiveSession();
			if (session != null &&  session.isOpened()){
				makeMeRequest(session);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Metodo heredado de SherlockFragment, inicializa todos los elementos de la interfaz y les aplica el comportamiento deseado
	 * @param savedInstanceState
	 */
	@SuppressWarnings("deprecation")
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		try {
			Funciones f=Funciones.getFunciones(getActivity());
			// Views are looked up here and not in onCreateView, because getView() only returns the
			// inflated layout after that method has returned.
			f.setFonts(getActivity(), this.getView().findViewById(R.id.layoutRegistroFbFragment));
			fNacimiento = (EditText) getView().findViewById(R.id.fechaNacimiento);
			TextView condiciones = (TextView)getView().findViewById(R.id.enlaceCondiciones);
			Button registro = (Button) getView().findViewById(R.id.registroUsu);
			this.progreso = (ProgressBar)this.getView().findViewById(R.id.progressbar);
			alias = (EditText)this.getView().findViewById(R.id.alias);
			genero = (RadioGroup) this.getView().findViewById(R.id.genero);
			textoGenero = (TextView)this.getView().findViewById(R.id.generoText);
			Button btnRecPass = (Button)this.getView().findViewById(R.id.recPass);
			generoLayout = (LinearLayout)this.getView().findViewById(R.id.alineados);
			condiciones.setClickable(true);

			// The whole conditions text is wrapped in an UnderlineSpan so that it looks like a
			// link.
			SpannableString content = new SpannableString(condiciones.getText().toString());
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			condiciones.setText(content);

			pass = RegistroFacebookFragment.generaPass(12);
			CheckBox chkBx = (CheckBox) this.getView().findViewById(R.id.checkBox1);


			chkBx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
			{   
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{                
					// Only this flag gates the register button; nothing else reads the checkbox.
					activo = isChecked;                 
				}
			});


			final Calendar c = Calendar.getInstance();
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);

			// Not focusable and TYPE_NULL, so no keyboard appears and a tap goes to the click
			// listener that opens the picker.
			fNacimiento.setClickable(true);
			fNacimiento.setFocusable(false);
			fNacimiento.setInputType(InputType.TYPE_NULL);
			fNacimiento.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					DatePickerDialog.newInstance(mDateSetListener,mYear, mMonth, mDay, false).show(getFragmentManager(), "datepicker");
				}
			});

			registro.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without accepted conditions, no thread is started and only a toast is shown.
					if(activo){
						progreso.setVisibility(View.VISIBLE);
						try {
							// The progress bar stays visible until nuevoUsuario.onPostExecute or a
							// validation toast in registrarUsuario hides it.
							Thread thread =  new Thread(registrarse);
							thread.start();
						}catch(Exception ex) {
							progreso.setVisibility(View.GONE);
							Toast toast=Toast.makeText(getActivity(),getString(R.string.errorRegistro), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							Crashlytics.logException(ex);
						}
					}
					else{
						Toast toast=Toast.makeText(getActivity(),getString(R.string.aceptarCondiciones), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
			});


			// Mujer is checked before the listener is attached, so textoGenero keeps its layout
			// text until the user changes the choice.
			this.genero.clearCheck();
			this.genero.check(R.id.mujer);
			genero.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if(checkedId == R.id.mujer){
						textoGenero.setText(getActivity().getString(R.string.mujer));
					}
					if(checkedId == R.id.hombre){
						textoGenero.setText(getActivity().getString(R.string.hombre));
					}

				}
			});


			btnRecPass.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), RecuperarPassActivity.class);
					startActivity(intent);	
				}
			});
			Funciones fu = Funciones.getFunciones(getActivity());
			// The input filter supplied by Funciones limits what can be typed as the alias.
			this.alias.setFilters(new InputFilter[] {fu.alphaNumericFilter});
		}catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

	}

	/** 
	 *Hilo que se encarga de registrar el nuevo usuario en el servidor
	 */

	private class nuevoUsuario extends AsyncTask<Void, Void, Integer>{
		/**
		 * Holds copies of the form values taken on the UI thread, so doInBackground does not read
		 * widgets.
		 */
		private String pass;
		private String alias;
		private String email;
		private String imei;
		private String phoneModel;
		private String modelo;
		private int sexo;
		private Activity act;

		/**
		 * Parameter order is alias, email, password, device id, Build.MODEL, platform string,
		 * activity, sex code, which differs from the field order.
		 */
		public nuevoUsuario(String pal, String pemail, String ppas, String pimei, String pPhoneModel,String pmodelo,Activity a,int s){
			alias = pal;
			email = pemail;
			pass = ppas;
			imei = pimei;
			phoneModel=pPhoneModel;
			this.modelo = pmodelo;
			act = a;
			this.sexo = s;
		}


		/**
		 * Returns the new user id, or 0 when the server call fails or throws, because idUsuario
		 * starts at 0.
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			Usuarios u = Usuarios.getUsuarios();
			Long idUsuario=(long) 0;
			try {

				// The cast assumes the host is RegistroActivity, which also provides the last
				// known location.
				RegistroActivity a = (RegistroActivity)RegistroFacebookFragment.this.getActivity();
				int latitud = 0;
				int longitud = 0;
				// Coordinates are scaled by 100000 and truncated to int; for example 40.416775
				// becomes 4041677, and a null coordinate is sent as 0.
				if(a.getLatitud() != null){
					Double coord = (a.getLatitud()*100000);
					latitud = coord.intValue();
				}
				if(a.getLongitud() != null){
					Double coord = (a.getLongitud()*100000);
					longitud = coord.intValue();
				}

				// The Facebook token is stored in the global user before the server call, so it
				// stays there even if registration fails.
				ApplicationState.usuario.tokenFb = usuario.token;

				// First and middle name are joined with a space to form the name, "S/F" is sent as
				// the photo, and the Facebook id identifies the external account.
				idUsuario = u.altaDeUsuarioConDatosDeOtraAplicacion( usuario.nombre + " " + 
						usuario.nombre2, 
						usuario.apellidos, 
						alias, 
						email, 
						"S/F", 
						pass, 
						imei, 
						phoneModel, 
						modelo,
						Enumerados.TipoRegistro.FACEBOOK.valor, 
						usuario.id,
						getActivity(),
						this.sexo,
						RegistroFacebookFragment.this.fecha,
						longitud,
						latitud);
				// Global state, database and preferences are only touched on success; on failure
				// the id stays at or below 0 and nothing is stored.
				if(idUsuario>0){
					ApplicationState.usuario.idUsuario = idUsuario;
					ApplicationState.usuario.alias = alias;
					// Only the hash of the generated password is kept in memory and in the local
					// database.
					ApplicationState.usuario.pass = HashUtil.GetHash(pass);
					ApplicationState.usuario.idUltimoAviso = 0;
					ApplicationState.usuario.tieneFb = true;
					ApplicationState.usuario.tieneTw = false;
					ApplicationState.usuario.foto = "S/F";
					ApplicationState.usuario.correo = email;
					ApplicationState.usuario.esStaff = false;
					
					// Stores the user row, the Facebook account with its token, and a zero
					// agenda-modification marker in the database owned by RegistroActivity.
					Bbdd bd = ((RegistroActivity)act).bd;
					bd.addUsu(
							idUsuario.intValue(), 
							alias, 
							ApplicationState.usuario.pass, 
							ApplicationState.usuario.esStaff, 
							false);
					
					bd.addCuenta(
							usuario.email, 
							usuario.token,
							"",
							CuentaSocial.FACEBOOK, 
							1, 
							usuario.id);
					
					bd.addUltimaModificacionAgenda(0);
					
					// Saves the filled ApplicationState.usuario under the key "usuario" in the
					// shared preferences.
					ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(getActivity(), ApplicationState.estadoPref, 0);
					complexPreferences.putObject("usuario", ApplicationState.usuario);
					complexPreferences.commit();
				}

			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}
			return idUsuario.intValue();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Hidden first, so the spinner also stops when the result is 0 and no screen change
			// follows.
			progreso.setVisibility(View.GONE);
			try{

				if(result.intValue()>0){
					Intent i = new Intent(act, PerfilActivoActivity.class);
					i.putExtra("nombre", usuario.nombre);
					i.putExtra("apellidos", usuario.apellidos);
					// The profile picture address is built from the Facebook user id on the public
					// Graph picture endpoint.
					i.putExtra("foto", "https://graph.facebook.com/"+usuario.id+"/picture?type=large");
					i.putExtra("tipo", "facebook");
					act.startActivity(i);
					// Finishing the activity removes the registration screen from the back stack.
					act.finish();
				}
			}catch(Exception e){
				e.printStackTrace();
				Crashlytics.logException(e);
			}		
		}

		/**
		 * onCancelled()
		 * se llama cuando el hilo es Cantelado
		 */
		protected void onCancelled(){
			// Shows a cancellation toast through the activity passed in, not through the fragment.
			Toast toast=Toast.makeText(act,act.getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		};	
	}


	@SuppressWarnings("deprecation")
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// The picker gives a 0-based month, which is stored as it is; updateDisplay adds 1 only
		// for display.
		public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
			mYear = year;
			mMonth = month;
			mDay = day;
			updateDisplay();

		}
	};
	/**
	 * 
	 * updateDisplay()
	 * se encarga de actualizar la fecha que se ha seleccionado en el visor
	 */
	@SuppressWarnings("deprecation")
	private void updateDisplay() {
		try{

			// Too-young dates are refused with a toast, and both the text and fecha keep their
			// previous values.
			if(menor13(mYear)){
				Toast toast=Toast.makeText(getActivity(),getString(R.string.demasiadoJoven), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else{
				// Shows day-month-year with the month made 1-based, for example day 5, month 0,
				// year Y gives "5-1-Y " with a trailing space.
				fNacimiento.setText(new StringBuilder().append(mDay).append("-").append(mMonth + 1).append("-") .append(mYear).append(" "));

				//requiere la fecha desde el año 1900, por eso le restamos 
				fecha=new Date(mYear-1900, mMonth, mDay);
			}
		}catch(Exception ex){
			ex.printStackTrace();	
		}

	}
	/**
	 * menor13()
	 * se le proporciona un año y se compara con el de hoy, nos devuelve true si tiene menos de 13 años, y false en casi contrario
	 */
	private boolean menor13(int year) {
		final Calendar c = Calendar.getInstance(); 
		int yearI = c.get(Calendar.YEAR); 

		// Only calendar years are compared, not month or day: with current year Y, Y-12 gives 12
		// and returns true, while Y-13 gives 13 and returns false.
		if(yearI-year<13){
			return true;
		}else{
			return false;
		}

	}

	/**
	 * registrarUsuario()
	 * aqui es donde se manda al servidor la peticion de registro de un usuario, pero con una peticion asincrona, parando asi el hilo.
	 * En esta funcion tambien se recoge el identificador del movil y se valida que todos datos a pasar son correctos
	 */
	private void registrarUsuario(){
		try{
			// The device id has three sources tried in order: telephony device id, then
			// ANDROID_ID, then the build serial.
			TelephonyManager telephonyManager =  (TelephonyManager)getActivity().getSystemService(getActivity().TELEPHONY_SERVICE);
			String ime = telephonyManager.getDeviceId();
			if(ime==null){
				ime = Settings.System.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			if(ime==null){
				ime = Build.SERIAL;
			}
			final String imei=ime;
			final String PhoneModel = Build.MODEL;

			// Checks run in a fixed order, and only the first failing one shows its toast: empty
			// alias, no Facebook profile, no birth date from any source, alias longer than 12,
			// alias containing @.
			final String al = alias.getText().toString();
			if(al.equals("")){
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						progreso.setVisibility(View.GONE);
						Toast toast = Toast.makeText(getActivity(), getString(R.string.errorRellenarCampos), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});			
			}else if(usuario == null){
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						progreso.setVisibility(View.GONE);
						Toast toast = Toast.makeText(getActivity(), getString(R.string.errorConexionFb), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
			}else{
				// A birth date is needed only when Facebook gave none and the user has not picked
				// one.
				if((usuario.cumpleanos == null || usuario.cumpleanos.equals("")) && this.fNacimiento.getText().toString().equals("")){
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							progreso.setVisibility(View.GONE);
							Toast toast = Toast.makeText(getActivity(), getString(R.string.errorRellenarCampos), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					});	
				}else{
					// The length is checked before spaces are removed, so "ab cd" counts as 5
					// characters here.
					if(al.length()>12){
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								progreso.setVisibility(View.GONE);
								Toast toast = Toast.makeText(getActivity(), getString(R.string.errorNombreUsu), Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						});
					}else if(al.indexOf("@")>= 0){
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								progreso.setVisibility(View.GONE);
								Toast toast = Toast.makeText(getActivity(), getString(R.string.errorAliasMail), Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						});
					}
					else{
						// The task must be created and executed on the UI thread, so the success
						// path is posted there as well.
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								Toast toast = Toast.makeText(getActivity(), getString(R.string.altaUsuario), Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								
								// Spaces are stripped from the alias sent, for example "ab cd"
								// becomes "abcd".
								String all = alias.getText().toString().replace(" ", "");
								String pas = RegistroFacebookFragment.this.pass; 
								int sexo = Enumerados.TipoSexo.SIN_DEFINIR.valor;
								
								// A visible gender layout means Facebook gave no gender, so the
								// chosen label decides: Mujer unless the text equals the "hombre"
								// string.
								if(generoLayout.getVisibility() == LinearLayout.VISIBLE){
									sexo = Enumerados.TipoSexo.MUJER.valor; 
									if(textoGenero.getText().toString().equals(getActivity().getString(R.string.hombre))){
										sexo = Enumerados.TipoSexo.HOMBRE.valor;
									}
								}else{
									// Otherwise Facebook's "male" or "female" is mapped, and any
									// other value leaves SIN_DEFINIR.
									if(usuario.genero != null){
										if(usuario.genero.equals("male")){
											sexo = Enumerados.TipoSexo.HOMBRE.valor;
										}else if(usuario.genero.equals("female")){
											sexo = Enumerados.TipoSexo.MUJER.valor;
										}
									}else{
										sexo = Enumerados.TipoSexo.SIN_DEFINIR.valor;
									}
								}

								nuevoUsuario tarea = new nuevoUsuario(
										all, 
										usuario.email, 
										pas, 
										imei, 
										PhoneModel, 
										"android" , 
										getActivity(),
										sexo); 
								// Runs on the thread pool, so it does not queue behind other
								// AsyncTasks on the serial executor.
								tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}
						});
					}

				}    
			}
		}catch(Exception e){
			e.printStackTrace();
			Crashlytics.logException(e);
		}

	}

	/**
	 * generaPass()
	 * recibe por argumentos la longitud del pass a generar y construye un pass de esa longitud aleatoriamente usando los 
	 * caracteres que contiene la clave. el pass lo devuelve en string y listo para usarlo
	 */

	public static String generaPass(int length) {
		String pswd = "";       
		String key = KEYPASS;            
		SecureRandom random = new SecureRandom();
		// Each character is drawn on its own from the 62-character KEYPASS with SecureRandom, so
		// length 12 gives 12 independent picks.
		for (int i = 0; i < length; i++) {    
			pswd+=(key.charAt(random.nextInt(key.length())));
		}        
		return pswd;
	}

	//facebook
	private void onSessionStateChange(Session session, SessionState state,Exception exception) {
		// Closed or closing states are ignored; an open session either follows up a permission
		// request or fetches the profile.
		if (session != null && session.isOpened()) {
			Log.i("EEEEEEEE","TOKEN recibido");
			// A token update comes after new permissions are granted, so only the pending
			// permission check is resumed and the profile is not fetched again.
			if (state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
				tokenUpdated();
			} else {
				makeMeRequest(session);
			}
		}
	}

	private void makeMeRequest(final Session session) {
		Request request = Request.newMeRequest(session,new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user, Response response) {

				try{
					// Responses that belong to a session which is no longer active are ignored.
					if (session == Session.getActiveSession()) {
						if (user != null) {

							usuario = new UsuarioFacebook();
							usuario.setUsuario(user);
							usuario.token = session.getAccessToken();

							//dependiendo si no nos ha devuelto la fecha de nacimiento o el email o el genero pără los campos
							if(usuario.cumpleanos == null){
								fNacimiento.setVisibility(View.VISIBLE);
							}else{
								// The Graph birthday is parsed as month/day/year; if it cannot be
								// parsed, fecha falls back to the current moment.
								SimpleDateFormat formatoFecha=new SimpleDateFormat("MM/dd/yyyy");
								try {
									fecha=formatoFecha.parse(user.getBirthday());
								} catch (ParseException e) {
									e.printStackTrace();
									fecha=new Date();
								}	
							}

							// Gender choice is shown only when Facebook did not give a gender,
							// which is what registrarUsuario checks to choose its source.
							if(usuario.genero == null){
								generoLayout.setVisibility(View.VISIBLE);
							}

							// A missing email means the email permission may not have been
							// granted, so the permission check and request are started.
							if(usuario.email == null){
								handleAnnounce();
							}

						}else{
							Toast toast=Toast.makeText(getActivity(),getString(R.string.errorConexionFb), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							((RegistroActivity)getActivity()).showFragment(0,false);
						}
					}
					// Checked on its own, so an error dialog can appear even after a user object
					// was handled.
					if (response.getError() != null) {
						handleError(response.getError());
					}
				}catch(Exception e){
					e.printStackTrace();
					Crashlytics.logException(e);
				}
			}
		});
		request.executeAsync();
	}

	private void tokenUpdated() {
		// Re-checks permissions only if a request was outstanding when the token changed.
		if (pendingAnnounce) {
			handleAnnounce();
		}
	}
	private void handleAnnounce() {
		// Cleared first and set again only when permissions are still missing, so the flag follows
		// the result of the latest request.
		pendingAnnounce = false;
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			List<String> permissions = session.getPermissions();
			// Any of the three PERMISSIONS missing triggers a request for all of them.
			if (!permissions.containsAll(PERMISSIONS)) {
				pendingAnnounce = true;
				requestPublishPermissions(session);
			}
		}
	}

	private void requestPublishPermissions(Session session) {

		if (session != null) {
			// Request code REAUTH_ACTIVITY_CODE lets onActivityResult pass the login result back
			// to uiHelper.
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS)
			.setDefaultAudience(SessionDefaultAudience.FRIENDS).setRequestCode(REAUTH_ACTIVITY_CODE);
			session.requestNewPublishPermissions(newPermissionsRequest);
		}
	}

	private void handleError(FacebookRequestError error) {
		// Stays null for server, throttling, bad-request and unknown errors, so the dialog button
		// only dismisses it.
		DialogInterface.OnClickListener listener = null;
		String dialogBody = null;

		if (error == null) {
			dialogBody = "error desconocido";
		} else {
			switch (error.getCategory()) {
			case AUTHENTICATION_RETRY:
				// The SDK's user-action message is appended only when shouldNotifyUser() is false;
				// otherwise an empty string is added.
				dialogBody = "error respuesta login en usuario:" + (error.shouldNotifyUser() ? "" : 
					getString(error.getUserActionMessageId()));
				listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface,int i) {
						Intent intent = new Intent(Intent.ACTION_VIEW,M_FACEBOOK_URL);
						startActivity(intent);
					}
				};
				break;
			// The button closes the session and clears the stored token, which ends the session
			// and makes the state callback fire again.
			case AUTHENTICATION_REOPEN_SESSION:
				dialogBody = "error_authentication_reopen";
				listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface,int i) {
						Session session = Session.getActiveSession();
						if (session != null && !session.isClosed()) {
							session.closeAndClearTokenInformation();
						}
					}
				};
				break;
			// The button marks a request as pending and asks again for the permissions, and
			// tokenUpdated follows up when the token changes.
			case PERMISSION:
				dialogBody = "error en permisos";
				listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface,int i) {
						pendingAnnounce = true;
						requestPublishPermissions(Session.getActiveSession());
					}
				};
				break;
			case SERVER:
			case THROTTLING:
				dialogBody = "error servidor fb";
				break;
			case BAD_REQUEST:
				dialogBody = "error_bad_request" + error.getErrorMessage();
				break;
			default:
				dialogBody = "error desconocido" + error.getErrorMessage();
				break ;
			}
		}

		// The category text only goes to the log; the dialog always shows the generic Facebook
		// connection message.
		Log.e("SPOTLINKER", dialogBody);
		new AlertDialog.Builder(getActivity()).setPositiveButton(getString(R.string.aceptar), listener)
		.setTitle("error").setMessage(getString(R.string.errorConexionFb)).show();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only the permission-request result is passed on to the SDK helper; other request codes
		// reach only the superclass.
		if (requestCode == REAUTH_ACTIVITY_CODE){
			uiHelper.onActivityResult(requestCode, resultCode, data);
		}
	}
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// Saved together with the helper's own state, so init and uiHelper.onCreate can restore
		// both after recreation.
		bundle.putBoolean(PENDING_ANNOUNCE_KEY, pendingAnnounce);
		uiHelper.onSaveInstanceState(bundle);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The helper must exist before any other lifecycle method, since onResume, onPause,
		// onSaveInstanceState and onDestroy all use it.
		uiHelper = new UiLifecycleHelper(getActivity(), callback);
		uiHelper.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		uiHelper.onResume();
	}


	@Override
	public void onPause() 
	{
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		uiHelper.onDestroy();
	}



}
