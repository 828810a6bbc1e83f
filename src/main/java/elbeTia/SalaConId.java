package elbeTia;

/**
 * Resultado de entrar en una sala por su id: la configuracion (null si la sala no es de pago) y
 * los datos de la sala.
 */
public class SalaConId {

	public ConfiguracionDeSala mDatosConfig = null;
	public DatosSala mDatosSala = null;

	public SalaConId(ConfiguracionDeSala mDatosConfig, DatosSala mDatosSala){
		this.mDatosConfig = mDatosConfig;
		this.mDatosSala = mDatosSala;
	}
}
