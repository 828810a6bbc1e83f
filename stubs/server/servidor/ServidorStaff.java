package servidor;

/** Las peticiones de el staff de una sala: peticiones de los huéspedes y sus estados, check-in, silenciar peticiones. */
class ServidorStaff implements ServidorPrincipal.Area {

	private final Estado estado;

	ServidorStaff(Estado estado) {
		this.estado = estado;
	}

	public boolean atender(byte tag, byte[] p, Respuesta r) {
		switch (tag) {
		default:
			return false;
		}
	}
}
