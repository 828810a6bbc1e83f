// Part of the stand-in for the app's back-end servers (stubs/server; see ServidorStandIn and the README).
package servidor;

import java.util.ArrayList;
import java.util.List;

import selriVik.MensajeConEntero;
import selriVik.MensajeConString;

/**
 * Las tramas en claro que contestan a una petición, en el orden en que las lee el recibir* del cliente. Todas
 * llevan el número de mensaje de la petición.
 */
class Respuesta {

	final int numMensaje;
	final List<byte[]> tramas = new ArrayList<byte[]>();

	Respuesta(int numMensaje) {
		this.numMensaje = numMensaje;
	}

	/** Un MensajeConEntero: un código (0 o negativo de CodigosDeError), una cuenta o un id. */
	void entero(int valor) {
		tramas.add(new MensajeConEntero(valor).encodeConNumeroDeMensaje(numMensaje));
	}

	void cadena(String valor) {
		tramas.add(new MensajeConString(valor).encodeConNumeroDeMensaje(numMensaje));
	}

	/** Un mensaje ya codificado con su encodeConNumeroDeMensaje(numMensaje). */
	void mensaje(byte[] codificado) {
		tramas.add(codificado);
	}

	/** La cuenta (un entero) y detrás los mensajes ya codificados, como leen las listas los recibir* del cliente. */
	void lista(List<byte[]> codificados) {
		entero(codificados.size());
		tramas.addAll(codificados);
	}
}
