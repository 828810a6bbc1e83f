// Part of the stand-in for the app's back-end servers (stubs/server; see ServidorStandIn and the README).
package servidor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.apache.commons.io.IOUtils;

import servidor.Estado.Usuario;

/**
 * El correo del servidor: no se manda nada fuera, cada correo se añade al fichero correos.txt de la carpeta de
 * datos. El de activación lleva un enlace a este servidor (GET /activar?id=...&codigo=...) que, al abrirlo,
 * activa la cuenta si el código es el que se mandó. El formulario de web/recuperar-pass.html manda aquí el
 * correo de la cuenta (POST /recuperar-pass), que recibe una contraseña nueva.
 */
class ServidorCorreo implements HttpHandler {

	static final String FICHERO = "correos.txt";

	private final Estado estado;
	private final File fichero;
	/** http://host:puerto/activar del servidor HTTP. */
	private final String urlActivar;

	ServidorCorreo(Estado estado, File fichero, String urlActivar) {
		this.estado = estado;
		this.fichero = fichero;
		this.urlActivar = urlActivar;
	}

	/** El enlace de activación que lleva el correo. */
	String enlaceActivacion(Usuario u) {
		return urlActivar + "?id=" + u.id + "&codigo=" + u.codigoActivacion;
	}

	/** Añade al fichero el correo de activación de la cuenta, con su código y su enlace. */
	void enviarActivacion(Usuario u) {
		escribir(u.correo, "Activa tu cuenta", "Hola " + u.alias + ":\n\nPara activar tu cuenta abre este enlace:\n"
				+ enlaceActivacion(u) + "\n\nTu código de activación es " + u.codigoActivacion + ".\n");
	}

	/**
	 * Da a la cuenta de ese correo una contraseña nueva y se la manda por correo; null si no hay cuenta. La misma
	 * vale como código de recuperación para cambiarla después (Usuarios.cambiarPass).
	 */
	Usuario recuperarPass(String correo) {
		Usuario u = estado.porCorreo(correo);
		if (u == null)
			return null;
		String nueva = estado.nuevoCodigo();
		u.pass = util.HashUtil.GetHash(nueva);
		u.codigoRecuperacion = nueva;
		escribir(u.correo, "Tu contraseña nueva", "Hola " + u.alias + ":\n\nTu contraseña nueva es " + nueva
				+ ". Entra en la aplicación con tu alias o tu correo y esta contraseña.\n");
		return u;
	}

	private synchronized void escribir(String para, String asunto, String texto) {
		try {
			fichero.getParentFile().mkdirs();
			Writer w = new OutputStreamWriter(new FileOutputStream(fichero, true), "UTF-8");
			try {
				w.write("Para: " + para + "\nAsunto: " + asunto + "\n\n" + texto + "\n");
			} finally {
				w.close();
			}
		} catch (IOException e) {
			System.out.println("No se pudo escribir el correo a " + para + " en " + fichero + ": " + e);
		}
	}

	/**
	 * GET /activar?id=...&codigo=...: activa la cuenta; POST /recuperar-pass con el campo correo: una contraseña
	 * nueva (404 si no hay cuenta con ese correo). Contesta con una página que dice lo que ha pasado.
	 */
	public void handle(HttpExchange ex) throws IOException {
		try {
			String texto;
			int codigo = 200;
			if (ex.getRequestURI().getPath().startsWith("/recuperar-pass")) {
				Map<String, String> q = parametros(IOUtils.toString(ex.getRequestBody(), "UTF-8"));
				Usuario u;
				synchronized (estado) {
					u = q.containsKey("correo") ? recuperarPass(q.get("correo").trim()) : null;
				}
				texto = u == null ? "No hay ninguna cuenta con ese correo." : "Te hemos mandado una contraseña nueva a " + u.correo + ".";
				codigo = u == null ? 404 : 200;
			} else synchronized (estado) {
				Map<String, String> q = parametros(ex.getRequestURI().getRawQuery());
				Usuario u = null;
				try {
					u = estado.usuarios.get(Integer.parseInt(q.get("id")));
				} catch (NumberFormatException e) {
				}
				if (u == null)
					texto = "La cuenta no existe.";
				else if (u.activado)
					texto = "La cuenta de " + u.alias + " ya estaba activada.";
				else if (u.codigoActivacion == null || !u.codigoActivacion.equals(q.get("codigo")))
					texto = "El enlace de activación no es válido.";
				else {
					u.activado = true;
					u.codigoActivacion = null;
					texto = "Tu cuenta " + u.alias + " está activada. Ya puedes entrar en la aplicación.";
				}
			}
			byte[] datos = ("<!DOCTYPE html>\n<html lang=\"es\"><head><meta charset=\"utf-8\"><title>Cuenta</title></head>"
					+ "<body><p>" + texto + "</p></body></html>\n").getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			ex.sendResponseHeaders(codigo, datos.length);
			OutputStream out = ex.getResponseBody();
			out.write(datos);
			out.close();
		} finally {
			ex.close();
		}
	}

	private static Map<String, String> parametros(String query) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		if (query != null)
			for (String par : query.split("&")) {
				int i = par.indexOf('=');
				if (i > 0)
					m.put(URLDecoder.decode(par.substring(0, i), "UTF-8"), URLDecoder.decode(par.substring(i + 1), "UTF-8"));
			}
		return m;
	}
}
