package activities.peticiones;

import activities.mensajes.NuevoSmsActivity;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.Enumerados;
import elbeTia.PeticionStaff;

import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.crashlytics.android.Crashlytics;

import imagenes.DescargaImagen;
import imagenes.UsosBitmap;

import java.text.SimpleDateFormat;
import java.util.Date;

import aldeZo.Mensajes;

import util.TypefaceSpan;

/**
 * Actividad de Detalle de una petición
 */
public class PeticionUsuarioActivity extends SherlockFragmentActivity {

	private Bbdd bd;
	private TextView nombre, departamento;
	private TextView fecha,labelPeticion;
	private TextView tpeticion;
	private TextView estado;
	private PeticionStaff peticion;
	private Button btnMensaje;
	private ProgressBar progreso;
	private ImageView imagen;
	private Activity actividad;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_peticion_usuario);
		// Obtenemos un apuntador a la actividad que se está ejecutando para
		// poder utilizarlo en los AsyncTask
		actividad = this;
		// Obtenemos la base de datos
		bd = new Bbdd(this);
		bd.abrir();
		// Miramos si estamos en un tablet o en un móvil para activar la
		// orientación
		boolean isTablet = getResources().getBoolean(R.bool.esTablet);
		if (isTablet) {
			Log.d("SPOTLINKER", "orientacion: estoy en un tablet");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else {
			Log.d("SPOTLINKER", "orientacion: estoy en un movil");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		try {
			Bundle extras = getIntent().getExtras();
			// Without extras, peticion stays null and the first use below throws; the outer catch
			// at the end only logs it.
			if (extras != null) {

				try {
					peticion = new PeticionStaff();
					peticion.alias = extras.getString("alias");
					peticion.departamento = extras.getString("departamento");
					peticion.estado = Enumerados.EstadoPeticion.get(extras.getInt("estado"));
					peticion.fecha = new Date(extras.getLong("fecha"));
					peticion.fotoUsuario = extras.getString("fotoUsuario");
					peticion.gestionadaPorMi = extras.getBoolean("gestionadaPorMi");
					peticion.nombre = extras.getString("nombre");
					peticion.apellidos = extras.getString("apellidos");
					peticion.numHabitacion = extras.getInt("numHabitacion");
					peticion.peticion = extras.getString("peticion");
					peticion.respuestas = extras.getString("respuestas");
					peticion.tipoPeticion = Enumerados.TipoPeticion.get(extras.getInt("tipoPeticion"));
					peticion.idPeticion = extras.getLong("idPeticion");
					peticion.idSala = extras.getInt("idSala");
					peticion.tieneCheckin = extras.getBoolean("tieneCheckin");
				} catch (Exception e) {
					e.printStackTrace();
					// Returning here ends onCreate early, so the views, title and button listener
					// are never set up and only the bare layout is shown; bd stays open until
					// onPause closes it.
					return;
				}

			}
			// Obtenemos la actionbar
			final ActionBar actionBar = getSupportActionBar();
			// Configuramos el titulo de la web y le aplicamos la fuente
			// especial
			actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
			SpannableString titulo2 = new SpannableString(getString(R.string.detalles));
			// Abrimos la fuente personalizada de la action bar

			titulo2.setSpan(new TypefaceSpan(this), 0, titulo2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			actionBar.setTitle(titulo2);

			// Obtenemos las referencias de la actividad
			nombre = (TextView) findViewById(R.id.nombre);
			departamento = (TextView) findViewById(R.id.departamento);
			fecha = (TextView) findViewById(R.id.fecha);
			tpeticion = (TextView) findViewById(R.id.peticion);
			estado = (TextView) findViewById(R.id.estado);
			btnMensaje = (Button) findViewById(R.id.btnMensaje);
			progreso = (ProgressBar) findViewById(R.id.progressbar);
			imagen = (ImageView) findViewById(R.id.imagen);
			labelPeticion=(TextView)findViewById(R.id.labelPeticion);
			// Rellenamos la información en base al objeto peticion que nos
			// llega
			String[] estados = getResources().getStringArray(R.array.estadosPeticion);
			// The string array is indexed by the enum's valor, so R.array.estadosPeticion must
			// list the states in the same order as those values.
			estado.setText(estados[peticion.estado.valor]);
			//Rellenamos el label de la peticion
			labelPeticion.setText(getString(R.string.labelPeticion,String.valueOf(peticion.numHabitacion)));

			// "S/D" marks a request with no staff member assigned yet; the message button is
			// disabled because there is nobody to write to. nombre and apellidos must be non-null
			// here or equals throws.
			if (peticion.nombre.equals("S/D")) {
				nombre.setText(getString(R.string.noAsignadoAun));
				btnMensaje.setEnabled(false);
			} else {
				String n = peticion.nombre;
				if (!peticion.apellidos.equals("S/D"))
					n += " " + peticion.apellidos;
				nombre.setText(n);
			}
			departamento.setText(peticion.departamento);
			//Metemos dos saltos de línea para que el segundo texto ("respuestas") aparezca más abajo
			tpeticion.setText(peticion.peticion + "\n\n" + peticion.respuestas);
			switch (peticion.estado) {
			case ABIERTO:
				estado.setBackgroundColor(getResources().getColor(R.color.rojo));
				imagen.setBackgroundColor(getResources().getColor(R.color.rojo));
				break;
			case CERRADO:
				estado.setBackgroundColor(getResources().getColor(R.color.verdePalido));
				imagen.setBackgroundColor(getResources().getColor(R.color.verdePalido));
				break;
			case ELIMINADA:
				estado.setBackgroundColor(getResources().getColor(R.color.gris));
				imagen.setBackgroundColor(getResources().getColor(R.color.gris));
				break;
			case EN_PROCESO:
				estado.setBackgroundColor(getResources().getColor(R.color.naranja));
				imagen.setBackgroundColor(getResources().getColor(R.color.naranja));
				break;
			}

			// Rellenamos la fecha: si tiene más de un día se muestra la fecha,
			// si no, las horas o minutos transcurridos
			Date fHoy = new Date();
			Date fechaPeticion = peticion.fecha;

			long diferencia = (fHoy.getTime() - fechaPeticion.getTime());
			// These products fit in an int before widening to long: 86,400,000 ms per day and
			// 3,600,000 ms per hour.
			long dia = 1000 * 60 * 60 * 24;
			long hora = 1000 * 60 * 60;

			// Si ha pasado más de un día
			if (diferencia > dia) {
				SimpleDateFormat formatoDelTexto = new SimpleDateFormat("dd/MM/yyyy");
				fecha.setText(formatoDelTexto.format(peticion.fecha));

			}
			// Si ha pasado más de una hora
			else if (diferencia > hora) {
				// Integer division truncates, so 3 h 59 min (14,340,000 ms) shows as 3 hours.
				Long horas = diferencia / hora;
				fecha.setText(getResources().getQuantityString(R.plurals.haceHoras, horas.intValue(), horas));
			} else if (diferencia <= hora) {
				Long min = diferencia / (1000 * 60);
				fecha.setText(getResources().getQuantityString(R.plurals.haceMin, min.intValue(), min));
			}

			// Descargamos la foto del usuario
			// Creamos el bitmap por defecto
			Bitmap fotoPorDefecto = null;
			// creamos inicialmente la imagen por defecto, con el tamaño que
			// queremos utilizar
			fotoPorDefecto = UsosBitmap.CargarBitmapId(this.getResources(), R.drawable.ic_avatar_usuario, 100, 100);

			// Creamos la tarea de descargar la foto
			if (DescargaImagen.cancelarDuplicadoLoad(peticion.fotoUsuario, imagen)) {
				DescargaImagen descarga = new DescargaImagen(imagen, this, 100, 100,
						Enumerados.TipoDescargaImagen.DESCARGAURLSTATIC.valor, peticion.fotoUsuario, Enumerados.TamImagen.PEQUENA.valor, null);
				// The placeholder drawable shows the 100x100 default avatar and is tied to this
				// download until the photo arrives.
				DescargaImagen.AsyncDrawable2 asyncDrawable = new DescargaImagen.AsyncDrawable2(descarga.a.getResources(), fotoPorDefecto, descarga);
				imagen.setImageDrawable(asyncDrawable);
				descarga.execute(new Integer[] { 0 });
			}

			btnMensaje.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					nuevoSms tarea = new nuevoSms();
					// The thread pool lets this task run alongside the image download instead of
					// queuing behind it on the serial executor.
					tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}

			});

		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

	}

	/** Funciones para la action bar */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Miramos a ver que botón se ha pulsado

		try {
			switch (item.getItemId()) {
			// Si se pulsa ir atrás
			case android.R.id.home:
				// Hacemos un finish de la actividad
				finish();
				break;
			default:
				return super.onOptionsItemSelected(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached after the home case breaks out of the switch, so the result still comes from the
		// superclass.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {

		// bd is open only between onResume and onPause. nuevoSms reads it on the UI thread in
		// onPreExecute, before its background work starts.
		bd.cerrar();
		super.onPause();
	}

	@Override
	protected void onResume() {

		try {
			bd.activity = this;
			bd.abrir();

			super.onResume();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Obtiene el grupo de mensajes del usuario (o lo crea si no existe) y abre
	 * la actividad de nuevo SMS
	 */
	private class nuevoSms extends AsyncTask<Void, Void, Integer> {
		int idGrupo;
		/**
		 * The "grupo" extra is sent as a long, so the group id is copied into this field.
		 */
		long id = 0;

		public nuevoSms() {
		};

		@Override
		protected Integer doInBackground(Void... params) {

			// Creamos la instancia de la clase mensaje
			try {
				Mensajes m = Mensajes.getMensajes();
				// Si no existe el grupo, se crea uno nuevo
				if (idGrupo == 0)
					idGrupo = m.nuevoGrupo(peticion.alias, actividad);

				// Obtenido el id del grupo, se abre el SMS en la actividad
				// correspondiente
				if (idGrupo > 0)
					id = idGrupo;
			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}
			// The return value is unused; onPostExecute decides from the idGrupo field.
			return 0;
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}

		@Override
		protected void onPreExecute() {

			progreso.setVisibility(View.VISIBLE);
			// Comprobamos si ya existe el grupo del usuario en la base de
			// datos
			try {
				idGrupo = bd.getIdGrupoUsuario(peticion.alias);
			} catch (Exception e) {
				idGrupo = -1;
				e.printStackTrace();
				Crashlytics.logException(e);
			}
		}

		@Override
		protected void onPostExecute(Integer result) {

			try {
				if (idGrupo > 0) {
					// Creamos el intent con el id del grupo y el nombre de la
					// persona destinataria
					Intent i = new Intent(PeticionUsuarioActivity.this, NuevoSmsActivity.class);
					i.putExtra("grupo", id);
					// The room is always sent as 0, whatever peticion.idSala holds.
					i.putExtra("idSala", 0);
					i.putExtra("alias", peticion.alias);
					startActivity(i);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// The progress bar is hidden even when building the intent fails.
			progreso.setVisibility(View.GONE);
		}

		@Override
		protected void onCancelled() {
			Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

	}

}
