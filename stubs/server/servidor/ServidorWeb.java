// Part of the stand-in for the app's back-end servers (stubs/server; see ServidorStandIn and the README).
package servidor;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Las páginas web que abre la app (condiciones, recuperar contraseña, tutorial...): GET de /web/ruta sirve el
 * fichero stubs/server/web/ruta.
 */
class ServidorWeb implements HttpHandler {

	static final String RUTA_WEB = "stubs/server/web";

	public void handle(HttpExchange ex) throws IOException {
		try {
			String ruta = ex.getRequestURI().getPath().substring("/web/".length());
			File f = new File(RUTA_WEB, ruta);
			if (f.isDirectory())
				f = new File(f, "index.html");
			if (ruta.contains("..") || !f.isFile()) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			byte[] datos = Files.readAllBytes(f.toPath());
			if (f.getName().endsWith(".html") || f.getName().endsWith(".php"))
				ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			ex.sendResponseHeaders(200, datos.length);
			OutputStream out = ex.getResponseBody();
			out.write(datos);
			out.close();
		} finally {
			ex.close();
		}
	}
}
