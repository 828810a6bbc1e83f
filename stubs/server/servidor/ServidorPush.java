package servidor;

/** Las peticiones de las notificaciones (push) y lo que las lleva. */
class ServidorPush implements ServidorPrincipal.Area {

	private final Estado estado;

	ServidorPush(Estado estado) {
		this.estado = estado;
	}

	public boolean atender(byte tag, byte[] p, Respuesta r) {
		switch (tag) {
		default:
			return false;
		}
	}
}
