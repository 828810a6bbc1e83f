package servidor;

/** Las peticiones de la agenda de contactos, su sincronización y las expectativas. */
class ServidorAgenda implements ServidorPrincipal.Area {

	private final Estado estado;

	ServidorAgenda(Estado estado) {
		this.estado = estado;
	}

	public boolean atender(byte tag, byte[] p, Respuesta r) {
		switch (tag) {
		default:
			return false;
		}
	}
}
