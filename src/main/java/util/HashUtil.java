package util;

import java.security.MessageDigest;

/**
 * Resumenes que se envian al servidor en lugar de las contrasenas: SHA-256 en hexadecimal
 * (minusculas) del texto en UTF-8.
 */
public class HashUtil {

	/** Resumen de la contrasena de un usuario. */
	public static String GetHash(String texto) {
		return sha256(texto);
	}

	/** Resumen de la contrasena de una sala. */
	public static String GetHashSala(String texto) {
		return sha256(texto);
	}

	private static String sha256(String texto) {
		try {
			byte[] resumen = MessageDigest.getInstance("SHA-256").digest(texto.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : resumen)
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
