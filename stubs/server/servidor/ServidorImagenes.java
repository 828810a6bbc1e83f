// Part of the stand-in for the app's back-end servers (stubs/server; see ServidorStandIn and the README).
package servidor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * El servidor de imágenes, por HTTP. GET de .../Imagenes/nombre (fotos de usuarios y salas, rutaURL) y de
 * .../ImagenesComentarios/nombre (fotos de comentarios, rutaURLComentarios), servidas de esas dos carpetas de
 * la carpeta de datos; las variantes -peq.jpg y -med.jpg que pide la app se sirven del original si no hay
 * fichero propio (la app escala lo que recibe). POST de .../Service1.asmx: la subida SOAP 1.1 SubirImagen2 de
 * imagenes.ServidorDeImagenes (espacio de nombres http://tempuri.org/; bytesImagen en base64,
 * nombreImagenSinExt, extensionImagen), que guarda la imagen como nombre.extension y contesta ese nombre, o
 * "-1" si la petición no trae una imagen y "-2" si no se pudo guardar. Las fotos de comentarios, cuyo nombre
 * empieza por "c-" (NuevoComentarioActivity), van a ImagenesComentarios; las demás a Imagenes. GET de
 * /contenido/ruta: el contenido de las salas HTML y ZIP (servirContenido).
 */
class ServidorImagenes implements HttpHandler {

	private static final String NS = "http://tempuri.org/";
	static final File CONTENIDO = new File("stubs/server/contenido");

	private final File imagenes;
	private final File comentarios;

	ServidorImagenes(File carpetaDatos) {
		imagenes = new File(carpetaDatos, "Imagenes");
		comentarios = new File(carpetaDatos, "ImagenesComentarios");
		imagenes.mkdirs();
		comentarios.mkdirs();
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			String ruta = ex.getRequestURI().getPath();
			if (ex.getRequestMethod().equals("POST") && ruta.endsWith("/Service1.asmx"))
				soap(ex);
			else if (ex.getRequestMethod().equals("GET") && ruta.startsWith("/contenido/"))
				servirContenido(ex, ruta.substring("/contenido/".length()));
			else if (ex.getRequestMethod().equals("GET"))
				servirFichero(ex, ruta);
			else
				ex.sendResponseHeaders(404, -1);
		} finally {
			ex.close();
		}
	}

	private void servirFichero(HttpExchange ex, String ruta) throws IOException {
		int barra = ruta.lastIndexOf('/');
		String nombre = ruta.substring(barra + 1);
		String carpeta = ruta.substring(ruta.lastIndexOf('/', barra - 1) + 1, barra);
		File dir = carpeta.equals("Imagenes") ? imagenes : carpeta.equals("ImagenesComentarios") ? comentarios : null;
		File f = dir == null || nombre.length() == 0 ? null : new File(dir, nombre);
		if (f != null && !f.isFile())
			f = new File(dir, nombre.replace("-peq.jpg", ".jpg").replace("-med.jpg", ".jpg"));
		if (f == null || !f.isFile()) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		byte[] datos = Files.readAllBytes(f.toPath());
		ex.getResponseHeaders().set("Content-Type", nombre.endsWith(".png") ? "image/png" : "image/jpeg");
		ex.sendResponseHeaders(200, datos.length);
		ex.getResponseBody().write(datos);
	}

	/**
	 * El contenido de las salas (config.urlPublica, config.fichero), de stubs/server/contenido: un fichero tal cual,
	 * o la carpeta x comprimida cuando se pide x.zip (lo que descarga y descomprime SalaZipFragment).
	 */
	private void servirContenido(HttpExchange ex, String ruta) throws IOException {
		File f = new File(CONTENIDO, ruta);
		File carpeta = new File(CONTENIDO, ruta.replaceAll("\\.zip$", ""));
		byte[] datos;
		if (ruta.contains("..")) {
			datos = null;
		} else if (f.isFile()) {
			datos = Files.readAllBytes(f.toPath());
		} else if (ruta.endsWith(".zip") && carpeta.isDirectory()) {
			ByteArrayOutputStream zip = new ByteArrayOutputStream();
			ZipOutputStream out = new ZipOutputStream(zip);
			for (File h : carpeta.listFiles()) {
				out.putNextEntry(new ZipEntry(carpeta.getName() + "/" + h.getName()));
				out.write(Files.readAllBytes(h.toPath()));
				out.closeEntry();
			}
			out.close();
			datos = zip.toByteArray();
		} else {
			datos = null;
		}
		if (datos == null) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		ex.getResponseHeaders().set("Content-Type", ruta.endsWith(".html") ? "text/html; charset=utf-8" : "application/zip");
		ex.sendResponseHeaders(200, datos.length);
		ex.getResponseBody().write(datos);
	}

	private void soap(HttpExchange ex) throws IOException {
		Document doc;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			doc = f.newDocumentBuilder().parse(ex.getRequestBody());
		} catch (Exception e) {
			doc = null;
		}
		if (doc == null || doc.getElementsByTagNameNS(NS, "SubirImagen2").getLength() == 0) {
			responder(ex, 500, "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>Metodo desconocido</faultstring></soap:Fault>");
			return;
		}
		String resultado = subirImagen2(texto(doc, "bytesImagen"), texto(doc, "nombreImagenSinExt"), texto(doc, "extensionImagen"));
		responder(ex, 200, "<SubirImagen2Response xmlns=\"" + NS + "\"><SubirImagen2Result>" + xml(resultado)
				+ "</SubirImagen2Result></SubirImagen2Response>");
	}

	private String subirImagen2(String base64, String nombre, String extension) {
		byte[] imagen = null;
		try {
			if (base64 != null)
				imagen = Base64.getMimeDecoder().decode(base64);
		} catch (IllegalArgumentException e) {
		}
		if (imagen == null || imagen.length == 0 || nombre == null || nombre.length() == 0 || extension == null)
			return "-1";
		String fichero = nombre + "." + extension;
		try {
			OutputStream out = new FileOutputStream(new File(nombre.startsWith("c-") ? comentarios : imagenes, fichero));
			try {
				out.write(imagen);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return "-2";
		}
		System.out.println("Imagen guardada: " + fichero + " (" + imagen.length + " bytes)");
		return fichero;
	}

	/** El texto del parámetro, con o sin espacio de nombres (ksoap2 con dotNet lo pone en el del método). */
	private static String texto(Document doc, String parametro) {
		NodeList l = doc.getElementsByTagNameNS("*", parametro);
		return l.getLength() == 0 ? null : l.item(0).getTextContent().trim();
	}

	private static void responder(HttpExchange ex, int estado, String cuerpo) throws IOException {
		byte[] b = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
				+ cuerpo + "</soap:Body></soap:Envelope>").getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(estado, b.length);
		ex.getResponseBody().write(b);
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
