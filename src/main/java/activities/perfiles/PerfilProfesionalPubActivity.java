/*
 * Shows another user's public professional profile and the actions available on it. onCreate reads
 * the alias, photo, name, idSala and agenda flag from the launching intent, fills the header,
 * starts the avatar download and launches cargaPerfilServidor. That task stores its background
 * result in perfil, which the web, LinkedIn, Twitter and list click handlers later read; each of
 * them does nothing while perfil is null. The action-bar menu is kept in menu so the icon setters
 * can update it once it exists, and they skip silently before that. The local database bd is
 * opened in onCreate and onResume and closed in onPause, and a broadcast receiver keeps the
 * add-to-agenda button in step with the agenda.
 */
package activities.perfiles;

import activities.agenda.AnadirContactoActivity;
import activities.inicial.AbrirWebActivity;
import activities.mensajes.MensajesActivity;
import activities.mensajes.NuevoSmsActivity;
import activities.peticiones.HacerCheckinActivity;

import adapters.AdapterListaPerfilProfesionalPub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.CuentaSocial;
import elbeTia.DatosCheckin;
import elbeTia.Enumerados;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;

import imagenes.DescargaImagen;
import imagenes.GestorFotosUsuarios;
import imagenes.UsosBitmap;

import java.util.ArrayList;

import selriVik.SrvPdaPerfilProfesional;

import aldeZo.Mensajes;
import aldeZo.Staff;
import aldeZo.Usuarios;

import util.Funciones;
import util.OperacionesTwitter;
import util.TypefaceSpan;

/**
 * Perfil publico de un profesional
 */
public class PerfilProfesionalPubActivity extends SherlockActivity {
	/**
	 * Local database helper. onPause closes it and onResume reopens it, and the agenda receiver
	 * opens and closes it on its own, so code using it between onPause and onResume finds it
	 * closed.
	 */
	private Bbdd bd;
	
	public static final int MENSAJES=1; //menu
	private ProgressBar progreso; //progreso
	private Button nuevoAgenda, twitter, linkedin, web; //botones
	/**
	 * Last connection-state warning dialog, kept so that tapping the connection item again does
	 * not open a second dialog while this one is still showing.
	 */
	private AlertDialog mensajeAviso;
	private ListView listView;
	
	/**
	 * Receiver created and registered by detectarAnadidoEnAgenda, replaced each time that method
	 * runs, and unregistered in onDestroy.
	 */
	private BroadcastReceiver broadcastNuevoEnAgenda;
	private Activity actividad;
	/**
	 * Alias, photo reference and full name of the profile owner, taken from the intent extras. The
	 * alias is the key used for the server profile, the agenda lookup, the message group and the
	 * check-in.
	 */
	private String al, fot, nom;
	private int idS;
	private TextView nombr, puesto, empresa, textoLibre;
	
	/**
	 * Server profile, written by cargaPerfilServidor on a background thread. It stays null until
	 * that task finishes, or for good when the request fails.
	 */
	private SrvPdaPerfilProfesional perfil;
	private RelativeLayout bocadillo;
	/**
	 * Whether the profile owner has a check-in in idS. It is set by the profile task for staff
	 * only, or by the result of HacerCheckinActivity, and it decides which check-in menu icon is
	 * shown.
	 */
	private boolean tieneCheckin;
	/**
	 * Menu received in onCreateOptionsMenu and null until then. The icon setters test it because
	 * the profile task may finish before the menu has been built.
	 */
	private Menu menu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfil_profesional_pub);			
		// Defaults that stay in place when the intent has no extras, so the later equals checks on
		// the strings see empty values.
		perfil=null;
		al="";
		idS=0;
		fot="";
		estaEnAgenda=false;
		nom="";
		tieneCheckin=false;
		
		// esTablet is a boolean resource chosen by the device configuration: tablets may rotate
		// freely, while phones are locked to portrait.
		boolean isTablet = this.getResources().getBoolean(R.bool.esTablet);
		if (isTablet) { 
			Log.d("SPOTLINKER","orientacion: estoy en un tablet");
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); 
		}
		else {
			Log.d("SPOTLINKER","orientacion: estoy en un movil");
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //bloqueamos la orientacion vertical			
		}	
		
	    try {
			actividad = this;
			
			Funciones f = Funciones.getFunciones(this);
			f.setFonts(this, findViewById(R.id.layoutPerfilProfesionalPub));
			
	        bd = new Bbdd(this);
	        bd.abrir();
			
	    	// With no extras, the alias, name, photo, idS and agenda flag keep the defaults set
	    	// above.
	    	Bundle extras = getIntent().getExtras();
			if (extras != null) {				
				al=extras.getString("alias"); //recogemos el alias del usuario
				idS=extras.getInt("idSala"); //recogemos el id de la sala
				fot=extras.getString("foto");
				estaEnAgenda=extras.getBoolean("estaEnAgenda");
				nom=extras.getString("nombre");
			}
			
			ActionBar actionBar=getSupportActionBar();			
			
			SpannableString titulo = new SpannableString(getString(R.string.perfilProfesional));
			// The span covers the whole title so TypefaceSpan applies to every character.
			// DISPLAY_HOME_AS_UP makes the home item reach onOptionsItemSelected, which finishes
			// the activity.
			titulo.setSpan(new TypefaceSpan(actividad), 0, titulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			actionBar.setTitle(titulo);			
			
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE|ActionBar.DISPLAY_HOME_AS_UP);
			
			progreso= (ProgressBar)findViewById(R.id.progressbar); //progreso de la operacion
			listView = (ListView) findViewById(R.id.lista);
			
			nombr = (TextView) findViewById(R.id.textNombre);
		    puesto = (TextView) findViewById(R.id.textPuesto);
		    empresa = (TextView) findViewById(R.id.textEmpresa);	
		    textoLibre = (TextView) findViewById(R.id.textTextoLibre);
		    ImageView imagen = (ImageView) findViewById(R.id.fotoDatosUsu);
		    twitter=(Button)findViewById(R.id.btnTwitter);
		    linkedin=(Button)findViewById(R.id.btnLinkedin);
		    web=(Button) findViewById(R.id.btnWeb);
		    bocadillo= (RelativeLayout) findViewById(R.id.frmBocadillo);
		    
		    if (nom.equals("")){ //si no tiene nombre_apellidos, mostramos el alias
		    	nombr.setText(al);
		    }
		    else{
		    	nombr.setText(nom);
		    }
		    
		    Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
		    nombr.setTypeface(tf);
		    
		    /*Añadimos la imagen del perfil*/ 
		    Bitmap b2=UsosBitmap.CargarBitmapId( getResources(), R.drawable.ic_avatar_usuario, 100, 100); //cargamos la imagen a mostrar en primer lugar si la imagen del contacto no esta en cache
		    if (DescargaImagen.cancelarDuplicadoLoad(fot, imagen)){ //evitamos descargar imagenes duplicadas
		    	// A new download starts only when cancelarDuplicadoLoad returns true. The
		    	// AsyncDrawable2 wraps the default 100x100 avatar and ties the ImageView to this
		    	// task, so the placeholder shows until the real image arrives.
		    	DescargaImagen descarga= new DescargaImagen(imagen, this, 100, 100, Enumerados.TipoDescargaImagen.DESCARGAURLSTATIC.valor, fot, Enumerados.TamImagen.PEQUENA.valor,null); //tarea asincrona
		    	DescargaImagen.AsyncDrawable2 asyncDrawable = new DescargaImagen.AsyncDrawable2(descarga.a.getResources(), b2, descarga); //drawable asincrono (para que la UI esta pendiente del estado de la descarga de la imagen)
		        imagen.setImageDrawable(asyncDrawable); //ponemos una imagen por defecto o la que tengamos almacenada
		        descarga.execute(0); //descargamos y mostramos la imagen real		        
		    }  
		            
			// The profile load runs on the thread pool rather than the default serial executor, so
			// it does not wait behind other AsyncTasks. Its onPostExecute fills the labels, the
			// list and the menu icons.
			cargaPerfilServidor tarea1=new cargaPerfilServidor(actividad);
	        tarea1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); 
			
	        Button nuevoSms = (Button)findViewById(R.id.btnEnviarPrivado);
 
            nuevoSms.setOnClickListener(new View.OnClickListener() { 
                @Override
                public void onClick(View arg0) { 
                	// Each tap starts a new nuevoSms task, which finds or creates the message
                	// group for al before opening NuevoSmsActivity.
                	nuevoSms tarea=new nuevoSms(); 
          			tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); 
                } 
            });
            
            nuevoAgenda=(Button)findViewById(R.id.btnAnadirAgenda);
            // The add button starts disabled when the contact is already in the agenda. The
            // receiver registered at the end of onCreate enables or disables it later.
            if (estaEnAgenda) nuevoAgenda.setEnabled(false);
            nuevoAgenda.setOnClickListener(new View.OnClickListener() { 
                @Override
                public void onClick(View arg0) { 
                	/*Creamos el intent para lanzar la ventana AnadirContactoActivity*/
                	Intent i = new Intent(PerfilProfesionalPubActivity.this, AnadirContactoActivity.class);
                	
                	// Splits nom on spaces: the first word becomes the first name and each further
                	// word is appended with a trailing space. For example, "Ana Maria Lopez" gives
                	// n "Ana" and ape "Maria Lopez ". An empty nom leaves the array empty, so both
                	// stay empty.
                	String arr []=new String[0];
                	if (!nom.equals("")) arr=nom.split(" "); //troceamos por espacios
        	        String n="", ape="";
        	        for (int j=0; j<arr.length; j++){
        	        	if (j==0) n= arr[j];
        	        	else ape= ape + arr[j] + " ";
        	        }
                	
        	        i.putExtra("alias", al); //alias
        			i.putExtra("nombre",n); //nombre	
        			i.putExtra("apellidos",ape); //apellidos	
        			i.putExtra("foto",fot); //foto			
        			// The group, level, notes and espectativas extras are always sent as fixed
        			// zero or empty values from this screen.
        			i.putExtra("idGrupo",0); //idGrupo
        			i.putExtra("idNivel", 0); //idNivel
        			i.putExtra("notas","");		//notas	
        			i.putExtra("idSala",idS);
        			i.putExtra("espectativas", "0");
        			
        			PerfilProfesionalPubActivity.this.startActivity(i);
                } 
            });
            
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {            	

				// Position 5 is the webs entry, the sixth element of datosPerfil built in
				// cargaPerfilServidor. Reordering that array changes which row opens a web page
				// here.
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int posicion, long id) {
					 //si hemos hecho clic en webs
	        	    if (posicion==5 && perfil!=null && !perfil.getWebs().equals("S/D") && !perfil.getWebs().equals("")){
	        	    	Intent i = new Intent(PerfilProfesionalPubActivity.this, AbrirWebActivity.class);
		            	i.putExtra("url",perfil.getWebs());
		            	//abrimos la web
		            	PerfilProfesionalPubActivity.this.startActivity(i);
	        	    }
				}
			});
            
            
            /*
             * Cargamos la imagen ampliada
             */
            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		    // The enlarged-image layout and its Toast are built once here and reused by every
		    // avatar tap.
		    final View layout = inflater.inflate(R.layout.imagen_ampliada, (ViewGroup) findViewById(R.id.layoutImagenAmpliada));
		    final ImageView image = (ImageView) layout.findViewById(R.id.imagenAmpliada);
		    final Toast toast = new Toast(getApplicationContext());
		    toast.setGravity(Gravity.CENTER, 0, 0);
		    toast.setDuration(Toast.LENGTH_SHORT);
				
			imagen.setOnClickListener(new View.OnClickListener() { 
				@Override 
				public void onClick(View v) {
					// The toast is shown straight away. The large photo only appears in it if
					// cargaImg finishes and finds an image.
					cargaImg tarea=new cargaImg(PerfilProfesionalPubActivity.this.actividad, fot, image);
		        	tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
					
					toast.setView(layout); //Asignamos el layout en el Toast	        		
		    		toast.show(); //Visualizamos la informacion					
				}
			});
			
		    twitter.setOnClickListener(new View.OnClickListener() { 
                @Override
                public void onClick(View arg0) { 
                	// An empty value and "S/D" both count as having no Twitter user. This is the
                	// same test the profile task uses to disable the button.
                	if (perfil!=null && !perfil.getUsuarioTwitter().equals("") && !perfil.getUsuarioTwitter().equals("S/D")){
                		
                		// Option index 0 opens the user's page and index 1 follows the user, so
                		// the order of this array must match the pos checks below.
                		String options[] = {getString(R.string.verTweets), getString(R.string.seguirTw)};
            			AlertDialog.Builder builder = new AlertDialog.Builder(actividad);
            			builder.setTitle(getString(R.string.elige));
            			builder.setItems(options, new DialogInterface.OnClickListener() {
            				public void onClick(DialogInterface dialog, int pos) {
            					if (pos==0){ //abrimos la web
            						
            						Intent i = new Intent(PerfilProfesionalPubActivity.this, AbrirWebActivity.class);
            		            	// A handle without @ gets one prepended, and then every @ is
            		            	// replaced by a slash before the handle is appended to the
            		            	// base URL.
            		            	String s = perfil.getUsuarioTwitter();
            		        		if (s.indexOf("@")<0){
            		        			s="@"+s; //si no empieza con @ se lo ponemos
            		        		}

            		        		String r = s.replace('@', '/');		
            		        		
            		            	i.putExtra("url","https://twitter.com/"+r);
            		            	//abrimos la web de twitter del usuario
            		            	PerfilProfesionalPubActivity.this.startActivity(i);           		            	
            					}
            					else if (pos==1){ //seguimos al usuario en twitter
            						// Following requires the current user to have Twitter linked;
            						// otherwise only an error toast is shown.
            						if (!ApplicationState.usuario.tieneTw){ //si no hay conexion con twitter
            							
            							Toast toast = Toast.makeText(getApplicationContext(),String.valueOf(getString(R.string.errorSeguirTw)), Toast.LENGTH_LONG);
                				        toast.setGravity(Gravity.CENTER, 0, 0);
                				        toast.show();
            						}
            						else{ //hay conexion activa con twitter
            							//Recogemos las cuentas de twitter activas
            			        		final ArrayList<CuentaSocial> l=bd.getCuentasActivas(CuentaSocial.TWITTER);
            			        		//Si hay alguna cuenta activa
            			        		if (l.size()>0){
            			        			// Lists the active Twitter accounts by user name. The
            			        			// tapped index chooses whose token and secret token
            			        			// seguidorTwitter receives, and l is final so the
            			        			// inner listener can read it.
            			        			String cuentas[] = new String[l.size()]; //creamos tantas filas como cuentas
            			        			for (int i=0; i<l.size(); i++){
            			        				cuentas[i]= l.get(i).getUsuario(); //asignamos a cada fila una cuenta
            			        			}
            			        			
            			        			AlertDialog.Builder builder = new AlertDialog.Builder(actividad);
            			        			builder.setTitle(getString(R.string.eligeCuenta));
            			        			builder.setItems(cuentas, new DialogInterface.OnClickListener() {
            			        				public void onClick(DialogInterface dialog, int pos) {
            			        					//Creamos el thread en segundo plano para hacer el seguimiento
            			        					seguidorTwitter tarea=new seguidorTwitter(l.get(pos).getToken(), l.get(pos).getSecretToken()); 
            			        					tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            			        				}
            			        			});
            			        			//mostramos el dialog
            			        			builder.show();
            			        			 
            			        		}
            			        		else{
            			        			// No active Twitter account is stored locally, so the
            			        			// user is only told with a toast.
            			        			Toast toast = Toast.makeText(getApplicationContext(),String.valueOf(getString(R.string.noHayCuenta)), Toast.LENGTH_LONG);
            			        	        toast.setGravity(Gravity.CENTER, 0, 0);
            			        	        toast.show();
            			        		}
            						}
            					}
            				}						
            			});
            			builder.show();
            					
                	}                	
                } 
            });
		    
		    linkedin.setOnClickListener(new View.OnClickListener() { 
                @Override
                public void onClick(View arg0) { 
                	// Unlike web and Twitter, which go through AbrirWebActivity, LinkedIn opens
                	// with a generic ACTION_VIEW intent.
                	if (perfil!=null && !perfil.getEnlaceLinkedin().equals("") && !perfil.getEnlaceLinkedin().equals("S/D")){
                		Intent i = new Intent(Intent.ACTION_VIEW);
                		String linkedin = perfil.getEnlaceLinkedin();
                		if (!linkedin.startsWith("http://") && !linkedin.startsWith("https://")){
                			linkedin="http://"+perfil.getEnlaceLinkedin();
                		}
                		i.setData(Uri.parse(linkedin));
                		startActivity(i);
                	}                	
                } 
            });
		    
		    web.setOnClickListener(new View.OnClickListener() { 
                @Override
                public void onClick(View arg0) { 
                	if (perfil!=null && !perfil.getWebs().equals("") && !perfil.getWebs().equals("S/D")){
                		Intent i = new Intent(PerfilProfesionalPubActivity.this, AbrirWebActivity.class);
	            		i.putExtra("url",perfil.getWebs());
	            		//abrimos la web
	            		PerfilProfesionalPubActivity.this.startActivity(i);
                	}                	
                } 
            });	
		    
		    // When the profile is the current user's own, messaging is removed from the layout,
		    // and the agenda button is hidden but keeps its space (INVISIBLE) and is disabled. A
		    // disabled agenda button also lets the profile task hide that button row.
		    if (al.equals(ApplicationState.usuario.alias)){ //si somos nosotros mismos
		    	nuevoSms.setVisibility(View.GONE);
		    	nuevoAgenda.setVisibility(View.INVISIBLE);
		    	nuevoAgenda.setEnabled(false);
		    }
		    else{
		    	nuevoSms.setVisibility(View.VISIBLE);
		        nuevoAgenda.setVisibility(View.VISIBLE);
		    }
		         			
	        // Called last inside the try, so an exception earlier in onCreate means this receiver
	        // is never registered.
	        detectarAnadidoEnAgenda();			
		}
		catch(Exception e){
			// Any exception during setup is only printed. The steps after the failing one are
			// skipped and the activity stays open.
			e.printStackTrace();
		}			
	}	
	
	
	/**
	 * Muestra los datos del perfil en la lista
	 */
	private void actualizarLista(String datos [])
	{
	  try
	  {
		// The first call creates the adapter from the profile values. Later calls pass the new
		// array to refill on the adapter that is already set.
		if (listView.getAdapter() == null)
		{
			//Primera vez
	   		AdapterListaPerfilProfesionalPub eventLogAdapter = new AdapterListaPerfilProfesionalPub(datos, actividad);
	   		listView.setAdapter(eventLogAdapter);
	   		listView.invalidate();
	 	} 
	 	else
	  	{
	 	 	//Siguientes
	 		((AdapterListaPerfilProfesionalPub)listView.getAdapter()).refill(datos);
	 		listView.invalidate();
	  	}	            
	  }
	  catch (Exception e){
		  e.printStackTrace();
	  }
	}
	
	/**
	 * Boxed agenda flag. It is set to false in onCreate, replaced by the intent extra, and later
	 * overwritten by the receiver from the local agenda.
	 */
	private Boolean estaEnAgenda;
	private void detectarAnadidoEnAgenda() {		
		 // Unregistering first keeps only one receiver registered when this runs again. The
		 // exception thrown when there is nothing to unregister is swallowed.
		 try{ unregisterReceiver(broadcastNuevoEnAgenda); }catch(Exception e){}
	  	  broadcastNuevoEnAgenda = new BroadcastReceiver()
	  	  {
			  @Override
	  	     public void onReceive(Context context, Intent intent)
	  	     {
	  	    	try{			
	  	    		// Opens the database, checks whether al is now in the agenda, and closes it
	  	    		// again. A receiver registered this way runs on the main thread, so changing
	  	    		// the button here is allowed.
	  	    		PerfilProfesionalPubActivity.this.bd.abrir();
					estaEnAgenda=PerfilProfesionalPubActivity.this.bd.estaEnAgenda(al);
					PerfilProfesionalPubActivity.this.bd.cerrar();
					
					nuevoAgenda.setEnabled(!estaEnAgenda);
	  	    	}
	  	        catch (Exception e)
	  		    {
	  		       e.printStackTrace();
	  		    }
	  	     }
	  	  };
	  	  // Only broadcasts with exactly this action string reach the receiver.
	  	  registerReceiver(broadcastNuevoEnAgenda, new IntentFilter("evneLio.com.es.NUEVO_CONTACTO"));		
	}
	
	
	/** Cuando la actividad termina con resultados**/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only the check-in screen started with request code 0 that returns result code 1.
		// The tieneCheckin extra it carries replaces the local flag before the icon is set.
		if (requestCode==0 && resultCode==1) {
			Bundle extras = data.getExtras();		
			//recogemos los parametros
			if (extras!=null){
				try{
					tieneCheckin = extras.getBoolean("tieneCheckin");
				}
				catch(Exception e){ }
			}
			if (menu!=null){	       		
	    		MenuItem op = menu.findItem(R.id.itemCheckin);
	    		if (op!=null){	    			    			
		    		if (tieneCheckin){
		    			op.setIcon(R.drawable.ic_action_checkin_on);				
		    		}
		    		else{
		    			op.setIcon(R.drawable.ic_action_checkin_off);
		    		}
	    		}
	    	}
		}
		super.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * Establecemos el icono de mensajes en funcion de si hay o no mensajes o grupos de sms pendientes
	 * @param hayPendientes true si hay mensajes o grupos de sms pendientes
	 */
	public void setEstadoMensajes(Boolean hayPendientes){
	    try{
	    	// Before the menu exists this does nothing. onCreateOptionsMenu calls it again once
	    	// the menu is built, and onResume refreshes it each time the screen comes back.
	    	if (menu!=null){	    		
	    		MenuItem op = menu.findItem(R.id.itemMensajes);
	    		if (op!=null){
	    			if (hayPendientes){
	    				op.setIcon(R.drawable.ic_action_mensajes_no_leidos);
	    			}
	    			else{
	    				op.setIcon(R.drawable.ic_action_mensajes);
	    			}
	    		}
	    	}			
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		try
	    {
			//Creamos la barra con las opciones
			MenuInflater inflater= getSupportMenuInflater();
			// Clearing first prevents duplicated items when the menu is rebuilt. Staff of idS get
			// the menu with the check-in item; everyone else gets the general one.
			menu.clear();
			if (bd.isStaffSala(idS)){
				inflater.inflate(R.menu.menu_checkin_sfaff, menu);
			}
			else{				
		        inflater.inflate(R.menu.menugeneral, menu);
			}
	        
	        this.menu=menu;
	        
	        // The mail icon shows as unread when at least one SMS group has unread messages.
	        setEstadoMensajes(bd.getGrupoSmsNoLeidos()>0);
	    }
		catch(Exception e){
			e.printStackTrace();
		}		
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean r=false;
	    try
	    {
		    switch (item.getItemId())
		    {
			   case R.id.itemConexion:
				   Funciones f= Funciones.getFunciones(this);
				   String mensaje=getString(R.string.mensajeAvisoEstadoConexion);
				   // LOCATION_PROVIDERS_ALLOWED lists the enabled location providers. Without
				   // network the no-wifi text is appended; with network but without gps the
				   // wifi-only text is appended; with both, the base message is shown alone.
				   String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
				   if (!locationProviders.contains("network")) { //si no hay wifi
						mensaje = mensaje + getString(R.string.mensajeAvisoEstadoConexionNoWifi); //mensaje para activar el wifi
		           }
				   else{
					   if (!locationProviders.contains("gps")) //si no hay gps
						   mensaje = mensaje + getString(R.string.mensajeAvisoSoloWifi); //mensaje de que necesita el gps
				   }
			       // Works out to: show a new dialog when there is none yet or the last one is no
			       // longer showing.
			       if ((mensajeAviso!=null && !mensajeAviso.isShowing()) || mensajeAviso==null) { //si no se esta mostrando ya un aviso, lo mostramos
					   mensajeAviso = f.muestraAviso(getString(R.string.estadoConexion), mensaje,
						    getString(R.string.aceptar),
						    getString(R.string.ajustes), this, R.drawable.ic_action_conexion__gris);		   
			       }
				   r=true;
				   break;
			   case R.id.itemMensajes:
				   Intent i = new Intent(this, MensajesActivity.class);
				   startActivity(i);
				   r=true;
				   break;	
			   case R.id.itemCheckin:
				   // Splits the displayed name, which is the full name or the alias as chosen in
				   // onCreate. The first word is the name and each further word is added after a
				   // space. For example, "Ana Maria Lopez" gives n "Ana" and ape " Maria Lopez",
				   // with a leading space.
				   String arr []=(nombr.getText().toString()).split(" "); //troceamos por espacios
    		        String n="", ape="";
    		        
    		        if (arr.length>0){
	    		        n=arr[0];
	    		        for (int j=1; j<arr.length; j++){    		        	
	    		        	ape= ape + " " + arr[j];    		        	    	        	
	    		        }
    		        }
    		        
				   // Started with request code 0, which is the code onActivityResult checks to
				   // read the returned tieneCheckin.
				   Intent ii = new Intent(this, HacerCheckinActivity.class);
				   /*
    		    	 * Transferimos el id de la sala, el nombre, apellidos, el alias y el numero de habitacion
    		    	 */
    		    	ii.putExtra("alias", al);
					ii.putExtra("idSala", idS);
					ii.putExtra("nombre", n);
					ii.putExtra("apellidos", ape);
					ii.putExtra("numHabitacion", 0);
					ii.putExtra("tieneCheckin", tieneCheckin);
					ii.putExtra("idPeticion", 0);
					/*
					 * Lanzamos la activity esperando resultados
					 */
					this.startActivityForResult(ii,0);					
					r=true;
		    		break;
		       
			   // Returns at once; r is set but never read on this path.
			   case android.R.id.home: 
				   this.finish();
				   r=true;
				   return true; 
		    }	   
	    }
	    catch(Exception e){
	    	e.printStackTrace();
	    }
	    
		// Items not handled above go to the superclass.
		return r ? true : super.onOptionsItemSelected(item);
	}
	
	/**
	 * Closing here pairs with the reopen in onResume.
	 */
	@Override
	protected void onPause(){
		//cerramos la base de datos
		bd.cerrar();
		super.onPause();
	}
	
	@Override
    protected void onResume() {
		try{
			// Points the helper's activity field at this screen before reopening it. Any error
			// here is ignored, and super.onResume still runs.
			bd.activity=this;
			bd.abrir();
			setEstadoMensajes(bd.getGrupoSmsNoLeidos()>0);
			
		}
		catch (Exception e){
		}
		super.onResume();
	}
	
	/**
	 * Carga la imagen asincronamente 
	 *
	 */
	private class cargaImg extends AsyncTask<Void, Void, Drawable> {
		/**
		 * Loads the large version of the photo off the main thread and puts it into the toast's
		 * ImageView.
		 */
		private Activity act;
		private GestorFotosUsuarios gestorFotos;
		private String imagen;
		private ImageView img;
		
		public cargaImg(Activity a, String foto, ImageView img) {
			act=a;
			imagen=foto;
			this.img=img;
		}
		
		@Override
		protected Drawable doInBackground(Void... params) {
			Drawable d;
			try{
				// A null bitmap or any exception gives a null result, which onPostExecute ignores,
				// so the image view keeps whatever it showed.
				Bitmap b = gestorFotos.getImagenGrande(imagen);
				d = new BitmapDrawable(b);
				if (b==null) d=null;
			}
			catch(Exception e){
				e.printStackTrace();
				d=null;
			}
			return d;
		}		

		@Override 
        protected void onProgressUpdate(Void... values) { 
        } 
		
		@Override 
        protected void onPreExecute() { 
			// The photo manager is fetched here, on the main thread before doInBackground starts,
			// so it is already set when getImagenGrande runs.
			gestorFotos=GestorFotosUsuarios.getGestorFotosUsuarios(act);			
        }
   
		@Override 
        protected void onPostExecute(Drawable result) { 		
    		try{
    			if (result!=null){
		    		// The foreground becomes a transparent drawable and the photo goes into the
		    		// background of the view.
		    		img.setImageResource(R.drawable.transparente);   
					img.setBackgroundDrawable(result);			    		 
		    		
    			}			    		
			}
			catch (Exception e){
				e.printStackTrace();
			}
        }
	}
	
	/**
	 * Marca a un usuario en su timeline de twitter (para recibir sus eventos)
	 *
	 */
	private class seguidorTwitter extends AsyncTask<Void, Void, Integer> {		
		/**
		 * Credentials of the Twitter account picked in the account dialog.
		 */
		private String token;
		private String secretToken;
		
		public seguidorTwitter(String token, String secretToken) {	
			this.token=token;
			this.secretToken=secretToken;
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			try{
				// Follows perfil's Twitter user with the chosen account. Failures are printed and
				// sent to Crashlytics. The returned 0 is never read, because no onPostExecute is
				// defined.
				OperacionesTwitter tw = new OperacionesTwitter(actividad, token, secretToken);
				
				tw.seguidorTwitter(perfil.getUsuarioTwitter());    				
			}
			catch(Exception e){
				e.printStackTrace();
				Crashlytics.logException(e);
			}
			return 0;
		}
	}
	
	
	
	/**
	 * Cargamos el perfil profesional
	 *
	 */
	private class cargaPerfilServidor extends AsyncTask<Void, Void, String> {
		private Activity act;
		
		/**
		 * Seven empty strings that are used when the server returns no profile. The order
		 * (company, sector, current job, studies, previous jobs, webs, zone) is the order the
		 * adapter receives, and index 5 is what the list click handler treats as webs.
		 */
		private String datosPerfil[]={"", "", "", "", "", "", ""};
		public cargaPerfilServidor(Activity a) {
			act=a;
		}
		
		@Override
		protected String doInBackground(Void... params) {
			try{			
				Usuarios u = Usuarios.getUsuarios();
				// perfil is written on the worker thread and read later by the click handlers on
				// the main thread.
				perfil = u.consultarPerfilProfesional(ApplicationState.usuario.idUsuario, al, this.act); //recogemos el perfil del usuario
				if (perfil!=null){
					datosPerfil = new String[]{perfil.getEmpresa(), perfil.getSector(), perfil.getPuestoActual(), perfil.getEstudios(), perfil.getPuestosAnteriores(), perfil.getWebs(), perfil.getZona()};
				}
				
				// Check-in status is queried only when the current user is staff of idS.
				// tieneCheckin becomes true only if data came back and the first error code is 0;
				// an empty error list leaves it false.
				if (bd.isStaffSala(idS)){
					Staff staff=Staff.getStaff();
					ArrayList<Integer> error=new ArrayList<Integer>();
					DatosCheckin datos = staff.consultarCheckin(idS, al, this.act, error, false);
					tieneCheckin = datos!=null && error.size()>0 && error.get(0)==0;
				}
			}
			catch(Exception e){
				e.printStackTrace();
				Crashlytics.logException(e);
			}			
			return "";
		}
   
		@Override 
        protected void onPostExecute(String result) { 
    		try{
    			// Fields equal to "S/D" are not written, so those labels keep the layout's text.
    			if (perfil!=null){ //hay webservice
    				if (!perfil.getPuestoActual().equals("S/D")) 
    					puesto.setText(perfil.getPuestoActual());
    				if (!perfil.getEmpresa().equals("S/D"))
    					empresa.setText(perfil.getEmpresa());
    				if (!perfil.getTextoLibre().equals("S/D")){
    					textoLibre.setText(perfil.getTextoLibre());
    					bocadillo.setVisibility(View.VISIBLE);
    				}
    				else{
    					bocadillo.setVisibility(View.GONE);
    				}    					    				
    				// The connection icon turns good when a profile came back and bad (MALA) when
    				// it did not.
    				setEstadoConexion(Enumerados.TipoEstadoConexion.BUENA.valor);
    				
    				if (perfil.getWebs().equals("") || perfil.getWebs().equals("S/D")){
    					web.setEnabled(false);
    				}
    				
    				if (perfil.getEnlaceLinkedin().equals("") || perfil.getEnlaceLinkedin().equals("S/D")){
    					linkedin.setEnabled(false);
    				}
    				
    				if (perfil.getUsuarioTwitter().equals("") || perfil.getUsuarioTwitter().equals("S/D")){
    					twitter.setEnabled(false);
    				}
    				
    				//si no se puede acceder a ningun boton, ocultamos la linea
    				if (!twitter.isEnabled() && !nuevoAgenda.isEnabled()){
    					twitter.setVisibility(View.GONE);
    					nuevoAgenda.setVisibility(View.GONE);
    				}
    				//si no se puede acceder a ningun boton, ocultamos la linea
    				if (!linkedin.isEnabled() && !web.isEnabled()){
    					linkedin.setVisibility(View.GONE);
    					web.setVisibility(View.GONE);
    				}
    				
    			}
    			else{
    				setEstadoConexion(Enumerados.TipoEstadoConexion.MALA.valor);
    			}
    			// Runs whether or not a profile came back. setCheckinActionBar then uses the
    			// tieneCheckin value computed in doInBackground.
    			actualizarLista(datosPerfil);
    			setCheckinActionBar();
			}
			catch (Exception e){
				e.printStackTrace();
			}
    		// Placed outside the try, so the progress bar is hidden even after an exception.
    		progreso.setVisibility(View.GONE);
        }
		
		@Override 
        protected void onCancelled() {
        	Toast toast = Toast.makeText(getApplicationContext(),PerfilProfesionalPubActivity.this.getString(R.string.opCancelada), Toast.LENGTH_LONG);
	        toast.setGravity(Gravity.CENTER, 0, 0);
	        toast.show();
        }	
	}
	
	/**
	 * Obtiene o crea el grupo del usuario y abre la ventana de nuevo mensaje
	 *
	 */
	private class nuevoSms extends AsyncTask<Void, Void, Integer> {	
		
		/**
		 * idGrupo is the local or newly created group id, and 0 when there is none. id is its long
		 * copy sent as the grupo extra and stays 0 on failure.
		 */
		int idGrupo;
		long id=0;
		
		public nuevoSms() {
			
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			try{
				Mensajes m = Mensajes.getMensajes();
				//Comprobamos si en la base de datos ya se encuentra el grupo de contactos al que queremos enviar un mensaje
				idGrupo=bd.getIdGrupoUsuario(al);
				if (idGrupo==0){ //si no existe creamos un nuevo grupo con el usuario
					idGrupo=m.nuevoGrupo(al,actividad);
				}		
				//si se ha podido crear el grupo
				if (idGrupo>0){
					id=idGrupo;
				}
			}			
			catch (Exception e){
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
			// The progress bar shows while the group is looked up or created, and onPostExecute
			// hides it either way.
			progreso.setVisibility(View.VISIBLE);
        }
   
		@Override 
        protected void onPostExecute(Integer result) { 
			try{
				// When no group could be obtained, no screen opens and the tap has no visible
				// result beyond the progress bar.
				if (idGrupo>0){ //si se ha podido crear el grupo
				
					Intent i = new Intent(PerfilProfesionalPubActivity.this, NuevoSmsActivity.class);
        	    	i.putExtra("grupo", id);
        	    	i.putExtra("idSala", idS);
        	    	i.putExtra("alias", al); 
        	   		PerfilProfesionalPubActivity.this.startActivity(i);
				}				
			}
			catch (Exception e){
				e.printStackTrace();
			}
			progreso.setVisibility(View.GONE);
        }
		
		@Override 
        protected void onCancelled() {
        	Toast toast = Toast.makeText(getApplicationContext(),PerfilProfesionalPubActivity.this.getString(R.string.opCancelada), Toast.LENGTH_LONG);
	        toast.setGravity(Gravity.CENTER, 0, 0);
	        toast.show();
        }	
	}
	
	@Override
	public void onDestroy(){
		// Releases the drawables under the root layout and unregisters the agenda receiver,
		// swallowing the exception if it was never registered.
		Funciones f=Funciones.getFunciones(this);
		f.unbindDrawables(findViewById(R.id.layoutPerfilProfesionalPub));
		try{ unregisterReceiver(broadcastNuevoEnAgenda); }catch(Exception e){}
		super.onDestroy(); 		
	}
	

	/**
	 * Establecemos el icono de conexion en funcion del estado de la conexion
	 * @param estadoConexion estado actual de la conexion
	 */
	public void setEstadoConexion(int estadoConexion){
	    try{
	    	// BUENA, REGULAR and MALA each pick their own icon. Any other value leaves the icon
	    	// unchanged, and so does a missing menu or item.
	    	if (menu!=null){	    		
	    		MenuItem op = menu.findItem(R.id.itemConexion);
	    		if (op!=null){
	    			if (estadoConexion==Enumerados.TipoEstadoConexion.BUENA.valor){
	    				op.setIcon(R.drawable.ic_action_conexion);
	    			}
	    			else if (estadoConexion==Enumerados.TipoEstadoConexion.REGULAR.valor){
	    			   op.setIcon(R.drawable.ic_action_conexion_naranja);
		    		}
	    			else if (estadoConexion==Enumerados.TipoEstadoConexion.MALA.valor){
	    			   op.setIcon(R.drawable.ic_action_conexion_rojo);
		    		}
	    		}
	    	}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public void setCheckinActionBar(){
	    try{
	    	if (menu!=null){	    		
	    		// Shows the on or off check-in icon according to tieneCheckin. A menu without
	    		// itemCheckin is left unchanged.
	    		MenuItem op = menu.findItem(R.id.itemCheckin);
	    		if (op!=null){
		    		if (tieneCheckin){
		    			op.setIcon(R.drawable.ic_action_checkin_on);
		    		}
		    		else{
		    			op.setIcon(R.drawable.ic_action_checkin_off);
		    		}
	    		}
	    	}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
    public void onStart() {
		super.onStart();
		// Reports the screen start and stop to Google Analytics through EasyTracker, after the
		// superclass call.
		EasyTracker.getInstance(this).activityStart(this);
    }
    
    @Override
    public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
    }
}
