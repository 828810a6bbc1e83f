/*
 * Holds a user's login data: id, alias, email, encrypted password, photo and staff flag. activado
 * and nuevoRegistro start false.
 */
package elbeTia;

public class CredencialesUsuario {

	public Long idUsuario;
	public String alias;
	public String correo;
	public String passCifrado;
	public String foto;
	
	public boolean activado= false;
	public boolean nuevoRegistro = false;
	
	public boolean esStaff = false;
	
	public CredencialesUsuario(long idUsuari, String ali, String corre, String passCifr, String foto, boolean staff){
		
		idUsuario = idUsuari;
		alias = ali;
		correo = corre;
		passCifrado = passCifr;
		this.foto = foto;
		esStaff = staff;
	}
	
	/**
	 * Sets only the registration flag; the id, alias, email, password and photo all stay null, and
	 * esStaff stays false.
	 */
	public CredencialesUsuario(boolean nuevoRegistro){
		
		this.nuevoRegistro = nuevoRegistro;
	}
	
}
