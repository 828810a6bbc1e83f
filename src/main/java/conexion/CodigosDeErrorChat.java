/*
 * Holds chat result codes as int constants, with zero for success and unique negative values for
 * failures. Several values coincide with CodigosDeError but name other conditions, so a code can
 * only be read against the class that produced it.
 */
package conexion;

public class CodigosDeErrorChat {
	public final static int GE_SIN_ERRORES = 0;
	public final static int GE_ERROR_DESCONOCIDO = -2;
	public final static int GE_DISP_NO_REGISTRADO= -3;
	public final static int GE_ERROR_DECODIFICAR= -4;
	/**
	 * Here -5 is GE_ERROR_EN_CONEXION, while in CodigosDeError it is GE_ERROR_CONEXION_BD. Also,
	 * -1 is not declared in this class.
	 */
	public final static int GE_ERROR_EN_CONEXION = -5;

	
	
	public final static int US_USUARIO_YA_ESTA_EN_SALA = -11;
	public final static int US_USUARIO_NO_REGISTRADO = -12;
	public final static int US_USUARIO_NO_TIENE_CONEXION_ABIERTA = -13;
	public final static int US_USUARIO_YA_TIENE_CONEXION_ABIERTA = -14;
	public final static int US_USUARIO_NO_ESTA_EN_LA_SALA = -15;
	public final static int US_USUARIO_NO_ACTIVADO = -16;
	public final static int US_NO_ES_ADMIN_DE_SALA = -19;
	
	
	public final static int SA_SALA_NO_EXISTE = -31;
	public final static int SA_ERROR_AL_CAMBIAR_DE_SALA = -32;
	public final static int SA_ERROR_SALA_COMPLETA = -33;
	
	/**
	 * These are declared after the SA group, yet numbered -21 to -23, which falls between the US
	 * and SA bands.
	 */
	public final static int ME_ERROR_COD_SESION = -21;
	public final static int ME_USUARIO_NO_ESTA_EN_SALA = -22;
	public final static int ME_ERROR_AL_ENVIAR_MENSAJE = -23;
	
	
	public final static int AV_USUARIO_DESTINO_NO_TIENE_CONEXION = -41;
	public final static int AV_ERROR_RECEPTOR_NO_ACTUALIZADO = -42;
	public final static int AV_TIPO_AVISO_INVALIDO = -43;
	public final static int AV_RECEPTOR_NO_TIENE_PUSH = -44;
	public final static int AV_GRUPO_SILENCIADO_O_BLQUEADO = -46;
	public final static int AV_GRUPO_NO_EXISTE = -47;
	
	
}
