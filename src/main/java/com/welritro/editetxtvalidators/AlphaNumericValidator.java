// Stand-in for the alphanumeric validator of the EditText-validation library the app used (not
// served).
package com.welritro.editetxtvalidators;

import android.widget.EditText;

/**
 * Valid when the text is not empty and holds only letters and digits.
 */
public class AlphaNumericValidator extends Validator {

	public AlphaNumericValidator(String errorMessage) {
		super(errorMessage);
	}

	@Override
	public boolean isValid(EditText et) {
		String texto = et.getText().toString();
		for (int i = 0; i < texto.length(); i++) {
			if (!Character.isLetterOrDigit(texto.charAt(i))) {
				return false;
			}
		}
		return texto.length() > 0;
	}
}
