// Part of the stand-in for the app's back-end servers (stubs/server; see ServidorStandIn and the README).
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

import conexion.CodigosDeError;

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
		/** Cuenta los cambios de su agenda (estado.agendas); quien la cambie la sube, y así se sincroniza. */
		public int modificacionAgenda;
		/** Sus perfiles público y profesional, tal como se contestan (ServidorPerfiles); null si aún no los tiene. */
		public selriVik.SrvPdaPerfilPublico perfilPublico;
		public selriVik.SrvPdaPerfilProfesional perfilProfesional;
		/** Ids de quienes han visto su perfil, en el orden de las visitas. */
		public List<Integer> visitas = new ArrayList<Integer>();
		/** Staff: hasta cuándo no se le avisa de las peticiones nuevas (ServidorStaff); null si se le avisa. */
		public Date peticionesSilenciadasHasta;
		/** Bloqueado por la administración del servicio: no puede entrar (US_USUARIO_BLOQUEADO_POR_ADMIN). */
		public boolean bloqueado;
		/** Entró en su sala como invisible (CliSrvEntrarASala, o el staff con TipoEntradaASala.INVISIBLE): sale a los demás con ese tipo de entrada. */
		public boolean invisible;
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
		/** Configuración (SrvPdaConfiguracionDeSala): su versión y las direcciones de las salas HTML ("S/D" si no). */
		public int versionConfig = 1;
		public String urlPublica = "S/D", urlPrivada = "S/D";
		public boolean permitirComentarios = true, permitirFotosGaleria = true, permitirAnonimo;
		/** Condiciones generales que hay que aceptar para entrar (columna 12 de salas.csv); null si no tiene. */
		public String condiciones;
		/** Texto del enlace a las condiciones, su dirección y si se entra aunque se rechacen. */
		public String condicionesCorto = "Condiciones de uso", urlCondiciones = "S/D";
		public boolean dejarEntrar;
		/** Código QR que añade la sala (columna 11 de salas.csv); null si no tiene. */
		public String codigoQR;
		public String foto = "S/F", fotoFondo = "S/F";
		/** Quién la creó desde la app (0: la administración), desde qué dispositivo y cuándo. */
		public int idCreador;
		public String imeiCreador;
		public Date creada = new Date();
		/** El ZIP de las salas CONFICHERO ("S/D" si no) y el formulario de peticiones (Enumerados.TipoFormularioStaff). */
		public String fichero = "S/D";
		public int tipoFormularioStaff;
		/** idDepartamento → nombre de los departamentos a los que se hacen peticiones (ids únicos entre salas). */
		public Map<Integer, String> departamentos = new LinkedHashMap<Integer, String>();
	}

	/** Un comentario de una sala (SrvPdaComentario); los guarda y sirve ServidorInterior. */
	public static class Comentario {
		public int id, idSala, idUsuario;
		public String texto, foto;
		public boolean esAnonimo, desdeSala, esPublico;
		public Date fecha = new Date();
		/** Borrado por el administrador de la sala (ServidorAdmin): ya no se sirve. */
		public boolean borrado;
	}

	/** Un aviso a un usuario (SrvPdaNotificacion), que lee la pestaña de novedades. */
	public static class Notificacion {
		public int id, idUsuario, tipo, perfilVisible, idSalaDesde;
		public String mensaje, masDatos = "S/D", alias = "S/D", foto = "S/F", nombre = "S/D", apellidos = "S/D";
		public Date fecha = new Date();
	}

	public static class Punto {
		public String nombre;
		public int latitud, longitud;
		public List<String> wifis = new ArrayList<String>();
	}

	/** Una petición de un huésped a un departamento de la sala (Enumerados.TipoPeticion, EstadoPeticion). */
	public static class Peticion {
		public int id, idSala, idUsuario, idDepartamento, numHabitacion, tipo, estado;
		public String departamento, nombre, apellidos, texto, respuestas = "";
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

	/** Un contacto de la agenda de un usuario (SrvPdaContactoDeAgenda); idNivel como lo manda la app (grupo*100+nivel+1). */
	public static class Contacto {
		public int id, idUsuario, idSala, idNivel;
		public String nombre, apellidos, notas, expectativas = "0";
		public Date fecha = new Date();
	}

	public final Map<Integer, Usuario> usuarios = new LinkedHashMap<Integer, Usuario>();
	public final Map<Integer, Sala> salas = new LinkedHashMap<Integer, Sala>();
	/** La versión más baja de la app (versionCode) que deja entrar; las anteriores deben actualizarse. 0: todas. */
	public int versionMinimaApp;
	/** idUsuario → idSala en la que está. */
	public final Map<Integer, Integer> salaDeUsuario = new HashMap<Integer, Integer>();
	/** Las peticiones de los huéspedes por id (las crea ServidorInterior, las gestiona ServidorStaff). */
	public final Map<Integer, Peticion> peticiones = new LinkedHashMap<Integer, Peticion>();
	public final List<Checkin> checkins = new ArrayList<Checkin>();
	/** Los comentarios de todas las salas, por orden de llegada (su id es su posición + 1). */
	public final List<Comentario> comentarios = new ArrayList<Comentario>();
	/** Los avisos de todos los usuarios, por orden de llegada (nuevaNotificacion). */
	public final List<Notificacion> notificaciones = new ArrayList<Notificacion>();
	/** token push → los avisos push (datos del mensaje GCM) que esperan a ese dispositivo (ServidorPush). */
	public final Map<String, List<Map<String, String>>> pushes = new HashMap<String, List<Map<String, String>>>();
	/** idUsuario → su agenda, por orden de alta (ServidorAgenda). */
	public final Map<Integer, List<Contacto>> agendas = new HashMap<Integer, List<Contacto>>();

	/** Dirección del servidor HTTP del stand-in ("http://ip:puerto/"), para el contenido de las salas. */
	public String urlHttp = "";

	private int ultimoIdUsuario = 0;
	private final Random azar = new Random();

	public Usuario nuevoUsuario() {
		Usuario u = new Usuario();
		u.id = ++ultimoIdUsuario;
		usuarios.put(u.id, u);
		return u;
	}

	/** Un aviso nuevo para el usuario idUsuario, de tipo Enumerados.TipoPush; el que lo crea rellena el resto. */
	public Notificacion nuevaNotificacion(int idUsuario, int tipo, String mensaje) {
		Notificacion n = new Notificacion();
		n.id = notificaciones.size() + 1;
		n.idUsuario = idUsuario;
		n.tipo = tipo;
		n.mensaje = mensaje;
		notificaciones.add(n);
		return n;
	}

	public Peticion nuevaPeticion() {
		Peticion p = new Peticion();
		p.id = peticiones.size() + 1;
		peticiones.put(p.id, p);
		return p;
	}

	/** El usuario con ese id y ese hash de contraseña; si no lo hay, deja el código de error en r y da null. */
	Usuario identificar(int idUsuario, String pass, Respuesta r) {
		Usuario u = usuarios.get(idUsuario);
		if (u == null)
			r.entero(CodigosDeError.US_USUARIO_NO_REGISTRADO);
		else if (!u.pass.equals(pass))
			r.entero(CodigosDeError.US_PASS_INCORRECTO);
		else
			return u;
		return null;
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
	 * separadas por ';': id;nombre;descripcion;latitud;longitud;wifis;tipo;pass[;admins[;staff[;qr[;condiciones]]]].
	 * Latitud y longitud en grados; wifis, BSSID separados por espacios; tipo, Enumerados.TipoConfigSala; pass '-'
	 * o vacía si no tiene; admins y staff, alias separados por espacios; qr, el código que la añade; condiciones,
	 * el texto que hay que aceptar para entrar.
	 * Se saltan las líneas vacías y las que empiezan por '#'.
	 */
	public void cargarSalas(File fichero) throws Exception {
		for (String[] c : lineas(fichero)) {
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
			if (c.length > 10 && c[10].trim().length() > 0)
				s.codigoQR = c[10].trim();
			if (c.length > 11 && c[11].trim().length() > 0)
				s.condiciones = c[11].trim();
			salas.put(s.id, s);
		}
	}

	/**
	 * Lee las cuentas que existen antes de que nadie haga nada, como la del invitado con la que entra la app
	 * (strings usuarioAnonimo y passAnonimo). Una por línea, separadas por ';': alias;correo;pass;nombre;apellidos,
	 * con la contraseña en claro (se guarda su util.HashUtil.GetHash, como la manda la app). Quedan activadas.
	 * Se saltan las líneas vacías y las que empiezan por '#'.
	 */
	public void cargarUsuarios(File fichero) throws Exception {
		for (String[] c : lineas(fichero)) {
			Usuario u = nuevoUsuario();
			u.alias = c[0].trim();
			u.correo = c[1].trim();
			u.pass = util.HashUtil.GetHash(c[2].trim());
			u.nombre = c[3].trim();
			u.apellidos = c[4].trim();
			u.foto = "S/F";
			u.activado = true;
		}
	}

	/** Las columnas (separadas por ';') de cada línea del fichero, sin las vacías ni las que empiezan por '#'. */
	static List<String[]> lineas(File fichero) throws Exception {
		List<String[]> lineas = new ArrayList<String[]>();
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(fichero), "UTF-8"));
		try {
			String linea;
			while ((linea = in.readLine()) != null)
				if (linea.trim().length() > 0 && !linea.startsWith("#"))
					lineas.add(linea.split(";", -1));
		} finally {
			in.close();
		}
		return lineas;
	}
}
