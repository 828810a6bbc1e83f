package util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Guarda objetos en SharedPreferences como JSON (Gson). Los cambios se escriben con commit().
 */
public class ComplexPreferences {
	private static Gson gson = new Gson();
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	private ComplexPreferences(Context context, String nombre, int modo) {
		preferences = context.getSharedPreferences(nombre, modo);
		editor = preferences.edit();
	}

	public static ComplexPreferences getComplexPreferences(Context context, String nombre, int modo) {
		return new ComplexPreferences(context, nombre, modo);
	}

	/** Un objeto null se guarda como "null" y getObject lo devuelve como null. */
	public void putObject(String clave, Object objeto) {
		editor.putString(clave, gson.toJson(objeto));
	}

	public void commit() {
		editor.commit();
	}

	/** Devuelve null si la clave no existe. */
	public <T> T getObject(String clave, Class<T> clase) {
		String json = preferences.getString(clave, null);
		if (json == null) return null;
		return gson.fromJson(json, clase);
	}
}
