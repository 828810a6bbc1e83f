/*
 * A second table of message byte codes plus the ACK_TAG and MENS_ENTERO_TAG field tags, all
 * compile-time constants. No value repeats within this class, though many repeat values that
 * MsgConst gives other names; for example, 0xa1 is PDA_SVR_ALTA_DISPOSITIVO_TAG there.
 */
package quaroLin;

public class MsgConstChat {
	// Mensajes VDF
	public static final byte PDA_SVR_DESCONECTAR_DE_SALA = (byte)0xa1;//-95;
	public static final byte PDA_SVR_ENTRAR_SALA = (byte)0xa0;//-96;
	public static final byte PDA_SVR_CONECTAR_A_SALA_SIN_ENTRAR = (byte)0xa6;//-90;
	
	/**
	 * The trailing notes give both readings of each code: 0xa7 is 167 unsigned, stored in a byte
	 * as 167 - 256 = -89.
	 */
	public static final byte PDA_SVR_CAMBIAR_ESTADO_SALA = (byte)0xa7;//167; -89;
	public static final byte PDA_SVR_ENTRAR_SALA_CON_MISMA_CONEXION = (byte)0xa5;//165; -91;
	public static final byte SVR_PDA_USUARIO_DESCONECTADO_DE_SALA = (byte)0xb1;//-79;
	public static final byte SVR_PDA_USUARIO_CONECTADO_A_SALA = (byte)0xb0;//-80;
	
	public static final byte PDA_SVR_ACTUALIZAR_DATOS_USUARIO = (byte)0xaa;//-86;
	
	
	public static final byte PDA_SVR_ENVIAR_MENSAJE_A_TODOS = (byte)0xa3; //-93
	public static final byte PDA_SVR_ENVIAR_MENSAJE_A_USUARIO = (byte)0xa2; // -94;

	public static final byte PDA_SVR_DESCONECTAR_DE_TODAS_LAS_SALAS = (byte)0xa8; // -88;
	
	
	/**
	 * Same name as MsgConst.PDA_SVR_CERRAR_SESION but a different value (0xac here, 0x45 there),
	 * so the class qualifier decides which byte is sent.
	 */
	public static final byte PDA_SVR_CERRAR_SESION = (byte)0xac; // -84;
	public static final byte PDA_SVR_ACTUALIZAR_TOKEN_PUSH_DE_USUARIO = (byte)0xab; // -85
	
	public static final byte SVR_PDA_MENSAJE_A_USUARIO = (byte)0xb2; // -78;
	public static final byte SVR_PDA_MENSAJE_A_TODOS = (byte)0xb3; // -77;
	public static final byte PDA_SVR_AVISO_A_USUARIOS_DE_SALA = (byte)0xad; // -83

	public static final byte SRV_PDA_AVISO_A_USUARIO = (byte)0xf7;

	// Mensajes LM
	public static final byte PDA_SVR_CONSULTAR_USUARIOS_EN_SALA_DE_ZONA = (byte)0xc0; //-64;
	public static final byte PDA_SRV_ENVIAR_AVISO_A_USUARIO = (byte) 0xf6;
	public static final byte PDA_SVR_ACTUALIZAR_USUARIOS = (byte) 0xa4;



	public static final byte ACK_TAG = (byte)0xf1;
	public static final byte MENS_ENTERO_TAG = (byte)0xf2;

	public static final byte SVR_PDA_ALIAS_USUARIO = (byte)0xb4; // -76;
	public static final byte SVR_PDA_ALIAS_CON_FOTO = (byte)0xb5; // -75;
}
