/*
 * Shows the message conversation with one contact, identified by the alias and group id passed in
 * the starting intent, and keeps it in sync with the local database and the server. onCreate wires
 * the views and starts cargaConversacionBD, which draws the stored messages and then chains
 * cargaConversacionServidor from the last stored message id; that task saves newer messages,
 * re-reads the whole list, redraws it and updates the connection icon. Sending, pull-to-refresh
 * and matching push broadcasts all lead back into the same server or database reload. Menu actions
 * go through confirmacion and then accion, and every task shares the single bd instance, which
 * onPause closes and onResume reopens.
 */
package activities.mensajes;

import activities.inicial.DialogPushActivity;
import activities.perfiles.PerfilProfesionalPubActivity;
import activities.perfiles.PerfilPublicoPubActivity;

import adapters.AdapterConversacion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.Enumerados;
import elbeTia.MensajeDeGrupo;
import elbeTia.Sms;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import aldeZo.Mensajes;
import aldeZo.Usuarios;

import util.Funciones;
import util.TypefaceSpan;

public class ConversacionActivity extends SherlockFragmentActivity {

	private ListView listView;
	private PullToRefreshListView mPullRefreshListView;
	private Activity activity;
	private ImageButton enviar;
	private EditText texto;
	public Bbdd bd;
	private ProgressBar progreso;
	/**
	 * Bitmap cache handed to the adapter. onCreate replaces it with an empty map, and onDestroy
	 * clears it and sets it to null.
	 */
	public static HashMap<String,Bitmap> cache = new HashMap<String, Bitmap>();
	private BroadcastReceiver broadcastPUSH;
	private AlertDialog mensajeAviso;
	private Menu menu;
	/**
	 * The codes SILENCIADO, BORRADO and BLOQUEADO travel from onOptionsItemSelected through
	 * confirmacion into accion, where they pick which server call to make.
	 */
	private final int SILENCIADO = 1;
	private final int BORRADO = 2;
	private final int BLOQUEADO = 3;
	private String alias = "";
	private String foto = "";
	/**
	 * Stays 0, and alias and foto stay empty, when the intent carries no extras.
	 */
	private int idGrupo = 0;
	/**
	 * Current mute state. It picks which confirmation text is shown and is flipped only after the
	 * server accepts the change.
	 */
	private boolean silenciado = false;
	/**
	 * Created on the first actualizarLista call and refilled on every later one, so the ListView
	 * keeps a single adapter.
	 */
	private AdapterConversacion adapter = null;
	/**
	 * Guards against double sends. It is cleared before enviarMensaje starts and set again in that
	 * task's onPostExecute, whether or not the send succeeded.
	 */
	private boolean clikeable = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.fragment_conversacion);

      // Orientación libre en tablet, vertical en móvil
      boolean isTablet = getResources().getBoolean(R.bool.esTablet);
      if (isTablet) {
      	Log.d("SPOTLINKER", "orientacion: estoy en un tablet");
      	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
      }
      else {
      	Log.d("SPOTLINKER", "orientacion: estoy en un movil");
      	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }
      
      // Any setup failure is logged to Crashlytics and swallowed, so the screen can stay open with
      // only part of its views wired.
      try {
    	  activity = this;
    	  // Opened here for the first load. onPause closes this connection and onResume reopens it
    	  // on every return to the foreground.
    	  bd = new Bbdd(this);
          bd.abrir();
          
          // Ocultar el teclado al entrar
          getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
          
          // 	Inicializar PUSH
          push();
          
          // 	Obtener foto, alias e id por intent
      	  Bundle extras = getIntent().getExtras();
      	  // The push receiver and every task compare against or query by alias, so these values
      	  // must be read before any of them runs.
      	  if(extras != null) {
      		  foto = extras.getString("foto");
      		  alias = extras.getString("alias");
      		  idGrupo = extras.getInt("grupo");
      		  silenciado = extras.getBoolean("silenciado");
      	  }
          
          ActionBar actionBar = getSupportActionBar();
          actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
          SpannableString titulo = new SpannableString(alias);
          titulo.setSpan(new TypefaceSpan(this),0,titulo.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          actionBar.setTitle(titulo);
          
          // Starts each conversation screen with an empty bitmap map rather than the one left by
          // an earlier instance.
          cache = new HashMap<String,Bitmap>();
          
          mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lista);
          listView = (ListView) mPullRefreshListView.getRefreshableView();
          progreso = (ProgressBar) findViewById(R.id.progressbar);
          texto = (EditText) findViewById(R.id.mensaje);
          
          mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {// El onRefresh se ejecuta cuando se mira la punta del listview y se tira hacia abajo
        	@Override
        	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        		String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
        		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        		// Asks the server only for messages after the newest stored one. The pull spinner
        		// stops in actualizarLista, or directly when the load fails.
        		cargaConversacionServidor tarea = new cargaConversacionServidor(bd.ultimoSms(alias));
          		tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        		}
        	});
          listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      		public void onItemClick(AdapterView<?> parent, View view, int posicion, long id) {
      			// Como éste listView no va a clickearse, la implementación se deja vacía
      		}
      	  });
          enviar = (ImageButton) findViewById(R.id.btnEnviar);
          enviar.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View view) {
  				// Only an exactly empty string is rejected, so a message of just spaces is still
  				// sent.
  				if (texto.getText().toString().equals("")) {
  				    Toast toast = Toast.makeText(activity.getApplicationContext(), getString(R.string.errorRellenarCampos), Toast.LENGTH_LONG);	
  					toast.setGravity(Gravity.CENTER, 0,0);
  					toast.show();
  				}
  				else if (clikeable) {
  					// Both the flag and the disabled button block further taps until
  					// enviarMensaje's onPostExecute re-enables them.
  					clikeable = false;
  					enviar.setClickable(false);
  					enviar.setEnabled(false);
  					enviarMensaje tarea = new enviarMensaje(texto.getText().toString());
  					tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  				}
      		}
          });
          
          // Draws the stored messages first; its onPostExecute then starts the server load.
          cargaConversacionBD tarea = new cargaConversacionBD();
          tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      } catch (Exception ex) {
    	  ex.printStackTrace();
    	  Crashlytics.logException(ex);
      }
    }
    
    /*********
	*	Función sin hilo en la que se actualiza la lista con la conversación y se hace scroll hasta el último mensaje
	*/
	
	private void actualizarLista(Activity activity, ArrayList<Sms> lConversacion) {
		try {
			if(adapter == null) {
				adapter = new AdapterConversacion(activity, lConversacion, cache, foto, alias, bd);
				listView.setAdapter(adapter);
				listView.invalidate();
			}
			else 
				adapter.refill(lConversacion);
			
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			listView.post(new Runnable() {
		        @Override
		        public void run() {
		        	listView.setSelection(listView.getAdapter().getCount() - 1);
                    listView.invalidate();
		        }
		    });
			
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		// Called even when the update throws, so a pull-to-refresh never stays stuck in its
		// loading state.
		mPullRefreshListView.onRefreshComplete();		
	}
    
	
	/*********
	*	Encargarse de mostrar la confirmación de una acción sobre la conversación
	*/
	
	private void confirmacion(String mensaje, final int tipo) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(mensaje)
			       .setIcon(R.drawable.icon_warning)
			       .setCancelable(false)
			       .setPositiveButton(getString(R.string.Si), new DialogInterface.OnClickListener() {
			           public void onClick(final DialogInterface dialog, final int id) {
			        	   accion tarea = new accion(tipo);
		        		   tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		        		   
			           }
			       })
			       .setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
			           public void onClick(final DialogInterface dialog, final int id) {
			                dialog.cancel();
			           }
			       });
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	
    
    /*********
	*	Servicio que se encarga de recibir las notificaciones push
	*/
    
	public void push() {
		try {
			unregisterReceiver(broadcastPUSH);
		} catch (Exception ex) {}
		
		//   Recepción push
	      broadcastPUSH = new BroadcastReceiver() {
	          @Override
	          public void onReceive(Context context, Intent intent) {
	    		 Log.d("SPOTLINKER", "receptor push en conversacion");
	        	  try {
	        		  Bundle extras = intent.getExtras();
	        		  String palias = "";
	        		  String titulo = "";
	        		  String mensaje = "";
	        		  int tipo = 0;
	        		  if(extras != null) {
	        			  palias = extras.getString("nombre");
	        			  titulo = extras.getString("titulo");
	        			  mensaje = extras.getString("mensaje");
	        			  tipo = extras.getInt("id");
	        		  }
	        		  
	        		  // A message push for the open contact only reloads from the database, and
	        		  // that reload then also queries the server. Any other push is shown as a
	        		  // dialog.
	        		  if (palias.equals(alias) && tipo == Enumerados.TipoPush.MENSAJE.valor) {
	        			  cargaConversacionBD tarea = new cargaConversacionBD();
	              		  tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        		  }
	        		  else {
	           			Intent dialogIntent = new Intent(context, DialogPushActivity.class);
	           			// Needed because the activity is started from the receiver's context
	           			// rather than from this activity.
	           			dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	           			dialogIntent.putExtra("mensaje", mensaje);
	           			dialogIntent.putExtra("titulo", titulo);
	           			dialogIntent.putExtra("alias", palias);
	           			dialogIntent.putExtra("id", tipo);
	           			context.startActivity(dialogIntent);
	        		  }
	        	  } catch (Exception ex) {
	        		  ex.printStackTrace();
	        	  }
	          }
	      };
	      // Receives only broadcasts with this action; the receiver is unregistered in onDestroy.
	      registerReceiver(broadcastPUSH, new IntentFilter("evneLio.com.es.PUSH"));
		}
		
    
    /*********
	*	Función para crear el menú
	*/
	
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// Keeps the menu so setEstadoConexion can change the connection icon; until this runs,
		// that method does nothing.
		getSupportMenuInflater().inflate(R.menu.menu_conversacion, menu);
		this.menu = menu;
		return super.onCreateOptionsMenu(menu);
	}
	
	
	/**
	* Para definir las llamadas a los botones del menu
	*/
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	      case android.R.id.home: //boton atras de menu
	    	  finish();
	    	  return true;
	      case R.id.itemConexion: //boton conexion en el menu
	    	  Funciones funciones = Funciones.getFunciones(this);
				// Picks the extra text by checking the allowed location provider list. If network
				// is missing, the no-wifi text is added. If only GPS is missing, the wifi-only
				// text is added. With both present, only the base message is shown.
				String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
				String mensaje = getString(R.string.mensajeAvisoEstadoConexion);
				if (!locationProviders.contains(LocationManager.NETWORK_PROVIDER))
					mensaje += getString(R.string.mensajeAvisoEstadoConexionNoWifi);
				else if (!locationProviders.contains(LocationManager.GPS_PROVIDER))
					mensaje += getString(R.string.mensajeAvisoSoloWifi);
				
				//Mostrar el aviso solo si no se está mostrando ya
				if ((mensajeAviso != null && !mensajeAviso.isShowing()) || mensajeAviso == null) {
					mensajeAviso = funciones.muestraAviso(getString(R.string.estadoConexion), mensaje, getString(R.string.aceptar), getString(R.string.ajustes), this, R.drawable.ic_action_conexion__gris);
				}
	    	  return true;
	      case R.id.itemBorrar: //boton borrar conversacion
	    	  confirmacion(getString(R.string.borrarText, alias), BORRADO);
	    	  return true;
	      case R.id.itemBloquear: //boton bloquear usuario
	    	  confirmacion(getString(R.string.bloquearText, alias), BLOQUEADO);
	    	  return true;
	      case R.id.itemVerPerfil: //boton ver perfil del usuario
	    	  perfilVisible tarea = new perfilVisible();
	    	  tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    	  return true;
	      case R.id.itemSilenciar: //boton silenciar la conversacion
	    	  // Muting and unmuting share the SILENCIADO code. accion sends the opposite of the
	    	  // current state, so only the prompt text differs.
	    	  if (!silenciado) confirmacion(getString(R.string.silenciarText, alias), SILENCIADO);
	    	  else confirmacion(getString(R.string.noSilenciarText, alias), SILENCIADO);
	    	  return true;
	      default:
	        return super.onOptionsItemSelected(item);
	    }
	}
    
    
    /*********
  	*	Función pause
  	*/
  	
  	@Override
  	protected void onPause() {
  		// Closes the shared connection. onResume re-attaches this activity to bd and reopens it.
  		bd.cerrar();
  		super.onPause();
  	}
    
    /*********
  	*	Función resume
  	*/
  	
  	@Override
  	protected void onResume() {
  		bd.activity = this;
  		bd.abrir();
  		super.onResume();
  	}
    
    
    /*********
  	*	Función destroy
  	*/
  	@Override
  	public void onDestroy() {
	  	// Empties the shared bitmap map and drops it, then unbinds the layout's drawables and
	  	// removes the push receiver, ignoring an already-unregistered receiver.
	  	if (cache != null) {
				for (int i = 0; i < cache.size(); i++) {
					try {
						cache.clear();
					}catch(Exception ex) {
					}
				}
				cache = null;
			}
			// Liberar memoria
		  	Funciones funciones = Funciones.getFunciones(this);
			funciones.unbindDrawables(findViewById(R.id.layoutConversacion));
			try {
				unregisterReceiver(broadcastPUSH);
			} catch (Exception ex) {
			}
	super.onDestroy();
	}
    
    
    /**
     * Maps a connection-state value to one of three icons. Any other value leaves the current icon
     * unchanged, and nothing happens before the menu exists.
     */
    public void setEstadoConexion(int estadoConexion) {
		if (menu == null) return;
		MenuItem item = menu.findItem(R.id.itemConexion);
		if (item != null) {
			if (estadoConexion == Enumerados.TipoEstadoConexion.BUENA.valor)
				item.setIcon(R.drawable.ic_action_conexion);
			else if (estadoConexion == Enumerados.TipoEstadoConexion.REGULAR.valor)
				item.setIcon(R.drawable.ic_action_conexion_naranja);
			else if (estadoConexion == Enumerados.TipoEstadoConexion.MALA.valor)
				item.setIcon(R.drawable.ic_action_conexion_rojo);
		}
    }
    
	@Override
	  public void onStart() {
	    super.onStart();
	    // Screen tracking starts here and stops in onStop, so the two calls stay paired with the
	    // visible lifetime.
	    EasyTracker.getInstance(this).activityStart(this);
	  }
	
	@Override
	  public void onStop() {
			super.onStop();
			EasyTracker.getInstance(this).activityStop(this);
	  }
	
    
    /*******
	*	AsynkTask para realizar las acciones
	*/
	
	private class accion extends AsyncTask<Void, Void, Boolean> {
		private int tipo;
		
		public accion(int tipo) {
			this.tipo = tipo;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				Mensajes mensajes = new Mensajes();
	   	         TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	             // Device identifier sent with each action. It falls back to ANDROID_ID and then
	             // to the build serial when the previous source returns null.
	             String imei = telephonyManager.getDeviceId();
		         if(imei == null)
		        	 imei = Settings.System.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		         if (imei == null)
		        	 imei = Build.SERIAL;		
		         
				if (tipo == SILENCIADO) {
					// Sends the requested new state (the negation of silenciado), stores it
					// locally, then flips the flag to match.
					if (mensajes.btnSilenciarNoSilenciar(idGrupo, !silenciado, activity, imei)) {
						bd.setUsuarioSmsSilenciado(!silenciado, alias);
						silenciado = !silenciado ? true : false;
					}
				} else if (tipo == BORRADO) {
					// Deletion is sent up to the newest stored message id. On success the local
					// thread is removed and the screen closes.
					if (mensajes.btnBorrar(idGrupo, bd.ultimoSms(alias), activity, imei)) {
						bd.delUsuariosSms(idGrupo, alias);
						bd.delSMSGrupo(alias);
						finish();
					}
				} else if (tipo == BLOQUEADO) {
					// Blocking also removes the local conversation and closes the screen.
					if (mensajes.btnBloquear(idGrupo, activity, imei, true)) {
						bd.delUsuariosSms(idGrupo, alias);
						bd.delSMSGrupo(alias);
						finish();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
			return true;
		}
		
		protected void onProgressUpdate(Void... values) {
			 
		}
		
		@Override
		protected void onPreExecute() {
			progreso.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			progreso.setVisibility(View.GONE);
			if (!result) {
				Toast toast = Toast.makeText(activity.getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0,0);
				toast.show();
			}
		}
		
		@Override
		protected void onCancelled() {
		   Toast toast = Toast.makeText(activity.getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);	
		   toast.setGravity(Gravity.CENTER, 0,0);
		   toast.show();
		}
	}
	
	
	
    
    /*********
	*	AsynkTask para cargar los últimos mensajes de la conversación desde el servidor
	*/
	
	private class cargaConversacionServidor extends AsyncTask<Void, Void, Integer> {
		private int idUltimoMensaje = 0;
		private ArrayList<Sms> lConversacion = new ArrayList<Sms>();
		
		public cargaConversacionServidor(int idUltimoMensaje) {
			this.idUltimoMensaje = idUltimoMensaje;
		}
 
		@Override
		protected Integer doInBackground(Void... arg0) {
			try {
				Mensajes mensajes = Mensajes.getMensajes();
				ArrayList<MensajeDeGrupo> l = mensajes.cargarMensajesDeGrupo(idUltimoMensaje, 0L, idGrupo, activity);
				bd.addSms(l, alias);
				lConversacion = bd.getSms(alias);
				
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// With no connection and nothing stored, the icon is bad. With no
						// connection but stored messages, it is regular. Otherwise it is good.
						if (!ApplicationState.estaConectado && lConversacion.size() == 0)
							setEstadoConexion(Enumerados.TipoEstadoConexion.MALA.valor);
						else if (!ApplicationState.estaConectado && lConversacion.size() != 0)
							setEstadoConexion(Enumerados.TipoEstadoConexion.REGULAR.valor);
						else
							setEstadoConexion(Enumerados.TipoEstadoConexion.BUENA.valor);
					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
				Crashlytics.logException(ex);
				// A null list tells onPostExecute to skip the redraw and only stop the
				// pull-to-refresh indicator.
				lConversacion = null;
			}
			return 0;
		}
		
		protected void onProgressUpdate(Void... values) {
			 
		}
		
		@Override
		protected void onPreExecute() {
			progreso.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			try {
				if (lConversacion != null)
					actualizarLista(activity, lConversacion);
				else
					mPullRefreshListView.onRefreshComplete();
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			progreso.setVisibility(View.GONE);
		}
		
		@Override
		protected void onCancelled() {
		   Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);	
		   toast.setGravity(Gravity.CENTER, 0,0);
		   toast.show();
		}
	}
	
    
    /*********
	*	AsynkTask para cargar la conversación desde la bbdd
	*/
	
	private class cargaConversacionBD extends AsyncTask<Void, Void, Integer> {
		private ArrayList<Sms> lConversacion;
		
		public cargaConversacionBD() {
		}
 
		@Override
		protected Integer doInBackground(Void... arg0) {
			int idMensaje = 0;
			try {
				lConversacion = bd.getSms(alias);
				idMensaje =  bd.ultimoSms(alias);
			} catch (Exception ex) {
				ex.printStackTrace();
				Crashlytics.logException(ex);
			}
			return idMensaje;
		}
		
		protected void onProgressUpdate(Void... values) {
			 
		}
		
		@Override
		protected void onPreExecute() {
			progreso.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			try {
				actualizarLista(activity, lConversacion);
				cargaConversacionServidor tarea = new cargaConversacionServidor(result);
				tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			progreso.setVisibility(View.GONE);
		}
		
		@Override
		protected void onCancelled() {
		   Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);	
		   toast.setGravity(Gravity.CENTER, 0,0);
		   toast.show();
		}
	}
	
	
	/********
	*	AsynkTask para enviar el mensaje al servidor
	*/
	
	private class enviarMensaje extends AsyncTask<Void, Void, Integer> {
		
		private String mensaje;
	
		public enviarMensaje(String mensaje) {
			this.mensaje = mensaje; 			
		}
		
		@Override
		protected Integer doInBackground(Void... arg0) {
			int idMensaje = -1;
			try {
				Mensajes mensajes = new Mensajes();
				if (mensajes.enviarMensaje(0, idGrupo, mensaje, activity) >= 0) {
					idMensaje = bd.ultimoSms(alias);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Crashlytics.logException(ex);
			}
			return idMensaje;
		}
		
		protected void onProgressUpdate(Void... values) {
			 
		}
		
		protected void onPreExecute() {
		}
		
		protected void onPostExecute(Integer result) {
			try {
				if (result >= 0) {
					texto.setText("");
					cargaConversacionServidor tarea = new cargaConversacionServidor(result);
					tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			} catch (Exception ex) { ex.printStackTrace(); }
			
			// Re-enabled on every outcome so a failed send can be retried with the same text,
			// which is only cleared on success.
			clikeable = true;
			try {
				enviar.setClickable(true);
				enviar.setEnabled(true);
			} catch (Exception ex) { ex.printStackTrace(); }
		}
		
		@Override
		protected void onCancelled() {
		   Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);	
		   toast.setGravity(Gravity.CENTER, 0,0);
		   toast.show();
		}
	}
	
	
    
    /*******
	*	AsynkTask para consultar el tipo de perfil del usuario y abrirlo, si éste es visible
	*/
	private class perfilVisible extends AsyncTask<Void, Void, Integer> {
		private boolean estaEnAgenda = false;
		
		public perfilVisible() {
		}
 
		@Override
		protected Integer doInBackground(Void... arg0) {
			int tipoPerfil = 0;
			try {
				Usuarios usuarios = Usuarios.getUsuarios();
				tipoPerfil = usuarios.consultarPerfilVisible(alias, ApplicationState.usuario.idUsuario, activity);
				estaEnAgenda = bd.estaEnAgenda(alias);
			} catch (Exception ex) {
				ex.printStackTrace();
				Crashlytics.logException(ex);
			}
			return tipoPerfil;
		}
		
		@Override
		protected void onPostExecute(Integer tipoPerfil) {
			try {
				Intent intent = null;
				//Crea un intent para mostrar el perfil de usuario.
				if(tipoPerfil == Enumerados.TipoPerfil.PUBLICO.valor)
					intent = new Intent(activity, PerfilPublicoPubActivity.class);
				else if(tipoPerfil == Enumerados.TipoPerfil.PROFESIONAL.valor)
					intent = new Intent(activity, PerfilProfesionalPubActivity.class);
				
				if (intent != null) {
					intent.putExtra("alias", alias);
					intent.putExtra("foto", foto);
					// Fixed values for a profile opened from a conversation: no room, no name and
					// not mandatory.
					intent.putExtra("idSala", 0);
					intent.putExtra("estaEnAgenda", estaEnAgenda);
					intent.putExtra("nombre", "");
					intent.putExtra("obligatorio", false);
					activity.startActivity(intent);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
