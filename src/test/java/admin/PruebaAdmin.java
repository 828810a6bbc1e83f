package admin;

import pruebas.PruebaConServidor;
import servidor.Estado;

/** El administrador de la Cafetería Central (sala 1 de salas.csv, administrada por "admin"). */
public abstract class PruebaAdmin extends PruebaConServidor {

	protected Estado.Usuario admin() {
		Estado.Usuario u = usuario("admin", "secreto");
		sesionGuardada(u);
		return u;
	}

	protected Estado.Sala sala() {
		return servidor.estado.salas.get(1);
	}
}
