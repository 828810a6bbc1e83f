/*
 * Keeps app-wide state in static fields and, when the Application starts, fills the server fields
 * from a properties asset. Until onCreate runs, the server strings are null and the ports 0. The
 * two image URLs are built from the image host and port read just before them. The user, login
 * flags, wifi state and room map are plain statics that any code can read or replace.
 */
package evneLio.com.es;

import android.app.Application;
import android.util.Log;

import elbeTia.Enumerados;
import elbeTia.SalaRadio;
import elbeTia.UsuarioApp;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

import util.LocationGoogleServices;

/**
 * Estado comun de toda la aplicacion. Las direcciones y puertos de los servidores se cargan al
 * arrancar desde assets/servidores.properties (las claves son los nombres de los campos).
 */
public class ApplicationState extends Application {

	public static int VERSION_APP = 1;
	public static final int VERSION_BBDD = 22;
	/**
	 * Uses the numeric valor of the ANONIMOHTML configuration type, so the highest style the app
	 * recognizes follows that enum constant.
	 */
	public static final int ESTILO_MAX_RECONOCIDO_EN_APP = Enumerados.TipoConfigSala.ANONIMOHTML.valor;
	public static final Enumerados.TipoAppSpotlinker CLON = Enumerados.TipoAppSpotlinker.CLON_1;

	public static UsuarioApp usuario = new UsuarioApp();
	public static int idSalaActual = 0;
	public static String estadoPref = "estadoApp";
	public static LocationGoogleServices locationService;
	public static boolean estaConectado = false;
	public static boolean usuarioValidado = false;
	public static boolean usuarioLogueado = false;
	public static int estadoWifi = Enumerados.TipoEstadoWifi.SIN_VALOR.valor;
	/**
	 * Has no initializer, so it stays null until some code assigns a map.
	 */
	public static HashMap<Integer, SalaRadio> salasDisponibles;

	// Servidores
	public static String strIPServidorSexto;
	public static int numPuerto;
	public static String strIPServidorChat;
	public static int numPuertoEntradaChat;
	public static int numPuertoPeticionesChat;
	public static String strIPServidorIP;
	public static int numPuertoIP;
	public static String strIPImagenes;
	public static int numPuertoImagenes;
	public static String rutaURL;
	public static String rutaURLComentarios;
	// Paginas web: tutorial, condiciones generales y recuperacion de la contraseña
	public static String urlTutorial;
	public static String urlCondiciones;
	public static String urlRecuperarPass;

	@Override
	public void onCreate() {
		super.onCreate();
		// Any failure, such as a missing file or a missing or non-numeric port (Integer.valueOf
		// throws on both), jumps to the catch and is only logged; fields already read keep their
		// values and the rest stay null or 0.
		try {
			Properties p = new Properties();
			InputStream in = getAssets().open("servidores.properties");
			p.load(in);
			in.close();
			strIPServidorSexto = p.getProperty("strIPServidorSexto");
			numPuerto = Integer.valueOf(p.getProperty("numPuerto"));
			strIPServidorChat = p.getProperty("strIPServidorChat");
			numPuertoEntradaChat = Integer.valueOf(p.getProperty("numPuertoEntradaChat"));
			numPuertoPeticionesChat = Integer.valueOf(p.getProperty("numPuertoPeticionesChat"));
			strIPServidorIP = p.getProperty("strIPServidorIP");
			numPuertoIP = Integer.valueOf(p.getProperty("numPuertoIP"));
			strIPImagenes = p.getProperty("strIPImagenes");
			numPuertoImagenes = Integer.valueOf(p.getProperty("numPuertoImagenes"));
			rutaURL = "http://" + strIPImagenes + ":" + String.valueOf(numPuertoImagenes) + "/Spotlinker/Imagenes/";
			rutaURLComentarios = "http://" + strIPImagenes + ":" + String.valueOf(numPuertoImagenes) + "/Spotlinker/ImagenesComentarios/";
			urlTutorial = p.getProperty("urlTutorial");
			urlCondiciones = p.getProperty("urlCondiciones");
			urlRecuperarPass = p.getProperty("urlRecuperarPass");
		} catch (Exception e) {
			Log.e("ApplicationState", "No se han podido cargar los servidores", e);
		}
	}
}
