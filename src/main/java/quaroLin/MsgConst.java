/*
 * Holds the byte codes for the messages exchanged with the server, and the tags that mark fields
 * inside them, as static final byte constants with no behaviour of their own. Each is a primitive
 * initialised with a constant expression, so the Java compiler copies its value into every class
 * that uses it. A changed code therefore only takes effect in callers after they are recompiled.
 * The tag constants at the end are bytes of the kind that VariableEntero.encode and
 * VariableString.encode take as their tag argument and write just before the encoded value.
 */
package quaroLin;

// Clase de constantes y datos que definen el mensaje que se intercambia con el servidor
public class MsgConst
{
	/* PDUs */
	public static final byte PDA_SRV_ALTA_SALA_V2_TAG = 0x54;
	/**
	 * Codes above 0x7f do not fit Java's signed byte range of -128 to 127, so they need the (byte)
	 * cast and the stored value wraps: 0xb3 = 179 is held as 179 - 256 = -77. Comparing this
	 * constant with an int holding 179 is false; compare it with a byte, or mask it with & 0xff
	 * first.
	 */
	public static final byte SRV_PDA_SALA_RADIO = (byte) 0xb3;
	public static final byte PDA_SVR_DAME_DATOS_USUARIO = (byte) 0xc1;
	public static final byte PDA_SVR_MODIFICAR_PASS_TAG = (byte) 0xcc;
	public static final byte PDA_SVR_RECUPERAR_PASS_TAG = (byte) 0xcb;
	public static final byte PDA_SVR_MODIFICAR_PERFIL_PUBLICO_TAG = (byte) 0xce;
	public static final byte PDA_SVR_COMPROBAR_PASS_USUARIO_TAG = (byte) 0xcd;
	public static final byte PDA_SVR_CAMBIAR_CORREO_USUARIO = (byte) 0xc5;
	public static final byte PDA_SVR_MODIFICAR_DATOS_USUARIO_TAG = (byte) 0xd1;
	public static final byte PDA_SVR_MODIFICAR_PERFIL_PRIVADO_TAG = (byte) 0xd3;
	public static final byte PDA_SVR_MODIFICAR_PERFIL_PROFESIONAL_TAG = (byte) 0xd2;
	public static final byte PDA_SVR_ANADIR_PERFIL_PUBLICO_TAG = (byte) 0xc7;
	public static final byte PDA_SVR_ANADIR_PERFIL_PRIVADO_TAG = (byte) 0xc6;
	public static final byte PDA_SVR_ANADIR_PERFIL_PROFESIONAL_TAG = (byte) 0xc8;
	public static final byte PDA_SVR_ACTIVAR_USUARIO = (byte) 0xc4;
	/**
	 * Written in decimal, unlike its neighbours: 108 is 0x6c, inside the signed byte range, so no
	 * cast is needed.
	 */
	public static final byte PDA_SVR_ENTRAR_O_SALIR_DE_SALAS_STAFF = 108;

	public static final byte PDA_SVR_ALTA_USUARIO_Y_DISPOSITIVO_TAG = (byte)0xd5;
	public static final byte PDA_SVR_ALTA_USUARIO_CON_APLICACION_TAG = (byte)0xda;
	
	
	/**
	 * 0x44 already fits in a byte, so the cast leaves it at 68. MsgConstChat has a constant with
	 * this same name set to 0xab, so the class qualifier decides which byte is used.
	 */
	public static final byte PDA_SVR_ACTUALIZAR_TOKEN_PUSH_DE_USUARIO = (byte)0x44;

	/**
	 * Values in this block are not in numeric order (0x30, 0x74, 0x29, ...), so checking whether a
	 * new code is free means searching every value in the class, including those above.
	 */
	public static final byte PDA_SRV_ACEPTAR_CONDICIONES_SALA = 0x30;
	public static final byte PDA_SRV_ANADIR_CHECKIN_USUARIO = 0x74;
	public static final byte PDA_SRV_ANADIR_O_BORRAR_ESPECTATIVA_USUARIO = 0x29;
	public static final byte PDA_SRV_ANADIR_O_MODIF_USUARIO_EN_AGENDA = 0x27;
	public static final byte PDA_SRV_ANADIR_PUNTO_CON_WIFIS_A_SALA = 0x5f;
	public static final byte PDA_SRV_BLOQUEAR_USUARIO_EN_SALA = 0x32;
	public static final byte PDA_SRV_BORRAR_COMENTARIO = 0x2d;
	public static final byte PDA_SRV_BORRAR_PUNTO_CON_WIFIS_DE_SALA = 0x60;
	public static final byte PDA_SRV_BORRAR_USUARIO_DE_AGENDA = 0x28;
	public static final byte PDA_SRV_BUSCAR_SALAS_POR_CLAVE_TAG = 0x7b;
	public static final byte PDA_SRV_BUSCAR_USUARIOS_RED_SOCIAL_TAG = 0x68;
	public static final byte PDA_SRV_CAMBIAR_ESTADO_TARJETA = 0x18;
	public static final byte PDA_SRV_COMPROBAR_PASS_SALA = 0x47;
	public static final byte PDA_SRV_COMPROBAR_SINCRONIZACION_DE_AGENDA = 0x2c;
	public static final byte PDA_SRV_CONFIRMAR_DESCARGA_DE_CONTACTOS_MODIF_AUTO = 0x5e;
	public static final byte PDA_SRV_CREAR_NUEVO_GRUPO = (byte) 0x97;
	public static final byte PDA_SRV_CREAR_TARJETA = (byte) 0x9c;
	public static final byte PDA_SRV_DAME_AGENDA_DE_USUARIO = 0x2a;
	public static final byte PDA_SRV_DAME_CONDICIONES_SALA = 0x2f;
	public static final byte PDA_SRV_DAME_CONFIGURACION_SALA = 0x3a;
	/**
	 * 0x75 is also the value of SRV_PDA_DATOS_CHECKIN_USUARIO. A switch over these codes therefore
	 * cannot have both as case labels, and the byte alone does not tell the two names apart.
	 */
	public static final byte PDA_SRV_DAME_DATOS_CHECKIN_USUARIO = 0x75;
	public static final byte PDA_SRV_DAME_DATOS_CHECKIN_USUARIO_DESDE_STAFF = 0x79;
	public static final byte PDA_SRV_DAME_DATOS_DE_USUARIO_EN_AGENDA = 0x52;
	public static final byte PDA_SRV_DAME_DATOS_PERFIL_PUBLICO = 0x5b;
	public static final byte PDA_SRV_DAME_DATOS_PETICION_A_DEP_STAFF = 0x72;
	/**
	 * Shares 0x6d with SRV_PDA_DEPARTAMENTO, and PDA_SRV_DAME_PETICIONES_DE_STAFF shares 0x6e with
	 * SRV_PDA_PETICION_STAFF, so the same switch restriction applies to each pair.
	 */
	public static final byte PDA_SRV_DAME_DEPARTAMENTOS_DE_SALA = 0x6d;
	public static final byte PDA_SRV_DAME_EXPECTATIVAS_AGENDA_SOBRE_MI = 0x50;
	public static final byte PDA_SRV_DAME_GRUPOS_BLOQUEADOS = 0x22;
	public static final byte PDA_SRV_DAME_GRUPOS_DE_USUARIO = (byte) 0x98;
	public static final byte PDA_SRV_DAME_INFO_MODIFICACIONES = 0x24;
	public static final byte PDA_SRV_DAME_LISTA_USUARIOS_BLOQUEADOS_EN_SALA = 0x33;
	public static final byte PDA_SRV_DAME_MENSAJES_BANDEJA_ENTRADA_O_SALIDA = 0x13;
	public static final byte PDA_SRV_DAME_MENSAJES_DE_GRUPO = (byte) 0x99;
	public static final byte PDA_SRV_DAME_MENSAJE_CON_ID = 0x11;
	public static final byte PDA_SRV_DAME_MIS_PETICIONES = 0x6f;
	public static final byte PDA_SRV_DAME_NOTIFICACIONES_NUEVAS = 0x58;
	public static final byte PDA_SRV_DAME_NOTIFICACION_CON_ID_TAG = 0x67;
	public static final byte PDA_SRV_DAME_NUM_NOTIF_NUEVAS = 0x57;
	public static final byte PDA_SRV_DAME_PETICIONES_DE_STAFF = 0x6e;
	public static final byte PDA_SRV_DAME_PETICIONES_DE_USUARIO = 0x73;
	public static final byte PDA_SRV_DAME_PUNTOS_CON_WIFIS_DE_SALA = 0x61;
	public static final byte PDA_SRV_DAME_REGIONES_STAFF = 0x78;
	public static final byte PDA_SRV_DAME_TARJETA = (byte) 0x9d;
	public static final byte PDA_SRV_DAME_TARJETAS_RECIBIDAS_O_PROPIAS = (byte) 0x9e;
	public static final byte PDA_SRV_DAME_ULTIMAS_SALAS_CREADAS = (byte) 0xd6;
	/**
	 * 0x76 is used three times in this class: here, by SRV_PDA_REGION_STAFF and by
	 * SRV_PDA_USUARIO_CHECKIN.
	 */
	public static final byte PDA_SRV_DAME_USUARIOS_CON_CHECKIN = 0x76;
	public static final byte PDA_SRV_DAME_USUARIOS_QUE_HAN_RECIBIDO_TARJETA = 0x19;
	public static final byte PDA_SRV_DAME_USUARIOS_RECIENTES_EN_SALA = (byte) 0x93;
	public static final byte PDA_SRV_DAME_VISITAS_A_USUARIO = 0x55;
	public static final byte PDA_SRV_ENTRAR_MEDIANTE_OTRA_APP_TAG = 0x36;
	public static final byte PDA_SRV_ENVIAR_MENSAJE = 0x10;
	public static final byte PDA_SRV_ENVIAR_MENSAJE_A_GRUPO = (byte) 0x96;
	public static final byte PDA_SRV_ENVIAR_TARJETA = (byte) 0x9f;
	public static final byte PDA_SRV_GESTIONAR_PETICION_STAFF = 0x71;
	public static final byte PDA_SRV_HACER_PETICION_STAFF = 0x70;
	public static final byte PDA_SRV_INVITAR_A_USUARIOS_POR_CORREO = 0x5d;
	public static final byte PDA_SRV_INVITAR_A_USUARIO_POR_TELEFONO = 0x5c;
	public static final byte PDA_SRV_MODIFICAR_GRUPO = 0x21;
	public static final byte PDA_SRV_MODIFICAR_MENSAJE = 0x12;
	public static final byte PDA_SRV_MODIFICAR_TARJETA = 0x17;
	public static final byte PDA_SRV_PETICION_SALAS_FAVORITAS = 0x1b;
	public static final byte PDA_SRV_RECUPERAR_COD_ACTIVACION_TAG = 0x39;
	public static final byte PDA_SRV_SALIR_DE_APLICACION = (byte) 0x91;
	public static final byte PDA_SRV_SILENCIAR_PETICIONES_STAFF = 0x77;
	public static final byte PDA_SRV_TARJETA = 0x26;
	public static final byte PDA_SRV_VALIDAR_CODIGO_QR_SALA_TAG = 0x66;
	public static final byte PDA_SRV_VINCULAR_CUENTA_OTRA_APP_TAG = 0x38;
	public static final byte PDA_SVR_ALTA_CLIENTE_TAG = (byte) 0xa7;
	public static final byte PDA_SVR_ALTA_DISPOSITIVO_TAG = (byte) 0xa1;
	public static final byte PDA_SVR_ALTA_SALA_2_TAG = (byte) 0xad;
	public static final byte PDA_SVR_ALTA_SALA_DE_PAGO_TAG = (byte) 0xc2;
	public static final byte PDA_SVR_ALTA_SALA_TAG = (byte) 0xa3;
	public static final byte PDA_SVR_ALTA_USUARIO_TAG = (byte) 0xa0;
	public static final byte PDA_SVR_ALTA_WIFI_TAG = (byte) 0xa2;
	public static final byte PDA_SVR_ANADIR_COMENTARIO_USUARIO_SALA = (byte) 0xa9;
	public static final byte PDA_SVR_ANADIR_ROL_USUARIO_SALA = (byte) 0xab;
	public static final byte PDA_SVR_ANADIR_SALA_A_WIFI_2_TAG = (byte) 0xae;
	public static final byte PDA_SVR_ANADIR_SALA_A_WIFI_TAG = (byte) 0xa4;
	/**
	 * MsgConstChat declares this name as 0xad, and PDA_SVR_CERRAR_SESION below (0x45 here) as
	 * 0xac. A static import of both classes makes these simple names ambiguous, and using them
	 * then fails to compile.
	 */
	public static final byte PDA_SVR_AVISO_A_USUARIOS_DE_SALA = 0x46;
	public static final byte PDA_SVR_BUSCAR_SALAS_EN_RADIO = (byte) 0xc3;
	public static final byte PDA_SVR_CAMBIAR_PERFIL_VISIBLE_TAG = (byte) 0xd9;
	public static final byte PDA_SVR_CERRAR_SESION = 0x45;
	public static final byte PDA_SVR_COMPROBAR_SI_ES_ADMIN_DE_SALAS = 0x1f;
	public static final byte PDA_SVR_CONSULTAR_IP_SERVIDOR_TAG = (byte) 0xca;
	public static final byte PDA_SVR_DAME_COMENTARIOS_SALA = (byte) 0xaa;
	public static final byte PDA_SVR_DAME_COMENTARIOS_SALA_ANTERIORES = (byte) 0xfa;
	public static final byte PDA_SVR_DAME_COMENTARIOS_SALA_ULTIMOS = 0x2e;
	public static final byte PDA_SVR_DAME_DATOS_PERFIL_TAG = (byte) 0xc9;
	public static final byte PDA_SVR_DAME_DATOS_PROPIOS_DE_PERFIL_TAG = (byte) 0xd4;
	public static final byte PDA_SVR_DAME_DATOS_SALA = (byte) 0xa8;
	public static final byte PDA_SVR_DAME_DATOS_SALA_CON_HTML = (byte) 0xfb;
	public static final byte PDA_SVR_DAME_DATOS_SALA_CON_ID = 0x1c;
	public static final byte PDA_SVR_DAME_ROLES_USUARIOS = (byte) 0xac;
	public static final byte PDA_SVR_DAME_SALAS_ADMINISTRADAS_POR_EL_USUARIO = 0x1e;
	public static final byte PDA_SVR_DAME_SALAS_DE_WIFIS_Y_GPS_TAG = 0x35;
	public static final byte PDA_SVR_DAME_USUARIOS_DE_SALA = 0x42;
	public static final byte PDA_SVR_ENTRAR_A_SALA = 0x40;
	/**
	 * 0xf1 is also ACK_TAG in this class and in MsgConstChat, so a byte of that value cannot
	 * identify which of them is meant.
	 */
	public static final byte PDA_SVR_PRUEBAS = (byte) 0xf1;
	public static final byte PDA_SVR_SALAS_EN_RADIO = (byte) 0xa6;
	public static final byte PDA_SVR_SALIR_DE_SALA = 0x41;
	public static final byte PDA_SVR_WIFIS_VISIBLES_2_TAG = (byte) 0xaf;
	public static final byte PDA_SVR_WIFIS_VISIBLES_TAG = (byte) 0xa5;
	public static final byte SRV_PDA_CONDICIONES_DE_SALA = 0x31;
	public static final byte SRV_PDA_CONFIGURACION_DE_SALA = 0x3b;
	public static final byte SRV_PDA_CONTACTO_DE_AGENDA = 0x2b;
	public static final byte SRV_PDA_CREDENCIALES_USUARIO_TAG = 0x37;
	public static final byte SRV_PDA_DATOS_CHECKIN_USUARIO = 0x75;
	public static final byte SRV_PDA_DATOS_SALA = (byte) 0xb2;
	public static final byte SRV_PDA_DATOS_USUARIO_CON_EXPECT_AGENDA = 0x51;
	public static final byte SRV_PDA_DATOS_USUARIO_TAG = (byte) 0xb6;
	public static final byte SRV_PDA_DEPARTAMENTO = 0x6d;
	public static final byte SRV_PDA_GRUPO_BLOQUEADO = 0x23;
	public static final byte SRV_PDA_GRUPO_DE_USUARIOS = (byte) 0x9a;
	public static final byte SRV_PDA_INFO_MODIFICACION_DE_GRUPO = 0x25;
	public static final byte SRV_PDA_INFO_PERFIL_SIN_RELLENAR = (byte) 0x92;
	public static final byte SRV_PDA_MENSAJE_CON_TODOS_LOS_DATOS = 0x15;
	public static final byte SRV_PDA_MENSAJE_DE_GRUPO = (byte) 0x9b;
	public static final byte SRV_PDA_MENSAJE_EN_LISTA = 0x14;
	public static final byte SRV_PDA_NOTIFICACION = 0x59;
	public static final byte SRV_PDA_PETICION_STAFF = 0x6e;
	public static final byte SRV_PDA_PUNTO_CON_WIFIS_DE_SALA = 0x62;
	public static final byte SRV_PDA_REGION_STAFF = 0x76;
	public static final byte SRV_PDA_TARJETA_EN_LISTA = 0x16;
	public static final byte SRV_PDA_USUARIO_BLOQUEADO_EN_SALA = 0x34;
	public static final byte SRV_PDA_USUARIO_CHECKIN = 0x76;
	public static final byte SRV_PDA_USUARIO_INFO = (byte) 0x94;
	public static final byte SRV_PDA_USUARIO_QUE_RECIBE_LA_TARJETA = 0x1a;
	public static final byte SRV_PDA_VISITA_A_USUARIO = 0x56;
	public static final byte SVR_PDA_COMENTARIO = (byte) 0xb4;
	public static final byte SVR_PDA_DATOS_PERFIL_PRIVADO_TAG = (byte) 0xb7;
	public static final byte SVR_PDA_DATOS_PERFIL_PROFESIONAL_TAG = (byte) 0xb9;
	public static final byte SVR_PDA_DATOS_PERFIL_PUBLICO_TAG = (byte) 0xb8;
	public static final byte SVR_PDA_DATOS_SALA_CON_HTML = (byte) 0xfc;
	public static final byte SVR_PDA_DATOS_USUARIO = 0x43;
	public static final byte SVR_PDA_IPS_SERVIDOR_TAG = (byte) 0xba;
	public static final byte SVR_PDA_ROL = (byte) 0xb5;
	public static final byte SVR_PDA_SALAS_WIFI_TAG = (byte) 0xb1;
	public static final byte SVR_PDA_TIPO_SALA = 0x1d;


	// Aqui defino los Tag que identifican los campos del mensaje

	public static final byte MENSAJE_CON_STRING_TAG = (byte)0xf8;
	/**
	 * MENS_ENTERO_TAG (0xf2) and ACK_TAG (0xf1) hold the same values as the constants of the same
	 * names in MsgConstChat. MENSAJE_CON_STRING_TAG (0xf8) has no counterpart there.
	 */
	public static final byte MENS_ENTERO_TAG = (byte)0xf2;
	public static final byte ACK_TAG = (byte)0xf1;

}
