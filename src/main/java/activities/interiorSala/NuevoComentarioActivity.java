package activities.interiorSala;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import elbeTia.Enumerados;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.google.analytics.tracking.android.EasyTracker;

import imagenes.DescargaImagen;
import imagenes.DescargaImagen.AsyncDrawable2;
import imagenes.GestorFotosUsuarios;
import imagenes.UsosBitmap;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import aldeZo.Salas;

import util.FiltroPalabrotas;
import util.Funciones;
import util.OperacionesFacebook;
import util.OperacionesTwitter;
import util.TypefaceSpan;

public class NuevoComentarioActivity extends SherlockActivity {
	private FiltroPalabrotas filtro;
	private Activity actividad;
	private ImageView imagen;
	private EditText texto;
	private Bitmap imgComentario = null;
	private TextView textoTipoComentario;
	private ProgressBar progreso;
	private boolean compartirFb = false, compartirTw = false;
	private UiLifecycleHelper uiHelper;
	private BroadcastReceiver broadcastPostFB;
	private String imagenSubida = "S/F";
	private String comentario = "S/D";
	private String textoPredefinido = "";
	private boolean limitacionGaleria = false;
	private nuevoComentario tareaEnvio = null;

	public static final String ACTION_NUEVO_COMENTARIO = "evneLio.com.es.NUEVO_COMENTARIO";

	private static final List<String> PERMISSIONS = Arrays
			.asList("publish_actions");

	// SPINNER
	private boolean esPublico = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Aquí leo y guardo el valor de la orientación para la
		// actividad que quiero tener sin orientación fija
		// en un tablet y en modo portrait en un móvil
		setContentView(R.layout.activity_nuevo_comentario);
		boolean isTablet = getResources().getBoolean(R.bool.esTablet);
		if (isTablet) {
			Log.d("SPOTLINKER", "orientacion: estoy en un tablet");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else {
			Log.d("SPOTLINKER", "orientacion: estoy en un movil");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		try {
			// Cojo la referencia del raiz del layout de salas
			// y pongo todas las externalFonts
			Funciones f = Funciones.getFunciones(this);
			f.setFonts(this, findViewById(R.id.layoutNuevoComentario));
			// *************************************

			// me quedo con la actividad para futuras referencias
			actividad = this;

			// creo el objeto filtro de palabrotas
			filtro = new FiltroPalabrotas(actividad);

			// Facebook stuff
			uiHelper = new UiLifecycleHelper(this, statusCallback);
			uiHelper.onCreate(savedInstanceState);

			// Cojo el intent
			Bundle extras = getIntent().getExtras();
			if (extras != null) {

				try {

					idSala = extras.getInt("idSala");
					desdeSala = extras.getBoolean("desdeSala");
					fotoSala = extras.getString("fotoSala");
					nombreSala = extras.getString("nombreSala");
					textoPredefinido = extras.getString("texto");
					limitacionGaleria = extras.getBoolean("limitacionGaleria");

				} catch (Exception e) {
					textoPredefinido = "";
				}

			}// fin if (extras != null)

			if (textoPredefinido == null)
				textoPredefinido = "";

			// Referencia a la barra de la aplicación, El ActionBar es un
			// elemento de diseno que permite la navegacion a traves de la
			// aplicacion activity
			ActionBar actionBar = getSupportActionBar();

			// Construyo el mensaje del bar de la actividad y le añado la clase
			// para reconocer las externalFonts y establecerlas
			SpannableString mensajeBar = new SpannableString(
					this.getString(R.string.comentario));
			mensajeBar.setSpan(new TypefaceSpan(this), 0, mensajeBar.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Mostramos el mensaje cambiado con la externalFont correspondiente
			actionBar.setTitle(mensajeBar);

			actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP
					| ActionBar.DISPLAY_SHOW_TITLE);

			// Cojo la referencia al progressBar para cuando se haya
			// enviado el comentario
			progreso = (ProgressBar) findViewById(R.id.progressbar);
			// *****************************************************

			// Cojo la referencia del Imageview que va a contener
			// la imagen del comentario
			imagen = (ImageView) findViewById(R.id.imagen);

			// Cojo la referencia del TextView sobre el tipo de comentario
			textoTipoComentario = (TextView) findViewById(R.id.spinnerSelected);

			// Cojo la referencia del spinner
			Spinner selectEsPublico = (Spinner) findViewById(R.id.spinner);
			// *****************************************************

			// Cojo la referencia del texto del comentario
			texto = (EditText) findViewById(R.id.tAnadirComentario);
			// Establezco el texto predefinido, estara vacio si no pongo
			// nada
			texto.setText(textoPredefinido);
			// *****************************************************

			// Inicia la descarga de la imagen de la sala si hay texto
			// predefinido
			if (!textoPredefinido.equals("")) {
				Bitmap fotoPorDefecto = UsosBitmap.CargarBitmapId(
						getResources(), (R.drawable.ic_avatar_sala), 100, 100);
				// Compruebo si ya hay una tarea de descarga que utiliza este
				// ImageView y si hay la cancelo porque le tengo que cambiar la
				// imagen
				if (DescargaImagen.cancelarDuplicadoLoad(fotoSala, imagen)) {
					// Se pasa un null como cache
					DescargaImagen bd = new DescargaImagen(
							imagen,
							this,
							100,
							100,
							Enumerados.TipoDescargaImagen.DESCARGAURLSTATIC.valor,
							fotoSala, Enumerados.TamImagen.PEQUENA.valor, null);

					AsyncDrawable2 asyncDrawable = new AsyncDrawable2(
							bd.a.getResources(), fotoPorDefecto, bd);
					imagen.setImageDrawable(asyncDrawable);
					bd.execute(0);
				}
			}
			
			imagen.setClickable(true);
			imagen.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Se muestra menú para elegir foto
					String[] options;

					if (limitacionGaleria) {
						String pic1 = getString(R.string.imagenCamara);
						options = new String[] { pic1 };
					} else {
						String pic1 = getString(R.string.imagenCamara);
						String pic2 = getString(R.string.imagenGaleria);
						options = new String[] { pic1, pic2 };
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(
							actividad);
					builder.setTitle(getString(R.string.elegirImagen));
					builder.setItems(options,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int pos) {
									try {
										Funciones f = Funciones
												.getFunciones(actividad);
										f.seleccionImagennoCROP(pos, actividad,
												400, 400);
									} catch (Exception e) {
										Toast toast = Toast
												.makeText(
														getApplicationContext(),
														getString(R.string.errorCargaImagen),
														Toast.LENGTH_LONG);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show(); // Muestro mensaje de
														// error
									}
								}
							});
					builder.show();
				}
			});

			final String[] tipoComentario = new String[2];
			tipoComentario[0] = getString(R.string.comentarioPubText);
			tipoComentario[1] = getString(R.string.comentarioPrivText);

			selectEsPublico
					.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View v, int position, long id) {

							// muestro el tipo de comentario elegido
							// y guardo si es público
							textoTipoComentario
									.setText(tipoComentario[position]);
							esPublico = (position == 0);
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
			// *****************************************************

			// cojo la referencia del facebook y le establezco la
			// accion a realizar cuando hagan click
			CheckBox facebook = (CheckBox) findViewById(R.id.facebook);
			facebook.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					compartirFb = isChecked;
				}
			});
			// *****************************************************

			// cojo la referencia del twitter y le establezco la
			// accion a realizar cuando hagan click
			CheckBox twitter = (CheckBox) findViewById(R.id.twitter);
			twitter.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					compartirTw = isChecked;
				}
			});
			// *****************************************************

			// Cojo la referencia del botón de enviar el comentario
			Button enviar = (Button) findViewById(R.id.btnEnviar);
			enviar.setVisibility(View.VISIBLE);
			enviar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					boolean tienePalabrotas;

					// Compruebo si existen palabrotas en nuestro comentario
					tienePalabrotas = filtro.comprobarMensaje(texto.getText()
							.toString());

					// Si no tiene foto, comentario se muestra mensaje de error
					if (imgComentario == null
							&& texto.getText().toString().equals("")) {

						Toast toast = Toast.makeText(getApplicationContext(),
								getString(R.string.errorRellenarCampos),
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show(); // Muestro mensaje de error
					}
					// Si tiene palabrotas
					else if (tienePalabrotas) {
						// Mostramos el mensaje de error y lo borramos
						Toast toast = Toast.makeText(getApplicationContext(),
								getString(R.string.errorPalabrota),
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show(); // Muestro mensaje de error
						texto.setText("");

					}
					// Si no se cumple, realizamos la llamada
					else {
						if (tareaEnvio != null
								&& tareaEnvio.getStatus() != AsyncTask.Status.FINISHED)
							return;
						comentario = texto.getText().toString();
						nuevoComentario tarea = new nuevoComentario();
						tareaEnvio = tarea;
						// MULTIPLES EJECUCIONES DEL TASK
						tarea.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
					}

				}
			});
			// *****************************************************

			// Cojo la referencia del botón de cancelar el envio del comentario
			Button cancelar = (Button) findViewById(R.id.btnCancelar);
			cancelar.setVisibility(View.VISIBLE);
			cancelar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					finish();
				}
			});
			// *****************************************************

			detectarNuevosPostFB();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void publishStory() {
		try {
			if (compartirFb) {
				// Cojo la URL de la imagen de la sala o, si se ha subido,
				// la del comentario
				String ruta = ApplicationState.rutaURL;
				String imagen = ruta + fotoSala;

				if (!imagenSubida.equals("S/F"))
					imagen = ApplicationState.rutaURLComentarios + imagenSubida;

				String caption = "Estoy en la sala " + nombreSala;
				comentario = texto.getText().toString();
				

				Log.d("SPOTLINKER", "publicando en facebook");
				// PUBLICAMOS EN FACEBOOK
				OperacionesFacebook.publishStory(PERMISSIONS, actividad, imagen,
						caption, comentario, null);

				//Reseteo la variable
				compartirFb = false;
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**********************************************************************************************************
	 * SECCIÓN DE ENVÍO DEL COMENTARIO
	 ***********************************************************************************************************/
	private class nuevoComentario extends AsyncTask<Void, Void, Boolean> {

		private GestorFotosUsuarios gestorFotos;

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean correcto = false;

			try {
				

				// hago primero la subida de la foto a la carpeta de comentarios
				imagenSubida = "S/F";
				if (imgComentario != null)
					imagenSubida = Funciones.cargarImagen(imgComentario,
							actividad, gestorFotos, 400, 400, "c-"
									+ ApplicationState.usuario.alias + "-"
									+ nombreSala);

				// Por si no se introduce comentario, se envia valor por
				// defecto
				if (comentario.equals(""))
					comentario = "S/D";

				// Realizamos la llamada
				Salas salas = Salas.getSalas();
				correcto = salas.subirComentario(idSala,
						ApplicationState.usuario.idUsuario, comentario, false,
						desdeSala, imagenSubida, esPublico, actividad);

				// PUBLICO TAMBIÉN EN FACEBOOK SI ES NECESARIO
				if (correcto && compartirFb) {
					try {
						if (ApplicationState.usuario.tieneFb) {

							Session.openActiveSession(actividad, true,
									new Session.StatusCallback() {

										@Override
										public void call(Session session,
												SessionState state,
												Exception exception) {
											// Comprobamos si se ha iniciado la
											// sesion activa correctamente
											if (session != null
													&& session.isOpened()) {
												Session
														.setActiveSession(session);

												// Si se ha iniciado publicamos
												// la data en facebook
												publishStory();
											}
										}
									});

						} else {
							actividad.runOnUiThread(new Runnable() {
								public void run() {

									// Si el campo de logueo en facebook
									// sigue a false es que el usuario
									// no esta activo
									Toast toast = Toast.makeText(
											getApplicationContext(),
											getString(R.string.cuentaInactiva),
											Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							});
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return correcto;

		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}

		@Override
		protected void onPreExecute() {

			gestorFotos = GestorFotosUsuarios.getGestorFotosUsuarios(actividad);

			// Iniciamos el progressBar
			progreso.setVisibility(ProgressBar.VISIBLE);
		}

		@Override
		protected void onPostExecute(Boolean correcto) {

			try {

				if (correcto) {

					// Si todo ha ido bien, y se ha marcado la opcion de
					// compartir
					// en twitter
					if (compartirTw) {
						if (ApplicationState.usuario.tieneTw) {
							// enviamos el tweet
							operacionesTwitter tarea = new operacionesTwitter(
									imagenSubida, comentario);
							// MULTIPLES EJECUCIONES DEL TASK
							tarea.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									new Void[0]);
						} else {

							// Si el campo de logueo de twitter es a false
							// el usuario esta inactivo
							Toast toast = Toast.makeText(
									getApplicationContext(),
									getString(R.string.cuentaInactiva),
									Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}

					}

					// Lanzo el Broadcast para que se actualice la lista
					Intent pushReceivedIntent = new Intent(
							ACTION_NUEVO_COMENTARIO);
					// si quiere compartir en facebook mandamos el arhcivo
					if (compartirFb) {
						pushReceivedIntent.putExtra("imagenComentario",
								imagenSubida);
						String comentario = texto.getText().toString();
						pushReceivedIntent.putExtra("comentario", comentario);
					}

					sendBroadcast(pushReceivedIntent);

					// Si todo ha ido bien, finalizamos
					// solo si no se activa el facebook
					// si se activo el facebook espero a que le de a publicar o
					// cancelar
					if (!compartirFb || !ApplicationState.usuario.tieneFb) {
						finish();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Quitamos el progressBar
			progreso.setVisibility(ProgressBar.GONE);

		}

		@Override
		protected void onCancelled() {
			Toast toast = Toast.makeText(getApplicationContext(),
					getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

	}

	/**********************************************************************************************************
	 * SECCION DE ENVIO DE TWEET
	 ***********************************************************************************************************/

	// SE ENCARGA DE PUBLICAR EN TWITTER LO QUE LE PASEN
	private class operacionesTwitter extends AsyncTask<Void, Void, Integer> {
		private String foto;
		private String comentario;

		public operacionesTwitter(String imagenComentario,
				String comentario) {

			this.foto = imagenComentario;
			this.comentario = comentario;

		}

		@Override
		protected Integer doInBackground(Void... params) {

			try {
				// Comprobamos si tiene imagen o no
				// Sino tiene solo se manda el estado

				if (foto.equals("S/F")) {
					OperacionesTwitter tw = new OperacionesTwitter(actividad, ApplicationState.usuario.token, ApplicationState.usuario.secretToken);
					tw.enviarTweet(comentario);
				}
				// Si tiene imagen la enviamos junto al estado
				else {
					// enviamos la imagen ya cargada en el servidor
					// a partir de su nombre
					String coment = "";

					if (!comentario.equals("S/D"))
						coment = comentario;

					new OperacionesTwitter(foto, coment,
							ApplicationState.usuario.token,
							ApplicationState.usuario.secretToken, actividad);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Integer correcto) {

		}

	}

	private int idSala = 0;
	private boolean desdeSala = false;
	private String fotoSala = "";
	private String nombreSala = "";
	private Session.StatusCallback statusCallback = new SessionStatusCallback();

	public void detectarNuevosPostFB() {
		try {
			unregisterReceiver(broadcastPostFB);
		} catch (Exception e) {
		}

		broadcastPostFB = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Publicamos en facebook
				publishStory();

			}
		};

		// Registramos el receptor de las publicaciones en facebook
		registerReceiver(broadcastPostFB, new IntentFilter(
				"evneLio.com.es.POST_FACEBOOK"));
	}

	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Funciones f = Funciones.getFunciones(this);
		f.unbindDrawables(findViewById(R.id.layoutNuevoComentario));

		try {
			unregisterReceiver(broadcastPostFB);
		} catch (Exception e) {
		}

		uiHelper.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isSelec = false;
		switch (item.getItemId()) {

		// Para el boton de volver al parentActivity
		case android.R.id.home:
			this.finish();
			isSelec = true;
			break;

		default:
			isSelec = super.onOptionsItemSelected(item);
			break;
		}

		return isSelec;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {
			// SE VUELVE A PONER A NULL ESTA VARIABLE
			if (resultCode == RESULT_OK) imgComentario = null;
			// Si hemos realizado una foto
			if (requestCode == Funciones.TAKE_PICTURE && resultCode == RESULT_OK) {
				Funciones.recortarImagen(this);
			}
			// Si hemos seleccionado una foto de la galería
			else if (requestCode == Funciones.SELECT_PICTURE) {
				try {
					// Copio la imagen seleccionada al archivo temporal
					// y la mando recortar
					String path = Environment.getExternalStorageDirectory()
							+ "/" + "aux.jpg";

					InputStream inputStream = getContentResolver()
							.openInputStream(data.getData());
					try {
						FileOutputStream fileOutputStream = new FileOutputStream(
								path);
						try {
							Funciones.copyStream(inputStream, fileOutputStream);
						} finally {
							fileOutputStream.close();
						}
					} finally {
						inputStream.close();
					}
					Funciones.recortarImagen(this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// SI SE HA RECORTADO UNA IMAGEN
			// el resultado del recorte se coge aqui
			else if (requestCode == 500) {

				try {
					if (data != null) {
						String datos = data.getAction();

						// Si todo ha ido bien
						if (datos != null) {
							// Cojo el path de la imagen recortada guardada y la
							// cargo en un mapa de bits
							String path = Environment.getExternalStorageDirectory()
									+ "/" + "aux.jpg";

							imgComentario = BitmapFactory.decodeFile(path);
							imagen.setImageBitmap(imgComentario);

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// El resto de resultados se pasan al helper de facebook
				uiHelper.onActivityResult(requestCode, resultCode, data);
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	// facebook stuff
	private class SessionStatusCallback implements Session.StatusCallback {
		public void call(final Session session, final SessionState state,
				final Exception exception) {

		}
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
