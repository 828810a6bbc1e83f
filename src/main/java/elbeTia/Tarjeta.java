/*
 * Holds every field of a contact card: its own id, name and type, plus the holder's name, company,
 * job, phones, addresses, web page, mail and two social handles. The constructor fills all
 * nineteen fields by position. Most arguments are Strings, so a swapped pair compiles without
 * complaint. Every field has a getter and a setter, and none checks or normalises its value, so
 * null and empty text pass through as given.
 */
package elbeTia;

public class Tarjeta {

	/**
	 * Numeric key of the card, kept apart from the display name in nombreTarjeta.
	 */
	private int idTarjeta;
	
	private String nombreTarjeta;	
	/**
	 * Card category as an integer code that nothing here checks.
	 */
	private int tipoTarjeta;
	private String nombre;
	private String apellidos;
	private String empresa;
	private String departamento;
	private String puesto;
	/**
	 * Work, home, work-fax and mobile numbers are kept as text, so leading zeros, plus signs and
	 * spaces survive unchanged.
	 */
	private String telTrabajo;
	private String telParticular;
	private String faxTrabajo;
	private String telMovil;
	/**
	 * Work and home addresses, each a single free-text string.
	 */
	private String dirTrabajo;
	private String dirParticular;
	private String profesion;
	private String web;
	private String correo;
	/**
	 * usuarioTw holds a user name and urlLinkedin a profile address. Neither is validated.
	 */
	private String usuarioTw;
	private String urlLinkedin;
	
	
	
	
	
	/**
	 * Copies each argument into the field of the same name with no conversion. The order matches
	 * the field declarations.
	 */
	public Tarjeta(int idTarjeta, String nombreTarjeta,
			int tipoTarjeta, String nombre, String apellidos, String empresa,
			String departamento, String puesto, String telTrabajo,
			String telParticular, String faxTrabajo, String telMovil,
			String dirTrabajo, String dirParticular, String profesion,
			String web, String correo, String usuarioTw, String urlLinkedin) {
		super();
		this.idTarjeta = idTarjeta;
		this.nombreTarjeta = nombreTarjeta;
		this.tipoTarjeta = tipoTarjeta;
		this.nombre = nombre;
		this.apellidos = apellidos;
		this.empresa = empresa;
		this.departamento = departamento;
		this.puesto = puesto;
		this.telTrabajo = telTrabajo;
		this.telParticular = telParticular;
		this.faxTrabajo = faxTrabajo;
		this.telMovil = telMovil;
		this.dirTrabajo = dirTrabajo;
		this.dirParticular = dirParticular;
		this.profesion = profesion;
		this.web = web;
		this.correo = correo;
		this.usuarioTw = usuarioTw;
		this.urlLinkedin = urlLinkedin;
	}
	public int getIdTarjeta() {
		return idTarjeta;
	}
	public void setIdTarjeta(int idTarjeta) {
		this.idTarjeta = idTarjeta;
	}
	public String getNombreTarjeta() {
		return nombreTarjeta;
	}
	public int getTipoTarjeta() {
		return tipoTarjeta;
	}
	public String getNombre() {
		return nombre;
	}
	public String getApellidos() {
		return apellidos;
	}
	public String getEmpresa() {
		return empresa;
	}
	public String getDepartamento() {
		return departamento;
	}
	public String getPuesto() {
		return puesto;
	}
	public String getTelTrabajo() {
		return telTrabajo;
	}
	public String getTelParticular() {
		return telParticular;
	}
	public String getFaxTrabajo() {
		return faxTrabajo;
	}
	public String getTelMovil() {
		return telMovil;
	}
	public String getDirTrabajo() {
		return dirTrabajo;
	}
	public String getDirParticular() {
		return dirParticular;
	}
	public String getProfesion() {
		return profesion;
	}
	public String getWeb() {
		return web;
	}
	public String getCorreo() {
		return correo;
	}
	public void setNombreTarjeta(String nombreTarjeta) {
		this.nombreTarjeta = nombreTarjeta;
	}
	public void setTipoTarjeta(int tipoTarjeta) {
		this.tipoTarjeta = tipoTarjeta;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public void setApellidos(String apellidos) {
		this.apellidos = apellidos;
	}
	public void setEmpresa(String empresa) {
		this.empresa = empresa;
	}
	public void setDepartamento(String departamento) {
		this.departamento = departamento;
	}
	public void setPuesto(String puesto) {
		this.puesto = puesto;
	}
	public void setTelTrabajo(String telTrabajo) {
		this.telTrabajo = telTrabajo;
	}
	public void setTelParticular(String telParticular) {
		this.telParticular = telParticular;
	}
	public void setFaxTrabajo(String faxTrabajo) {
		this.faxTrabajo = faxTrabajo;
	}
	public void setTelMovil(String telMovil) {
		this.telMovil = telMovil;
	}
	public void setDirTrabajo(String dirTrabajo) {
		this.dirTrabajo = dirTrabajo;
	}
	public void setDirParticular(String dirParticular) {
		this.dirParticular = dirParticular;
	}
	public void setProfesion(String profesion) {
		this.profesion = profesion;
	}
	public void setWeb(String web) {
		this.web = web;
	}
	public void setCorreo(String correo) {
		this.correo = correo;
	}


	public String getUsuarioTw() {
		return usuarioTw;
	}


	public String getUrlLinkedin() {
		return urlLinkedin;
	}


	public void setUsuarioTw(String usuarioTw) {
		this.usuarioTw = usuarioTw;
	}


	public void setUrlLinkedin(String urlLinkedin) {
		this.urlLinkedin = urlLinkedin;
	}
	
	
	
	
	
}
