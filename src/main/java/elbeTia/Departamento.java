package elbeTia;

/**
 * Mapea los datos de los campos DepartamentosDeSalaChat
 *
 */
public class Departamento {

	public Long idDepartamento;
	public String departamento;
	
	public Departamento(long idDepartamento, String departamento){
		
		// The primitive id is autoboxed, so idDepartamento is non-null after construction.
		this.idDepartamento = idDepartamento;
		this.departamento = departamento;
	}
}
