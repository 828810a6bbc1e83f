package staff;

import pruebas.PruebaConServidor;
import servidor.Estado;

/** El staff de la Cafetería Central (sala 1) y las peticiones que le hacen sus huéspedes. */
public abstract class PruebaStaff extends PruebaConServidor {

	/** Un usuario del staff de la sala (como lo daría de alta la administración). */
	protected Estado.Usuario staff(String alias, int idSala) {
		Estado.Usuario u = usuario(alias, "secreto");
		synchronized (servidor.estado) {
			u.esStaff = true;
			servidor.estado.salas.get(idSala).staff.add(alias);
		}
		return u;
	}

	/** Una petición abierta del huésped al departamento de recepción de la sala, como la deja el formulario de la sala. */
	protected Estado.Peticion peticion(Estado.Usuario huesped, int idSala, String texto) {
		synchronized (servidor.estado) {
			Estado.Peticion p = servidor.estado.nuevaPeticion();
			p.idSala = idSala;
			p.idUsuario = huesped.id;
			p.idDepartamento = 1;
			p.departamento = "Recepción";
			p.numHabitacion = 0;
			p.nombre = huesped.nombre;
			p.apellidos = huesped.apellidos;
			p.texto = texto;
			p.tipo = 1;
			return p;
		}
	}
}
