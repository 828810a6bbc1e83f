package util;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cifrado AES de los mensajes que se intercambian con los servidores (ConexionServidor, ConexionChat
 * y ConexionIP). La clave es la misma en los dos extremos. Modo CBC con relleno PKCS5: el resultado
 * de encriptarAES es el vector de inicializacion (16 bytes, aleatorio) seguido del texto cifrado, y
 * desencriptarAES lo separa de nuevo. Los dos devuelven null si algo falla. No usa clases de
 * Android, para que el servidor de pruebas pueda usarla tal cual.
 */
public class EncriptacionAES {

	private static final String TRANSFORMACION = "AES/CBC/PKCS5Padding";
	private static final byte[] CLAVE = {
		(byte) 0x3a, (byte) 0x91, (byte) 0x5c, (byte) 0x07, (byte) 0xe4, (byte) 0x2b, (byte) 0x68, (byte) 0xd0,
		(byte) 0x1f, (byte) 0xa6, (byte) 0x73, (byte) 0xbe, (byte) 0x49, (byte) 0x05, (byte) 0xc2, (byte) 0x8d };
	private static final int TAM_IV = 16;

	private SecretKeySpec clave;
	private SecureRandom aleatorio;

	public EncriptacionAES() {
		clave = new SecretKeySpec(CLAVE, "AES");
		aleatorio = new SecureRandom();
	}

	public byte[] encriptarAES(byte[] datos) {
		try {
			byte[] iv = new byte[TAM_IV];
			aleatorio.nextBytes(iv);
			Cipher cifrador = Cipher.getInstance(TRANSFORMACION);
			cifrador.init(Cipher.ENCRYPT_MODE, clave, new IvParameterSpec(iv));
			byte[] cifrado = cifrador.doFinal(datos);
			byte[] resultado = Arrays.copyOf(iv, TAM_IV + cifrado.length);
			System.arraycopy(cifrado, 0, resultado, TAM_IV, cifrado.length);
			return resultado;
		} catch (Exception e) {
			return null;
		}
	}

	public byte[] desencriptarAES(byte[] datos) {
		try {
			Cipher cifrador = Cipher.getInstance(TRANSFORMACION);
			cifrador.init(Cipher.DECRYPT_MODE, clave, new IvParameterSpec(datos, 0, TAM_IV));
			return cifrador.doFinal(datos, TAM_IV, datos.length - TAM_IV);
		} catch (Exception e) {
			return null;
		}
	}
}
