/*
 * Holds the signed-in app user: id, alias, password, social tokens and flags, and the last notice
 * id. The no-argument constructor sets a placeholder user with alias "server". setUsuario copies a
 * Usuario in and setVacio clears it. The setCuentas overloads refresh the social flags and tokens.
 */
package elbeTia;

import java.util.ArrayList;

public class UsuarioApp {

	public Long idUsuario;
	public String alias;
	public String pass;
	public String foto;
	public String correo;
	
	public boolean tieneTw;
	public boolean tieneFb;
	public String secretToken;
	public String token;
	public String tokenFb;
	public int idUltimoAviso;
	public boolean esInvisible;
	public boolean esStaff;

	public boolean tienePeticionesSilenciadas;
	
	public UsuarioApp(){
		idUsuario=0l;
		alias="server";
		pass="";
		foto="";
		correo="";
		
		tieneTw=false;
		tieneFb=false;
		secretToken = "";
		token = "";
		idUltimoAviso = 0;
		esInvisible = true;
		esStaff = false;
		tienePeticionesSilenciadas =false;
	
	}

	
	/**
	 * Both social flags start false whatever tokens are given, and esStaff and
	 * tienePeticionesSilenciadas keep their default of false. Call setCuentas to set the social
	 * flags.
	 */
	public UsuarioApp(String al,String t, String st, String tfb, int id, String pas, int idAviso){
		idUsuario=Long.valueOf(id);
		alias=al;
		pass=pas;
		foto="";
		correo="";
		
		tokenFb = tfb;
		tieneTw = false;
		tieneFb = false;
		secretToken = st;
		token=t;
		idUltimoAviso = idAviso;
		esInvisible = true;
	}

	
	
	
	public void setUsuario(Usuario u, boolean tw, boolean fb) {

		this.idUsuario=(long) u.idUsuario;
		this.alias=u.alias;
		this.pass=u.pass;
		
		this.tieneTw=tw;
		this.tieneFb=fb;
		this.tokenFb=u.tokenFb;
		this.secretToken = u.secretToken;
		this.token=u.token;
		this.idUltimoAviso = u.idAviso;
	}
	

	/**
	 * Clears identity and tokens, but leaves foto, correo, esInvisible, esStaff and
	 * tienePeticionesSilenciadas as they were.
	 */
	public void setVacio() {

		this.idUsuario=0l;
		this.alias="";
		this.pass="";
		
		this.tieneTw=false;
		this.tieneFb=false;
		this.tokenFb="";
		this.secretToken = "";
		this.token= "";
		this.idUltimoAviso = 0;
	}


	public void setCuentas(boolean tw, boolean fb) {

		tieneTw=tw;
		tieneFb=fb;
	}
	
	/**
	 * Uses only the first account in each list. An empty list clears its flag but keeps the old
	 * tokens, and both lists must be non-null.
	 */
	public void setCuentas(ArrayList<CuentaSocial> facebook, ArrayList<CuentaSocial> twitter) {

		if(facebook.size()>0){
			CuentaSocial fb = facebook.get(0);
			tieneFb=true;

			tokenFb=fb.getToken();
		
		}else{
			tieneFb=false;
		}
		if(twitter.size()>0){
			CuentaSocial tw = twitter.get(0);
			tieneTw=true;
			token=tw.getToken();
			secretToken =tw.getSecretToken();
		}else{
			tieneTw=false;
		}
	}

}
