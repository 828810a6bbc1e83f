// Part of the stand-in for the app's back-end servers (stubs/server; see ServidorStandIn and the README).
package servidor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import selriVik.Conversiones;
import util.EncriptacionAES;

/**
 * Una trama, como la escriben y leen conexion.ConexionServidor, ConexionChat y ConexionIP: 4 bytes de longitud
 * (el menos significativo primero, Conversiones.intToByteArray) y esa cantidad de bytes cifrados con
 * util.EncriptacionAES. En claro: 5 bytes de número de mensaje (0 y el entero, el más significativo primero) y
 * el mensaje ASN, cuyo tag exterior es el byte 5.
 */
final class Trama {

	private Trama() {
	}

	/** La petición descifrada; vacía si no se pudo descifrar; null si el cliente cerró la conexión. */
	static byte[] leer(InputStream entrada) throws IOException {
		byte[] cabecera = leerExacto(entrada, 4);
		if (cabecera == null)
			return null;
		int longitud = Conversiones.byteArrayToInt(cabecera);
		if (longitud < 0)
			return null;
		byte[] cifrado = leerExacto(entrada, longitud);
		if (cifrado == null)
			return null;
		byte[] claro = new EncriptacionAES().desencriptarAES(cifrado);
		return claro != null ? claro : new byte[0];
	}

	/**
	 * El cliente lee la longitud con una sola llamada a read(), así que longitud y datos salen en una sola
	 * escritura.
	 */
	static void escribir(OutputStream salida, byte[] claro) throws IOException {
		byte[] cifrado = new EncriptacionAES().encriptarAES(claro);
		ByteArrayOutputStream trama = new ByteArrayOutputStream(cifrado.length + 4);
		trama.write(Conversiones.intToByteArray(cifrado.length));
		trama.write(cifrado);
		salida.write(trama.toByteArray());
		salida.flush();
	}

	/** Los bytes 1 a 4 de la petición (CabeceraMensaje.anadirNumMensajeAMensaje). */
	static int numeroDeMensaje(byte[] peticion) {
		if (peticion.length < 5)
			return 1;
		return ((peticion[1] & 0xFF) << 24) | ((peticion[2] & 0xFF) << 16) | ((peticion[3] & 0xFF) << 8) | (peticion[4] & 0xFF);
	}

	private static byte[] leerExacto(InputStream entrada, int n) throws IOException {
		byte[] b = new byte[n];
		int leidos = 0;
		while (leidos < n) {
			int r = entrada.read(b, leidos, n - leidos);
			if (r < 0)
				return null;
			leidos += r;
		}
		return b;
	}
}
