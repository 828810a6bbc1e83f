/*
 * Holds one staff-facing request as public fields, filled either by the full constructor or by
 * assignment after the no-argument one.
 */
package elbeTia;

import java.util.Date;

public class PeticionStaff{

	/**
	 * Text fields default to "", numbers to zero, and the type and state to PETICION and ABIERTO;
	 * fecha stays null and both flags false until set.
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

	public PeticionStaff(){}

	/**
	 * Copies each argument into its field; idPeticion is boxed from long, and the p-prefixed
	 * parameters go to tieneCheckin and idSala.
	 */
	public PeticionStaff(long idPeticion, String alias, String fotoUsuario, Date fecha, int numHabitacion,
			String nombre, String apellidos, String peticion,
			Enumerados.TipoPeticion tipoPeticion, Enumerados.EstadoPeticion estado, String respuestas,
			long idDepartamento, String departamento, boolean gestionadaPorMi, boolean pTieneCheckin, int pIdSala){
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
		this.tieneCheckin = pTieneCheckin;
		this.idSala = pIdSala;
	} 

}
