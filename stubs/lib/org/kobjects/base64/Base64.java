// Stand-in for kobjects' Base64, written for this app's calls (imagenes.ServidorDeImagenes): hands
// on to android.util.Base64.
package org.kobjects.base64;

public class Base64 {

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
