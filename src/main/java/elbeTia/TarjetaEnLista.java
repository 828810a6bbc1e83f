/*
 * Summary row for a card in a list: id, name, type, last-change date text, state code, owner alias
 * and photo reference, all public.
 */
package elbeTia;

public class TarjetaEnLista {

	public long idTarjeta;
	public String nombreTarjeta;
	public int tipoTarjeta;
	public String fechaUltimaModificacion;
	public int estadoTarjeta;
	public String alias;
	public String foto;
	
	public TarjetaEnLista(long pIdTarjeta, String pNombreTarjeta, int pTipoTarjeta, String pFechaUltimaModificacion, int pEstadoTarjeta, String pAlias , String pFoto){
		idTarjeta = pIdTarjeta;
		nombreTarjeta = pNombreTarjeta;
		tipoTarjeta = pTipoTarjeta;
		fechaUltimaModificacion = pFechaUltimaModificacion;
		estadoTarjeta= pEstadoTarjeta;
		alias= pAlias;
		foto=pFoto;
	}
	/**
	 * Builds debug text such as "12 -> Office (ana, s.png)" from the id, name, alias and photo.
	 */
	@Override
	public String toString(){
		return idTarjeta+" -> "+nombreTarjeta+" ("+alias+", "+foto+")";
	}
	
	
	
	
}
