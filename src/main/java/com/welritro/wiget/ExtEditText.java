// Stand-in for the validating EditText of the EditText-validation library the app used (not
// served); it keeps that library's attributes and error strings (this package's R).
package com.welritro.wiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Patterns;
import android.widget.EditText;

import com.welritro.editetxtvalidators.Validator;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * EditText that checks its text with a list of validators and shows the first failure through
 * setError. The attribute validate adds one check by type (values below); errorString and
 * emptyErrorString replace its messages, validatorRegexp is the pattern of the regexp type. With
 * auto (default true) the text is checked on every change while there are validators.
 */
public class ExtEditText extends EditText {

	// Values of the validate attribute.
	public static final int NOCHECK = 0;
	public static final int REGEXP = 1;
	public static final int NUMERIC = 2;
	public static final int ALPHA = 3;
	public static final int ALPHANUMERIC = 4;
	public static final int EMAIL = 5;
	public static final int CREDITCARD = 6;
	public static final int PHONE = 7;
	public static final int DOMAINNAME = 8;
	public static final int IPADDRESS = 9;
	public static final int WEBURL = 10;
	public static final int ALPHANUMERICSPACE = 11;
	public static final int EMPTY = 12;

	private ArrayList<Validator> validadores = new ArrayList<Validator>();
	private boolean auto = true;

	public ExtEditText(Context context) {
		super(context);
	}

	public ExtEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		inicializacion(context, attrs);
	}

	public ExtEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inicializacion(context, attrs);
	}

	private void inicializacion(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExtEditText);
		int tipo = a.getInt(R.styleable.ExtEditText_validate, NOCHECK);
		String error = a.getString(R.styleable.ExtEditText_errorString);
		String errorVacio = a.getString(R.styleable.ExtEditText_emptyErrorString);
		String regexp = a.getString(R.styleable.ExtEditText_validatorRegexp);
		auto = a.getBoolean(R.styleable.ExtEditText_auto, true);
		a.recycle();

		if (tipo != NOCHECK) {
			addValidator(new NoVacio(errorVacio != null ? errorVacio : context.getString(R.string.error_field_must_not_be_empty)));
		}

		Pattern patron = null;
		int idError = 0;
		switch (tipo) {
			case REGEXP: patron = Pattern.compile(regexp); idError = R.string.error_regexp_not_valid; break;
			case NUMERIC: patron = Pattern.compile("\\d+"); idError = R.string.error_only_numeric_digits_allowed; break;
			case ALPHA: patron = Pattern.compile("[A-Za-z]+"); idError = R.string.error_only_standard_letters_are_allowed; break;
			case ALPHANUMERIC: patron = Pattern.compile("[A-Za-z0-9]+"); idError = R.string.error_this_field_cannot_contain_special_character; break;
			case ALPHANUMERICSPACE: patron = Pattern.compile("[A-Za-z0-9 ]+"); idError = R.string.error_this_field_cannot_contain_special_character; break;
			case EMAIL: patron = Patterns.EMAIL_ADDRESS; idError = R.string.error_email_address_not_valid; break;
			case CREDITCARD: patron = Pattern.compile("\\d{13,19}"); idError = R.string.error_creditcard_number_not_valid; break;
			case PHONE: patron = Patterns.PHONE; idError = R.string.error_phone_not_valid; break;
			case DOMAINNAME: patron = Patterns.DOMAIN_NAME; idError = R.string.error_domain_not_valid; break;
			case IPADDRESS: patron = Patterns.IP_ADDRESS; idError = R.string.error_ip_not_valid; break;
			case WEBURL: patron = Patterns.WEB_URL; idError = R.string.error_url_not_valid; break;
		}
		if (patron != null) {
			addValidator(new ConPatron(error != null ? error : context.getString(idError), patron));
		}

		addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) {
				if (auto && !validadores.isEmpty()) {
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

	private static class NoVacio extends Validator {
		NoVacio(String errorMessage) {
			super(errorMessage);
		}

		@Override
		public boolean isValid(EditText et) {
			return et.getText().length() > 0;
		}
	}

	private static class ConPatron extends Validator {
		private Pattern patron;

		ConPatron(String errorMessage, Pattern patron) {
			super(errorMessage);
			this.patron = patron;
		}

		@Override
		public boolean isValid(EditText et) {
			return patron.matcher(et.getText()).matches();
		}
	}
}
