/*
 * Drives an account through registration, activation and login against the in-process server using
 * ConexionServidor. Each exchange opens a new connection, sends one message, reads the reply under
 * the same message number 1 and then disconnects. Activation uses the code the server stored for
 * the new id. Login must return the same id, alias, email and hash that were registered. The
 * entrar helper then checks the error codes for a wrong password hash and for an unknown alias.
 */
package servidor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

import conexion.CodigosDeError;
import conexion.ConexionServidor;
import elbeTia.CredencialesUsuario;
import pruebas.PruebaConServidor;
import util.HashUtil;

/**
 * Entrada con alias y contraseña contra el servidor de stubs/server arrancado en el mismo proceso, con los
 * enviar/recibir de ConexionServidor y las direcciones de servidores.properties.
 */
public class LoginTest extends PruebaConServidor {

	/**
	 * The same hash is sent when registering and when logging in, and the returned credentials
	 * must carry it back unchanged.
	 */
	private final String pass = HashUtil.GetHash("secreto");

	@Test
	public void entraElUsuarioActivadoYNoConContrasenaMalaNiAliasDesconocido() {
		ConexionServidor con = new ConexionServidor(contexto);
		con.enviarMensajeRegistrarUsuarioYDispositivo(1, "Ana", "López", "ana", "ana@ejemplo.es", "S/F", pass,
				"356938035643809", "marca", "modelo", 1, new Date(), 4041680, -370380);
		// The registration reply is the new user's id, which must be positive.
		int id = con.recibirMensajeConNumero(1);
		con.desconectarConServidor();
		assertTrue(id > 0);

		con = new ConexionServidor(contexto);
		// The activation code is read straight from the server's state for that id, because the
		// test has no other way to receive it.
		con.enviarMensajeValidarUsuario(1, id, servidor.estado.usuarios.get(id).codigoActivacion);
		assertEquals(CodigosDeError.GE_SIN_ERRORES, con.recibirMensajeConNumero(1));
		con.desconectarConServidor();

		con = new ConexionServidor(contexto);
		con.enviarMensajeComprobarPassUsuario(1, "ana", pass);
		assertEquals(CodigosDeError.GE_SIN_ERRORES, con.recibirMensajeConNumero(1));
		// The credentials arrive as a second message, after the success code.
		CredencialesUsuario cred = con.recibirMensajeCredencialesUsuario(1);
		con.desconectarConServidor();
		assertEquals(id, cred.idUsuario.intValue());
		assertEquals("ana", cred.alias);
		assertEquals("ana@ejemplo.es", cred.correo);
		assertEquals(pass, cred.passCifrado);

		assertEquals(CodigosDeError.US_PASS_INCORRECTO, entrar("ana", HashUtil.GetHash("otra")));
		assertEquals(CodigosDeError.US_USUARIO_NO_REGISTRADO, entrar("nadie", pass));
	}

	/**
	 * One login attempt on its own connection, returning only the error code from the reply.
	 */
	private int entrar(String alias, String hash) {
		ConexionServidor con = new ConexionServidor(contexto);
		con.enviarMensajeComprobarPassUsuario(1, alias, hash);
		int codigo = con.recibirMensajeConNumero(1);
		con.desconectarConServidor();
		return codigo;
	}
}
