// Stand-in for the app's back-end servers (main, chat, IP directory and images), for local runs and tests.
// It speaks the app's own protocol with the app's message classes and keeps its state in memory.
package servidor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpServer;

import conexion.CodigosDeError;

/**
 * Arranca los cuatro servidores en 127.0.0.1, en los puertos de servidores.properties (el mismo fichero que lee
 * la app): el principal (numPuerto), el de chat (numPuertoEntradaChat y numPuertoPeticionesChat), el directorio
 * de IPs (numPuertoIP) y el HTTP de imágenes (numPuertoImagenes).
 *
 * Uso: java servidor.ServidorStandIn [servidores.properties] [salas.csv] [carpetaDeDatos]
 * Por defecto, relativo a la raíz del proyecto: src/main/assets/servidores.properties, stubs/server/salas.csv
 * y stubs/server/datos (con Imagenes/ e ImagenesComentarios/, y correos.txt: los correos que manda el servidor).
 * Las cuentas que existen al arrancar (la del invitado) salen de stubs/server/usuarios.csv.
 */
public class ServidorStandIn {

	public static final String RUTA_PROPIEDADES = "src/main/assets/servidores.properties";
	public static final String RUTA_SALAS = "stubs/server/salas.csv";
	public static final String RUTA_USUARIOS = "stubs/server/usuarios.csv";
	public static final String RUTA_DATOS = "stubs/server/datos";

	/** El estado del servidor: usuarios, salas y quién está en cada sala. */
	public final Estado estado;
	final Properties propiedades;

	private final List<ServerSocket> sockets = new ArrayList<ServerSocket>();
	private final ExecutorService hilos = Executors.newCachedThreadPool();
	private HttpServer http;

	private ServidorStandIn(Properties propiedades, Estado estado) {
		this.propiedades = propiedades;
		this.estado = estado;
	}

	public static void main(String[] args) throws Exception {
		ServidorStandIn s = start(new File(args.length > 0 ? args[0] : RUTA_PROPIEDADES),
				new File(args.length > 1 ? args[1] : RUTA_SALAS), new File(args.length > 2 ? args[2] : RUTA_DATOS));
		System.out.println("Servidor en marcha: principal " + s.puerto("numPuerto") + ", chat " + s.puerto("numPuertoEntradaChat")
				+ "/" + s.puerto("numPuertoPeticionesChat") + ", IP " + s.puerto("numPuertoIP") + ", imagenes " + s.puerto("numPuertoImagenes")
				+ "; " + s.estado.salas.size() + " salas");
	}

	/** Con los ficheros por defecto, relativos al directorio de trabajo (la raíz del proyecto). */
	public static ServidorStandIn start(File carpetaDatos) throws Exception {
		return start(new File(RUTA_PROPIEDADES), new File(RUTA_SALAS), carpetaDatos);
	}

	public static ServidorStandIn start(File ficheroPropiedades, File ficheroSalas, File carpetaDatos) throws Exception {
		Properties p = new Properties();
		InputStream in = new FileInputStream(ficheroPropiedades);
		try {
			p.load(in);
		} finally {
			in.close();
		}
		Estado estado = new Estado();
		estado.cargarSalas(ficheroSalas);
		estado.cargarUsuarios(new File(RUTA_USUARIOS));
		estado.urlHttp = "http://" + p.getProperty("strIPImagenes").trim() + ":" + p.getProperty("numPuertoImagenes").trim() + "/";
		ServidorStandIn s = new ServidorStandIn(p, estado);
		ServidorCorreo correo = new ServidorCorreo(estado, new File(carpetaDatos, ServidorCorreo.FICHERO), estado.urlHttp + "activar");
		ServidorPrincipal principal = new ServidorPrincipal(estado, correo);
		ServidorChat chat = new ServidorChat(estado);
		try {
			s.escuchar(s.puerto("numPuerto"), principal);
			s.escuchar(s.puerto("numPuertoEntradaChat"), chat);
			s.escuchar(s.puerto("numPuertoPeticionesChat"), chat);
			s.escuchar(s.puerto("numPuertoIP"), new ServidorIP(p));
			s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), s.puerto("numPuertoImagenes")), 0);
			s.http.createContext("/", new ServidorImagenes(carpetaDatos));
			s.http.createContext("/web/", new ServidorWeb());
			s.http.createContext("/activar", correo);
			s.http.createContext("/recuperar-pass", correo);
			s.http.setExecutor(s.hilos);
			s.http.start();
		} catch (Exception e) {
			// un puerto ocupado: se sueltan los que ya se habían abierto
			s.stop();
			throw e;
		}
		return s;
	}

	public void stop() {
		for (ServerSocket ss : sockets) {
			try {
				ss.close();
			} catch (Exception e) {
			}
		}
		if (http != null)
			http.stop(0);
		hilos.shutdownNow();
	}

	int puerto(String clave) {
		return Integer.parseInt(propiedades.getProperty(clave).trim());
	}

	private void escuchar(int puerto, final Despachador despachador) throws Exception {
		final ServerSocket ss = new ServerSocket(puerto, 50, InetAddress.getLoopbackAddress());
		sockets.add(ss);
		hilos.execute(new Runnable() {
			public void run() {
				while (!ss.isClosed()) {
					try {
						final Socket cliente = ss.accept();
						hilos.execute(new Runnable() {
							public void run() {
								atender(cliente, despachador);
							}
						});
					} catch (Exception e) {
						// socket cerrado por stop()
					}
				}
			}
		});
	}

	/**
	 * Lee peticiones de la conexión hasta que el cliente la cierra. El cliente manda una sola por conexión y lee
	 * las tramas de respuesta en un orden fijo, sin mirar su número ni su tag.
	 */
	private void atender(Socket cliente, Despachador despachador) {
		try {
			InputStream entrada = new BufferedInputStream(cliente.getInputStream());
			OutputStream salida = new BufferedOutputStream(cliente.getOutputStream());
			byte[] peticion;
			while ((peticion = Trama.leer(entrada)) != null) {
				Respuesta r = new Respuesta(Trama.numeroDeMensaje(peticion));
				if (peticion.length < 6) {
					r.entero(CodigosDeError.GE_ERROR_DECODIFICAR);
				} else {
					synchronized (estado) {
						despachador.atender(peticion[5], peticion, r);
					}
				}
				for (byte[] t : r.tramas)
					Trama.escribir(salida, t);
			}
		} catch (Exception e) {
			// el cliente cerró o cortó la conexión
		} finally {
			try {
				cliente.close();
			} catch (Exception e) {
			}
		}
	}

	/** Atiende una petición ya descifrada (número de 5 bytes y mensaje ASN) y deja las tramas de respuesta en r. */
	interface Despachador {
		void atender(byte tag, byte[] peticion, Respuesta r);
	}
}
