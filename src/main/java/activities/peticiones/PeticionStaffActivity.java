/*
 * Shows one staff request received through Intent extras, lets the staff member change its state
 * and reply text, and keeps other screens informed of changes. onCreate fills the shared peticion
 * field from the extras, builds the form and starts cargarPeticionServidor; that task replaces
 * peticion with server data and redraws through actualizar. The save button also acts as an unlock
 * button: confirming the unlock sets desbloqueado, which cambiarEstadoPeticion passes to the
 * server call. After a successful change, a refresh or a check-in result, an UPDATE_ACTION
 * broadcast carries the state, id, check-in flag, room and handled flag. The local database helper
 * is opened in onCreate and onResume and closed in onPause.
 */
package activities.peticiones;

import activities.mensajes.NuevoSmsActivity;

import adapters.AdapterDepartamentos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.Enumerados;
import elbeTia.Enumerados.EstadoPeticion;
import elbeTia.Enumerados.TipoPeticion;
import elbeTia.PeticionStaffDetallada;

import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.crashlytics.android.Crashlytics;

import imagenes.DescargaImagen;
import imagenes.UsosBitmap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import aldeZo.Mensajes;
import aldeZo.Staff;

import util.TypefaceSpan;

/**
 * Every view field below is bound in onCreate, and actualizar, the listeners and the background
 * tasks all use those same views, so they must not be reached before onCreate has run.
 */
public class PeticionStaffActivity extends SherlockFragmentActivity
{

	/**
	 * Local database helper. It is opened in onCreate and again in onResume and closed in onPause,
	 * so nuevoSms can only query it while the screen is in the foreground.
	 */
	private Bbdd bd;
	/**
	 * Holds this activity so that anonymous listeners and inner tasks can use it as a Context,
	 * where a bare this would refer to the inner object.
	 */
	private Activity activity;
	
	/**
	 * Becomes true only when the user confirms the unlock dialog. It makes the home button ask
	 * before leaving, and it is sent to the server as a flag by cambiarEstadoPeticion.
	 */
	private boolean desbloqueado=false;
	
	private TextView habitacion;
	private TextView departamento;
	private TextView fecha;
	private Spinner estado;
	private TextView tpeticion;
	private EditText respuesta;
	private Button btnGuardar;	
	private ProgressBar progreso;
	private ImageView imagen;
	private TextView gestionadoPor;
	
	/**
	 * Current request shown on screen. It is built from the extras and later replaced by the
	 * object returned from cargarPeticionServidor, or by the first list entry in the -143 branch
	 * of cambiarEstadoPeticion.
	 */
	private PeticionStaffDetallada peticion;
	
	/**
	 * Set by the spinner listener when the template text now in the reply box differs from the
	 * template for the request's stored state. Together with desbloqueado it decides whether
	 * leaving asks for confirmation.
	 */
	private boolean spinnerModificado=false;
	

	/**
	 * Action of the broadcast sent after a refresh, a check-in result or a saved change; its
	 * extras are nuevoEstado, idPeticion, tieneCheckin, numHabitacion and gestionadoPorMi.
	 */
	public static final String UPDATE_ACTION = "evneLio.com.es.UPDATE_ACTION";
	public static final String RESET_ACTION = "evneLio.com.es.RESET_ACTION";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_peticion_staff);
				
		activity=this;

		// The database is opened first, before the views are built.
		bd=new Bbdd(this);
		bd.abrir();


		// The esTablet resource boolean chooses the orientation: phones are locked to portrait,
		// tablets follow the sensor.
		boolean isTablet=(boolean)getResources().getBoolean(R.bool.esTablet);
		if (isTablet==false)
		{
			//Si es un móvil indicamos que lo primero que se debe mostrar es la orientación vertical
			Log.d("SPOTLINKER","orientacion: estoy en un movil");	
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}		
		else
		{
			Log.d("SPOTLINKER","orientacion: estoy en un tablet");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		
		try
		{
			// Each key must match what the caller put into the Intent. If reading any extra
			// throws, the stack trace is printed and onCreate returns with no view bound and no
			// listener set.
			Bundle extras = getIntent().getExtras();
			if (extras != null)
			{
				try
				{
					peticion = new PeticionStaffDetallada();
					peticion.alias		= extras.getString("alias");
					peticion.departamento	= extras.getString("departamento");
					// State and request type arrive as ints and are mapped back to their enums
					// through get.
					peticion.estado		= EstadoPeticion.get(extras.getInt("estado"));
					// The date travels as epoch milliseconds.
					peticion.fecha		= new Date(extras.getLong("fecha"));
					peticion.fotoUsuario	= extras.getString("fotoUsuario");
					peticion.gestionadaPorMi= extras.getBoolean("gestionadaPorMi");
					peticion.nombre		= extras.getString("nombre");
					peticion.apellidos	= extras.getString("apellidos");
					peticion.numHabitacion	= extras.getInt("numHabitacion");
					peticion.peticion	= extras.getString("peticion");
					peticion.respuestas	= extras.getString("respuestas");
					peticion.tipoPeticion	= TipoPeticion.get(extras.getInt("tipoPeticion"));
					peticion.idPeticion	= extras.getLong("idPeticion");
					peticion.idSala		= extras.getInt("idSala");
					peticion.tieneCheckin	= extras.getBoolean("tieneCheckin");
				}
				catch(Exception e)
				{
					e.printStackTrace();
					return;
				}
			}
			
			// Title example: room 204, nombre "Ana", apellidos "Ruiz" gives "204 - Ana Ruiz"; a
			// room of 0 or less gives just "Ana Ruiz".
			String titulo="";
			
			if(peticion.numHabitacion>0)
				titulo=peticion.numHabitacion+" - ";
			
			titulo+=peticion.nombre+" "+peticion.apellidos;

			ActionBar actionBar = getSupportActionBar();
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE|ActionBar.DISPLAY_HOME_AS_UP);
			SpannableString s = new SpannableString(titulo);
			// The custom TypefaceSpan covers the whole title, from 0 to its length.
			s.setSpan(new TypefaceSpan(this), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			actionBar.setTitle(s);
			
			habitacion	= (TextView)findViewById(R.id.habitacion);
			departamento	= (TextView)findViewById(R.id.departamento);
			fecha		= (TextView)findViewById(R.id.fecha);
			estado		= (Spinner)findViewById(R.id.estado);
			tpeticion	= (TextView)findViewById(R.id.peticion);
			respuesta	= (EditText)findViewById(R.id.respuesta);
			btnGuardar	= (Button)findViewById(R.id.btnGuardar);
			Button btnChat= (Button)findViewById(R.id.btnChat);
			progreso	= (ProgressBar)findViewById(R.id.progressbar);
			imagen		= (ImageView)findViewById(R.id.imagen);
			gestionadoPor	= (TextView)findViewById(R.id.gestionadaPor);
			
			// This array is indexed by estado.valor here, in the spinner and through the reply
			// templates, so its order has to follow the enum values.
			final String[] estados = getResources().getStringArray(R.array.estadosPeticion);
			
			//Mostramos el número de habitación o el estado si no lo hay
			if(peticion.numHabitacion!=0)
			{
				habitacion.setText(String.valueOf(peticion.numHabitacion));
			}
			else
			{
				// Without a room number, the same cell shows the state name instead.
				habitacion.setText(estados[peticion.estado.valor]);
			}
			
			departamento.setText(peticion.departamento);
			tpeticion.setText(peticion.peticion+"\n\n"+peticion.respuestas);
			
			//Ponemos el color de fondo que corresponda al estado de la petición
			switch(peticion.estado)
			{
			case ABIERTO:
				habitacion.setBackgroundColor(getResources().getColor(R.color.rojo));
				break;
			case CERRADO:
				habitacion.setBackgroundColor(getResources().getColor(R.color.verdePalido));
				break;
			case ELIMINADA:
				habitacion.setBackgroundColor(getResources().getColor(R.color.gris));
				break;
			case EN_PROCESO:
				habitacion.setBackgroundColor(getResources().getColor(R.color.naranja));
				break;
			default:
				break;
			}
			
			// The form is locked only when the request is handled by someone else and is no longer
			// open. The button is relabelled desbloquear, and its click handler picks the unlock
			// path from that label text.
			if(peticion.gestionadaPorMi==false && peticion.estado!=EstadoPeticion.ABIERTO)
			{
				//Si no está gestionada por nosotros mostramos unos datos sin posibilidad de editar
				estado.setEnabled(false);
				respuesta.setEnabled(false);
				btnGuardar.setText(getString(R.string.desbloquear));
				btnGuardar.setBackgroundResource(R.drawable.btn_rojo);
	        	
	        	//El aviso se prepara pero no se muestra aquí
	        	Toast toast= Toast.makeText(activity, activity.getString(R.string.errorPeticionDeOtro), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
			}
			else
			{
				// In this branch the button keeps its layout text here; actualizar sets the
				// guardar label explicitly.
				estado.setEnabled(true);
				respuesta.setEnabled(true);
			}
						
			//Ponemos la fecha en el formato correcto según la queremos mostrar
			Date fHoy=new Date();
			Date fechaPeticion=peticion.fecha;
			
			// Age in milliseconds. Example: 3 h 20 min is 12,000,000 ms, which is above hora
			// (3,600,000) and below dia (86,400,000), so horas is 3 after truncating division.
			// Anything over a day shows the date as dd/MM/yyyy; 45 minutes shows 45 through the
			// minutes plural.
			long diferencia=fHoy.getTime()-fechaPeticion.getTime();
			// The products are evaluated as int before widening to long; 86,400,000 still fits
			// below 2^31.
			final long dia=1000*60*60*24;
			final long hora=1000*60*60;
			
			if(diferencia>dia)
			{
				SimpleDateFormat formatoDelTexto = new SimpleDateFormat("dd/MM/yyyy");
				fecha.setText(formatoDelTexto.format(peticion.fecha));
			}
			else if(diferencia>hora)
			{
				// Integer division truncates, so 1 h 59 min shows as 1 hour.
				Long horas=diferencia/hora;
				fecha.setText(getResources().getQuantityString(R.plurals.haceHoras, horas.intValue(), horas));
			}
			else if(diferencia<=hora)
			{
				Long min=diferencia/(1000*60);
				fecha.setText(getResources().getQuantityString(R.plurals.haceMin, min.intValue(), min));
			}

			//Indicamos los posibles estados al spinner del estado
			AdapterDepartamentos adapter = new AdapterDepartamentos(this, R.layout.item_textview, estados);
			adapter.setDropDownViewResource(R.layout.item_textview);
			estado.setAdapter(adapter);

			// Selecting the current state keeps the spinner position equal to estado.valor, which
			// the save checks compare against.
			estado.setSelection(peticion.estado.valor);
			
			
			//Ponemos el texto
			String[] respuestasAuto;
			
			// The template set depends on the request type: PETICION uses respuestasEstados and
			// every other type uses respuestasEstadosReservas. Both are indexed by state value.
			if(peticion.tipoPeticion==TipoPeticion.PETICION)
				respuestasAuto=getResources().getStringArray(R.array.respuestasEstados);
			else
				respuestasAuto=getResources().getStringArray(R.array.respuestasEstadosReservas);			
			
			// The reply box is prefilled with the template for the current state.
			respuesta.setText(respuestasAuto[peticion.estado.valor]);
			
			// Final copy so the anonymous listener can capture the chosen array.
			final String[] respuestasAutoFinal=respuestasAuto;
			
			estado.setOnItemSelectedListener(new OnItemSelectedListener() {

			    public void onItemSelected(AdapterView<?> parent, View v,
			            int position, long id) 
			    {						    	
			    	// Choosing a state overwrites whatever the user typed with that position's
			    	// template.
			    	respuesta.setText(respuestasAutoFinal[position]);

		    		// Choosing the original state again puts back its own template, so the flag
		    		// returns to false. A state whose template differs sets it to true; two states
		    		// sharing identical text leave it false.
		    		spinnerModificado=!respuesta.getText().toString().equals(respuestasAutoFinal[peticion.estado.valor]);
			    }

			    public void onNothingSelected(AdapterView<?> parent) 
			    {
			        // Do nothing.
			    }
			});
			
			Bitmap fotoPorDefecto;
			
			// A 100x100 default avatar is shown while the user photo downloads.
			fotoPorDefecto=UsosBitmap.CargarBitmapId(getResources(),R.drawable.ic_avatar_usuario,100,100);

			// A download is started only when cancelarDuplicadoLoad returns true for this URL and
			// view.
			if(DescargaImagen.cancelarDuplicadoLoad(peticion.fotoUsuario, imagen))
			{
				DescargaImagen descarga =new DescargaImagen(imagen,
															this,
															100,
															100,
															Enumerados.TipoDescargaImagen.DESCARGAURLSTATIC.valor,
															peticion.fotoUsuario, //url
															Enumerados.TamImagen.PEQUENA.valor,
															null);
				
				// The placeholder drawable wraps both the default bitmap and the task, and it is
				// attached to the ImageView before execute(0) starts the download.
				DescargaImagen.AsyncDrawable2 asyncDrawable =new DescargaImagen.AsyncDrawable2(descarga.a.getResources(), 
																				fotoPorDefecto, descarga);
	        imagen.setImageDrawable(asyncDrawable);
	        
	        descarga.execute(0);
			}
			
			btnGuardar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					
					// The button's current label is the mode switch: text equal to guardar takes
					// the save path, any other text takes the unlock path.
					if(btnGuardar.getText().toString().equals(getString(R.string.guardar)))
		        	{
		        		//Comprobamos que se han rellenado el estado y la respuesta
		        		if(respuesta.getText().toString().equals("") && EstadoPeticion.get(estado.getSelectedItemPosition())!=EstadoPeticion.ELIMINADA)
		        		{
		                	Toast toast= Toast.makeText(getApplicationContext(), getString(R.string.errorRellenarCampos), Toast.LENGTH_LONG);
		        			toast.setGravity(Gravity.CENTER, 0, 0);
		                	toast.show();
		        		}
		        		else if(peticion.estado==EstadoPeticion.get(estado.getSelectedItemPosition()))
		        		{
		        			//No puedes cambiar al estado en el que ya estás.
		        			Toast toast= Toast.makeText(getApplicationContext(), getString(R.string.errorCambiaEstado), Toast.LENGTH_LONG);
		        			toast.setGravity(Gravity.CENTER, 0, 0);
		                	toast.show();
		        		}
		        		else
		        		{
		        			// The confirmation message is filled with the chosen state's name and
		        			// the reply text.
		        			String cambios=getString(R.string.confirmacionCambioPeticion,estados[estado.getSelectedItemPosition()],respuesta.getText().toString());
				            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				            builder.setMessage(cambios)
				            	   .setTitle(getString(R.string.confirmacionModificacion))
				            	   .setIcon(R.drawable.ic_notificacion_admin)
				                   .setCancelable(false)
				                   .setPositiveButton(getString(R.string.continuar), new DialogInterface.OnClickListener() {
				                       public void onClick(DialogInterface dialog, int id) 
				                       {
				                    	   // The spinner position and reply are read when Continue
				                    	   // is pressed, not when the save button was clicked.
				                    	   cambiarEstadoPeticion tarea= new cambiarEstadoPeticion(estado.getSelectedItemPosition(),respuesta.getText().toString());    	   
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
		        		}
		        	}
		        	else
		        	{
		        		// The unlock prompt names peticion.nombreStaff.
		        		String cambios=getString(R.string.confirmacionDesbloqueoPeticion, peticion.nombreStaff);
			            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			            builder.setMessage(cambios)
			            	   .setTitle(getString(R.string.confirmacionModificacion))
			            	   .setIcon(R.drawable.ic_notificacion_admin)
			                   .setCancelable(false)
			                   .setPositiveButton(getString(R.string.continuar), new DialogInterface.OnClickListener() {
			                       public void onClick(DialogInterface dialog, int id) 
			                       {
			                    	   //Activamos el formulario
			                    	   estado.setEnabled(true);
			                    	   respuesta.setEnabled(true);
			                    	   btnGuardar.setText(getString(R.string.guardar));
			                    	   btnGuardar.setBackgroundResource(R.drawable.btn_default_azul_oscuro);
			                    	   
			                    	   desbloqueado=true;
			                       }
			                   })
			                   .setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
			                       public void onClick(DialogInterface dialog, int id) {
			                    	   dialog.cancel();
			                       }
			                   });
			                   
			            AlertDialog alert = builder.create();
			            alert.show();
		        	}
				}
			});
			
			btnChat.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					// Each click starts a new task, which looks up or creates the chat group and
					// then opens it.
					nuevoSms tarea = new nuevoSms();
					tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);				
				}
			});
			
			//Lanzamos la tarea encargada de obtener de nuevo la petición del servidor
			cargarPeticionServidor tarea= new cargarPeticionServidor();
			tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}
	
	/**
	 * Redraws the whole form from the current peticion using the views bound in onCreate. Unlike
	 * onCreate it shows gestionadoPor, shows the someone-else toast, sets the button label in both
	 * branches and refreshes the check-in icon. It does not replace the spinner adapter or
	 * listeners.
	 */
	private void actualizar()
	{
		//Ponemos la cabecera de la activity con los datos de la persona
		String titulo="";
		
		if(peticion.numHabitacion>0)
			titulo=peticion.numHabitacion+" - ";
		
		titulo+=peticion.nombre+" "+peticion.apellidos;

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE|ActionBar.DISPLAY_HOME_AS_UP);
		SpannableString s = new SpannableString(titulo);
		s.setSpan(new TypefaceSpan(activity), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		actionBar.setTitle(s);
		
		//Indicamos que usuario ha gestionado la petición
		if(peticion.gestionadaPorMi==false && peticion.estado!=EstadoPeticion.ABIERTO)
		{
			gestionadoPor.setText(getString(R.string.gestionadaPor2,peticion.nombreStaff));
			gestionadoPor.setVisibility(View.VISIBLE);
		}
		else
			gestionadoPor.setVisibility(View.GONE);
		
		final String[] estados = getResources().getStringArray(R.array.estadosPeticion);
		
		//Mostramos el número de habitación o el estado si no lo hay
		if(peticion.numHabitacion!=0)
		{
			habitacion.setText(String.valueOf(peticion.numHabitacion));
		}
		else
		{
			habitacion.setText(estados[peticion.estado.valor]);
		}
		
		departamento.setText(peticion.departamento);
		tpeticion.setText(peticion.peticion+"\n\n"+peticion.respuestas);
		
		//Ponemos el color de fondo que corresponda al estado de la petición
		switch(peticion.estado)
		{
		case ABIERTO:
			habitacion.setBackgroundColor(getResources().getColor(R.color.rojo));
			break;
		case CERRADO:
			habitacion.setBackgroundColor(getResources().getColor(R.color.verdePalido));
			break;
		case ELIMINADA:
			habitacion.setBackgroundColor(getResources().getColor(R.color.gris));
			break;
		case EN_PROCESO:
			habitacion.setBackgroundColor(getResources().getColor(R.color.naranja));
			break;
		default:
			break;
		}
		
		// Same lock rule as in onCreate, but here the warning toast is actually shown.
		if(peticion.gestionadaPorMi==false && peticion.estado!=EstadoPeticion.ABIERTO)
		{
			//Si no está gestionada por nosotros mostramos unos datos sin posibilidad de editar
			estado.setEnabled(false);
			respuesta.setEnabled(false);
			btnGuardar.setText(getString(R.string.desbloquear));
			btnGuardar.setBackgroundResource(R.drawable.btn_rojo);
        	
        	//Mostramos un mensaje de que la petición la gestiona otra persona
        	Toast toast= Toast.makeText(activity, activity.getString(R.string.errorPeticionDeOtro), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
        	toast.show();
		}
		else
		{
			estado.setEnabled(true);
			respuesta.setEnabled(true);
			// The label is set to guardar explicitly, so an editable request always takes the save
			// path on its next click.
			btnGuardar.setText(getString(R.string.guardar));
			btnGuardar.setBackgroundResource(R.drawable.btn_default_azul_oscuro);
		}
		
		
		// Moving the spinner can trigger its listener, which rewrites the reply; the reply is then
		// set again just below from the stored state.
		estado.setSelection(peticion.estado.valor);
		
		
		//Ponemos el texto
		String[] respuestasAuto;
		
		// Template choice as in onCreate, by request type.
		if(peticion.tipoPeticion==TipoPeticion.PETICION)
			respuestasAuto=getResources().getStringArray(R.array.respuestasEstados);
		else
			respuestasAuto=getResources().getStringArray(R.array.respuestasEstadosReservas);
		
		respuesta.setText(respuestasAuto[peticion.estado.valor]);
		
		//Ponemos la fecha en el formato correcto según la queremos mostrar
		Date fHoy=new Date();
		Date fechaPeticion=peticion.fecha;
		
		// Same age formatting as in onCreate: date if over a day, hours if over an hour, otherwise
		// minutes.
		long diferencia=fHoy.getTime()-fechaPeticion.getTime();
		final long dia=1000*60*60*24;
		final long hora=1000*60*60;
		
		if(diferencia>dia)
		{
			SimpleDateFormat formatoDelTexto = new SimpleDateFormat("dd/MM/yyyy");
			fecha.setText(formatoDelTexto.format(peticion.fecha));
		}
		else if(diferencia>hora)
		{
			Long horas=diferencia/hora;
			fecha.setText(getResources().getQuantityString(R.plurals.haceHoras, horas.intValue(), horas));
		}
		else if(diferencia<=hora)
		{
			Long min=diferencia/(1000*60);
			fecha.setText(getResources().getQuantityString(R.plurals.haceMin, min.intValue(), min));
		}
		
		//Imagen del emisor
		Bitmap fotoPorDefecto;
		
		fotoPorDefecto=UsosBitmap.CargarBitmapId(getResources(),R.drawable.ic_avatar_usuario,100,100);
		
		// Same download flow as in onCreate, with activity as the context because this method can
		// run from a task callback.
		if(DescargaImagen.cancelarDuplicadoLoad(peticion.fotoUsuario, imagen))
		{
			DescargaImagen descarga =new DescargaImagen(imagen,
														activity,
														100,
														100,
														Enumerados.TipoDescargaImagen.DESCARGAURLSTATIC.valor,
														peticion.fotoUsuario, //url
														Enumerados.TamImagen.PEQUENA.valor,
														null);
			
			DescargaImagen.AsyncDrawable2 asyncDrawable =new DescargaImagen.AsyncDrawable2(descarga.a.getResources(), 
																			fotoPorDefecto, descarga);
			imagen.setImageDrawable(asyncDrawable);
			
			descarga.execute(0);
		}
		
		// The icon is updated only if the menu has already been inflated; setCheckinActionBar
		// checks for that.
		setCheckinActionBar();
	}

	/**
	 * Stored so the check-in icon can be changed later; it stays null until onCreateOptionsMenu
	 * runs.
	 */
	Menu menu=null;
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getSupportMenuInflater().inflate(R.menu.menu_peticion, menu);
		this.menu=menu;
		// Sets the icon at once, which covers data that arrived before the menu existed.
		setCheckinActionBar();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		try
		{
			switch (item.getItemId())
			{
				case android.R.id.home:
				{
					// With unsaved spinner changes or an active unlock, leaving asks first; Yes
					// finishes the activity and No closes the dialog.
					if(spinnerModificado || desbloqueado)
					{
						AlertDialog.Builder builder= new AlertDialog.Builder(activity);
						builder.setMessage(getString(R.string.avisoSalidaPeticion))
               	   				.setIcon(R.drawable.ic_notificacion_admin)
               	   				.setCancelable(false)
	                   			.setPositiveButton(getString(R.string.Si), new DialogInterface.OnClickListener() 
	                   			{
	                   				public void onClick(DialogInterface dialog, int id) 
	                   				{
	                   					PeticionStaffActivity.this.finish();
	                   				}
	                   			})
	                   			.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener()
	                   			{
	                   				public void onClick(DialogInterface dialog, int id)
	                   				{
	                   					dialog.cancel();
	                   				}
	                   			});

						AlertDialog alert= builder.create();
						alert.show();
					}
					else
					{
						finish();
						return true;						
					}

					// Returned after the dialog is shown, while the activity stays open.
					return false;
				}						
				case R.id.itemCheckin:
				{
					//Activity hacer checkin
					Intent i = new Intent(this,HacerCheckinActivity.class);
					
					i.putExtra("alias", peticion.alias);
					i.putExtra("idSala", peticion.idSala);
					i.putExtra("nombre", peticion.nombre);
					i.putExtra("apellidos", peticion.apellidos);
					i.putExtra("numHabitacion", String.valueOf(peticion.numHabitacion));
					i.putExtra("tieneCheckin", peticion.tieneCheckin);
					
					//Le podemos indicar que es para esta petición
					i.putExtra("idPeticion",peticion.idPeticion.intValue());
					
					// Request code 0 is the one onActivityResult treats as a check-in result.
					startActivityForResult(i, 0);
					break;
				}
				default:
					return super.onOptionsItemSelected(item);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		// Reached after the check-in launch breaks out of the switch or after an exception.
		return super.onOptionsItemSelected(item);
	}
	
	//Pone los iconos correctos para el check-in
	public void setCheckinActionBar()
	{
		try
		{
			// The menu is null before inflation, and the item may be missing from it; both cases
			// leave the icon unchanged.
			if(menu!=null)
			{
				MenuItem item=menu.findItem(R.id.itemCheckin);
				if(item!=null)
				{
					if(peticion.tieneCheckin)
						item.setIcon(R.drawable.ic_action_checkin_on);
					else
						item.setIcon(R.drawable.ic_action_checkin_off);
				}
			}
		}catch(Exception ex){ex.printStackTrace();}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		//Actualiza el check-in
		if(requestCode==0)
		{
			if(resultCode==1)
			{
				try
				{
					// Defaults used when extras are missing. With no extras, the room becomes 0
					// and check-in false, so the title shows only the name and the room cell shows
					// the state name.
					int nuevaHabitacion=0;
					boolean tieneCheckin=false;
					
					Bundle extras = data.getExtras();
					if(extras!=null)
					{
						try
						{
							nuevaHabitacion= extras.getInt("habitacion");
							tieneCheckin=extras.getBoolean("tieneCheckin");
						}
						catch(Exception ex){}
					}
					
					if(menu!=null)
					{
						MenuItem item=menu.findItem(R.id.itemCheckin);
						if(item!=null)
						{
							if(tieneCheckin)
								item.setIcon(R.drawable.ic_action_checkin_on);
							else
								item.setIcon(R.drawable.ic_action_checkin_off);						
						}
					}
					
					// The request object is updated before the title and room cell are rebuilt
					// from it.
					peticion.numHabitacion=nuevaHabitacion;
					peticion.tieneCheckin=tieneCheckin;
					
					//Volvemos a poner el número de la nueva habitación
					String titulo="";

					if(peticion.numHabitacion>0)
						titulo=peticion.numHabitacion+" - ";
					
					titulo+=peticion.nombre+" "+peticion.apellidos;
					
					ActionBar actionBar = getSupportActionBar();
					actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE|ActionBar.DISPLAY_HOME_AS_UP);
					SpannableString s = new SpannableString(titulo);
					s.setSpan(new TypefaceSpan(this), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					actionBar.setTitle(s);
					
					String[] estados = getResources().getStringArray(R.array.estadosPeticion);
					
					//Mostramos el número de habitación o el estado si no lo hay
					if(peticion.numHabitacion!=0)
					{
						habitacion.setText(String.valueOf(peticion.numHabitacion));
					}
					else
					{
						habitacion.setText(estados[peticion.estado.valor]);
					}
					
					//Emitimos un broadcast con el cambio producido (aunque en este caso sea el mismo)
					Intent updateCambios = new Intent(PeticionStaffActivity.UPDATE_ACTION);
					
					updateCambios.putExtra("nuevoEstado", estado.getSelectedItemPosition());
					updateCambios.putExtra("idPeticion", peticion.idPeticion);
					updateCambios.putExtra("tieneCheckin", peticion.tieneCheckin);
					updateCambios.putExtra("numHabitacion", peticion.numHabitacion);
					updateCambios.putExtra("gestionadoPorMi", peticion.gestionadaPorMi);
					sendBroadcast(updateCambios);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
				
		}
		
		// super is called for every request and result code, handled or not.
		super.onActivityResult(requestCode, resultCode, data);
	}
		
	/**
	 * The database is closed before super.onPause, so it is open only while the screen is in the
	 * foreground.
	 */
	@Override
	protected void onPause()
	{
		//Cerramos la base de datos
		bd.cerrar();
		
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		//Abrimos la base de datos
		try
		{
			// The helper is pointed back at this activity before being reopened; super.onResume is
			// called inside the same try.
			bd.activity=this;
			bd.abrir();
			super.onResume();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	//TAREA PARA ABRIR LA CONVERSACIÓN Y CREAR EL GRUPO SI NO EXISTE
    private class nuevoSms extends AsyncTask<Void, Void,Integer>
    {
    	/**
    	 * idGrupo comes from the local database or from creating a new group; id holds the same
    	 * value as a long for the grupo extra.
    	 */
    	int idGrupo;	    	
    	long id=0;
    	    	   
        public nuevoSms()
        {
        	        	
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
        	// r is always 0; onPostExecute decides from idGrupo, not from this result.
        	int r=0;
        	try
        	{	    		
            	Mensajes m=Mensajes.getMensajes();
        		
        		//Comprobamos si hay un grupo con esa persona
	        		idGrupo= bd.getIdGrupoUsuario(peticion.alias);
	        		if(idGrupo==0)
	        		{
	        			//El grupo no existe en la bb.dd. asi que lo creamos
	        			idGrupo=m.nuevoGrupo(peticion.alias, activity);
	        		}
	        		
	        		if(idGrupo>0)
	        			id=idGrupo;
        	}
        	catch(Exception e)
        	{
    			e.printStackTrace();
    			Crashlytics.logException(e);
        	}
        
        	return r;
        }
        
        @Override
        protected void onProgressUpdate(Void... values) 
        {
        	
        }
        
        @Override
        protected void onPreExecute() 
        { 
        	// The progress bar shown here is hidden again at the end of onPostExecute.
        	progreso.setVisibility(View.VISIBLE);
        }
         
        @Override
        protected void onPostExecute(Integer result)
        { 
        	try
        	{
        		if(idGrupo>0)
        		{
        			//Abrimos esa conversación
        			Intent i = new Intent(PeticionStaffActivity.this,NuevoSmsActivity.class);
    			    			
        			// The conversation is opened with the group id, room id 0 and the guest's
        			// alias.
        			i.putExtra("grupo", id);
        			i.putExtra("idSala", 0);
        			i.putExtra("alias", peticion.alias);
    			    			
        			PeticionStaffActivity.this.startActivity(i);
        		}
        		
        	}
        	catch (Exception e)
        	{
        		e.printStackTrace();
        	}
        	progreso.setVisibility(View.GONE);
        }
        
        @Override
        protected void onCancelled()
        {
        	// A cancelled task only shows a toast.
        	Toast toast= Toast.makeText(getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
        	toast.show();
        } 
    }
	
	/**
	 * Fetches fresh details for the current request in the background and redraws the form when
	 * they arrive.
	 */
	private class cargarPeticionServidor extends AsyncTask<Void, Void,PeticionStaffDetallada>
    {

        public cargarPeticionServidor()
        {
        	
        }

        @Override
        protected PeticionStaffDetallada doInBackground(Void... params)
        {
        	 PeticionStaffDetallada pet=null;
        	try
        	{	    		
            	Staff staff=Staff.getStaff();
        		
        		//Descargamos los datos de la petición desde el servidor
        		pet= staff.dameDatosPetDepDetallada(activity,true,peticion.idPeticion.intValue());
        	}
        	catch(Exception e)
        	{
    			e.printStackTrace();
        	}
        
        	return pet;
        }
        
        @Override
        protected void onProgressUpdate(Void... values) 
        {
        	
        }
        
        @Override
        protected void onPreExecute() 
        { 
        	progreso.setVisibility(View.VISIBLE);
        }
         
        @Override
        protected void onPostExecute(PeticionStaffDetallada result)
        { 
        	try
        	{
        		// A null result keeps the current data, but the broadcast below is still sent from
        		// the existing peticion.
        		if(result!=null)
        		{
        			peticion=result;
        			actualizar();
        		}
        		
				//Avisamos de los datos actualizados
				Intent updateCambios = new Intent(PeticionStaffActivity.UPDATE_ACTION);
				
				// The state sent is the spinner position after the redraw.
				updateCambios.putExtra("nuevoEstado", estado.getSelectedItemPosition());
				updateCambios.putExtra("idPeticion", peticion.idPeticion);
				updateCambios.putExtra("tieneCheckin", peticion.tieneCheckin);
				updateCambios.putExtra("numHabitacion", peticion.numHabitacion);
				updateCambios.putExtra("gestionadoPorMi", peticion.gestionadaPorMi);
				sendBroadcast(updateCambios);
        	}
        	catch(Exception e)
        	{
        		e.printStackTrace();
        	}

        	progreso.setVisibility(View.GONE);
        }
    }
		
	/**
	 * Cambia el estado de una petición
	 */
	private class cambiarEstadoPeticion extends AsyncTask<Void, Void,Integer>
    {
    	/**
    	 * The target state position and reply text are captured when the task is created.
    	 */
    	private int selectedPos;
    	private String respuesta_txt; 
    	/**
    	 * Given to the server call after the current request is added as its first entry; the -143
    	 * branch reads its first entry back.
    	 */
    	private ArrayList<PeticionStaffDetallada> lista= new ArrayList<PeticionStaffDetallada>();
    	    	
        public cambiarEstadoPeticion(int pSelectedPos,String prespuesta_txt)
        {
        	selectedPos=pSelectedPos;
        	respuesta_txt=prespuesta_txt;
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
        	int r=-1;
        	try
        	{	    		
            	Staff staff=Staff.getStaff();
        		    		
        		//Actualizamos el estado en el servidor
        		SimpleDateFormat formatoDelTexto = new SimpleDateFormat("HH:mm dd/MM/yyyy");
        		String hora= "("+formatoDelTexto.format(new Date())+") - ";
        		
        		String respuest="";
				// For ELIMINADA, a reply made only of spaces is sent as "S/D" with no time prefix.
				// Only spaces are stripped, so a tab or newline counts as text.
				if(EstadoPeticion.get(selectedPos)==EstadoPeticion.ELIMINADA)
				{
					if(respuesta_txt.replace(" ", "").length()==0)
					{
						respuest="S/D";
					}
					else
						respuest=hora+respuesta_txt;
				}
				else
					respuest=hora+respuesta_txt;
        		
        		lista.add(peticion);
				// The override flag desbloqueado goes to the server with the new state; r stays -1
				// if anything throws.
				r=staff.cambiarEstadoPeticion(peticion.idPeticion,activity,respuest,EstadoPeticion.get(selectedPos),(desbloqueado),lista);
        	}
        	catch(Exception e)
        	{
    			e.printStackTrace();
        	}
        
        	return r;
        }
        
        @Override
        protected void onProgressUpdate(Void... values) 
        {
        	
        }
        
        @Override
        protected void onPreExecute() 
        { 
        	progreso.setVisibility(View.VISIBLE);
        }
         
        @Override
        protected void onPostExecute(Integer result)
        { 
        	try
        	{
				// 0 broadcasts the change with gestionadoPorMi true and closes the screen. -143
				// with a non-empty list redraws from the first entry, broadcasts with false and
				// stays open. Any other result only hides the progress bar.
				if(result==0)
				{
					//Avisamos del cambio realizado
					Intent updateCambios = new Intent(PeticionStaffActivity.UPDATE_ACTION);
					
					updateCambios.putExtra("nuevoEstado", estado.getSelectedItemPosition());
					updateCambios.putExtra("idPeticion", peticion.idPeticion);
					updateCambios.putExtra("tieneCheckin", peticion.tieneCheckin);
					updateCambios.putExtra("numHabitacion", peticion.numHabitacion);
					updateCambios.putExtra("gestionadoPorMi", true);
					sendBroadcast(updateCambios);
					
					//Cerramos la petición
					finish();
				}
				else if(result==-143 && lista.size()>0)
				{
					//Actualizamos la petición con los nuevos datos
					peticion=lista.get(0);
					
					// The redraw uses the new data, so the lock state and button label follow what
					// the server sent back.
					actualizar();
					
					//Avisamos de los datos actualizados
					Intent updateCambios = new Intent(PeticionStaffActivity.UPDATE_ACTION);
					
					updateCambios.putExtra("nuevoEstado", estado.getSelectedItemPosition());
					updateCambios.putExtra("idPeticion", peticion.idPeticion);
					updateCambios.putExtra("tieneCheckin", peticion.tieneCheckin);
					updateCambios.putExtra("numHabitacion", peticion.numHabitacion);
					updateCambios.putExtra("gestionadoPorMi", false);
					sendBroadcast(updateCambios);
				}
        	}
        	catch(Exception e)
        	{
        		e.printStackTrace();
        	}

        	// The progress bar is hidden in every outcome, including after an exception.
        	progreso.setVisibility(View.GONE);
        }
    }

}
