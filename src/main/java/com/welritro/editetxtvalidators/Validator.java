// Stand-in for the validator base type of the EditText-validation library the app used (not
// served): a check on an EditText's text plus the message shown when it fails.
package com.welritro.editetxtvalidators;

import android.widget.EditText;

/**
 * One check on the text of an EditText. Two validators of the same class are equal, so a field
 * can drop a validator through a new instance of it.
 */
public abstract class Validator {

	protected String errorMessage;

	public Validator(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public abstract boolean isValid(EditText et);

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass();
	}

	@Override
	public int hashCode() {
		return getClass().hashCode();
	}
}
