package servidor;

/** Las peticiones de el interior de una sala: sus datos y configuración, comentarios, usuarios y el formulario de peticiones. */
class ServidorInterior implements ServidorPrincipal.Area {

	private final Estado estado;

	ServidorInterior(Estado estado) {
		this.estado = estado;
	}

	public boolean atender(byte tag, byte[] p, Respuesta r) {
		switch (tag) {
		default:
			return false;
		}
	}
}
