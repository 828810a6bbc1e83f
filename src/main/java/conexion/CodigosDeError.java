/*
 * Holds result codes as public static final int constants, with no methods or instance state, so
 * callers compare a returned int against these names. Zero means success, and every other value
 * declared here is negative and unique within this class, so a sign test separates success from
 * failure. Each name starts with a prefix that groups related codes, and the values are not
 * declared in numeric order. These are compile-time constants, so Java copies their values into
 * the classes that use them, and changing a number here needs those classes recompiled.
 */
package conexion;

public class CodigosDeError {
	/**
	 * Zero is the only non-negative value, so a check such as result < 0 covers every failure code
	 * declared in this class.
	 */
	public final static int GE_SIN_ERRORES = 0;
	public final static int GE_ERROR_CONEXION = -1;
	public final static int GE_ERROR_DESCONOCIDO = -2;
	/**
	 * This is a different value from DI_DISPOSITIVO_NO_REGISTRADO (-57), so a caller testing for
	 * one of them does not match the other.
	 */
	public final static int GE_DISP_NO_REGISTRADO= -3;
	public final static int GE_ERROR_DECODIFICAR= -4;
	public final static int GE_ERROR_CONEXION_BD = -5;
	/**
	 * Values -6 and -7 are not declared in this class, so the general group jumps from -5 to -8.
	 */
	public final static int GE_ERROR_DEBE_ACTUALIZAR_OBLIGATORIAMENTE = -8;
	public final static int GE_VERSION_DEL_SISTEMA_OPERATIVO_INCOMPATIBLE  = -9;
	public final static int GE_ERROR_POR_MANTENIMIENTO_DE_SERVIDORES = -10;
	
	/**
	 * The earliest groups each take their own band of ten (-11 and -12, -21 and -22, -31 to -33,
	 * -41 to -50). From -51 on, values are handed out in sequence whatever the prefix, so the
	 * number no longer shows the group.
	 */
	public final static int US_USUARIO_YA_REGISTRADO = -11;
	public final static int US_ERROR_AL_INSERTAR_USUARIO = -12;
	public final static int DI_DISP_YA_REGISTRADO = -21;
	public final static int DI_ERROR_AL_INSERTAR_DISPOSITIVO = -22;
	public final static int WI_ERROR_ALTA_WIFI = -31;
	public final static int WI_NO_EXISTE_WIFI = -32;
	public final static int WI_MAXIMO_SALAS_CONSULTADAS_SUPERADO = -33;
	public final static int SA_WIFI_NO_REGISTRADA = -41;
	public final static int SA_NOMBRE_SALA_YA_EXISTE_EN_WIFI = -42;
	public final static int SA_ERROR_AL_INSERTAR_LA_SALA_EN_WIFI = -43;
	public final static int SA_ERROR_AL_INSERTAR_LA_SALA = -44;
	public final static int SA_ERROR_LIMITE_SALAS_CREADAS_SUPERADO = -45;
	public final static int SA_EXISTE_SALA_DE_PAGO = -46;
	public final static int SA_MAXIMO_DE_SALAS_EN_WIFI_SUPERADO = -47;
	public final static int SA_WIFI_BLOQUEADA_INTENTALO_MAS_TARDE = -48;
	public final static int SA_NO_SE_PUEDE_ANADIR_MAS_PUNTOS_DE_ACCESO_A_SALA = -49;
	public final static int SA_FECHA_FIN_DEMASIADO_LARGA = -50;
	public final static int CL_CLIENTE_YA_EXISTE = -51;
	public final static int CO_ERROR_AL_INSERTAR_COMENTARIO = -52;
	public final static int SA_FECHA_FIN_ANTERIOR_A_ACTUAL = -53;
	public final static int SA_FECHA_INICIO_MUY_ANTERIOR_A_ACTUAL = -54;
	public final static int SA_USUARIO_YA_HA_CREADO_SALA_EN_WIFI = -55;
	public final static int US_USUARIO_NO_REGISTRADO = -56;
	public final static int DI_DISPOSITIVO_NO_REGISTRADO = -57;
	public final static int SA_EL_USUARIO_NO_PUEDE_MODIFICAR_LA_SALA = -58;
	public final static int SA_RADIO_DEMASIADO_GRANDE = -59;
	public final static int US_ERROR_AL_ENVIAR_CORREO = -60;
	public final static int US_ERROR_AL_VALIDAR_USUARIO = -61;	
	public final static int AC_CODIGO_INCORRECTO = -62;
	public final static int AC_NO_TIENE_COD_VALIDACION = -63;
	public final static int AC_FECHA_CADUCADA = -64;
	public final static int AC_NUM_INTENTOS_SUPERADO = -65;
	public final static int AC_CODIGO_NO_COINCIDE = -66;
	public final static int US_ERROR_AL_CAMBIAR_CORREO = -67;
	public final static int US_DATOS_CUENTA_BLOQUEADOS_TEMPORALMENTE = -68;
	public final static int US_PASS_INCORRECTO = -69;
	public final static int PF_ERROR_AL_CREAR_PERFIL = -70;
	public final static int RE_ERROR_CODIGO_PASS_INCORRECTO = -71;
	/**
	 * This is a separate value from US_USUARIO_NO_ACTIVADO_NO_ENTRA (-110), so code that handles
	 * one of them does not handle the other.
	 */
	public final static int US_USUARIO_NO_ACTIVADO_ENTRA = -72;
	public final static int PF_ERROR_AL_MODIFICAR_PERFIL = -73;
	public final static int PF_NO_TIENE_PERFIL = -74;
	public final static int DI_DISPOSITIVO_CON_DEMASIADOS_USUARIOS = -75;
	public final static int US_TIPO_APLICACION_INCORRECTA = -76;
	public final static int US_USUARIO_YA_REGISTRADO_CON_APLICACION = -77;
	public final static int US_CORREO_YA_EXISTE = -78;
	public final static int SA_PASS_DE_ENTRADA_A_SALA_INCORRECTO = -79;
	public final static int PF_DEBE_RELLENAR_PERFIL = -80;
	/**
	 * Numbering resumes at -87 after PF_DEBE_RELLENAR_PERFIL (-80), and -93 is skipped before
	 * TA_EL_USUARIO_NO_TIENE_PERMISOS_PARA_CREAR_TARJETA.
	 */
	public final static int GR_ERROR_ALIAS_NO_REGISTRADO = -87;
	public final static int TA_LIMITE_DE_TARJETAS_CREADAS_SUPERADO = -88;
	public final static int TA_EL_USUARIO_YA_TIENE_UNA_TARJETA_CON_ESE_NOMBRE = -89;
	public final static int TA_LA_TARJETA_NO_PERTENECE_A_USUARIO = -90;
	public final static int TA_EL_USUARIO_NO_TIENE_PERMISO_PARA_CONSULTAR_LA_TARJETA = -91;
	public final static int TA_ALIAS_DE_USUARIO_NO_EXISTE = -92;
	public final static int TA_EL_USUARIO_NO_TIENE_PERMISOS_PARA_CREAR_TARJETA = -94;
	public final static int US_NO_ES_AMIN_DE_SALAS = -95;
	public final static int INFO_MOD_DEMASIADAS_MODIFICACIONES = -96;
	public final static int AG_DEBE_ACTUALIZAR_LA_AGENDA = -97;
	public final static int AG_CONTACTO_YA_ESTABA_EN_AGENDA = -98;
	public final static int AS_USUARIO_NO_ES_ADMINISTRADOR_DE_SALA = -99;
	public final static int CS_USUARIO_HA_RECHAZADO_LAS_CONDICIONES_DE_SALA = -100;
	public final static int CS_MOSTRAR_CONDICIONES_DE_SALA = -101;
	public final static int BS_ALIAS_A_BLOQUEAR_NO_EXISTE = -102;
	public final static int US_USUARIO_BLOQUEADO_EN_SALA = -103;
	public final static int US_USUARIO_BLOQUEADO_POR_ADMIN = -104;
	public final static int DI_DISPOSITIVO_BLOQUEADO_POR_ADMIN = -105;
	public final static int US_TOKEN_OTRA_APP_NO_VALIDO = -106;
	public final static int VI_CUENTA_YA_VINCULADA = -107;
	public final static int VI_CUENTA_VINCULADA_A_OTRO_USUARIO = -108;
	public final static int VI_ERROR_AL_VALIDAR_CUENTA = -109;
	
	//Datos de contacto
	public final static int PF_PERFIL_NO_VISIBLE=-119;
	
	/**
	 * It is declared after -119 but continues the run that ends at VI_ERROR_AL_VALIDAR_CUENTA
	 * (-109), with -111 following, so declaration order does not track value here.
	 */
	public final static int US_USUARIO_NO_ACTIVADO_NO_ENTRA = -110;
	
	//El usuario ya está activado. No es necesario que active de nuevo su cuenta.
	public final static int US_USUARIO_YA_ACTIVADO = -111;
	
	//Coordenada incorrecta cuándo crea una sala
	public final static int SA_COORDENADA_INCORRECTA = -120;
	
	/**
	 * SA_SALA_CADUCADA (-121) and QR_SALA_CADUCADA (-137) are different values, so a check against
	 * one does not catch the other.
	 */
	public final static int SA_SALA_CADUCADA = -121;
	
	/**
	 * The three CH codes take -145 to -147. The constants after them count back from -143 to -131,
	 * with -140 and -144 not declared.
	 */
	public final static int CH_NO_TIENE_CHECKIN = -145;
	
	public final static int CH_CHECKIN_CADUCADO = -146;
	
	public final static int CH_HABITACION_ASIGNADA_A_OTRO_USUARIO = -147;
	
	public final static int STAFF_PETICION_GESTIONADA_POR_OTRO_USUARIO = -143;
	
	public final static int VI_BUSQUEDA_AMIGOS_FACEBOOK_RECIENTE = -142;
	
	//El usuario ya tiene una cuenta vinculada y no puede agregar otra
	public final static int VI_EL_USUARIO_YA_TIENE_VINCULADA_UNA_CUENTA = -141;
	
	//QR POR DISTANCIA MINIMA
	public final static int QR_CODIGO_CON_DISTANCIA_MIMIMA = -139;
	
	//QR AUN NO ACTIVADO
	public final static int QR_CODIGO_AUN_NO_ACTIVADO = -138;
	
	//QR CADUCADO
	public final static int QR_SALA_CADUCADA = -137;
	
	//QR CÓDIGO NO VÁLIDO
	public final static int QR_CODIGO_NO_VALIDO = -135;
	
	//Ya existe un punto de interes con el mismo nombre
	public final static int PU_NOMBRE_DE_PUNTO_YA_EXISTE = -134;
	
	public final static int AG_SINCRONIZAR_POR_MOD_AUTOMATICA = -133;
	
	//EL usuario ya existe en la sala a la que va a ser invitado
	public final static int INV_EL_USUARIO_YA_EXISTE_EN_SPOT = -132;
	
	//Se ha invitado ya a demasiadas personas recientemente
	public final static int INV_YA_LE_HA_INVITADO_DEMASIADAS_VECES = -131;


	/**
	 * It is declared last, but its value -136 falls between QR_SALA_CADUCADA (-137) and
	 * QR_CODIGO_NO_VALIDO (-135), which fills the QR run from -135 to -139.
	 */
	public final static int QR_CODIGO_CADUCADO = -136;

}
