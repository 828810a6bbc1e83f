package servidor;

/** Las peticiones de las salas: las de alrededor (Wi-Fi y GPS), entrar en una, QR, búsqueda, favoritas y novedades. */
class ServidorSalas implements ServidorPrincipal.Area {

	private final Estado estado;

	ServidorSalas(Estado estado) {
		this.estado = estado;
	}

	public boolean atender(byte tag, byte[] p, Respuesta r) {
		switch (tag) {
		default:
			return false;
		}
	}
}
