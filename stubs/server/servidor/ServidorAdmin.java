package servidor;

/** Las peticiones de la administración de salas: las salas de un administrador, push a la sala, moderar comentarios, bloqueos, ubicaciones y puntos Wi-Fi. */
class ServidorAdmin implements ServidorPrincipal.Area {

	private final Estado estado;

	ServidorAdmin(Estado estado) {
		this.estado = estado;
	}

	public boolean atender(byte tag, byte[] p, Respuesta r) {
		switch (tag) {
		default:
			return false;
		}
	}
}
