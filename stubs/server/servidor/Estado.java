package servidor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * El estado del servidor, en mapas simples: los usuarios registrados, las salas y la sala en la que está cada
 * usuario. Los manejadores lo usan con el cerrojo del objeto tomado (una petición cada vez).
 */
public class Estado {

	public static class Usuario {
		public int id;
		public String alias, correo, nombre, apellidos, foto;
		/** El hash que manda la app (util.HashUtil); se guarda tal cual llega. */
		public String pass;
		public boolean activado;
		/** Código que se manda por correo para activar la cuenta; null si no tiene. */
		public String codigoActivacion;
		/** Código que se manda por correo para cambiar la contraseña olvidada; null si no se ha pedido. */
		public String codigoRecuperacion;
		public boolean mostrarNombre = true;
		public int tipoPerfilVisible;
		public boolean esStaff;
		public int longitud, latitud;
		public Date fechaNacimiento;
		public String imei, marca, modelo;
		/** Cuenta de otra aplicación (Enumerados.TipoRegistro) con la que se registró; 0 si no. */
		public int tipoOtraApp;
		public String idOtraApp, tokenOtraApp;
		public int idioma, tipoSO;
		public String tokenPush;
	}

	public static class Sala {
		public int id;
		public String nombre, descripcion;
		/** En grados por 100000, como los manda la app. */
		public int latitud, longitud;
		/** BSSID de los puntos Wi-Fi de la sala. */
		public List<String> wifis = new ArrayList<String>();
		/** Enumerados.TipoConfigSala. */
		public int tipo;
		/** Contraseña de entrada; null si la sala no tiene. */
		public String pass;
		/** Alias de quienes la administran y de su staff (columnas 9 y 10 de salas.csv). */
		public List<String> admins = new ArrayList<String>(), staff = new ArrayList<String>();
		/** Los puntos con nombre que pone el administrador ("centro" y los extra); sus BSSID están también en wifis. */
		public List<Punto> puntos = new ArrayList<Punto>();
		/** alias (en minúsculas) → hasta cuándo no puede entrar ni comentar en la sala. */
		public Map<String, Date> bloqueados = new LinkedHashMap<String, Date>();
	}

	public static class Punto {
		public String nombre;
		public int latitud, longitud;
		public List<String> wifis = new ArrayList<String>();
	}

	/** Una petición de un huésped a un departamento de la sala (Enumerados.TipoPeticion, EstadoPeticion). */
	public static class Peticion {
		public int id, idSala, idUsuario, idDepartamento, numHabitacion, tipo, estado;
		public String departamento, nombre, apellidos, texto, respuestas = "S/D";
		public Date fecha = new Date();
		/** El miembro del staff que la gestiona; 0 si nadie aún. */
		public int idStaff;
	}

	/** El check-in de un huésped en una sala, que hace su staff. */
	public static class Checkin {
		public int idSala, idUsuario, numHabitacion;
		public String nombre, apellidos;
		public Date entrada = new Date(), salida;
	}

	public final Map<Integer, Usuario> usuarios = new LinkedHashMap<Integer, Usuario>();
	public final Map<Integer, Sala> salas = new LinkedHashMap<Integer, Sala>();
	/** idUsuario → idSala en la que está. */
	public final Map<Integer, Integer> salaDeUsuario = new HashMap<Integer, Integer>();
	/** Las peticiones de los huéspedes por id (las crea ServidorInterior, las gestiona ServidorStaff). */
	public final Map<Integer, Peticion> peticiones = new LinkedHashMap<Integer, Peticion>();
	public final List<Checkin> checkins = new ArrayList<Checkin>();

	private int ultimoIdUsuario = 0;
	private final Random azar = new Random();

	public Usuario nuevoUsuario() {
		Usuario u = new Usuario();
		u.id = ++ultimoIdUsuario;
		usuarios.put(u.id, u);
		return u;
	}

	public Peticion nuevaPeticion() {
		Peticion p = new Peticion();
		p.id = peticiones.size() + 1;
		peticiones.put(p.id, p);
		return p;
	}

	public Usuario porAlias(String alias) {
		for (Usuario u : usuarios.values())
			if (u.alias != null && u.alias.equalsIgnoreCase(alias))
				return u;
		return null;
	}

	public Usuario porCorreo(String correo) {
		for (Usuario u : usuarios.values())
			if (u.correo != null && u.correo.equalsIgnoreCase(correo))
				return u;
		return null;
	}

	/** La app deja entrar con el alias o con el correo. */
	public Usuario porAliasOCorreo(String s) {
		Usuario u = porAlias(s);
		return u != null ? u : porCorreo(s);
	}

	public Usuario porOtraApp(int tipo, String id) {
		for (Usuario u : usuarios.values())
			if (u.tipoOtraApp == tipo && u.idOtraApp != null && u.idOtraApp.equals(id))
				return u;
		return null;
	}

	/** Código de 6 cifras para los correos de activación y de recuperación de contraseña. */
	public String nuevoCodigo() {
		return String.format("%06d", azar.nextInt(1000000));
	}

	/**
	 * Lee las salas que existen antes de que nadie haga nada (las que crearía la administración). Una por línea,
	 * separadas por ';': id;nombre;descripcion;latitud;longitud;wifis;tipo;pass[;admins[;staff]]. Latitud y
	 * longitud en grados; wifis, BSSID separados por espacios; tipo, Enumerados.TipoConfigSala; pass '-' o vacía
	 * si no tiene; admins y staff, alias separados por espacios.
	 * Se saltan las líneas vacías y las que empiezan por '#'.
	 */
	public void cargarSalas(File fichero) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(fichero), "UTF-8"));
		try {
			String linea;
			while ((linea = in.readLine()) != null) {
				if (linea.trim().length() == 0 || linea.startsWith("#"))
					continue;
				String[] c = linea.split(";", -1);
				Sala s = new Sala();
				s.id = Integer.parseInt(c[0].trim());
				s.nombre = c[1].trim();
				s.descripcion = c[2].trim();
				s.latitud = (int) Math.round(Double.parseDouble(c[3].trim()) * 100000);
				s.longitud = (int) Math.round(Double.parseDouble(c[4].trim()) * 100000);
				if (c[5].trim().length() > 0)
					s.wifis.addAll(Arrays.asList(c[5].trim().toLowerCase().split("\\s+")));
				s.tipo = Integer.parseInt(c[6].trim());
				String pass = c[7].trim();
				s.pass = pass.length() == 0 || pass.equals("-") ? null : pass;
				if (c.length > 8 && c[8].trim().length() > 0)
					s.admins.addAll(Arrays.asList(c[8].trim().split("\\s+")));
				if (c.length > 9 && c[9].trim().length() > 0)
					s.staff.addAll(Arrays.asList(c[9].trim().split("\\s+")));
				salas.put(s.id, s);
			}
		} finally {
			in.close();
		}
	}
}
