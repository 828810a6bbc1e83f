package conexion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import evneLio.com.es.ApplicationState;
import quaroLin.MsgConst;
import selriVik.Conversiones;
import selriVik.MensajeConEntero;
import selriVik.PdaSrvComprobarPassSala;
import util.EncriptacionAES;

/**
 * Las tramas de ConexionServidor (SendData/ReceiveData: longitud de 4 bytes y datos cifrados con
 * EncriptacionAES) contra un servidor en 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class ConexionServidorTramaTest {

	/**
	 * The server thread encrypts and decrypts with its own instance, so the round trip passes only
	 * if it matches the client's encryption.
	 */
	private final EncriptacionAES aes = new EncriptacionAES();

	private ServerSocket abrirServidor() throws Exception {
		// Port 0 picks a free port and the backlog is 1. The static fields stay set after the
		// test.
		ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		ApplicationState.strIPServidorSexto = "127.0.0.1";
		ApplicationState.numPuerto = ss.getLocalPort();
		return ss;
	}

	/**
	 * readFully blocks until exactly 4 header bytes and then the announced number arrive, or
	 * throws at end of stream.
	 */
	private static byte[] leerTrama(InputStream in) throws Exception {
		DataInputStream din = new DataInputStream(in);
		byte[] cabecera = new byte[4];
		din.readFully(cabecera);
		byte[] datos = new byte[Conversiones.byteArrayToInt(cabecera)];
		din.readFully(datos);
		return datos;
	}

	@Test
	public void peticionYRespuestaPasanPorLaTramaCifrada() throws Exception {
		final ServerSocket ss = abrirServidor();
		// A one-element array lets the server thread hand back the decrypted request.
		final byte[][] peticion = new byte[1][];
		Thread servidor = new Thread(new Runnable() {
			public void run() {
				try {
					Socket s = ss.accept();
					peticion[0] = aes.desencriptarAES(leerTrama(s.getInputStream()));
					// The reply carries -47 under message number 1, the number the client asks for
					// when it reads the answer.
					byte[] respuesta = aes.encriptarAES(new MensajeConEntero(-47).encodeConNumeroDeMensaje(1));
					OutputStream out = s.getOutputStream();
					out.write(Conversiones.intToByteArray(respuesta.length));
					out.write(respuesta);
					out.flush();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		servidor.start();

		ConexionServidor con = new ConexionServidor(RuntimeEnvironment.getApplication());
		assertTrue(con.enviarMensajeComprobarPassDeSala(1, 7L, "hashUsuario", 12L, "hashSala"));
		assertEquals(-47, con.recibirMensajeConNumero(1));
		con.desconectarConServidor();
		// join waits at most 5 seconds, so a stuck server thread cannot hang the test.
		servidor.join(5000);
		ss.close();

		// The test expects the message code at offset 5 of the decrypted request, before decoding
		// the whole message.
		assertEquals(MsgConst.PDA_SRV_COMPROBAR_PASS_SALA, peticion[0][5]);
		PdaSrvComprobarPassSala m = new PdaSrvComprobarPassSala();
		assertTrue(m.decode(peticion[0]));
		assertEquals(7, m.getIdUsuario());
		assertEquals("hashUsuario", m.getPassUsuario());
		assertEquals(12, m.getIdSala());
		assertEquals("hashSala", m.getPassSala());
	}

	@Test
	public void tramaCortaDaNull() throws Exception {
		final ServerSocket ss = abrirServidor();
		Thread servidor = new Thread(new Runnable() {
			public void run() {
				try {
					Socket s = ss.accept();
					OutputStream out = s.getOutputStream();
					// The header announces 64 bytes but only 10 follow, and shutdownOutput then
					// ends the stream, so reading the body runs out of data.
					out.write(Conversiones.intToByteArray(64));
					out.write(new byte[10]);
					out.flush();
					s.shutdownOutput();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		servidor.start();

		ConexionServidor con = new ConexionServidor(RuntimeEnvironment.getApplication());
		assertNull(con.ReceiveData(con.server));
		con.desconectarConServidor();
		servidor.join(5000);
		ss.close();
	}
}
