package util;

import android.app.Activity;

import java.util.Locale;

/**
 * Comprueba si un mensaje lleva palabrotas antes de publicarlo.
 */
public class FiltroPalabrotas {
	private static final String[] PALABROTAS = { "puta", "puto", "putas", "putos", "mierda", "mierdas", "cabron", "cabrona",
			"cabrones", "gilipollas", "joder", "coño", "polla", "pollas", "hostia", "hostias", "cojones", "capullo",
			"imbecil", "subnormal", "maricon", "zorra", "follar", "hijoputa" };

	public FiltroPalabrotas(Activity actividad) {
	}

	/**
	 * Devuelve true si alguna palabra del mensaje es una palabrota, sin mirar mayusculas ni
	 * tildes ("Cabrón" cuenta).
	 */
	public boolean comprobarMensaje(String mensaje) {
		String texto = mensaje.toLowerCase(new Locale("es")).replace('á', 'a').replace('é', 'e').replace('í', 'i')
				.replace('ó', 'o').replace('ú', 'u');
		for (String palabra : texto.split("[^\\p{L}\\p{N}]+")) {
			for (String palabrota : PALABROTAS) {
				if (palabra.equals(palabrota)) return true;
			}
		}
		return false;
	}
}
