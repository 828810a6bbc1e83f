package util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import elbeTia.Imagen;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import imagenes.GestorFotosUsuarios;
import imagenes.ServidorDeImagenes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Utilidades comunes de la app: fuentes, liberacion de vistas, avisos, seleccion y recorte de
 * imagenes, subida de imagenes, wifi y conexion. Una sola instancia compartida.
 */
public class Funciones {
	private static Funciones funciones = null;
	private static Typeface fuente = null;
	private Context contexto;

	/** Codigos de peticion de la camara y de la galeria; el recorte vuelve con 500. */
	public static final int TAKE_PICTURE = 100;
	public static final int SELECT_PICTURE = 200;
	private static final int RECORTAR_IMAGEN = 500;
	/** Tamano del recorte, el ultimo pedido en seleccionImagennoCROP. */
	private static int anchoRecorte = 200, altoRecorte = 200;

	/** Solo deja pasar letras y numeros. */
	public InputFilter alphaNumericFilter = new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			StringBuilder sb = new StringBuilder();
			for (int i = start; i < end; i++) {
				if (Character.isLetterOrDigit(source.charAt(i))) sb.append(source.charAt(i));
			}
			// null deja el texto tal cual venia
			return sb.length() == end - start ? null : sb.toString();
		}
	};

	private Funciones(Context contexto) {
		this.contexto = contexto.getApplicationContext();
	}

	public static Funciones getFunciones(Context contexto) {
		if (funciones == null) {
			funciones = new Funciones(contexto);
		}
		return funciones;
	}

	/**
	 * Pone la fuente de la app a todos los TextView (y Button, EditText...) que cuelgan de la vista.
	 */
	public void setFonts(Context context, View v) {
		if (fuente == null) fuente = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
		SelectFont.aplicar(v, fuente);
	}

	/**
	 * Suelta los drawables y las vistas hijas para liberar memoria al destruir la pantalla.
	 */
	public void unbindDrawables(View view) {
		if (view == null) return;
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			// los AdapterView no permiten removeAllViews
			if (!(view instanceof AdapterView)) ((ViewGroup) view).removeAllViews();
		}
	}

	/**
	 * Dialogo de aviso: el primer boton lo cierra y el segundo abre los ajustes del sistema.
	 */
	public AlertDialog muestraAviso(String titulo, String mensaje, String btnAceptar, String btnAjustes, final Activity actividad, int icono) {
		AlertDialog.Builder builder = new AlertDialog.Builder(actividad);
		builder.setTitle(titulo).setMessage(mensaje).setIcon(icono)
		.setPositiveButton(btnAceptar, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		})
		.setNegativeButton(btnAjustes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				actividad.startActivity(new Intent(Settings.ACTION_SETTINGS));
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
		return alert;
	}

	/**
	 * Abre la camara o la galeria sin recortar; el recorte se pide despues con recortarImagen.
	 * Las opciones son la posicion en el menu que la llama: 0 y 4 camara, 1 y 3 galeria
	 * (los menus de perfil ponen antes Facebook, Twitter y LinkedIn).
	 */
	public void seleccionImagennoCROP(int opcion, Activity actividad, int ancho, int alto) {
		anchoRecorte = ancho;
		altoRecorte = alto;
		if (esCamara(opcion)) actividad.startActivityForResult(intentCamara(), TAKE_PICTURE);
		else actividad.startActivityForResult(intentGaleria(), SELECT_PICTURE);
	}

	public void seleccionImagennoCROP(int opcion, Fragment fragment, int ancho, int alto) {
		anchoRecorte = ancho;
		altoRecorte = alto;
		if (esCamara(opcion)) fragment.startActivityForResult(intentCamara(), TAKE_PICTURE);
		else fragment.startActivityForResult(intentGaleria(), SELECT_PICTURE);
	}

	private static boolean esCamara(int opcion) {
		return opcion == 0 || opcion == 4;
	}

	/** Fichero temporal donde la camara, la galeria y el recorte dejan la imagen. */
	private static Uri uriTemporal() {
		return Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/aux.jpg"));
	}

	private static Intent intentCamara() {
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		i.putExtra(MediaStore.EXTRA_OUTPUT, uriTemporal());
		return i;
	}

	private static Intent intentGaleria() {
		return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	}

	/**
	 * Pide recortar aux.jpg al tamano elegido; el resultado vuelve con el codigo 500 en el mismo
	 * fichero, y la accion del intent devuelto no es nula si se ha recortado.
	 */
	public static void recortarImagen(Activity actividad) {
		actividad.startActivityForResult(intentRecorte(), RECORTAR_IMAGEN);
	}

	public static void recortarImagen(Fragment fragment) {
		fragment.startActivityForResult(intentRecorte(), RECORTAR_IMAGEN);
	}

	private static Intent intentRecorte() {
		Intent i = new Intent("com.android.camera.action.CROP");
		i.setDataAndType(uriTemporal(), "image/*");
		i.putExtra("crop", "true");
		i.putExtra("aspectX", anchoRecorte);
		i.putExtra("aspectY", altoRecorte);
		i.putExtra("outputX", anchoRecorte);
		i.putExtra("outputY", altoRecorte);
		i.putExtra("scale", true);
		i.putExtra("return-data", false);
		i.putExtra(MediaStore.EXTRA_OUTPUT, uriTemporal());
		i.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		return i;
	}

	/**
	 * Escala la imagen a ancho x alto y la devuelve en JPEG.
	 */
	public byte[] escalarImagen(int ancho, int alto, Bitmap imagen) {
		Bitmap escalada = Bitmap.createScaledBitmap(imagen, ancho, alto, true);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		escalada.compress(Bitmap.CompressFormat.JPEG, 90, bos);
		return bos.toByteArray();
	}

	/**
	 * Sube la imagen escalada al servidor de imagenes con el nombre dado y la guarda en la cache
	 * local con el nombre que devuelve el servidor. Devuelve ese nombre, o "S/F" si no se sube.
	 */
	public static String cargarImagen(Bitmap imagen, Activity actividad, GestorFotosUsuarios gestorFotos, int ancho, int alto, String nombre) {
		String nombreImagen = "S/F";
		try {
			byte[] bytes = getFunciones(actividad).escalarImagen(ancho, alto, imagen);
			Imagen res = new ServidorDeImagenes().SubirImagen2(bytes, nombre, "jpg", actividad);
			if (res != null) {
				nombreImagen = res.nombreImagen;
				gestorFotos.GuardarImagenEnMemoria(imagen, nombreImagen, ancho, alto);
			}
		} catch (Exception e) {
			Log.e("Funciones", "Error al subir la imagen " + nombre, e);
		}
		return nombreImagen;
	}

	public static void copyStream(InputStream entrada, OutputStream salida) throws IOException {
		byte[] buffer = new byte[4096];
		int leidos;
		while ((leidos = entrada.read(buffer)) != -1) {
			salida.write(buffer, 0, leidos);
		}
	}

	/** Enciende la wifi si esta apagada, para poder buscar salas por wifi. */
	public static void activaWifi(Activity actividad) {
		WifiManager wifi = (WifiManager) actividad.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (!wifi.isWifiEnabled()) wifi.setWifiEnabled(true);
	}

	/**
	 * Prueba real de salida a Internet: abre una conexion con el servidor principal. Con una wifi
	 * que pide inicio de sesion la red aparece conectada pero esto falla. No llamar desde el hilo
	 * de la interfaz.
	 */
	public static boolean pruebaConexion(Context context) {
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(ApplicationState.strIPServidorSexto, ApplicationState.numPuerto), 5000);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Pregunta si se quiere salir; si se acepta deja de escuchar las wifis y cierra la pantalla.
	 */
	public static void confirmacionSalidaApp(final Activity actividad, final BroadcastReceiver receptorWifi) {
		new AlertDialog.Builder(actividad)
		.setMessage(actividad.getString(R.string.confirmacionSalida))
		.setPositiveButton(actividad.getString(R.string.Si), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				try {
					actividad.unregisterReceiver(receptorWifi);
				} catch (Exception e) {
					// no estaba registrado
				}
				actividad.finish();
			}
		})
		.setNegativeButton(actividad.getString(R.string.No), null)
		.show();
	}

	public void escribirLog(String texto) {
		Log.d("Funciones", texto);
	}

	/**
	 * Informe de un fallo no controlado: pantalla, aparato, version y traza.
	 */
	public String generaReporte(Throwable e, Activity actividad) {
		StringWriter traza = new StringWriter();
		e.printStackTrace(new PrintWriter(traza));
		return "Pantalla: " + actividad.getClass().getName() + "\n"
				+ "Version app: " + ApplicationState.VERSION_APP + "\n"
				+ "Android: " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")\n"
				+ "Aparato: " + Build.MANUFACTURER + " " + Build.MODEL + "\n\n"
				+ traza.toString();
	}

	/** Abre el correo con el informe para que el usuario lo envie. */
	public void mandarMail(String mensaje) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_SUBJECT, "Informe de error");
		i.putExtra(Intent.EXTRA_TEXT, mensaje);
		Intent selector = Intent.createChooser(i, contexto.getString(R.string.enviarMail));
		selector.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		contexto.startActivity(selector);
	}
}
