/*
 * Holds one social-network account for a user: user name, token, secret, network type, active flag
 * and external user id. The static codes list the network types.
 */
package elbeTia;

/**
 * Contiene todos los datos necesarios para cada red social de 
 * un usuario
 *
 */
public class CuentaSocial {

	
	/**
	 * These codes are public, static and not final, so any code can reassign them. Nothing checks
	 * that tipo matches one of them.
	 */
	public static int TODO = 0;
	public static int FACEBOOK = 1;
	public static int TWITTER = 2;
	
	private String usuario;
	private String token;
	private String secretToken;
	private int tipo;
	private boolean activo;
	/**
	 * "0" holds only for the no-argument constructor; the full constructor overwrites it with
	 * whatever is passed, including null.
	 */
	private String usuarioId = "0";
	
	public CuentaSocial(){
		
	}
	
	/**
	 * Constructor principal
	 * @param usu
	 * @param tok
	 */
	public CuentaSocial(String usu, String tok, String secret, int tip, int act, String usuarioId){
		
		this.usuario = usu;
		this.token = tok;
		this.secretToken = secret;
		this.tipo = tip;
		// Only exactly 1 marks the account active; 0, 2 or -1 leave it inactive.
		activo = (act==1);
		this.usuarioId = usuarioId;
	}


	public boolean isActivo() {
		return activo;
	}


	public void setActivo(boolean activo) {
		this.activo = activo;
	}


	public String getUsuario() {
		return usuario;
	}


	public String getToken() {
		return token;
	}


	public int getTipo() {
		return tipo;
	}


	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}


	public void setToken(String token) {
		this.token = token;
	}


	public void setTipo(int tipo) {
		this.tipo = tipo;
	}


	public String getSecretToken() {
		return secretToken;
	}


	public void setSecretToken(String secretToken) {
		this.secretToken = secretToken;
	}


	public String getUsuarioId() {
		return usuarioId;
	}


	public void setUsuarioId(String usuarioId) {
		this.usuarioId = usuarioId;
	}

	
}
