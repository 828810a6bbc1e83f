/*
 * Describes a user blocked in a room and turns the remaining block time into display text at
 * construction. The Activity is used only to read localized strings.
 */
package elbeTia;

import android.app.Activity;

import evneLio.com.es.R;

public class UsuarioBloqueadoEnSala {

	private String alias;
	private String foto;
	
	private String tiempoParaDesbloqueo;
	/**
	 * Shown when the time text cannot be processed. Otherwise the constructor replaces it.
	 */
	private String strTiempoDesbloqueo = "indefinido";
	
	
	
	public UsuarioBloqueadoEnSala(String pAlias, String pFoto, String pTiempoParaDesbloqueo, Activity actividad) {
		super();
		this.alias = pAlias;
		this.foto = pFoto;
		this.tiempoParaDesbloqueo = pTiempoParaDesbloqueo;
		
		try{
			// Expects "days,hours,minutes,seconds". Any error is swallowed and leaves
			// "indefinido", for example null text, a non-numeric day count, or fewer than four
			// parts when the days are a year or less.
			String[] aData = pTiempoParaDesbloqueo.split(",");
			if(strTiempoDesbloqueo.equals("0,0,0,0")){
				strTiempoDesbloqueo = String.valueOf(actividad.getString(R.string.desbloqueado));
			}else if(Integer.valueOf(aData[0]) > 365){
				strTiempoDesbloqueo =  "> 1 año";
			}else{
				
				String dias = aData[0];
				String h  = aData[1];
				String min  = aData[2];
				String seg  = aData[3];
				
				// Zero parts are dropped. "2,3,0,15" gives the desbloqueoAutomatico text, a space,
				// "2" plus the dias text, then " 3 h 15 s". "0,0,0,0" empties every part and
				// yields the desbloqueado text.
				if(aData[0].equals("0")){
					dias = "";
				}else{
					dias = aData[0] + actividad.getString(R.string.dias);
				}
				if(aData[1].equals("0")){
					h = "";
				}else{
					h = " " + aData[1] + " h" ;
				}
				if(aData[2].equals("0")){
					min = "";
				}else{
					min = " " + aData[2] + " min" ;;
				}
				if(aData[3].equals("0")){
					seg = "";
				}else{
					seg = " " + aData[3] + " s" ;
				}
				
				if(dias.equals("") && h.equals("") && min.equals("") && seg.equals("")){
					strTiempoDesbloqueo = String.valueOf(actividad.getString(R.string.desbloqueado));
				}else{
					strTiempoDesbloqueo = actividad.getString(R.string.desbloqueoAutomatico) + " " + dias+ h+min+seg;
				}
			}
			
			
		}catch(Exception e){}
	
		
		
		
		
	}
	public String getAlias() {
		return alias;
	}
	public String getFoto() {
		return foto;
	}
	public String getTiempoParaDesbloqueo() {
		return tiempoParaDesbloqueo;
	}
	public String getStrTiempoDesbloqueo() {
		return strTiempoDesbloqueo;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public void setFoto(String foto) {
		this.foto = foto;
	}
	public void setTiempoParaDesbloqueo(String tiempoParaDesbloqueo) {
		this.tiempoParaDesbloqueo = tiempoParaDesbloqueo;
	}
	public void setStrTiempoDesbloqueo(String strTiempoDesbloqueo) {
		this.strTiempoDesbloqueo = strTiempoDesbloqueo;
	}



	
	
	
	
}
