package com.welritro.wiget;

public final class R {
    public static final class attr {
		public static final int auto = 2130771992;
		public static final int emptyErrorString = 2130771990;
		public static final int errorString = 2130771989;
		public static final int validate = 2130771988;
		public static final int validatorRegexp = 2130771991;
    }
    public static final class id {
		public static final int alpha = 2131361811;
		public static final int alphaNumeric = 2131361812;
		public static final int alphaNumericSpace = 2131361813;
		public static final int creditCard = 2131361814;
		public static final int domainName = 2131361815;
		public static final int email = 2131361816;
		public static final int empty = 2131361817;
		public static final int ipAddress = 2131361818;
		public static final int nocheck = 2131361819;
		public static final int numeric = 2131361820;
		public static final int phone = 2131361821;
		public static final int regexp = 2131361822;
		public static final int webUrl = 2131361823;
    }
    public static final class string {
    	
    	public static final int error_creditcard_number_not_valid = 0x7f050306;
    	public static final int error_domain_not_valid = 0x7f050307;
    	public static final int error_email_address_not_valid = 0x7f050308;
    	public static final int error_field_must_not_be_empty = 0x7f050309;
    	public static final int error_ip_not_valid = 0x7f05030a;
    	public static final int error_only_numeric_digits_allowed = 0x7f05030b;
    	public static final int error_only_standard_letters_are_allowed = 0x7f05030c;
    	public static final int error_phone_not_valid = 0x7f05030d;
    	public static final int error_regexp_not_valid = 0x7f05030e;
    	public static final int error_this_field_cannot_contain_special_character = 0x7f05030f;
    	public static final int error_url_not_valid = 0x7f050310;
    }
    public static final class styleable {
        public static final int[] ExtEditText = {
			0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017,
			0x7f010018
		};
        public static final int ExtEditText_auto = 4;
        public static final int ExtEditText_emptyErrorString = 2;
        public static final int ExtEditText_errorString = 1;
        public static final int ExtEditText_validate = 0;
        public static final int ExtEditText_validatorRegexp = 3;
    }
}
