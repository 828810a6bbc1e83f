// Stand-in for the validating EditText of the EditText-validation library the app used (not
// served): only what the app uses, validators added and removed in code.
package com.welritro.wiget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.welritro.editetxtvalidators.Validator;

import java.util.ArrayList;

/**
 * EditText that checks its text with a list of validators on every change, while it has any,
 * and shows the first failure through setError.
 */
public class ExtEditText extends EditText {

	private ArrayList<Validator> validadores = new ArrayList<Validator>();

	public ExtEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) {
				if (!validadores.isEmpty()) {
					testValidity();
				}
			}
		});
	}

	/**
	 * A validator of a class the field already holds is not added twice.
	 */
	public void addValidator(Validator v) {
		if (!validadores.contains(v)) {
			validadores.add(v);
		}
	}

	/**
	 * Removes the validator of the same class as v.
	 */
	public void delValidator(Validator v) {
		validadores.remove(v);
	}

	/**
	 * True when every validator accepts the text; otherwise the first failing one's message is
	 * shown on the field.
	 */
	public boolean testValidity() {
		for (Validator v : validadores) {
			if (!v.isValid(this)) {
				setError(v.getErrorMessage());
				return false;
			}
		}
		setError(null);
		return true;
	}
}
