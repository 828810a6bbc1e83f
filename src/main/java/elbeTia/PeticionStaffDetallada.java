/*
 * Holds a staff request together with a staff member's alias, names and photo, as public fields
 * filled by the full constructor or set one by one.
 */
package elbeTia;

import java.util.Date;

public class PeticionStaffDetallada{
	/**
	 * Defaults match the shorter request holder: empty text, zeros, PETICION and ABIERTO, with
	 * fecha left null.
	 */
	public Long idPeticion=0L;
	public String alias="";
	public String fotoUsuario="";
	public Date fecha;
	public int numHabitacion=0;
	public String nombre="";
	public String apellidos= "";
	public String peticion="";
	public Enumerados.TipoPeticion tipoPeticion=Enumerados.TipoPeticion.PETICION;
	public Enumerados.EstadoPeticion estado= Enumerados.EstadoPeticion.ABIERTO;
	public String respuestas="";
	public long idDepartamento=0;
	public String departamento="";
	public boolean gestionadaPorMi;
	public boolean tieneCheckin;
	public int idSala=0;
	public String aliasStaff="";
	public String nombreStaff="";
	public String apellidosStaff="";
	/**
	 * Defaults to "S/F" rather than "", so readers see that marker until a photo value is set.
	 */
	public String fotoStaff="S/F";

	public PeticionStaffDetallada(){}


	/**
	 * Copies each argument in order; idPeticion is taken as a Long here, so a null argument
	 * replaces the 0L default with null.
	 */
	public PeticionStaffDetallada(Long idPeticion, String alias,
			String fotoUsuario, Date fecha, int numHabitacion, String nombre,
			String apellidos, String peticion, Enumerados.TipoPeticion tipoPeticion,
			Enumerados.EstadoPeticion estado, String respuestas, long idDepartamento,
			String departamento, boolean gestionadaPorMi, boolean tieneCheckin, int idSala, String aliasStaff, String nombreStaff, String apellidosStaff, String fotoStaff) {
		super();
		this.idPeticion = idPeticion;
		this.alias = alias;
		this.fotoUsuario = fotoUsuario;
		this.fecha = fecha;
		this.numHabitacion = numHabitacion;
		this.nombre = nombre;
		this.apellidos = apellidos;
		this.peticion = peticion;
		this.tipoPeticion = tipoPeticion;
		this.estado = estado;
		this.respuestas = respuestas;
		this.idDepartamento = idDepartamento;
		this.departamento = departamento;
		this.gestionadaPorMi = gestionadaPorMi;
		this.tieneCheckin = tieneCheckin;
		this.idSala = idSala;
		this.aliasStaff = aliasStaff;
		this.nombreStaff = nombreStaff;
		this.apellidosStaff = apellidosStaff;
		this.fotoStaff = fotoStaff;
	}

}
