/*
 * Holds a user's session and social data: alias, id, a token pair, a Facebook token, session code,
 * password, names and profile settings. Every constructor first resets all fields to the same
 * defaults, then overwrites only the ones it receives. Those defaults are empty text, false flags,
 * visibility 1 and photo "S/F". tieneTw and tieneFb are derived at construction from whether
 * secretToken and tokenFb are empty, and the setters do not recompute them.
 */
package elbeTia;

public class Usuario {

	public int idUsuario;
	public String alias;
	public boolean tieneTw;
	public boolean tieneFb;
	public String secretToken;
	public String token;
	public String tokenFb;
	public int codSesion;
	public String pass;
	public boolean tieneNombre;
	public int perfilVisible;
	public String nombre;
	public String apellidos;
	public String foto;
	public int idAviso;

	public Usuario() {
		alias = "";
		tieneTw = false;
		tieneFb = false;
		secretToken = "";
		token = "";
		tokenFb="";
		codSesion = 0;
		pass = "";
		tieneNombre = false;
		perfilVisible = 1;
		nombre = "";
		apellidos = "";
		foto = "S/F";
	}
	

	/**
	 * Here tieneTw follows st and tieneFb follows tfb: with st "" and tfb "abc", tieneTw is false
	 * and tieneFb is true. Both arguments must be non-null, because equals is called on them.
	 */
	public Usuario(String al, String t, String st, String tfb, int id, int cod) {
		alias = "";
		tieneTw = false;
		tieneFb = false;
		secretToken = "";
		token = "";
		tokenFb="";
		codSesion = 0;
		pass = "";
		tieneNombre = false;
		perfilVisible = 1;
		nombre = "";
		apellidos = "";
		foto = "S/F";


		alias = al;
		token = t;
		secretToken = st;
		idUsuario = id;
		tieneTw = secretToken.equals("") ? false : true;
		
		tokenFb=tfb;
		tieneFb = tokenFb.equals("") ? false : true;
		codSesion = cod;
	}
	
	/**
	 * Profile-only form with no alias or tokens. tieneNombre is true only when mostrarNom is
	 * exactly 1, so 2 counts as false.
	 */
	public Usuario(String n, String a, String f, int perfil, int mostrarNom) {
		alias = "";
		tieneTw = false;
		tieneFb = false;
		secretToken = "";
		token = "";
		tokenFb="";
		codSesion = 0;
		pass = "";
		tieneNombre = false;
		perfilVisible = 1;
		nombre = "";
		apellidos = "";
		foto = "S/F";

		nombre = n;
		apellidos = a;
		foto= f;
		perfilVisible = perfil;
		tieneNombre = mostrarNom == 1 ? true : false;
	

	}
	


	/**
	 * Same token handling as the six-argument form, plus the password, the name flag (true only
	 * for 1) and the notice id.
	 */
	public Usuario(String al, String t, String st, String tfb, int id, int cod, String pas, int tieneN, int idAviso) {
		alias = "";
		tieneTw = false;
		tieneFb = false;
		secretToken = "";
		token = "";
		tokenFb="";
		codSesion = 0;
		pass = "";
		tieneNombre = false;
		perfilVisible = 1;
		nombre = "";
		apellidos = "";
		foto = "S/F";

		alias = al;
		token = t;
		secretToken = st;
		idUsuario = id;
		tieneTw = secretToken.equals("") ? false : true;
		tokenFb=tfb;
		tieneFb = tokenFb.equals("") ? false : true;
		codSesion = cod;
		pass = pas;
		tieneNombre = (tieneN == 1) ? true : false;
		this.idAviso = idAviso;
	}



	/**
	 * The single token goes to tokenFb, not token, so this builds a Facebook-only user with
	 * tieneTw false.
	 */
	public Usuario(String al,String t, int id) {
		alias="";
		tieneTw=false;
		tieneFb=false;
		secretToken = "";
		token = "";
		tokenFb="";
		codSesion = 0;
		pass = "";
		tieneNombre = false;
		perfilVisible = 1;
		nombre = "";
		apellidos = "";
		foto = "S/F";


		alias=al;
		tokenFb=t;
		idUsuario=id;
		tieneFb = tokenFb.equals("") ? false : true;
	}

	/**
	 * Twitter-only form: tokenFb stays empty, so tieneFb is false.
	 */
	public Usuario(String al,String t, String st, int id) {
		alias="";
		tieneTw=false;
		tieneFb=false;
		secretToken = "";
		token = "";
		tokenFb="";
		codSesion = 0;
		pass = "";
		tieneNombre = false;
		perfilVisible = 1;
		nombre = "";
		apellidos = "";
		foto = "S/F";

		alias=al;
		token=t;
		secretToken=st;
		idUsuario=id;
		tieneTw = secretToken.equals("") ? false : true;

	}
	
	public int getIdUsuario() {
		return idUsuario;
	}
	public void setIdUsuario(int idUsuario) {
		this.idUsuario = idUsuario;
	}
	public String getAlias() {
		return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	/**
	 * Returns the flag as last set. Changing secretToken through its setter does not update it.
	 */
	public boolean isTieneTw() {
		return tieneTw;
	}
	public void setTieneTw(boolean tieneTw) {
		this.tieneTw = tieneTw;
	}
	public String getSecretToken() {
		return secretToken;
	}
	public void setSecretToken(String secretToken) {
		this.secretToken = secretToken;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	
	
	
	
}
