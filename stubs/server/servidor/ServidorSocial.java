package servidor;

/** Las peticiones de las invitaciones y las redes sociales. */
class ServidorSocial implements ServidorPrincipal.Area {

	private final Estado estado;

	ServidorSocial(Estado estado) {
		this.estado = estado;
	}

	public boolean atender(byte tag, byte[] p, Respuesta r) {
		switch (tag) {
		default:
			return false;
		}
	}
}
