package elbeTia;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Mapea los datos de los campos DatosUsuarioEnSala
 *
 * alias,Usuario_Foto,Usuario_NombreTitulo, Usuario_Empresa,Usuario_Cargo, Usuario_PerfilVisible,
 * ID_Entrada, Entrada_Fecha, Tiempo_Estimado, Fecha_Entrada_Encuentro, TipoEntrada, TipoStaff
 *
 */
public class DatosUsuarioEnSala {

	public String alias;
	public String foto;
	public String nombreUsuario;
	public String empresaUsuario;
	public String cargoUsuario;
	public int perfilVisible;

	//datos entrada
	public int idEntrada;
	public String fechaEntradaStr;
	public Date fechaEntrada;
	public long tiempoEnSeg;
	public Date fechaEntradaEnDispositivo;
	public String fechaEntradaEnDispositivoStr;
	public int tipoEntradaSala;
	public int tipoStaff;

	/**
	 * Date-based constructor. The device entry date is also formatted into
	 * fechaEntradaEnDispositivoStr.
	 */
	public DatosUsuarioEnSala(String alias,String foto, String nombreUsuario, String empresaUsuario, String cargoUsuario, 
			int perfilVisible, int idEntrada, String fechaEntradaStr, Date fechaEntrada, long tiempoEnSeg,
			Date fechaEntradaEnDispositivo, int tipoEntradaSala, int tipoStaff){

		this.alias = alias;
		this.foto = foto;
		this.nombreUsuario = nombreUsuario;
		this.empresaUsuario = empresaUsuario;
		this.cargoUsuario = cargoUsuario;
		this.perfilVisible = perfilVisible;
		this.idEntrada = idEntrada;
		this.fechaEntradaStr = fechaEntradaStr;
		this.fechaEntrada = fechaEntrada;
		this.tiempoEnSeg = tiempoEnSeg;
		this.fechaEntradaEnDispositivo = fechaEntradaEnDispositivo;
		this.tipoEntradaSala = tipoEntradaSala;
		this.tipoStaff = tipoStaff;


		// Two-digit day, two-digit month and four-digit year separated by slashes, formatted in
		// the JVM default time zone.
		SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yyyy");
		// A null device date makes format throw. The catch leaves fechaEntradaEnDispositivoStr
		// null, and the rest of the object is still built.
		try{

			this.fechaEntradaEnDispositivoStr = formateador.format(fechaEntradaEnDispositivo);
		}
		catch(Exception e){

			e.printStackTrace();
		}
	}

	/**
	 * Constructor en el que se presenta como parámetros enteros las fechas
	 * @param alias
	 * @param foto
	 * @param nombreUsuario
	 * @param empresaUsuario
	 * @param cargoUsuario
	 * @param perfilVisible
	 * @param idEntrada
	 * @param fechaEntradaStr
	 * @param fechaEntrada
	 * @param tiempoEnSeg
	 * @param fechaEntradaEnDispositivo
	 * @param fechaEntradaEnDispositivoStr
	 * @param tipoEntradaSala
	 * @param tipoStaff
	 */
	public DatosUsuarioEnSala(String alias, String foto, String nombreUsuario, String empresaUsuario,
			String cargoUsuario, int perfilVisible, int idEntrada, 
            String fechaEntradaStr,	long fechaEntrada, long tiempoEnSeg, long fechaEntradaEnDispositivo,
			String fechaEntradaEnDispositivoStr, int tipoEntradaSala, int tipoStaff){

		this.alias = alias;
		this.foto = foto;
		this.nombreUsuario = nombreUsuario;
		this.empresaUsuario = empresaUsuario;
		this.cargoUsuario = cargoUsuario;
		this.perfilVisible = perfilVisible;
		this.idEntrada = idEntrada;
		this.fechaEntradaStr = fechaEntradaStr;
		// The longs are read as milliseconds since the epoch. A value of 0 gives the epoch itself,
		// not null.
		this.fechaEntrada = new Date(fechaEntrada);
		this.tiempoEnSeg = tiempoEnSeg;
		this.fechaEntradaEnDispositivo = new Date(fechaEntradaEnDispositivo);
		// The string is stored as given, not derived from the long, so the two values may
		// disagree.
		this.fechaEntradaEnDispositivoStr = fechaEntradaEnDispositivoStr ;
		this.tipoEntradaSala = tipoEntradaSala;
		this.tipoStaff = tipoStaff;
	}

}
