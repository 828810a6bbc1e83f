package elbeTia;

/**
 * Beacon conocido (tabla beaconCache): la sala a la que lleva y la fecha (ms) del ultimo aviso. Su
 * identificacion (uuid, mayor, minor) solo sirve para buscarlo, y no se guarda.
 */
public class IBeacon {

	private int idSala;
	private long fecha;

	public IBeacon(String uuid, int mayor, int minor, int idSala, long fecha){
		this.idSala = idSala;
		this.fecha = fecha;
	}

	public int getIdSala() {
		return idSala;
	}

	public long getFecha() {
		return fecha;
	}
}
