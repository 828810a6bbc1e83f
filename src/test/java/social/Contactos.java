/*
 * A fake contacts provider for tests, backed by two static lists that tests fill and clear: one of
 * {name, phone} and one of {name, email}. Each query builds a fresh cursor from one of the lists.
 * A query on the Email content URI reads the email list, and any other URI reads the phone list.
 * Writes change nothing.
 */
package social;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

/** Los contactos del teléfono para las pruebas: nombre y teléfono o correo, servidos por el proveedor de contactos. */
public class Contactos extends ContentProvider {

	/**
	 * Each entry is {display name, number or address}. The lists keep their contents across tests
	 * until cleared.
	 */
	static final List<String[]> telefonos = new ArrayList<String[]>(), correos = new ArrayList<String[]>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] columnas, String seleccion, String[] args, String orden) {
		boolean correo = uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI);
		// Rows are built with exactly the columns the caller asked for.
		MatrixCursor c = new MatrixCursor(columnas);
		int id = 1;
		for (String[] fila : correo ? correos : telefonos) {
			Object[] valores = new Object[columnas.length];
			for (int i = 0; i < columnas.length; i++) {
				// Phone.NUMBER is the data1 column, the same name as Email.ADDRESS, so an email
				// query gets the address from fila[1] as well. Any other column gets the row
				// counter, for example 2 for the second row.
				if (columnas[i].equals(ContactsContract.Data.DISPLAY_NAME))
					valores[i] = fila[0];
				else if (columnas[i].equals(ContactsContract.CommonDataKinds.Phone.NUMBER))
					valores[i] = fila[1];
				else
					valores[i] = id;
			}
			c.addRow(valores);
			id++;
		}
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
