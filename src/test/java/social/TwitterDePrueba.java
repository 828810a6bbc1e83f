/*
 * A local HTTP server on a free loopback port answers the requests twitter4j makes in these tests.
 * It records each search, tweet and follow together with the OAuth token from the request's
 * Authorization header. The constructor starts the server and points twitter4j's system properties
 * at it; parar clears them and stops the server. handle merges query and form parameters, picks a
 * reply by path, and sends 200 with a body, 401 for any unanswered /oauth path and 404 for
 * anything else.
 */
package social;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Twitter para las pruebas: un servidor HTTP local que contesta lo que twitter4j pide (fichas OAuth, el usuario,
 * la búsqueda por zona, el tuit y el seguir) y apunta lo recibido. twitter4j va a él por sus propiedades de
 * sistema (twitter4j.restBaseURL, twitter4j.oauth.*URL), que lee cada ConfigurationBuilder nuevo.
 */
class TwitterDePrueba implements HttpHandler {

	/**
	 * Suffixes of the twitter4j system properties, matched by index with rutas in the constructor.
	 */
	private static final String[] PROPIEDADES = { "restBaseURL", "oauth.requestTokenURL", "oauth.accessTokenURL",
			"oauth.authorizationURL", "oauth.authenticationURL" };

	/** La cuenta que queda vinculada al autorizar: su nombre, id y fichas de acceso. */
	static final String CUENTA = "ana_tw", TOKEN = "token_ana", SECRETO = "secreto_ana";
	/**
	 * The user id returned by access_token and users/show.
	 */
	static final long ID_CUENTA = 42;

	/** Los tuits que da la búsqueda: {usuario, texto}. */
	final List<String[]> cercanos = new ArrayList<String[]>();
	/** Lo recibido, como "ficha de acceso con la que se pidió" + " " + dato. */
	final List<String> busquedas = new CopyOnWriteArrayList<String>(), tuits = new CopyOnWriteArrayList<String>(),
			seguidos = new CopyOnWriteArrayList<String>();
	/** Si es false, la ficha de petición se niega (401). */
	volatile boolean darFichaDePeticion = true;

	/**
	 * The server's root URL, with a trailing slash.
	 */
	final String base;
	private final HttpServer servidor;

	TwitterDePrueba() throws IOException {
		// Port 0 lets the system pick a free port, which is read back to build base.
		servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		servidor.createContext("/", this);
		servidor.start();
		base = "http://127.0.0.1:" + servidor.getAddress().getPort() + "/";
		String[] rutas = { "1.1/", "oauth/request_token", "oauth/access_token", "oauth/authorize", "oauth/authenticate" };
		for (int i = 0; i < PROPIEDADES.length; i++)
			System.setProperty("twitter4j." + PROPIEDADES[i], base + rutas[i]);
	}

	void parar() {
		for (String p : PROPIEDADES)
			System.clearProperty("twitter4j." + p);
		servidor.stop(0);
	}

	public void handle(HttpExchange h) throws IOException {
		Map<String, String> params = parametros(h.getRequestURI().getRawQuery());
		params.putAll(parametros(new String(leer(h.getRequestBody()), "UTF-8")));
		// String.valueOf turns a missing header into the text "null". The pattern then finds
		// nothing, and the token is left empty.
		Matcher m = Pattern.compile("oauth_token=\"([^\"]*)\"").matcher(String.valueOf(h.getRequestHeaders().getFirst("Authorization")));
		String ficha = m.find() ? URLDecoder.decode(m.group(1), "UTF-8") : "";
		String ruta = h.getRequestURI().getPath(), respuesta = null;
		// When darFichaDePeticion is false, this path gets no reply and so falls through to the
		// 401 below.
		if (ruta.equals("/oauth/request_token") && darFichaDePeticion)
			respuesta = "oauth_token=peticion&oauth_token_secret=secreto_peticion&oauth_callback_confirmed=true";
		else if (ruta.equals("/oauth/access_token"))
			respuesta = "oauth_token=" + TOKEN + "&oauth_token_secret=" + SECRETO + "&user_id=" + ID_CUENTA + "&screen_name=" + CUENTA;
		else if (ruta.equals("/1.1/users/show.json"))
			respuesta = usuario(ID_CUENTA, CUENTA);
		else if (ruta.equals("/1.1/search/tweets.json")) {
			// Records the geocode parameter, for example "token_ana 40.5,-3.25,1.0km".
			busquedas.add(ficha + " " + params.get("geocode"));
			StringBuilder sb = new StringBuilder("{\"statuses\":[");
			// Tweets get ids 1 to n in queue order. Their authors get ids of the tweet id plus
			// 1000.
			for (int i = 0; i < cercanos.size(); i++)
				sb.append(i > 0 ? "," : "").append(tuit(i + 1, cercanos.get(i)[0], cercanos.get(i)[1]));
			// max_id is the number of tweets returned.
			respuesta = sb.append("],\"search_metadata\":{\"completed_in\":0.01,\"max_id\":").append(cercanos.size())
					.append(",\"query\":\"\",\"refresh_url\":\"\",\"count\":15,\"since_id\":0}}").toString();
		} else if (ruta.equals("/1.1/statuses/update.json")) {
			tuits.add(ficha + " " + params.get("status"));
			// Echoes the status back as a tweet with id 100 by the linked account.
			respuesta = tuit(100, CUENTA, params.get("status"));
		} else if (ruta.equals("/1.1/friendships/create.json")) {
			seguidos.add(ficha + " " + params.get("screen_name"));
			// The followed user is returned with id 7.
			respuesta = usuario(7, params.get("screen_name"));
		}
		byte[] b = respuesta == null ? new byte[0] : respuesta.getBytes("UTF-8");
		// A length of -1 tells HttpExchange there is no body; 0 would mean a chunked body.
		h.sendResponseHeaders(respuesta == null ? (ruta.startsWith("/oauth") ? 401 : 404) : 200, b.length > 0 ? b.length : -1);
		OutputStream out = h.getResponseBody();
		out.write(b);
		out.close();
	}

	private String usuario(long id, String nombre) {
		return "{\"id\":" + id + ",\"id_str\":\"" + id + "\",\"name\":\"" + nombre + "\",\"screen_name\":\"" + nombre
				+ "\",\"profile_image_url\":\"" + base + "img/" + nombre + "_normal.png\",\"created_at\":\"" + fecha(new Date(0)) + "\"}";
	}

	private String tuit(long id, String usuario, String texto) {
		// Escapes only backslashes and quotes, enough to keep the JSON string valid for the texts
		// used. Each tweet is dated five minutes before now.
		return "{\"id\":" + id + ",\"id_str\":\"" + id + "\",\"text\":\"" + texto.replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"created_at\":\""
				+ fecha(new Date(System.currentTimeMillis() - 5 * 60000)) + "\",\"user\":" + usuario(id + 1000, usuario) + "}";
	}

	private static String fecha(Date d) {
		// Twitter's created_at layout, formatted with US day and month names in UTC.
		SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(d);
	}

	/**
	 * A null string gives an empty map, for example when there is no query. Pairs without "=" are
	 * dropped. Each pair is split at its first "=", so "a=b=c" maps a to "b=c".
	 */
	private static Map<String, String> parametros(String s) throws IOException {
		Map<String, String> r = new HashMap<String, String>();
		if (s != null)
			for (String par : s.split("&"))
				if (par.contains("="))
					r.put(URLDecoder.decode(par.substring(0, par.indexOf('=')), "UTF-8"),
							URLDecoder.decode(par.substring(par.indexOf('=') + 1), "UTF-8"));
		return r;
	}

	private static byte[] leer(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// Reads until read reports no more bytes.
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		return out.toByteArray();
	}
}
