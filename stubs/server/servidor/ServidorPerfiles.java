package servidor;

/** Las peticiones de los perfiles público y profesional, el perfil de otros usuarios y las visitas. */
class ServidorPerfiles implements ServidorPrincipal.Area {

	private final Estado estado;

	ServidorPerfiles(Estado estado) {
		this.estado = estado;
	}

	public boolean atender(byte tag, byte[] p, Respuesta r) {
		switch (tag) {
		default:
			return false;
		}
	}
}
