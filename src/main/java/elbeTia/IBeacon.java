package elbeTia;

/**
 * Beacon conocido (tabla beaconCache): su identificacion, la sala a la que lleva y la fecha (ms)
 * del ultimo aviso.
 */
public class IBeacon {

	private String uuid;
	private int mayor;
	private int minor;
	private int idSala;
	private long fecha;

	public IBeacon(String uuid, int mayor, int minor, int idSala, long fecha){
		this.uuid = uuid;
		this.mayor = mayor;
		this.minor = minor;
		this.idSala = idSala;
		this.fecha = fecha;
	}

	public String getUuid() {
		return uuid;
	}

	public int getMayor() {
		return mayor;
	}

	public int getMinor() {
		return minor;
	}

	public int getIdSala() {
		return idSala;
	}

	public long getFecha() {
		return fecha;
	}
}
