// Part of the stand-in for the app's back-end servers (stubs/server; see ServidorStandIn and the README).
package servidor;

import java.util.Properties;

import conexion.CodigosDeError;
import quaroLin.MsgConst;
import selriVik.PdaSrvConsultarIPsServidores;
import selriVik.SrvPdaDatosIPsServidores;

/**
 * El directorio de IPs (ConexionIP, Generico.consultarDatosIPsServidor): código y las direcciones de los
 * servidores, "host:puerto" del principal, "host:puertoEntrada:puertoPeticiones" del chat y "host:puerto" del
 * de imágenes, sacadas del mismo servidores.properties.
 */
class ServidorIP implements ServidorStandIn.Despachador {

	private final Properties p;

	ServidorIP(Properties p) {
		this.p = p;
	}

	public void atender(byte tag, byte[] peticion, Respuesta r) {
		if (tag != MsgConst.PDA_SVR_CONSULTAR_IP_SERVIDOR_TAG) {
			System.out.println(String.format("Servidor de IPs: peticion sin manejar, tag 0x%02x", tag & 0xFF));
			r.entero(CodigosDeError.GE_ERROR_DESCONOCIDO);
			return;
		}
		if (!new PdaSrvConsultarIPsServidores().decode(peticion)) {
			r.entero(CodigosDeError.GE_ERROR_DECODIFICAR);
			return;
		}
		r.entero(CodigosDeError.GE_SIN_ERRORES);
		r.mensaje(new SrvPdaDatosIPsServidores(
				v("strIPServidorSexto") + ":" + v("numPuerto"),
				v("strIPServidorChat") + ":" + v("numPuertoEntradaChat") + ":" + v("numPuertoPeticionesChat"),
				v("strIPImagenes") + ":" + v("numPuertoImagenes")).encodeConNumeroDeMensaje(r.numMensaje));
	}

	private String v(String clave) {
		return p.getProperty(clave).trim();
	}
}
