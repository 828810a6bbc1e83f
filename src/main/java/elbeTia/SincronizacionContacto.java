package elbeTia;

/**
 * Estado de la sincronizacion de la agenda con el servidor. codError -133 indica que hay que
 * sincronizar, y entonces idUltimoCambio e idUltimoContacto traen los datos para hacerlo.
 */
public class SincronizacionContacto {

	public int codError;
	public int idUltimoCambio;
	public int idUltimoContacto;

	public SincronizacionContacto(){}
}
