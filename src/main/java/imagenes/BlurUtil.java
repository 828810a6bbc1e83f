package imagenes;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.RenderScript;

/**
 * Desenfoque de imagenes para los fondos. Los que llaman usan el algoritmo 1 con radios de hasta
 * 50, mas de lo que admite el desenfoque de RenderScript (25), asi que se hace en Java: un
 * desenfoque de caja horizontal y vertical, repetido tres veces para que se parezca a uno
 * gaussiano.
 */
public class BlurUtil {

	/**
	 * Desenfoca el bitmap (debe ser mutable) sobre si mismo y lo devuelve.
	 */
	public static Bitmap blur(RenderScript rs, Context context, Bitmap bitmap, int radio, int algoritmo) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		int[] aux = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		for (int i = 0; i < 3; i++) {
			pasada(pix, aux, w, h, radio, 1, w);
			pasada(aux, pix, h, w, radio, w, 1);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Media movil de ancho 2*radio+1 a lo largo de cada linea. Con paso 1 y salto w recorre filas,
	 * con paso w y salto 1 columnas. Los bordes repiten el pixel extremo.
	 */
	private static void pasada(int[] origen, int[] destino, int largo, int lineas, int radio, int paso, int salto) {
		int div = 2 * radio + 1;
		for (int l = 0; l < lineas; l++) {
			int base = l * salto;
			int a = 0, r = 0, g = 0, b = 0;
			for (int k = -radio; k <= radio; k++) {
				int c = origen[base + Math.min(Math.max(k, 0), largo - 1) * paso];
				a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
			}
			for (int x = 0; x < largo; x++) {
				destino[base + x * paso] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
				int sale = origen[base + Math.max(x - radio, 0) * paso];
				int entra = origen[base + Math.min(x + radio + 1, largo - 1) * paso];
				a += (entra >>> 24) - (sale >>> 24);
				r += ((entra >> 16) & 0xff) - ((sale >> 16) & 0xff);
				g += ((entra >> 8) & 0xff) - ((sale >> 8) & 0xff);
				b += (entra & 0xff) - (sale & 0xff);
			}
		}
	}
}
