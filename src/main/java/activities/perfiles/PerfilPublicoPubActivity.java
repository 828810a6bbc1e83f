package activities.perfiles;

import activities.agenda.AnadirContactoActivity;
import activities.inicial.AbrirWebActivity;
import activities.mensajes.MensajesActivity;
import activities.mensajes.NuevoSmsActivity;
import activities.peticiones.HacerCheckinActivity;

import adapters.AdapterListaPerfilPublico;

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
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import elbeTia.Perfil;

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

import aldeZo.Mensajes;
import aldeZo.Staff;
import aldeZo.Usuarios;

import util.Funciones;
import util.OperacionesTwitter;
import util.TypefaceSpan;

//Clase para mostrar el perfil visible para todos los participantes del pub. General para todos

public class PerfilPublicoPubActivity extends SherlockActivity{
	
	public static final int MENSAJES=1;
	
	private TextView nombr;
	private TextView edadSexo;
	private TextView estadoCivil;
	private TextView pais;
	private TextView textoLibre;
	private Button btnTwitter;
	private Button nuevoAgenda;
	private RelativeLayout bocadillo;
	private ListView listView; //Vista que crearemos con el adapter
	private ProgressBar progreso;
	/**
	 * Held per instance, so each screen keeps its own profile. It is written on the background
	 * thread of cargaPerfilServidor and read by the click listeners and seguidorTwitter once
	 * loaded.
	 */
	private Perfil perfil=null;
	private Activity a;
	private String alias="";
	private String foto="";
	private int idSala=0;
	private String nombre="";
	private boolean obligatorio=false;
	private boolean tieneCheckin=false;
	
	/**
	 * Label tables filled by inicializarVectores. A numeric profile field indexes straight into
	 * its table, so a server value outside the array's range ends in the surrounding catch.
	 */
	private static String[] RANGOEDAD;
	private static String[] AFICIONES;
	private static String[] SEXO;
	private static String[] PAISES;
	private static String[] ESTADOCIVIL;
	private static String[] NIVELESTUDIOS;
	private static String[] NIVELINGRESOS;
	private static String[] PROFESION;
	private static String[] IDIOMAS;
	private static String[] HOROSCOPO;
	private static String[] FUMADOR;
	private static String[] TIPOMUSICA;
	private static String[] TIPOCINE;
	
	private Bbdd bd;
	private BroadcastReceiver broadcastNuevoEnAgenda;

	private Menu menu;
	private AlertDialog mensajeAviso;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_perfil_publico_pub);
		
		boolean isTablet = getResources().getBoolean(R.bool.esTablet);
	    // Tablets may rotate, but phones stay in portrait.
	    if (isTablet)
	    {
	         Log.d("SPOTLINKER", "orientacion: estoy en un tablet");
	            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); 
	    }
	    else
	    {
	        Log.d("SPOTLINKER", "orientacion: estoy en un movil");
	        //Bloqueamos orientacion en modo portrait
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }
		
		try{
			a=this;
			
			Funciones f=Funciones.getFunciones(this);
			f.setFonts(this, findViewById(R.id.layoutPerfilPubPub));
			
			// Opened here for the setup queries. Later, onPause closes it and onResume reopens it.
			bd=new Bbdd(this);
			bd.abrir();
			
			ActionBar actionBar = getSupportActionBar();
			SpannableString titulo=new SpannableString(getString(R.string.perfilPublico2));
			titulo.setSpan(new TypefaceSpan(a), 0, titulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			actionBar.setTitle(titulo);

			actionBar.setDisplayOptions(
					ActionBar.DISPLAY_HOME_AS_UP |
					ActionBar.DISPLAY_SHOW_TITLE);
			
            //Si ha sido llamado con parametros, sacamos los extras
            Bundle extras = getIntent().getExtras();
            if(extras!=null){
            	alias=extras.getString("alias");
            	foto=extras.getString("foto");
            	idSala=extras.getInt("idSala");
            	nombre=extras.getString("nombre");
            	obligatorio=extras.getBoolean("obligatorio");
            }
			
			//Inicializamos los vectores con los datos de los String de los recursos
			inicializarVectores();
			
			//Obtenemos los objetos necesarios del layout pasado
	        progreso=(ProgressBar) findViewById(R.id.progressbar);
	        listView =(ListView) findViewById(R.id.lista);
	        nombr=(TextView) findViewById(R.id.textNombre);
	        edadSexo=(TextView) findViewById(R.id.textSexoEdad);
	        estadoCivil=(TextView) findViewById(R.id.textEstadoCivil);
	        pais=(TextView) findViewById(R.id.textPais);
	        textoLibre=(TextView) findViewById(R.id.textTextoLibre);
	        final ImageView imagen=(ImageView) findViewById(R.id.fotoDatosUsu);
	        btnTwitter=(Button) findViewById(R.id.btnTwitter);
	        bocadillo=(RelativeLayout) findViewById(R.id.frmBocadillo);
	        
			if(nombre.equals(""))
				nombr.setText(alias);
			else
				nombr.setText(nombre);
	        
			//Seteamos la fuente del nombre del usuario a Bold.
	        Typeface tf=Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
			nombr.setTypeface(tf);
	        
			
			//Imagen por defecto que se muestra mientras se descarga la foto del usuario
			Bitmap b2=UsosBitmap.CargarBitmapId(getResources(), R.drawable.ic_avatar_usuario,100,100);
			
				// The download starts only when cancelarDuplicadoLoad returns true for this foto
				// and view. The placeholder drawable wraps the task together with the default
				// 100x100 avatar.
				if(DescargaImagen.cancelarDuplicadoLoad(foto, imagen)){
				DescargaImagen ba=new DescargaImagen(imagen,this,100,100, Enumerados.TipoDescargaImagen.DESCARGAURLSTATIC.valor, foto, Enumerados.TamImagen.PEQUENA.valor, null);
				DescargaImagen.AsyncDrawable2 asyncDrawable = new DescargaImagen.AsyncDrawable2(ba.a.getResources(), b2, ba);
				imagen.setImageDrawable(asyncDrawable);
				ba.execute(0);
			}
			
			//Cargamos los datos del perfil seleccionado del servidor
			cargaPerfilServidor tarea1=new cargaPerfilServidor(a);
			// Runs on the thread pool so it does not wait behind other AsyncTasks queued on the
			// serial executor.
			tarea1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			
			
			//Le añadimos un listener al boton de Enviar Mensaje Privado
			Button nuevoSms=(Button) findViewById(R.id.btnEnviarPrivado);
			nuevoSms.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					//Abrimos o creamos el grupo de mensajes con este usuario
					nuevoSms tarea1=new nuevoSms();
					tarea1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					
				}//onClick
			});
    
			
			   //Creamos el Layout para la imagen ampliada
		    LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    final View layout = inflater.inflate(R.layout.imagen_ampliada,(ViewGroup) findViewById(R.id.layoutImagenAmpliada));
		    final ImageView image = (ImageView) layout.findViewById(R.id.imagenAmpliada);
		    final Toast toast = new Toast(getApplicationContext());
		    toast.setGravity(Gravity.CENTER, 0, 0);
		    toast.setDuration(Toast.LENGTH_SHORT);

			imagen.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					cargaImg tarea2=new cargaImg(a,foto,image);
					tarea2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							    
				    // The toast is shown at once with the shared layout. The enlarged image is set
				    // on it whenever cargaImg finishes.
				    toast.setView(layout);
				    toast.show();
				}
				
			});
			
			listView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int posicion, long id) {
					int position=posicion;
					// Only row 0, the Twitter row, reacts to taps, and only when the profile has a
					// Twitter user.
					if(position==0){
						if (!perfil.getUsuarioTw().equals("")){
							final String[] items={getString(R.string.verTweets),getString(R.string.seguirTw)};
							
							AlertDialog.Builder builder= new AlertDialog.Builder(a);
							builder.setTitle(getString(R.string.elige));
			                			                
							builder.setItems(items, new DialogInterface.OnClickListener() {
							    public void onClick(DialogInterface dialog, int pos) {
							    	if(pos==0){
								    	//Mostrar el twitter del usuario
										Intent i=new Intent(PerfilPublicoPubActivity.this,AbrirWebActivity.class);
										
										String s=perfil.getUsuarioTw();
										// Makes sure the handle contains an '@', so the
										// replacement below always puts a '/' before the name in
										// the URL.
										if(s.indexOf("@")<0){
											s="@"+s;
										}
										
										s=s.replace('@', '/');
										
										i.putExtra("url", "https://twitter.com/"+s);
										startActivity(i);
							    	}else if(pos==1){
							    		// Following needs the current user to have Twitter. The
							    		// account chosen in the next dialog supplies the token
							    		// pair for seguidorTwitter.
							    		if(ApplicationState.usuario.tieneTw==false){
							    			Toast toast=Toast.makeText(getApplicationContext(),String.valueOf( getString(R.string.errorSeguirTw)), Toast.LENGTH_LONG);

							    	    	toast.setGravity(Gravity.CENTER, 0, 0);
							    		
									        //Mostramos el mensaje.
									    	toast.show();
							    		}else{
							    			final ArrayList<CuentaSocial> l=bd.getCuentasActivas(CuentaSocial.TWITTER);
								    		// With more than one active Twitter account the user
								    		// picks which one follows. With none, only a toast is
								    		// shown.
								    		if(l.size()>0){
								    			String[] items=new String[l.size()];
								    			for(int i=0;i<l.size();i++){
								    				items[i]=l.get(i).getUsuario();
								    			}
								    			
								    			AlertDialog.Builder builder= new AlertDialog.Builder(a);
								    			builder.setTitle(getString(R.string.eligeCuenta));
								                			                
								    			builder.setItems(items, new DialogInterface.OnClickListener() {
								    			    public void onClick(DialogInterface dialog, int pos) {
								    			    	seguidorTwitter tarea=new seguidorTwitter(l.get(pos).getToken(),l.get(pos).getSecretToken());
								    			    	tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								    			    	
								    			    }
								    			});
								    			
								    			builder.show();
								    		}else{
								    			Toast toast=Toast.makeText(getApplicationContext(),getString(R.string.noHayCuenta), Toast.LENGTH_LONG);
								
								    	    	toast.setGravity(Gravity.CENTER, 0, 0);
								    		
										        //Mostramos el mensaje.
										    	toast.show();
								    		}
							    		}
							    	}
							    }
							});
							
							builder.show();
						}
					}
		        }
			});
	        
			
			//Si es nuestro propio perfil, ocultamos los botones de mensaje privado, agenda y twitter.
			nuevoAgenda=(Button) findViewById(R.id.btnAnadirAgenda);
			// On our own profile, the message, agenda and Twitter buttons are hidden.
			if(alias.equals(ApplicationState.usuario.alias)){
				nuevoSms.setVisibility(View.GONE);
				nuevoAgenda.setVisibility(View.GONE);
				btnTwitter.setVisibility(View.GONE);
			}else{
				nuevoSms.setVisibility(View.VISIBLE);
				nuevoAgenda.setVisibility(View.VISIBLE);
				btnTwitter.setVisibility(View.VISIBLE);
			}
			
			boolean estaEnAgenda=bd.estaEnAgenda(alias);
			// A contact already in the agenda cannot be added again. The receiver from
			// detectarAnadidoEnAgenda re-evaluates this when a contact is added.
			nuevoAgenda.setEnabled(!estaEnAgenda);
			
			nuevoAgenda.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					
					Intent i=new Intent(PerfilPublicoPubActivity.this,AnadirContactoActivity.class);
					
					String nombre2="";
					String apellidos2="";
					String[] split=new String[0];
					// The first word of nombre becomes the first name, and the rest become the
					// surnames, each followed by a space. For example, "Ana María López" gives
					// "Ana" and "María López ". An empty nombre gives two empty strings.
					if(!nombre.equals("")){
						split=nombre.split(" ");
					}
					
					for(int j=0; j<split.length;j++){
						if(j==0){
							nombre2=split[j]; //El nombre es la primera palabra
						}else{
							apellidos2+=split[j]+" ";
						}
					}
					i.putExtra("alias", alias);
					i.putExtra("nombre", nombre2);
					i.putExtra("apellidos", apellidos2);
					i.putExtra("foto", foto);
					i.putExtra("idGrupo", 0);
					i.putExtra("idNivel", 0);
					i.putExtra("notas","");
					i.putExtra("idSala", idSala);
					i.putExtra("espectativas", "0");
					
					startActivity(i);
					
				}
			});
			
			btnTwitter.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					
					if(perfil!=null && !perfil.getUsuarioTw().equals("")){
						final String[] items={getString(R.string.verTweets),getString(R.string.seguirTw)};
						
						AlertDialog.Builder builder= new AlertDialog.Builder(a);
						builder.setTitle(getString(R.string.elige));
		                			                
						builder.setItems(items, new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int pos) {
						    	if(pos==0){
							    	//Mostrar el twitter del usuario
									Intent i=new Intent(PerfilPublicoPubActivity.this,AbrirWebActivity.class);
									
									String s=perfil.getUsuarioTw();
									if(s.indexOf("@")<0){
										s="@"+s;
									}
									
									s=s.replace('@', '/');
									
									i.putExtra("url", "https://twitter.com/"+s);
									startActivity(i);
						    	}else if(pos==1){
						    		if(ApplicationState.usuario.tieneTw==false){
						    			Toast toast=Toast.makeText(getApplicationContext(),String.valueOf( getString(R.string.errorSeguirTw)), Toast.LENGTH_LONG);

						    	    	toast.setGravity(Gravity.CENTER, 0, 0);
						    		
								        //Mostramos el mensaje.
								    	toast.show();
						    		}else{
						    			final ArrayList<CuentaSocial> l=bd.getCuentasActivas(CuentaSocial.TWITTER);
							    		if(l.size()>0){
							    			String[] items=new String[l.size()];
							    			for(int i=0;i<l.size();i++){
							    				items[i]=l.get(i).getUsuario();
							    			}
							    			
							    			AlertDialog.Builder builder= new AlertDialog.Builder(a);
							    			builder.setTitle(getString(R.string.eligeCuenta));
							                			                
							    			builder.setItems(items, new DialogInterface.OnClickListener() {
							    			    public void onClick(DialogInterface dialog, int pos) {
							    			    	seguidorTwitter tarea=new seguidorTwitter(l.get(pos).getToken(),l.get(pos).getSecretToken());
							    			    	tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							    			    	
							    			    }
							    			});
							    			
							    			builder.show();
							    		}else{
							    			Toast toast=Toast.makeText(getApplicationContext(),getString(R.string.noHayCuenta), Toast.LENGTH_LONG);
							
							    	    	toast.setGravity(Gravity.CENTER, 0, 0);
							    		
									        //Mostramos el mensaje.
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
			
			//Detectamos si se a añadido o borrado la persona en la agenda, mientras estamos en el perfil
			detectarAnadidoEnAgenda();	
			
		}catch(Exception e)
		{
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}
	
	
	private void actualizarLista(Perfil perfil){
		try{
				
			// Fourteen slots, in the fixed order the adapter expects. Slot 0 is the Twitter user,
			// which is why a tap on list position 0 opens the Twitter options.
			String[] listaDatos={"","","","","","","","","","","","","",""};
			
			if (perfil!= null){
				listaDatos[0] = perfil.getUsuarioTw();
				listaDatos[1] = parseaCampo(perfil.getAficiones(),AFICIONES);
				listaDatos[2] = SEXO[Integer.valueOf(perfil.getSexo())];
				listaDatos[3] = PAISES[Integer.valueOf(perfil.getPais())];
				listaDatos[4] = ESTADOCIVIL[Integer.valueOf(perfil.getEstadoCivil())];
				listaDatos[5] = NIVELESTUDIOS[Integer.valueOf(perfil.getNivelEstudios())];
				listaDatos[6] = NIVELINGRESOS[Integer.valueOf(perfil.getNivelIngresos())];
				listaDatos[7] = PROFESION[Integer.valueOf(perfil.getProfesion())];
				listaDatos[8] = parseaCampo(perfil.getIdiomas(),IDIOMAS);
				listaDatos[9] = String.valueOf(perfil.getHijos());
				listaDatos[10] = HOROSCOPO[Integer.valueOf(perfil.getHoroscopo())];
				listaDatos[11] = FUMADOR[Integer.valueOf(perfil.getFumador())];
				listaDatos[12] = parseaCampo(perfil.getTipoMusica(),TIPOMUSICA);
				listaDatos[13] = parseaCampo(perfil.getTipoCine(),TIPOCINE);
								
				try{
					// The adapter is built on the first load only. Later loads refill it so the
					// list keeps its adapter instance.
					if (listView.getAdapter() == null) {
			            AdapterListaPerfilPublico eventLogAdapter = new AdapterListaPerfilPublico(listaDatos,a,false);
			            listView.setAdapter(eventLogAdapter);
			            listView.invalidate();
					}else{
						((AdapterListaPerfilPublico) listView.getAdapter()).refill(listaDatos);
						listView.invalidate();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}	

    /**
     * Joins the labels for a comma-separated list of indexes into campo, e.g. "1,3,5" gives
     * campo[1] + ", " + campo[3] + " y " + campo[5]. An empty cadena returns "", and each element
     * must parse to an index inside campo. No separator is added after an element equal to "0".
     */
    public static String parseaCampo(String cadena, String[] campo){
    	String r="";
		String[] aux = cadena.split(",");
		
		if (!cadena.equals("")){
			for (int i=0; i<aux.length;i++){
				r += campo[Integer.valueOf(aux[i])];
				// The last two labels are joined with " y " and earlier ones with ", ". This check
				// also skips the separator after an element "0".
				if (i<aux.length-1 && !aux[i].equals("0")){
					if (i==aux.length-2){
						r += " y ";
					}else{
						r += ", ";
					}
				}
			}
		}
    	
		return r;
	}
	
	private void detectarAnadidoEnAgenda(){
		
		try{
				//Importante!!, desregistramos para evitar que se registre 2 o más veces, por ejemplo cambiando la orientación,
				//Recordar que cada vez que cambamos la orientación se destruye la activity y se crea una nueva
				unregisterReceiver(broadcastNuevoEnAgenda);
			}catch (Exception e){}
			
			//Registramos el broadcast para detectar cuando se añade un nuevo contacto a la agenda
			broadcastNuevoEnAgenda=new BroadcastReceiver(){
				public void onReceive(Context c, Intent i){
					try{
						//Abrir la BBDD
						bd.abrir();
						
						//Comprobar si esta en la agenda y en funcion de eso activar o desactivar el boton
						boolean estaEnAgenda=bd.estaEnAgenda(alias);
						
						//Cerramos la BBDD
						bd.cerrar();
						
						nuevoAgenda.setEnabled(!estaEnAgenda);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			};
				
			// Must match the action broadcast when a contact is added to the agenda.
			IntentFilter f=new IntentFilter("evneLio.com.es.NUEVO_CONTACTO");
			registerReceiver(broadcastNuevoEnAgenda, f);
	}
	
	
	
	//Metodo que cargara en las variables globales los vectores con las Strings de los recursos.
	public void inicializarVectores(){
		// Entry 0 is blanked in the single-choice tables so that a field left at 0 shows as empty
		// text. AFICIONES, IDIOMAS, FUMADOR, TIPOMUSICA and TIPOCINE keep their entry 0.
		RANGOEDAD= getResources().getStringArray(R.array.rangoEdadLista);
		RANGOEDAD[0] = "";
		AFICIONES= getResources().getStringArray(R.array.aficionesLista);
		SEXO=getResources().getStringArray(R.array.sexoLista);
		SEXO[0] = "";
		PAISES=getResources().getStringArray(R.array.paisLista);
		PAISES[0] = "";
		ESTADOCIVIL=getResources().getStringArray(R.array.estadoCivilLista);
		ESTADOCIVIL[0] = "";
		NIVELESTUDIOS=getResources().getStringArray(R.array.nivelEstudiosLista);
		NIVELESTUDIOS[0] = "";
		NIVELINGRESOS=getResources().getStringArray(R.array.nivelIngresosLista);
		NIVELINGRESOS[0] = "";
		PROFESION=getResources().getStringArray(R.array.profesionLista);
		PROFESION[0] = "";
		IDIOMAS= getResources().getStringArray(R.array.idiomasLista);
		HOROSCOPO=getResources().getStringArray(R.array.horoscopoLista);
		HOROSCOPO[0] = "";
		FUMADOR=getResources().getStringArray(R.array.fumadorLista);
		TIPOMUSICA= getResources().getStringArray(R.array.musicaLista);
		TIPOCINE=getResources().getStringArray(R.array.cineLista);
	}
	
	//Método que se ejecuta al salir de la subactividad, cuando se recoge el resultado
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	  // Only request 0 (HacerCheckinActivity) with result code 1 updates tieneCheckin. Any other
	  // result leaves the icon as it was.
	  if (requestCode == 0) {
	    if (resultCode == 1) {
	    	//Recibimos los datos en funcion de lo que nos interese
	    	
	    	Bundle extras=data.getExtras();
	    	if(extras!=null){
	    		try{
	    			tieneCheckin=extras.getBoolean("tieneCheckin");
	    		}catch(Exception e){}
	    	}
	    	
	    	//Actualizar la actionbar
	    	if(menu!=null){
	    		MenuItem item = menu.findItem(R.id.itemCheckin);
	    		if(item!=null){
	    			if(tieneCheckin){
		        		item.setIcon(R.drawable.ic_action_checkin_on);
		        	}else{
		        		item.setIcon(R.drawable.ic_action_checkin_off);
		        	}
	    		}
	    	}
	    }
	  }
	  
	  super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void setEstadoMensajes(Boolean noLeidos){
		if(menu!=null){
    		MenuItem item = menu.findItem(R.id.itemMensajes);
    		if(item!=null){
    			if(noLeidos){
    				item.setIcon(R.drawable.ic_action_mensajes_no_leidos);
    			}else{
    				item.setIcon(R.drawable.ic_action_mensajes);
    			}
    		}
		}	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
     	try{
         	MenuInflater inflater=getSupportMenuInflater();
         	
         	//Borramos el menu
         	menu.clear();
         	
         	// Staff of this room get the check-in menu, and everyone else gets the general one.
         	// Clearing first avoids duplicate items when the menu is rebuilt.
         	if(bd.isStaffSala(idSala)){
         		//Ponemos nuestro menu
         		inflater.inflate(R.menu.menu_checkin_sfaff, menu);
         	}else{
         		inflater.inflate(R.menu.menugeneral, menu);
         	}

         	// Kept so that setEstadoMensajes, setCheckinActionBar and setEstadoConexion can update
         	// icons. Until this runs, menu is null and those methods do nothing.
         	this.menu=menu;

         	setEstadoMensajes(bd.getGrupoSmsNoLeidos()>0);
 				
 			
 		}catch(Exception e)
 		{
 			e.printStackTrace();
 		}
     	return super.onCreateOptionsMenu(menu);
     }

	   public boolean onOptionsItemSelected (MenuItem item) {
			try { 
			 switch (item.getItemId()){
			  case android.R.id.home:
			   finish();
			  return true;
			  case R.id.itemConexion:
				 //Mostramos mensaje con información de la conexión.
				  
				  //1º Obtenemos las string a modificar
				  Funciones f=Funciones.getFunciones(this);
				  
				  String locationProviders=Settings.Secure.getString(getContentResolver(),Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

				String mensaje=getString(R.string.mensajeAvisoEstadoConexion);
				// Without the network provider, the no-wifi text is appended. With network but no
				// GPS, the wifi-only text is appended.
				if(!locationProviders.contains("network")){
					  mensaje += getString(R.string.mensajeAvisoEstadoConexionNoWifi);
				}else{
					if(!locationProviders.contains("gps")){
						  mensaje += getString(R.string.mensajeAvisoSoloWifi);
					}
				}
				  
				  // A new notice is created only when none exists or the previous one is no longer
				  // showing, so repeated taps do not stack dialogs.
				  if((mensajeAviso!=null && !mensajeAviso.isShowing()) || mensajeAviso==null){
					  mensajeAviso=f.muestraAviso(
							  getString(R.string.estadoConexion), 
							  mensaje, 
							  getString(R.string.aceptar), 
							  getString(R.string.ajustes), 
							  this, 
							  R.drawable.ic_action_conexion__gris);
				  }
			  return true;
			  
			  case R.id.itemMensajes:
				  Intent i=new Intent(this, MensajesActivity.class);
	              startActivity(i);
	              
	          return true;
			  case R.id.itemCheckin:
				  //Si pulsamos en el icono del chekin, tendremos que hacer todo en funcion de si tenemos o no checkin
				  //Primero obtenemos los datos que necesitamos, primero el nombre y apellidos de la persona sobre la que vamos a trabajar
				  String[] separacion=nombr.getText().toString().split(" ");
				  String nombre="";
				  String apellidos="";
				  if(separacion.length>0){
					  nombre=separacion[0];
					  for(int j=1; j<separacion.length;j++){
						  apellidos+=" "+separacion[j];
				      }
				  }
				  //Lanzamos la activity para hacer un checkin, se le pasan los datos iniciales, si ya estamos registrados o no, etc...
				  Intent ii = new Intent(this, HacerCheckinActivity.class);
				  
				  ii.putExtra("alias", alias);
				  ii.putExtra("idSala", idSala);
				  ii.putExtra("nombre", nombre);
				  ii.putExtra("apellidos", apellidos);
				  ii.putExtra("numHabitacion", 0);
				  ii.putExtra("tieneCheckin", tieneCheckin);
				  ii.putExtra("idPeticion",0); //En esta activity no tenemos la peticion
				  
				  //Lanzamos la actividad para obtener los datos
				  startActivityForResult(ii,0);
				  
			  return true;
			  default:
			   return super.onOptionsItemSelected(item);
			 }
			} catch (Exception e){
			 e.printStackTrace();
			}
			return super.onOptionsItemSelected(item);
			   
		}
	   
		//Método para pintar en la action-bar el icono de checkin, esto es necesario en el acceso a esta activity para tener conocer el estado
		//del checkin de este usuario.
		public void setCheckinActionBar(){
			try{					
				if(menu!=null){
		    		MenuItem item = menu.findItem(R.id.itemCheckin);
		    		if(item!=null){
		    			if(tieneCheckin){
			        		item.setIcon(R.drawable.ic_action_checkin_on);
			        	}else{
			        		item.setIcon(R.drawable.ic_action_checkin_off);
			        	}
		    		}
		    	}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	
	protected void onPause() {
		//cerramos la BBDD
		bd.cerrar();
		super.onPause();
	}

	
	protected void onResume(){
		try{
			
			//Abrir la BBDD
			bd.activity = (this);
			// Reopens the database closed in onPause and refreshes the unread-messages icon, which
			// may have changed while paused.
			bd.abrir();
			
			setEstadoMensajes(bd.getGrupoSmsNoLeidos()>0);
			
			super.onResume();
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	

	@Override
	public void onDestroy(){ //Se ejecuta al finalizar la activity
      
        Funciones f=Funciones.getFunciones(this);
        f.unbindDrawables(findViewById(R.id.layoutPerfilPubPub));
       
        try{
        	// Wrapped in a catch because the receiver may not be registered if onCreate failed
        	// before registering it.
        	unregisterReceiver(broadcastNuevoEnAgenda);
        }catch (Exception e){}
     
       super.onDestroy();
	}
	
	
	//Método para actualizar el estado que muestra el icono de wifi indicando buena, normal o mala conexion
	 public void setEstadoConexion(int estadoConexion){
			try{
			  MenuItem item=menu.findItem(R.id.itemConexion);
			  
			  if(item!=null){
				  if(estadoConexion==Enumerados.TipoEstadoConexion.BUENA.valor){
					  item.setIcon(R.drawable.ic_action_conexion);
				  }else if(estadoConexion==Enumerados.TipoEstadoConexion.REGULAR.valor){
					  item.setIcon(R.drawable.ic_action_conexion_naranja);
				  }else if(estadoConexion==Enumerados.TipoEstadoConexion.MALA.valor){
					  item.setIcon(R.drawable.ic_action_conexion_rojo);
				  }
			  }
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	
	 @Override
		public void onStart() {
			super.onStart();
			// Analytics session tracking is paired with activityStop in onStop.
			EasyTracker.getInstance(this).activityStart(this);
		}

	@Override
		public void onStop() {
			super.onStop();
			EasyTracker.getInstance(this).activityStop(this);
		}
	
	//Tarea asinrona para cargar desde el servidor el perfil del alias seleccionado y, si somos staff de la sala,
	//su estado de checkin.
	private class cargaPerfilServidor extends AsyncTask<Void, Void, String> {
		private Activity act;
		private String sexoEdads="";
		
		public cargaPerfilServidor (Activity a){
			 this.act=a;
		}
		
		protected String doInBackground(Void... arg0) {
				try{
					Usuarios u=Usuarios.getUsuarios();
					
					// When obligatorio is set, the profile is fetched by alias alone. Otherwise
					// the current user's id is sent with the query.
					if(obligatorio){
						perfil=u.damePerfilPublico(alias,this.act);
					}else{
						perfil=u.consultarPerfilPublico(ApplicationState.usuario.idUsuario,alias, this.act);
					}
					
					//Formamos las cadenas de sexo y edad para mostrar
					if(perfil!=null){
						String sexo=SEXO[Integer.valueOf(perfil.getSexo())];
						String edad=RANGOEDAD[Integer.valueOf(perfil.getRangoEdad())];
						// Builds the "sex, age" line. When the sex label is empty, the age uses
						// textEdad on its own. When both are present they are joined by ", " and
						// the age uses textEdad2. An empty age leaves only the sex.
						if(sexo.equals("")){
							if(!edad.equals(""))
								edad=String.valueOf(getString(R.string.textEdad,edad));
						}else{
							if(!edad.equals("")){
								sexo=sexo+", ";
								edad=String.valueOf(getString(R.string.textEdad2,edad));
							}
						}
						sexoEdads=sexo+edad;
					}
					
					//Verifico aqui si es staff de la sala o no
					if(bd.isStaffSala(idSala)){
						//Consultamos el checkin que tiene: solo se considera que tiene checkin si devuelve datos y no hay error
						Staff staff=Staff.getStaff();
						ArrayList<Integer> error=new ArrayList<Integer> ();
						DatosCheckin datos=staff.consultarCheckin(idSala,alias,this.act,error,false);
						
						// Check-in counts only when data came back and the first error code is 0.
						// A null result, an empty error list or any other code leaves it false.
						if(datos!=null && error.size()>0 && error.get(0)==0){
							tieneCheckin=true;
						}else{
							tieneCheckin=false;
						}
					}
					
					
					return "";
				}catch(Exception e){
					e.printStackTrace();
					return "";
				}
				
		}

		protected void onProgressUpdate(Void... values) {
		}
		
		protected void onPreExecute() {
			progreso.setVisibility(View.VISIBLE);
		}
		
		protected void onPostExecute(String result) {
			try{
				if(perfil!=null){
					edadSexo.setText(sexoEdads);
					estadoCivil.setText(ESTADOCIVIL[Integer.valueOf(perfil.getEstadoCivil())]);
					pais.setText(PAISES[Integer.valueOf(perfil.getPais())]);
					
					textoLibre.setText(perfil.getTextoLibrePublico());
					
					if(perfil.getUsuarioTw().equals("")){
						btnTwitter.setEnabled(false);
					}else{
						btnTwitter.setEnabled(true);
					}
					
					// Agenda is disabled when the person is already in the agenda, and Twitter is
					// disabled when there is no Twitter user. When both are disabled, both buttons
					// are hidden.
					if(!btnTwitter.isEnabled() && !nuevoAgenda.isEnabled()){
						btnTwitter.setVisibility(View.GONE);
						nuevoAgenda.setVisibility(View.GONE);
					}
					
					if(perfil.getTextoLibrePublico().equals("")){
						bocadillo.setVisibility(View.GONE);
					}else{
						bocadillo.setVisibility(View.VISIBLE);
					}

					
					actualizarLista(perfil);
					
					// A successful load marks the connection icon as good. A null profile below
					// marks it as bad.
					setEstadoConexion(Enumerados.TipoEstadoConexion.BUENA.valor);
				}else{
					btnTwitter.setEnabled(false);
					setEstadoConexion(Enumerados.TipoEstadoConexion.MALA.valor);
				}
				
				//Actualizamos el checkin
				setCheckinActionBar();
			}catch(Exception e){
				e.printStackTrace();
			}
			
			progreso.setVisibility(View.GONE);
		}
		
		protected void onCancelled(){
			Toast toast=Toast.makeText(getApplicationContext(),getString(R.string.opCancelada), Toast.LENGTH_LONG);

	    	toast.setGravity(Gravity.CENTER, 0, 0);
		
	        //Mostramos el mensaje.
	    	toast.show();
		}
     }
	
	
	//Tarea asinrona para crear un nuevo grupo de sms y abrir la activity asociada a este.
	//En caso de ya exisitir grupo solo se accede a dicho grupo y se lanza la activity asociada
	private class nuevoSms extends AsyncTask<Void, Void, Integer> {
		long id=0;
		int idGrupo;

		public nuevoSms (){
			
		}
		
		protected Integer doInBackground(Void... arg0) {
			try{
				Mensajes m=Mensajes.getMensajes();
				
				//Primero miramos a ver si ya existe un grupo con este usuario, si existe directametne cargamos
				//este grupo, si no lo hay creamos uno nuevo.
				idGrupo=bd.getIdGrupoUsuario(alias);
				
				// 0 means no local group exists with this alias. A new group is then requested
				// from the server. Only a positive id opens the message screen.
				if(idGrupo==0){ //No existe un grupo con este usuario, creamos uno nuevo
					idGrupo=m.nuevoGrupo(alias,a);
				}
				
				if(idGrupo>0){
					id=idGrupo;
				}
				
			}catch(Exception e){
				e.printStackTrace();
				Crashlytics.logException(e);
			}
			
			return 0;
		}

		protected void onProgressUpdate(Void... values) {
		}
		
		protected void onPreExecute() {
			progreso.setVisibility(View.VISIBLE);
		}
		
		protected void onPostExecute(Integer result) {
			try{
				//Si tenemos grupo, abrimos la activity para escribir el mensaje
				if(idGrupo>0){
					Intent i=new Intent(PerfilPublicoPubActivity.this,NuevoSmsActivity.class);
            		// The group id goes out as a long extra under "grupo".
            		i.putExtra("grupo",id);
            		i.putExtra("idSala", idSala);
            		i.putExtra("alias", alias);
            		startActivity(i);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			progreso.setVisibility(View.GONE);
		}
		
		protected void onCancelled(){
			Toast toast=Toast.makeText(getApplicationContext(),getString(R.string.opCancelada), Toast.LENGTH_LONG);

	    	toast.setGravity(Gravity.CENTER, 0, 0);
		
	        //Mostramos el mensaje.
	    	toast.show();
		}
     }
	
	private class seguidorTwitter extends AsyncTask<Void, Void, Integer>{
		private String token;
		private String secretToken;
		public seguidorTwitter(String token,String secretToken){
			this.token=token;
			this.secretToken=secretToken;
		}
		
		@Override
		protected Integer doInBackground(Void... arg0) {
			try {
				OperacionesTwitter tw=new OperacionesTwitter(a, token,secretToken);
				
				tw.seguidorTwitter(perfil.getUsuarioTw());
				
				return 0;
			}catch(Exception e){
				e.printStackTrace();
				Crashlytics.logException(e);
				return 0;
			}
		}
		
	}
	


	private class cargaImg extends AsyncTask<Void, Void, Drawable> {
		private Activity act;
		private String imagen;
		private ImageView img;
		private GestorFotosUsuarios gestorFotos;
		
		
		public cargaImg (Activity a,String foto,ImageView img){
			 this.act=a;
			 this.imagen=foto;
			 this.img=img;
		}
		
		protected Drawable doInBackground(Void... arg0) {
			Bitmap b;
			Drawable d;
				try{
					b=gestorFotos.getImagenGrande(imagen);
					d=new BitmapDrawable(b);
					
					// A null bitmap gives a null drawable, and then onPostExecute leaves the
					// enlarged view untouched.
					if(b==null){
						d=null;
					}
				}catch(Exception e){
					e.printStackTrace();
					d=null;
				}
				
				return d;
		}

		protected void onProgressUpdate(Void... values) {
		}
		
		protected void onPreExecute() {
			// The photo manager is fetched here on the UI thread, before doInBackground uses it.
			gestorFotos=GestorFotosUsuarios.getGestorFotosUsuarios(act);
		}
		
		protected void onPostExecute(Drawable result) {
			if(result!=null){
				try{
			    	img.setImageResource(R.drawable.transparente);
			    	img.setBackgroundDrawable(result);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
     }

}
