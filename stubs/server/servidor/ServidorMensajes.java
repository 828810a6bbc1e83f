package servidor;

/** Las peticiones de los mensajes privados: grupos, mensajes, su estado de lectura y los usuarios bloqueados. */
class ServidorMensajes implements ServidorPrincipal.Area {

	private final Estado estado;

	ServidorMensajes(Estado estado) {
		this.estado = estado;
	}

	public boolean atender(byte tag, byte[] p, Respuesta r) {
		switch (tag) {
		default:
			return false;
		}
	}
}
