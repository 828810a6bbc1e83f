/*
 * Runs the new-user sign-up screen. It wires up the form views, checks the email, alias, password
 * and birth date, and registers the user either by email or through a Facebook session. Email
 * sign-up runs its checks on a plain thread, confirms the address in a dialog on the UI thread,
 * then passes the cleaned values to the nuevoUsuario task. That task calls the server, stores the
 * user in ApplicationState, the local Bbdd and the preferences, and opens PerfilActivoActivity.
 * Facebook sign-up goes through the UiLifecycleHelper and SessionStatusCallback, which fetch the
 * profile and hand its id and token to cargaUsuarioFB. Both paths require the host to be a
 * RegistroActivity, which supplies the Bbdd, the coordinates and fragment switching.
 */
package fragments.inicial;

import activities.inicial.PerfilActivoActivity;
import activities.inicial.RecuperarPassActivity;
import activities.inicial.RegistroActivity;
import activities.inicial.ValidacionActivity;
import activities.menuLateral.BaseAppActivity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.CredencialesUsuario;
import elbeTia.CuentaSocial;
import elbeTia.Enumerados;
import elbeTia.OperacionesComunes;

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
import com.fourmob.datetimepicker.date.DatePickerDialog;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import aldeZo.Usuarios;

import util.ComplexPreferences;
import util.Funciones;
import util.HashUtil;

/**
 * The Class RegistroFragment: fragment para el registro de nuevos usuarios.
 */
public class RegistroFragment extends SherlockFragment {

	/** The fecha de nacimiento. */
	private EditText fNacimiento;
	
	/** The activo (para la aceptacion de las condiciones ). */
	private boolean activo = false;
	
	/** The alias. */
	private EditText alias;
	
	/** The contrasena. */
	private EditText contrasena;
	
	/** The mail. */
	private AutoCompleteTextView mail;
	
	/** Boton de login en facebook. */
	private Button loginFB;
    
    /** The PERMISSIONS. */
    private static final List<String> PERMISSIONS = Arrays.asList(
            							 "email", "user_location", "user_birthday");

    /** La fecha del dia actual. */
    private int mYear;
    
    /** Barra de progreso. */
    private ProgressBar progreso;
    /** The m month. */
    private int mMonth;
    
    /** Cadena de caracteres que podran utilizarse para mostrar y establecer el sexo del usuario. */
    private TextView textoGenero;
    
    /** The m day. */
    private int mDay;
	
	/** String de caracteres validos para la generacion aleatoria de passwords. */
    private static final String KEYPASS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    /** The bd. */
    private Bbdd bd;
    
    /**
     * Birth date sent to the server by nuevoUsuario. Only updateDisplay sets it, together with the
     * fNacimiento text, so it stays null until a date is accepted, and a non-empty date field
     * means it is set.
     */
    private Date fecha;
    
    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflates without attaching (false) because the fragment manager adds the returned view
        // to the container itself.
        return inflater.inflate(R.layout.fragment_registro, container, false);
    }

    /* (non-Javadoc)
     * @see com.actionbarsherlock.app.SherlockFragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle state){
    	super.onActivityCreated(state);
    	try{
        	 // The host must be a RegistroActivity. Otherwise this cast throws, the catch at the
        	 // end logs it, and none of the listeners below are installed. Both tasks later write
        	 // through this bd.
        	 bd = ((RegistroActivity)this.getActivity()).bd;
        	
        	 Funciones func = Funciones.getFunciones(getActivity());
         	 func.setFonts(getActivity(), getView().findViewById(R.id.layoutRegistroFragment));
         	 
         	 fNacimiento =
	                 (EditText) getView().findViewById(R.id.fechaNacimiento);
	                 alias = (EditText) getView().findViewById(R.id.alias);
	                 contrasena = (EditText) getView().findViewById(R.id.contrasena);
	                 // This id comes from a different R class than the other views, so the
	                 // inflated layout must contain a view with that id for the cast to succeed.
	                 mail = (AutoCompleteTextView) getView().findViewById(com.welritro.wiget.R.id.email);
	         TextView condiciones = (TextView) getView().findViewById(R.id.enlaceCondiciones);
	         Button registro = (Button) getView().findViewById(R.id.registroUsu);
	         progreso = (ProgressBar) getView().findViewById(R.id.progressbar);
	         
	         loginFB = (Button) getView().findViewById(R.id.usofb);
	         RadioGroup genero = (RadioGroup) getView().findViewById(R.id.genero); 
	         textoGenero = (TextView) getView().findViewById(R.id.generoText); 
	         
	         Button btnRecPass = (Button) getView().findViewById(R.id.recPass);
	         
	         
	         condiciones.setClickable(true);
	       	 // Underlines the terms link by spanning the whole text, from 0 to its length.
	       	 SpannableString content = new SpannableString(condiciones.getText().toString());
		   	 content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		   	 condiciones.setText(content);
		   	 
		   	 // With long clicks off, the email field does not open its long-press menu.
		   	 mail.setLongClickable(false);
		   	 
		   	 CheckBox ChkBx = (CheckBox) getView().findViewById(R.id.checkBox1);
	    	    
	    	    ChkBx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
	    	    	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){ 
	    	    		
	    	    		// activo mirrors the checkbox, and the register button starts registration
	    	    		// only while it is true.
	    	    		activo = isChecked;	
	    	    	} 
	    	    }); 
	    	 
	    	 //fecha actual.
	    	 Calendar c = Calendar.getInstance();
	    	 // The date dialog first opens on today. After each pick these fields hold the picked
	    	 // values, even a pick rejected as too young. The month is zero-based, as in Calendar.
	    	 mYear = c.get(Calendar.YEAR);
	    	 mMonth = c.get(Calendar.MONTH);
	    	 mDay = c.get(Calendar.DAY_OF_MONTH);
	    	 
	    	 fNacimiento.setClickable(true);
	    	 // Because the field is not focusable and uses TYPE_NULL, a tap never brings up a
	    	 // keyboard. The date dialog opened by the click listener below is the only way to
	    	 // fill it.
	    	 fNacimiento.setFocusable(false);
	    	 fNacimiento.setInputType(InputType.TYPE_NULL);
	    	 
	    	 fNacimiento.setOnClickListener(new View.OnClickListener()
	         {
	                @Override
	                public void onClick(View v)
	                {
	                	//date picker en la versión de compatibilidad
	                	DatePickerDialog.newInstance(mDateSetListener, mYear, mMonth, mDay, false)
	                		.show(RegistroFragment.this.getFragmentManager(), "datepicker"); 
	                }
	           });
	    	 
	    	 registro.setEnabled(true);
	    	 registro.setOnClickListener(new View.OnClickListener() {  
	    		 
	    		 public void onClick(View view) {  
	    			 
	    			 // If the conditions are not accepted, only a toast appears. Registration runs
	    			 // on a new thread, and every UI step inside it is posted back with
	    			 // runOnUiThread.
	    			 if(activo){
	    				 
	    				 //Registro del usuario (en un hilo)
	                	  Thread thread =  new Thread(registrarse);
				          thread.start();
	    			 }
	    			 else
	    			 {
	    				 Toast toast = Toast.makeText(getActivity(), 
	    						 getString(R.string.aceptarCondiciones), Toast.LENGTH_LONG);
	    				 toast.setGravity(Gravity.CENTER, 0, 0);
	    					toast.show();
	    			 }
	    		 } 
	    	 });
	    	 
	    	 //Registro con cuenta Facebook
	         final RegistroFragment fragment = this;
	         loginFB.setOnClickListener(new View.OnClickListener() {
		         @Override
			     public void onClick(View view) {
		        	 
			          Session session = Session.getActiveSession();
			          ((RegistroActivity)getActivity()).islogin = true;
			          
			          // A session that is neither opened nor closed is opened for reading with
			          // PERMISSIONS, so the callback can fetch the profile. In any other state
			          // openActiveSession is used with the login UI allowed (true). islogin on the
			          // host is set first in both cases.
			          if (!session.isOpened() && !session.isClosed()) { 
			        	
			        	            session.openForRead(new Session.OpenRequest(RegistroFragment.this.getActivity())
			        	            .setCallback(statusCallback).setPermissions(PERMISSIONS));
			        } else {
			        	
			        	Session.openActiveSession(getActivity(), (SherlockFragment)fragment, true, statusCallback);
			        }
		         }
		    });
	         
	         // Clearing and then checking mujer makes the woman option the default. The listener
	         // is attached only afterwards, so this first check does not change textoGenero; its
	         // starting text comes from the layout.
	         genero.clearCheck();
	         genero.check(R.id.mujer);
	         
	         genero.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
	         {
	             public void onCheckedChanged(RadioGroup group, int checkedId)
	             {
	                 // Registration later reads textoGenero to choose the sex value, so these
	                 // strings must be the same ones compared there.
	                 if (checkedId == R.id.mujer)
	                 {
	                	 textoGenero.setText(RegistroFragment.this.getActivity().getString(R.string.mujer));
	                 }
	                 if (checkedId == R.id.hombre)
	                 {
	                	 textoGenero.setText(RegistroFragment.this.getActivity().getString(R.string.hombre));
	                 }
	              }
	         });
	         
	         btnRecPass.setOnClickListener(new View.OnClickListener()
	         {
		         @Override
		         public void onClick(View v){ 
		        	 
		        	 startActivity(new Intent(RegistroFragment.this.getActivity(), RecuperarPassActivity.class));
		         }
	         });
	         
	         ArrayList<String> emails = new ArrayList<String>();

	         Pattern emailPattern = Patterns.EMAIL_ADDRESS;
	         Account[] accounts = AccountManager.get(getActivity()).getAccounts();
	         for (Account account : accounts) {
	             if (emailPattern.matcher(account.name).matches()) {
	                 if (!emails.contains(account.name))
	                     emails.add(account.name);
	             }
	         }
	         ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getActivity(),
	                 R.layout.itemcuentasusuario, emails);
	         mail.setAdapter(adapter);
	         
	         //teclados.
	         mail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				 	
	        	 @Override
	        	 public boolean onEditorAction(TextView v, int actionId,
	        	 								KeyEvent event) {
	        		 boolean handled = false;
	        		 
	        		 // The keyboard's Next action moves focus from mail to password to alias to
	        		 // the date field. Returning true consumes the action. Any other action
	        		 // returns false, so the default handling applies; the two listeners below do
	        		 // the same.
	        		 if (actionId == EditorInfo.IME_ACTION_NEXT) {
	        			 //muevo mi foco
	        			 contrasena.requestFocus();
	        			 handled = true;
	        		 }
	        		 return handled;
	        	 }
	         });
	         
	         contrasena.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			 	
	        	 @Override
	        	 public boolean onEditorAction(TextView v, int actionId,
	        	 								KeyEvent event) {
	        		 boolean handled = false;
	        		 
	        		 if (actionId == EditorInfo.IME_ACTION_NEXT) {
	        			 //muevo mi foco
	        			 alias.requestFocus();
	        			 handled = true;
	        		 }
	        		 return handled;
	        	 }
	         });
	         
	         alias.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				 	
	        	 @Override
	        	 public boolean onEditorAction(TextView v, int actionId,
	        	 								KeyEvent event) {
	        		 boolean handled = false;
	        		 
	        		 if (actionId == EditorInfo.IME_ACTION_NEXT) {
	        			 //muevo mi foco
	        			 fNacimiento.requestFocus();
	        			 handled = true;
	        		 }
	        		 return handled;
	        	 }
	         });
	         
	         Funciones fu = Funciones.getFunciones(getActivity());
	         
	         // Sets the alias filters to just the alphanumeric filter from Funciones, replacing
	         // any set in the layout.
	         alias.setFilters(new InputFilter[] { fu.alphaNumericFilter});
    	}
        catch(Exception ex)
        {
        	// Any failure during setup is printed and sent to Crashlytics. Setup stops at the step
        	// that threw, so later views keep no listeners.
        	ex.printStackTrace();
        	Crashlytics.logException(ex);
        }
    }
    
    /**
     * Nuevo Usuario. Sube al Servidor los datos de los datos del nuevo usuario.
     * Devuelve el ID del usuario. Generamos la clase como una tarea asyncrona para que la
     * espera de respuesta del servidor no bloquee el funcionamiento de la app. Método que utiliza usuarios.AltaUsuarioV2
     */
    private class nuevoUsuario       extends AsyncTask<Void, Void, Integer> {
    
        /**
         * Alias already cleaned of spaces and punctuation by the confirmation dialog.
         */
        private String alias; 
        private String email;
        private String imei;
        private String modelo;
        private String phoneModel;
        /**
         * Plain password as typed with spaces removed; it is hashed only when stored locally after
         * a successful sign-up.
         */
        private String pass;
        private Activity act;
        
        /**
         * Value of Enumerados.TipoSexo chosen in the dialog, MUJER or HOMBRE.
         */
        private int sexo;
    
        /**
         * Instantiates a new nuevo usuario.
         *
         * @param pal the pal
         * @param pemail el email
         * @param ppas the contraseña
         * @param pimei el identificador del dispositivo
         * @param pPhoneModel el modelo del telefono
         * @param pmodelo el modelo
         * @param actividad the actividad
         * @param sexoElegido el sexo elegido
         */
        public nuevoUsuario(String pal, String pemail, String ppas, String pimei, String pPhoneModel, String pmodelo, Activity actividad, int sexoElegido) {
            this.alias = pal;
            this.email = pemail;
            this.pass = ppas;
            this.imei = pimei;
            this.phoneModel = pPhoneModel;
            this.modelo = pmodelo;
            this.act = actividad;
            this.sexo = sexoElegido;
        }
    
        @Override
        protected Integer doInBackground(Void... params) {
            
           
        	Usuarios u = Usuarios.getUsuarios();
            
            // Starts at 0, so a failure before the server answers gives 0, which onPostExecute
            // treats as not registered.
            Long idUsuario = Long.valueOf(0);
            
            try
            {
    	         RegistroActivity actividad = (RegistroActivity)getActivity();
    	         int latitud = 0;
    	         int longitud = 0;
    	         // Coordinates from the host are scaled by 100000 and truncated to int: 40.416775
    	         // becomes 4041677. A null coordinate is sent as 0.
    	         if(actividad.getLatitud() != null)
    	         {
    	        	 Double coord = actividad.getLatitud() * 100000.0;
    	        	 latitud = coord.intValue();
    	         }
    	         
    	         if(actividad.getLongitud() != null)
    	         {
    	        	 Double coord = actividad.getLongitud() * 100000.0;
    	        	 longitud = coord.intValue();
    	         }
    	         
    	         // The alias fills two of the name arguments. fecha is the birth date from the
    	         // dialog, and the device id and models come from registrarUsuario.
    	         idUsuario = u.AltaUsuarioV2(alias, "...", alias, email, "S/F", pass, getActivity(), imei, phoneModel, modelo, sexo, fecha, longitud, latitud);
            
           
	            // Only a positive id counts as success. The user is then stored in memory, in the
	            // local Bbdd and in the preferences under "usuario", in that order, so the saved
	            // object already holds the hashed password.
	            if (idUsuario > 0) {
	                ApplicationState.usuario.idUsuario = idUsuario;
	                ApplicationState.usuario.alias = alias;
	                // Only the hash of the password is kept, and the same hash goes to the local
	                // database below.
	                ApplicationState.usuario.pass = HashUtil.GetHash(pass);
	                ApplicationState.usuario.idUltimoAviso = 0;
	                ApplicationState.usuario.foto = "S/F";
	                ApplicationState.usuario.correo = email;
	                ApplicationState.usuario.esStaff = false;
	                
	                bd.addUsu(idUsuario.intValue(), alias, ApplicationState.usuario.pass, ApplicationState.usuario.esStaff, false);
	                // Records 0 as the agenda's last modification value for the new account.
	                bd.addUltimaModificacionAgenda(0);
	                	    	                  
	                ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(getActivity(), 
	                		 ApplicationState.estadoPref, Context.MODE_PRIVATE);
	                 
	                complexPreferences.putObject("usuario", ApplicationState.usuario);
	                 
	          	    complexPreferences.commit();	                
	            }
            
	        }
            catch(Exception ex)
            {
            	ex.printStackTrace();
            	Crashlytics.logException(ex);
            }
            // onPostExecute tests this int value.
            return idUsuario.intValue();
        }
    
        @Override
        protected void onProgressUpdate(Void... values) {
        }
    
        @Override
        protected void onPreExecute() {
        	progreso.setVisibility(View.VISIBLE);
        }
    
        @Override
        protected void onPostExecute(Integer result) 
        {
        	// The progress bar is hidden first, so it disappears on success and failure alike. A
        	// result of 0 or less leaves the screen as it is, with no message.
        	progreso.setVisibility(View.GONE);
        	try
        	{
        		//comprobar si se ha dado de alta
        		if(result > 0)
        		{
        		   
        			// Opens the profile screen with the alias as the name, then finishes act so
        			// Back does not return to registration.
        			Intent i = new Intent(act, PerfilActivoActivity.class);
        		   i.putExtra("nombre", alias);
        		   i.putExtra("apellidos", "...");
        		   i.putExtra("foto", "");
        		   i.putExtra("tipo", "normal");
        		
					act.startActivity(i);
	
					act.finish();
        		   }
        	}
        	catch(Exception ex)
        	{
        		ex.printStackTrace();
        		Crashlytics.logException(ex);
        	}
        }
        
        @Override
        protected void onCancelled() 
        {
            // Runs only if the task is cancelled. It uses the stored activity act rather than
            // getActivity.
            Toast toast = Toast.makeText(act, 
       				act.getString(R.string.opCancelada), Toast.LENGTH_LONG);
           	toast.setGravity(Gravity.CENTER, 0, 0);
           	toast.show();
        }
    }
    
    //hilo registrar
    private Runnable registrarse = new Runnable() {
		     // registrarUsuario already catches its own exceptions; this catch covers anything it
		     // lets through. Whatever the outcome, an empty message 0 is then sent to handler.
		     public void run() {
		        
		    	try
		    	{
				    registrarUsuario();
		    	}
		    	catch(Exception ex)
		    	{
		    		ex.printStackTrace();
		    	}
		      
		      handler.sendEmptyMessage(0);
		     }//Registro usuario.
	   };
	   
	   //ejecución de eventos en el hilo.
	 private Handler handler = new Handler() {
		     @Override
		     public void handleMessage(Message msg) {
		     }
	 };
	 
	 //registro por e-mail.
	 private void registrarUsuario() {
	    	
	    	try
	    	{
	    		
	    		
		    	// Takes the first non-null device id, trying the telephony device id, then
		    	// ANDROID_ID, then Build.SERIAL. The result goes to the server as imei.
		    	TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
				String ime = telephonyManager.getDeviceId();
				String PhoneModel = android.os.Build.MODEL;
				
				if(ime == null)
				{
					ime = Settings.System.getString(this.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
				}
				
				if(ime == null)
				{
					ime = android.os.Build.SERIAL;
				}
				
				final String imei = ime;
				
		        final String al = alias.getText().toString();
		        final String email = mail.getText().toString();
		        
		        // Checks run in this order, and each failure shows one toast and stops: any of the
		        // four fields empty, alias longer than 12, alias containing '@', email failing
		        // isEmail, email longer than 200. Only when all pass does the confirmation dialog
		        // appear. These checks use the raw text, before spaces are removed.
		        if(al.equals("") || email.equals("") || 
		           fNacimiento.getText().toString().equals("") || 
		           contrasena.getText().toString().equals("")
		           ) {
		        	
		        	getActivity().runOnUiThread(new Runnable() {
		        		@Override
		        		public void run() {
		        			Toast toast = Toast.makeText(getActivity(), 
		        							getString(R.string.errorRellenarCampos), Toast.LENGTH_LONG);
		        			toast.setGravity(Gravity.CENTER, 0, 0);
		        			toast.show();
		        		}
		        	});
		         		
		        }
		        else
		        {
		        	// Spaces count toward the 12-character limit: "ana maria lo" is exactly 12 and
		        	// passes, even though the alias sent is shorter once spaces are stripped.
		        	if(al.length() > 12)
		        	{
		        		getActivity().runOnUiThread(new Runnable() {
		        			@Override
		        			public void run() {
		        				Toast toast = Toast.makeText(getActivity(), 
								getString(R.string.errorNombreUsu), Toast.LENGTH_LONG);
		        				toast.setGravity(Gravity.CENTER, 0, 0);
		        				toast.show();
		        			}
		        		});
		        	}
		        	else
		        	{
		        		if(al.indexOf("@") >= 0)
		        		{
		        			getActivity().runOnUiThread(new Runnable() {
		        				@Override
		        				public void run() {
		        					Toast toast = Toast.makeText(getActivity(), 
									getString(R.string.errorAliasMail), Toast.LENGTH_LONG);
		        					toast.setGravity(Gravity.CENTER, 0, 0);
		        					toast.show();
		        				}
		        			});
		        		}
		        		else
		        		{
		        		     if (!isEmail(email)) {
		        		    	 
		        		    	 getActivity().runOnUiThread(new Runnable() {
		        		    		 @Override
		        		    		 public void run() {
		        		    			 Toast toast = Toast.makeText(getActivity(), 
		        		    					 getString(R.string.formatoMail), Toast.LENGTH_LONG);
		        		    			 toast.setGravity(Gravity.CENTER, 0, 0);
		        		    			 toast.show();
		        		    		 }
		        		    	 });
		        		    	 
		        		     }
		        		     else		
							 {
		        		    	 if(email.length() > 200)
		        		    	 {
		        		    		 getActivity().runOnUiThread(new Runnable() {
		        		    			 @Override
		        		    			 public void run() {
		        		    				 Toast toast = Toast.makeText(getActivity(), 
		        		    						 getString(R.string.errorTamEmail), Toast.LENGTH_LONG);
		        		    				 toast.setGravity(Gravity.CENTER, 0, 0);
		        		    				 toast.show();
		        		    			 }
		        		    		 });
		        		    	 }
		        		    	 else
		        		    	 {
				        			 // The address shown in the dialog has its spaces removed, the
				        			 // same way the address actually sent is cleaned.
				        			 final String emailMostrado = email.replace(" ", "");
				        			 
				        			 getActivity().runOnUiThread(new Runnable() {
				        				 @Override
				        				 public void run() {
				        					 // The dialog is not cancelable, so the user must
				        					 // choose Yes or No; No only closes it.
				        					 AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					                         builder.setMessage(getActivity().getString(R.string.seleccionMail, emailMostrado)).setIcon(R.drawable.icon_warning)
					                         .setCancelable(false)
					                         .setPositiveButton(getActivity()
														.getString(R.string.Si), new DialogInterface.OnClickListener() {
					                             public void onClick(DialogInterface dialog, int id) {
					                                 
					                            	 try
					                            	 {
					                            	 Toast toast = Toast.makeText(getActivity(), 
									        							getString(R.string.altaUsuario), Toast.LENGTH_LONG);
				        							 toast.setGravity(Gravity.CENTER, 0, 0);
				        							 toast.show();
					                                 
				        							  //Quitar espacios del mail, del alias y de la contraseña
				        							  String email = mail.getText().toString();
							        			      email = email.replace(" ", "");
							        			      
							        			      String al = alias.getText().toString().replace(" ", "");
							        			      // Removes punctuation from the alias. Inside the
							        			      // brackets, ",-." is a range covering comma, hyphen
							        			      // and period, so "ana.b-1" becomes "anab1".
							        			      al = al.replaceAll("[!\"#$%&'()*+,-./:;<=>?@]", "");
							        			      String pas = contrasena.getText().toString().replace(" ", "");
			
							        			      // Sex defaults to MUJER and becomes HOMBRE only when
							        			      // textoGenero shows exactly the hombre string.
							        			      int sexo = Enumerados.TipoSexo.MUJER.valor;
							        			      if(textoGenero.getText().toString().equals(getActivity().getString(R.string.hombre)))
							        			      {
							        			    	  sexo = Enumerados.TipoSexo.HOMBRE.valor;
							        			      }
							        			      
							        			      // Build.MODEL goes in as the phone model and
							        			      // "android" as modelo. The task's onPreExecute shows
							        			      // the progress bar before the server call.
							        			      nuevoUsuario tarea = new nuevoUsuario(al, email, pas, imei, PhoneModel, "android", getActivity(), sexo);
							        				  tarea.execute();
					                            	 }
					                            	 catch(Exception ex)
					                            	 {
					                            		 ex.printStackTrace();
					                            		 Crashlytics.logException(ex);
					                            	 }
					                             }
					                         })
					                         .setNegativeButton(getActivity().getString(R.string.No), new DialogInterface.OnClickListener() {
					                             public void onClick(DialogInterface dialog, int id) {
					                                  dialog.cancel();
					                             }
					                         });
					                         AlertDialog alert = builder.create(); 
					                         alert.show();	
				        				}
				        			 });
		        		    	 }
		        		     }
		        		}
		        	}
		        }
	    	 }
	    	 catch(Exception ex)
	    	 {
	    		 ex.printStackTrace();
	    		 Crashlytics.logException(ex);
	    	 }
	      }
	    
	    	  
	    //Comprobacion de patron de email.
		public static boolean isEmail(String correo) {
		        Pattern pat = null;
		        Matcher mat = null;
		        // The pattern is compiled again on every call.
		        pat = Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}");
		        mat = pat.matcher(correo);
		        if (mat.find()) {
		            System.out.println("[" + mat.group() + "]");
		            return true;
		        } else {
		            return false;
		        }
		}
		
		/**
	     * Genera pass. Método para la generación de la contraseña de forma aleatoria.
	     *
	     * @param lon the lon
	     * @return the string
	     */
	    public static String generaPass(int lon) {
	        // Builds a string of lon characters, each drawn uniformly with SecureRandom from the
	        // 62 characters of KEYPASS. A lon of 0 or less gives an empty string.
	        String Pswd = "";
	        String key = KEYPASS;
	        SecureRandom random = new SecureRandom();

	        for (int i = 0; i < lon; i++) {
	            Pswd += key.charAt(random.nextInt(key.length()));
	        }
	        return Pswd;
	    }
	    
	    // Listener que establecemos sobre el Cuadro "Selector de Fecha" (DatePickerDialog)
		private DatePickerDialog.OnDateSetListener mDateSetListener =
	     new DatePickerDialog.OnDateSetListener() {
	 
	         // Stores the picked values before the age check, so the next dialog opens at this
	         // date even if the pick is rejected.
	         public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
	          mYear = year;
	          mMonth = monthOfYear;
	          mDay = dayOfMonth;
	          updateDisplay();
	         }
	     };
	    
	    // Metodo que actualiza el Campo de texto 'fNacimiento' con la 'fecha' indicada en el Cuadro 'Selector de Fecha'
	    private void updateDisplay()
	    {
	    	try
	    	{
		     // Si el usuario tiene menos de 13 años. No puede utilizar la aplicación.
		     if(menor13(mYear))
		     { 
		    	 Toast toast = Toast.makeText(getActivity(), 
							getString(R.string.demasiadoJoven), Toast.LENGTH_LONG);
				 toast.setGravity(Gravity.CENTER, 0, 0);
				 toast.show();	     
		     }
		     else
		     {
		      // Shows day-month-year with the month made 1-based and a trailing space: day 5 with
		      // month index 2 gives "5-3-" followed by the year.
		      fNacimiento.setText( 
		       new StringBuilder()
		       // Poner +1 a 'mMonth' porque enero empieza en "0"
		       .append(mDay).append("-").append(mMonth + 1).append("-")
		       .append(mYear).append(" "));
		       
		       // This Date constructor takes years since 1900 and a zero-based month, hence mYear
		       // - 1900 and mMonth unchanged. The result is midnight in local time.
		       fecha =  new Date(mYear - 1900,  mMonth,  mDay);	       
		     }
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    }
	    
	    /**
    	 * Comprueba si el usuario tiene menos de 13 años (edad minima para poder registrarse)
    	 *
    	 * @param ano the ano
    	 * @return true, if successful
    	 */
	    private boolean menor13(int ano){
	    	Calendar c = Calendar.getInstance();
	    	int yearI = c.get(Calendar.YEAR);
	    	if(yearI - ano < 13) return true;
	    	return false;
	    }
	    
	    //Métodos para el acceso a las cuentas de Facebook.
		private UiLifecycleHelper uiHelper;
	    /**
	     * Field initializers run when the fragment is constructed, so statusCallback already
	     * exists when onCreate builds uiHelper with it.
	     */
	    private Session.StatusCallback statusCallback = new SessionStatusCallback();
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // uiHelper must receive each lifecycle call (create, resume, activity result, save,
	        // destroy) so the Facebook session is restored and login results reach statusCallback.
	        // The overrides below forward them.
	        uiHelper = new UiLifecycleHelper(getActivity(), statusCallback);
	        uiHelper.onCreate(savedInstanceState);
	        this.setHasOptionsMenu(true);
	    }
	    

	    @Override
	    public void onResume() {
	        super.onResume();
	        uiHelper.onResume();
	    }
	    @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        // Forwarding the login screen's result lets the pending session finish opening and
	        // trigger the callback.
	        uiHelper.onActivityResult(requestCode, resultCode, data);
	    }
	    
	    @Override
	    public void onDestroy() {
	        super.onDestroy();
	        uiHelper.onDestroy();
	    }
	    

	    @Override
	    public void onSaveInstanceState(Bundle outState) {
	        super.onSaveInstanceState(outState);
	        // Saves the session state together with the fragment's own state.
	        uiHelper.onSaveInstanceState(outState);
	    }
	    

	    //Clase para el envio de datos de la cuenta de facebook.
	    private class cargaUsuarioFB extends AsyncTask<Void, Void, Integer> {
	        private Activity act;
	        /**
	         * Set in doInBackground and read in onPostExecute. It stays null if the server returns
	         * nothing or the call throws, and then neither method does anything more.
	         */
	        private CredencialesUsuario usuario = null;
	        private String iduserFb;
	        private String token;
	        
	        public cargaUsuarioFB(Activity actividad, String id, String tokenAcceso) 
	        {
	            this.act = actividad;
	            iduserFb = id;
	            token = tokenAcceso;
	        }
	        
	        @Override
	        protected Integer doInBackground(Void... params) {
	            
	        	try
	        	{
		            Usuarios u = Usuarios.getUsuarios();
		            //Enviar datos del usuario
		            usuario = u.entrarConOtraAppDesdeRegistro(getActivity(), iduserFb, token);
		            
		            if(usuario != null)
		            {
		            	if(usuario.activado)
			            {
		            		// For an activated account, ApplicationState gets the Facebook flags
		            		// and token. A local user row and a Facebook account row are added,
		            		// the preferences are saved, and the agenda is synced, all before
		            		// onPostExecute opens BaseAppActivity.
		            		ApplicationState.usuario.idUsuario = usuario.idUsuario;
		            		ApplicationState.usuario.tieneFb = true;
		            		ApplicationState.usuario.tieneTw = false;
		            		ApplicationState.usuario.tokenFb = token;
			                ApplicationState.usuario.alias = usuario.alias;
			    	        ApplicationState.usuario.idUltimoAviso = 0;
			    	        ApplicationState.usuario.pass = usuario.passCifrado;
			    	        ApplicationState.usuario.correo = usuario.correo;
			    	        ApplicationState.usuario.esStaff = usuario.esStaff;
			            	
			            	bd.addUsu(usuario.idUsuario.intValue(), usuario.alias, usuario.passCifrado, usuario.esStaff, false);
			            	bd.addCuenta(usuario.correo, token, "", CuentaSocial.FACEBOOK, 1, iduserFb);
			                ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(getActivity(), 
			                		ApplicationState.estadoPref, Context.MODE_PRIVATE);
			                //actualizar las preferencias de usuario.          
			                complexPreferences.putObject("usuario", ApplicationState.usuario);
			                complexPreferences.commit();     
			                
			                OperacionesComunes.sincronizacionAgenda(bd, getActivity());
			            }
			            else if(usuario.nuevoRegistro)
			            {
				            ((RegistroActivity)RegistroFragment.this.getActivity()).islogin = false;
				            Session session = Session.getActiveSession();
				            //mostramos la fragment para registrar la nueva cuenta si esta estuviera abierta o nos redigiria al inicio para que se conectará con facebook.
				            if(session != null && session.isOpened())
				            {
				            	((RegistroActivity)RegistroFragment.this.getActivity()).showFragment(1, false);
				            }
				            else
				            {
				            	((RegistroActivity)RegistroFragment.this.getActivity()).showFragment(0, false);
				            }
			            }
			    	     
		            }
	        	}
	        	catch(Exception ex)
	        	{
	        		ex.printStackTrace();
	        		Crashlytics.logException(ex);
	        	}
	            // The result is always 0. onPostExecute decides from usuario instead.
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
	        protected void onPostExecute(Integer result) 
	        {
	        	try
	        	{
		        	// An activated account goes to BaseAppActivity and registration finishes. An
		        	// account that is neither activated nor new opens ValidacionActivity while
		        	// registration stays open. A new registration needs nothing here, since the
		        	// fragment was already switched.
		        	if(usuario != null)
		        	{
		               if(usuario.activado)
		               {
		            	   	RegistroFragment.this.startActivity(new Intent(RegistroFragment.this.getActivity(), BaseAppActivity.class));
		            	   	RegistroFragment.this.getActivity().finish();
		               }
		               else if(!usuario.nuevoRegistro && !usuario.activado)
		               {
			            	 Intent i = new Intent(RegistroFragment.this.getActivity(), ValidacionActivity.class);
					         startActivity(i);
		               }
		        	}
	        	}
	        	catch(Exception ex)
	        	{
	        		ex.printStackTrace();
	        		Crashlytics.logException(ex);
	        	}
	            // Hidden after the try, so the progress bar goes away even if navigation throws.
	            progreso.setVisibility(View.GONE);
	        }
	        
	        @Override
	        protected void onCancelled() 
	        {
	            Toast toast = Toast.makeText(act.getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
            	toast.setGravity(Gravity.CENTER, 0, 0);
            	toast.show();
	        }
	    }
	    

	    //Callback de la sesion de facebook: al abrirse pide los datos del usuario.
	    private class SessionStatusCallback implements Session.StatusCallback {
	        @Override
	        public void call(final Session session, SessionState state, Exception exception) {
        		
	        	// Only an opened session starts the profile request; every other state, including
	        	// one reporting an exception, is ignored.
	        	if(session.isOpened())
	        	{
           		 Request.newMeRequest(session, new Request.GraphUserCallback() {
 						  @Override
 						  public void onCompleted(GraphUser user, Response response) {
 							  
 							 try
 							 {
 							    // Continues only if the answer belongs to the session that is
 							    // still active and a profile came back. The profile id and the
 							    // session token then go to cargaUsuarioFB.
 							    if (session == Session.getActiveSession() && user != null) {
 							 	
 							    	//llamada al envio de los datos de la cuenta de fb.
 							    	cargaUsuarioFB tarea = new cargaUsuarioFB(RegistroFragment.this.getActivity(), user.getId(), session.getAccessToken());
	 						        tarea.execute();
 							 
 							    }
 							 }
 							 catch(Exception ex)
 							 {
 								 ex.printStackTrace();
 								 Crashlytics.logException(ex);
 							 }
 						  }
	        	      }).executeAsync();
	        	}
	        }
	    }
}
