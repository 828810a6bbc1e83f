/*
 * Shows a room's saved locations as rows in a list and as markers on a static map image, and lets
 * the user add a location or delete one. onResume opens the database and starts
 * cargaExtrasServidor, which asks Salas for the room's points, rebuilds the rows, builds
 * wifisTotales and then starts cargaMapaSala to download a map with one marker per point.
 * Confirming a row's delete runs deleteUbicacion, which asks Salas to delete the point and then
 * reloads the list and the map. The tasks share listaExtras, wifisTotales, zoom and cargaActual,
 * and all of their results are applied on the UI thread.
 */
package activities.administracion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.ElementoView;
import elbeTia.UbicacionSala;

import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import aldeZo.Salas;

import util.Funciones;

public class ResumenLocalizacionActivity extends SherlockActivity {

	private Activity actividad;
	// bbdd
	private Bbdd bd;
	// dimensiones del mapa
	private int mapax = 300;
	/**
	 * Requested map size in pixels, sent as size=300x200; the request also asks for scale=2.
	 */
	private int mapay = 200;
	/**
	 * Read by every new map request; each zoom button press changes it by one before starting that
	 * request.
	 */
	private int zoom = 18;
	// coordenadas de la sala
	private double latitudCentro = 0;
	/**
	 * Stays 0 when the starting intent carries no extras.
	 */
	private double longitudCentro = 0;
	// listado de wifis
	private String wifisTotales = "";
	/**
	 * Sent to NuevaLocalizacionActivity: "0" when the room has no locations, otherwise the rows'
	 * wifis joined with commas.
	 */
	private int idSala = 0;
	// ubicaciones de la sala
	private ArrayList<UbicacionSala> listaExtras = new ArrayList<UbicacionSala>();
	/**
	 * Both arrays are indexed by a location's position in listaExtras, so a marker's color and its
	 * row's icon match.
	 */
	private String[] colores;
	private TypedArray coloresImages;
	// widgets
	private ImageView mapa;
	private Button nuevaUbicacion;
	private ImageButton actualizar;
	private ImageButton zoomMas;
	private ImageButton zoomMenos;
	private TextView textopaso2;
	private LinearLayout layout;
	private View myView;
	private TextView nombreItem;
	private ImageView colorItem;
	private ImageButton eliminarItem;
	private ProgressBar progreso;
	/**
	 * Count of map tasks created so far. Each cargaMapaSala keeps the value it got, and only the
	 * newest may set the image: if task 3 finishes after task 4, its image is dropped because 3 !=
	 * 4.
	 */
	private int cargaActual = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resumen_localizacion);

		// Tablets may rotate freely; phones stay in portrait.
		boolean isTablet = getResources().getBoolean(R.bool.esTablet);
		if (isTablet) {
			Log.d("SPOTLINKER", "orientacion: estoy en un tablet");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else {
			Log.d("SPOTLINKER", "orientacion: estoy en un movil");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		actividad = this;

		bd = new Bbdd(this);
		bd.abrir();

		colores = getResources().getStringArray(R.array.coloresUbicacion);
		coloresImages = actividad.getResources().obtainTypedArray(
				R.array.imagenesColoresUbicacion);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			// Missing keys read as 0.
			idSala = extras.getInt("idSala");
			latitudCentro = extras.getDouble("latitud");
			longitudCentro = extras.getDouble("longitud");

		}

		// Activación de la ActionBar
		ActionBar actionBar = getSupportActionBar();
		// Establezco varias de sus opciones con el método setDisplayOptions()
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		// Cambiamos el título
		actionBar.setTitle(getString(R.string.resumenUbicacion));

		mapa = (ImageView) findViewById(R.id.mapa);
		nuevaUbicacion = (Button) findViewById(R.id.nuevo);
		layout = (LinearLayout) findViewById(R.id.layoutLista);
		textopaso2 = (TextView) findViewById(R.id.textopaso2);
		progreso = (ProgressBar) findViewById(R.id.progressbar);
		actualizar = (ImageButton) findViewById(R.id.actualizar);
		zoomMas = (ImageButton) findViewById(R.id.zoomMas);
		zoomMenos = (ImageButton) findViewById(R.id.zoomMenos);

		try {

			nuevaUbicacion.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the add screen centred on the room, with the room id and the wifis
					// already in use.
					Intent i = new Intent(actividad,
							NuevaLocalizacionActivity.class);
					i.putExtra("latitud", latitudCentro);
					i.putExtra("longitud", longitudCentro);
					i.putExtra("idSala", idSala);
					i.putExtra("extra", true);
					i.putExtra("nueva", false);
					i.putExtra("wifis", wifisTotales);
					startActivity(i);
				}

			});

			actualizar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reloads only the map, not the list.
					cargaMapaSala tarea = new cargaMapaSala();
					tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							(Void[]) null);
				}

			});

			zoomMas.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					zoom++;
					cargaMapaSala tarea = new cargaMapaSala();
					tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							(Void[]) null);
				}

			});

			zoomMenos.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					zoom--;
					cargaMapaSala tarea = new cargaMapaSala();
					tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							(Void[]) null);
				}

			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reloads the list first; its onPostExecute then reloads the map, so the markers follow the
	 * new list.
	 */
	private void actualizarVentana() {
		cargaExtrasServidor tarea = new cargaExtrasServidor();
		tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.menu_actualizar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean eventoConsumido = true;

		switch (item.getItemId()) {

		case R.id.itemRefresh:
			actualizarVentana();
			break;
		case android.R.id.home:
			this.finish();
			break;
		default:
			eventoConsumido = super.onOptionsItemSelected(item);
			break;
		}
		return eventoConsumido;
	}

	@Override
	public void onPause() {
		// The database is closed while paused and reopened in onResume.
		bd.cerrar();
		super.onPause();
	}

	@Override
	public void onResume() {
		bd.activity = this;
		bd.abrir();
		// Reloading on every resume makes a location added in NuevaLocalizacionActivity show up on
		// return.
		actualizarVentana();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		Funciones f = Funciones.getFunciones(this);
		f.unbindDrawables(this.findViewById(R.id.layoutResumenLocalizacion));
		super.onDestroy();
	}

	private class cargaMapaSala extends AsyncTask<Void, Void, Integer> {

		private Drawable imgMapa = null;
		private String imageUrl;
		private int id;
		/**
		 * Runs on the UI thread, since every task is created from a click handler or an
		 * onPostExecute, so each task gets a distinct id.
		 */
		public cargaMapaSala() { id = ++cargaActual; }

		@Override
		protected Integer doInBackground(Void... params) {
			DefaultHttpClient httpclient = null;
			try {

				imageUrl = "http://maps.googleapis.com/maps/api/staticmap?center="
						+ latitudCentro
						+ ","
						+ longitudCentro
						+ "&zoom="
						+ zoom
						+ "&size="
						+ mapax
						+ "x"
						+ mapay
						+ "&sensor=false&scale=2&key=YOUR_API_KEY";

				// Adds one markers parameter per location, colored by colores at the same index.
				// colores must have at least listaExtras.size() entries, because an out-of-range
				// index is not among the exceptions caught below.
				for (int i = 0; i < listaExtras.size(); i++) {
					imageUrl += "&markers=color:" + colores[i]
							+ listaExtras.get(i).latitud + ","
							+ listaExtras.get(i).longitud;
				}

				HttpGet httpRequest = new HttpGet(imageUrl);

				HttpParams httpParameters = new BasicHttpParams(); // creamos los
																	// parámetros
																	// http por
																	// defecto

				int timeoutConnection = 3000; // ponemos el time out de
												// conexión a 3seg
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection); // guardamos el valor en los
											// parametros
				int timeoutSocket = 5000; // ponemos el time out de socket a 5seg
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket); // guardamos
				httpclient = new DefaultHttpClient(
						httpParameters);

				// Runs with a 3 s connect timeout and a 5 s read timeout. On an IOException
				// imgMapa stays null, so the previous image is kept.
				HttpResponse response = httpclient.execute(httpRequest);
				HttpEntity entity = response.getEntity();
				BufferedHttpEntity bufferedHttpEntity = null;

				bufferedHttpEntity = new BufferedHttpEntity(entity);

				imgMapa = Drawable.createFromStream(
						bufferedHttpEntity.getContent(), "src");

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Releases the client's connections whether the request worked or not.
				if (httpclient != null)
					httpclient.getConnectionManager().shutdown();
			}

			// The result is unused; the image goes to onPostExecute through imgMapa.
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
				// Skips results from failed requests and from any task that a newer one has
				// superseded.
				if (imgMapa != null && id == cargaActual) {
					mapa.setImageDrawable(imgMapa);
				}
				mapa.invalidate();

			} catch (Exception e) {
				e.printStackTrace();
			}
			progreso.setVisibility(View.GONE);
		}

	}

	private class deleteUbicacion extends AsyncTask<Void, Void, Boolean> {

		String nombre = "";
		String wifis = "";
		View elemento;
		int indice;

		public deleteUbicacion(String nomb, String wifi, View element, int i) {
			nombre = nomb;
			wifis = wifi;
			elemento = element;
			indice = i;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean r = false;
			try {
				Salas s = Salas.getSalas();
				// On success the row is removed from listaExtras by the index taken from its row
				// tag. That index is valid only while the list is unchanged since the rows were
				// built.
				r = s.borrarPuntoDeSala(idSala, nombre, wifis, actividad);
				if (r) {
					// si se borra
					listaExtras.remove(indice);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return r;
		}

		protected void onProgressUpdate(Void... values) {

		}

		@Override
		protected void onPreExecute() {
			progreso.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {

				if (result) {
					// se rehacen las filas para que su índice y su color sigan a listaExtras
					new cargaExtrasServidor().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}

				// Five or more locations hide the add button and its hint: at 5 they are hidden,
				// at 4 they are shown.
				if (listaExtras.size() > 4) {
					nuevaUbicacion.setVisibility(View.GONE);
					textopaso2.setVisibility(View.GONE);
				} else {
					nuevaUbicacion.setVisibility(View.VISIBLE);
					textopaso2.setVisibility(View.VISIBLE);
				}

				// Draws the map at once with the shortened list. The reload started above starts
				// another map task later, and its higher id replaces this one.
				cargaMapaSala tarea = new cargaMapaSala();
				tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						(Void[]) null);

			} catch (Exception e) {
				e.printStackTrace();
			}
			progreso.setVisibility(View.GONE);
		}

		@Override
		protected void onCancelled() {
			// Shown if the task is cancelled.
			Toast toast = Toast.makeText(getApplicationContext(),
					getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

	}

	private class cargaExtrasServidor extends
			AsyncTask<Void, Void, Integer> {

		/**
		 * Set to null before each load, so it stays null when the load throws. onPostExecute reads
		 * that as a failed load.
		 */
		ArrayList<UbicacionSala> aux;

		@Override
		protected Integer doInBackground(Void... params) {
			try {

				Salas s = Salas.getSalas();
				aux = null;
				aux = s.cargarPuntosDeSala(idSala, actividad);

				if (aux != null) {
					// If the load returns null, the previous list is kept.
					listaExtras = aux;
				}

				// "0" stands for "no wifis" when the room has no locations. Otherwise onPostExecute
				// builds the list again from the locations.
				wifisTotales = (listaExtras.size() == 0) ? "0" : "";

			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}

		protected void onProgressUpdate(Void... values) {

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				LayoutInflater myInflater = getLayoutInflater();
				// Clears the old rows so that rows are not duplicated when the task runs again on
				// resume or refresh.
				layout.removeAllViews();
				for (int i = 0; i < listaExtras.size(); i++) {
					// Locations whose wifis is "0" add nothing. The others are joined with
					// commas.
					if (!listaExtras.get(i).wifis.equals("0")) {
						if (wifisTotales.length() > 0)
							wifisTotales += ",";
						wifisTotales += listaExtras.get(i).wifis;
					}

					// Inflated without attaching to the parent, so it is added once by addView at
					// the end of the loop.
					myView = myInflater.inflate(
							R.layout.item_listado_ubicaciones, layout, false);
					nombreItem = (TextView) myView.findViewById(R.id.nombre);
					colorItem = (ImageView) myView.findViewById(R.id.imagen);
					eliminarItem = (ImageButton) myView
							.findViewById(R.id.eliminar);

					Funciones f = Funciones.getFunciones(actividad);
					f.setFonts(actividad, myView);

					nombreItem.setText(listaExtras.get(i).nombre);
					// Row icon with the same index as this location's marker color.
					colorItem.setImageDrawable(coloresImages.getDrawable(i));

					// The tag holds the row's position, so the shared listener can tell which
					// entry to use. Name and wifis are read from listaExtras at click time.
					ElementoView tag = new ElementoView(i, myView);
					eliminarItem.setTag(tag);
					eliminarItem.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							ElementoView tag = (ElementoView) v.getTag();
							final int indice = tag.indice;
							final View vista = tag.vista;
							final String nombre = listaExtras.get(indice).nombre;
							final String wifis = listaExtras.get(indice).wifis;
							// The room-centre entry is found by its display name and cannot be
							// deleted.
							if (nombre.equals(actividad
									.getString(R.string.centroSala))) {
								// el centro de la sala no se puede borrar
								Toast toast = Toast
										.makeText(
												getApplicationContext(),
												getString(R.string.avisoBorrarLocalizacionCentro),
												Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							} else {

								// Asks for confirmation, and the dialog cannot be dismissed with
								// Back. Only Accept starts the deletion; Cancel just closes it.
								AlertDialog.Builder builder = new AlertDialog.Builder(
										actividad);
								builder.setMessage(
										actividad
												.getString(
														R.string.avisoBorrarLocalizacion,
														nombre))
										.setIcon(
												R.drawable.ic_notificacion_admin)
										.setCancelable(false)
										.setPositiveButton(
												actividad
														.getString(R.string.aceptar),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
														deleteUbicacion tarea = new deleteUbicacion(
																nombre, wifis,
																vista, indice);
														tarea.executeOnExecutor(
																AsyncTask.THREAD_POOL_EXECUTOR,
																(Void[]) null);
													}
												})
										.setNegativeButton(
												actividad
														.getString(R.string.cancelar),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
														dialog.cancel();
													}
												});
								AlertDialog alert = builder.create();
								alert.show();
							}

						}

					});

					layout.addView(myView);

				}

				// The add button is hidden at five or more locations, or when the load failed and
				// aux is null.
				if (listaExtras.size() > 4) {
					nuevaUbicacion.setVisibility(View.GONE);
					textopaso2.setVisibility(View.GONE);
				} else {
					if (aux == null) {
						nuevaUbicacion.setVisibility(View.GONE);
						textopaso2.setVisibility(View.GONE);
					} else {
						nuevaUbicacion.setVisibility(View.VISIBLE);
						textopaso2.setVisibility(View.VISIBLE);
					}
				}

				// Started after the rows are built, so the map uses the same listaExtras as the
				// list.
				cargaMapaSala tarea = new cargaMapaSala();
				tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						(Void[]) null);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onCancelled() {
			// Shown if the task is cancelled.
			Toast toast = Toast.makeText(getApplicationContext(),
					getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

	}

}
