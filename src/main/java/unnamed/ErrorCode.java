/*
 * Maps each error condition to a numeric code and two Android string resource ids, one for the
 * default message and one for a key, all fixed by the constructor. getErrorStatusByCode works in
 * the other direction. It scans values() in declaration order for the first constant with a given
 * code and returns that constant's message id, or 0 when none matches. Because the scan stops at
 * the first hit, declaration order decides the result whenever two constants share a code. The
 * sole constructor sets the param slot to null, and the slot is exposed only through getParam.
 */
package unnamed;

import com.prirerio.android.sdk.R;

/**
 * Enum of error code which hold the raw int value of the error code, the
 * message and the key of the placeholder.
 */
public enum ErrorCode {

    /**
     * Each code is passed as an Integer.valueOf value and unboxed to the constructor's int
     * parameter, so the stored value is the plain number.
     */
    INIT_ERROR(Integer.valueOf(2001),
	    R.string.initialization_error_message,
	    R.string.initialization_error_key),
    SESSION_TIMED_OUT(Integer.valueOf(2002),
	    R.string.session_expired_message, R.string.session_expired_key),
	LTWK_KEY_DOWNLOAD_ERROR(Integer.valueOf(2003),
	    R.string.tle_ltwk_key_download_error_message,
	    R.string.tle_ltwk_key_download_error_key),
	TLE_LOGON_ERROR(Integer.valueOf(2004),
		R.string.tle_logon_download_error_message,
		R.string.tle_logon_download_error_key),
	/**
	 * Codes are neither kept in numeric order nor unique across the list, so nothing may assume
	 * values() is sorted or keyed by code.
	 */
	APPLICATION_INVALID_PAGINATION(
			Integer.valueOf(2012),
		    R.string.page_number_is_invalid_message,
		    R.string.page_number_is_invalid_key),
	/**
	 * Shares code 3011 with the next constant; getErrorStatusByCode(3011) finds this one first and
	 * returns exceed_three_attemps_message.
	 */
	APPLICATION_MOBILE_USER_ACCOUNT_LOCKED_3_TIMES(Integer.valueOf(3011),
	    R.string.exceed_three_attemps_message,
	    R.string.exceed_three_attemps_key),
	/**
	 * Same code as the constant above, so its own message and key ids are reached only through
	 * getDefaultMessage and getKey on this constant.
	 */
	APPLICATION_MOBILE_USER_ACCOUNT_LOCKED_5_TIMES(Integer.valueOf(3011),
	    		R.string.exceed_five_attemps_message,
	    		R.string.exceed_five_attemps_key),
	APPLICATION_MOBILE_USER_NO_VOID_AND_SETTLEMENT_PERMISSION(
		    		Integer.valueOf(3012),
		    	    R.string.not_authorized_user_message,
		    	    R.string.not_authorized_user_key),
	/**
	 * Codes 3020 to 3044 below are each used once, so a lookup by any of them returns that
	 * constant's own message id.
	 */
	APPLICATION_DEVICE_UDID_NOT_UNIQUE(Integer.valueOf(3020),
	    R.string.device_not_unique_message, R.string.device_not_unique_key),
	APPLICATION_DEVICE_NOT_BELONG_TO_BANK(Integer.valueOf(3021),
	    R.string.device_not_belong_to_bank_message,
	    R.string.device_not_belong_to_bank_key),
	APPLICATION_DEVICE_UDID_NOT_MATCH(Integer.valueOf(3022),
	    R.string.please_use_same_smart_reader_message,
	    R.string.please_use_same_smart_reader_key),
	APPLICATION_DEVICE_UDID_MISSING(Integer.valueOf(3023),
	    R.string.invalid_phone_id_message, R.string.invalid_phone_id_key),
	APPLICATION_READER_NOT_LINKED_TO_MERCHANT(Integer.valueOf(3030),
	    R.string.reader_not_link_message, R.string.reader_not_link_key),
	APPLICATION_READER_SUSPENDED(Integer.valueOf(3031),
	    R.string.reader_is_inactive_or_suspended_message,
	    R.string.reader_is_inactive_or_suspended_key),
	APPLICATION_READER_NOT_KEY_INJECTED(Integer.valueOf(3032),
	    R.string.reader_mulfunction_message,
	    R.string.reader_mulfunction_key),
	APPLICATION_TERMINAL_IS_INACTIVE(Integer.valueOf(3040),
	    R.string.tid_is_suspended_or_not_linked_message,
	    R.string.tid_is_suspended_or_not_linked_key),
	APPLICATION_TID_UNAVAILABLE(Integer.valueOf(3042),
		R.string.no_tid_is_linked_message,
		R.string.no_tid_is_linked_key),
	APPLICATION_EXPIRED(Integer.valueOf(3043),
		R.string.application_expired_message,
		R.string.application_expired_key),
	APPLICATION_NEW_VERSION(Integer.valueOf(3044),
			R.string.new_application_available_message,
			R.string.new_application_available_key),

	APPLICATION_MERCHANT_NON_EXISTENCE(Integer.valueOf(5010),
			R.string.invalid_login_message,
			R.string.invalid_login_key),
	APPLICATION_PIN_LENGTH(Integer.valueOf(5011),
			R.string.user_pin_has_to_be_a_6_message,
			R.string.user_pin_has_to_be_a_6_key),
	APPLICATION_MOBILE_USER_OLD_PASSWORD_REUSE(
	    Integer.valueOf(5012),
	    R.string.please_do_not_reuse_the_last_5_passwor_message,
	    R.string.please_do_not_reuse_the_last_5_passwor_key),
	APPLICATIONE_ACTIVATION_FAIL(Integer.valueOf(5013),
	    R.string.invalid_activation_code_message,
	    R.string.invalid_activation_code_key),
	APPLICATION_LOGIN_FAIL_FINAL_ATTEMPT(Integer
	    .valueOf(5014),
	    R.string.please_ensure_user_id_and_pin_are_valid_message,
	    R.string.please_ensure_user_id_and_pin_are_valid_key),
	/**
	 * Declared before 5015 although its code is 5016; placement affects only the order of values()
	 * and of the lookup scan, not the value getCode returns.
	 */
	APPLICATION_MOBILE_USER_ACTIVATION_FAILED(Integer.valueOf(5016),
	    R.string.activation_failed_message,
	    R.string.activation_failed_key),
	APPLICATION_MOBILE_USER_IS_NOT_ACTIVE(Integer.valueOf(5015),
		R.string.user_is_not_active_message,
		R.string.user_is_not_active_key),
	APPLICATION_OUTDATED(Integer.valueOf(5020),
		R.string.you_are_using_an_outdated_application_message,
		R.string.you_are_using_an_outdated_application_key),
	APPLICATION_RESOURCE_NOT_FOUND(Integer.valueOf(5030),
		R.string.unable_to_find_resource_message,
		R.string.unable_to_find_resource_key),
	APPLICATION_INVALID_FORMAT_PASSWORD(Integer.valueOf(5031),
		R.string.password_must_has_6_numbers_message,
		R.string.password_must_has_6_numbers_key),
	APPLICATION_SAME_PASSWORD(Integer.valueOf(5032),
		R.string.old_password_must_be_different_with_new_password_message,
		R.string.old_password_must_be_different_with_new_password_key),
	APPLICATION_USED_PASSWORD(Integer.valueOf(5033),
		R.string.new_password_already_used_message,
		R.string.new_password_already_used_key),
	APPLICATION_VOID_UNAUTHORIZED(Integer.valueOf(5034),
		R.string.wrong_password_when_voiding_message,
		R.string.wrong_password_when_voiding_key),
	APPLICATION_MOBILE_USER_NO_VOID_PERMISSION(Integer.valueOf(5035),
		R.string.you_are_not_authorised_to_void_message,
		R.string.you_are_not_authorised_to_void_key),
	APPLICATION_VOID_SUSPENDED(Integer.valueOf(5036),
		R.string.void_failed_because_this_user_is_suspended_message,
		R.string.void_failed_because_this_user_is_suspended_key),
	APPLICATION_SETTLEMENT_SUSPENDED(Integer.valueOf(5037),
		R.string.settlement_failed_because_this_user_is_suspended_message,
		R.string.settlement_failed_because_this_user_is_suspended_key),
	APPLICATION_INVALID_FORMAT_USER(Integer.valueOf(5038),
		R.string.invalid_format_user_login_message,
		R.string.invalid_format_user_login_key),
	APPLICATION_SETTLEMENT_UNAUTHORIZED(Integer.valueOf(5039),
		R.string.wrong_password_when_settlement_message,
		R.string.wrong_password_when_settlement_key),
	APPLICATION_MOBILE_USER_NO_SETTLE_PERMISSION(Integer.valueOf(5040),
		R.string.you_are_not_authorised_to_settle_message,
		R.string.you_are_not_authorised_to_settle_key),
	APPLICATION_SETTLEMENT_FAILED(Integer.valueOf(5041),
		R.string.failed_to_do_settlement_message,
		R.string.failed_to_do_settlement_key),
	APPLICATION_TRANSACTION_NOT_FOUND(Integer.valueOf(5043),
		R.string.unable_to_find_transaction_message,
		R.string.unable_to_find_transaction_key),
	/**
	 * Reuses connection_error_message, as do 8091, 8092 and 8094 with other keys, so a lookup by
	 * any of these codes yields the same message id.
	 */
	APPLICATION_TRANSACTION_ERROR(Integer.valueOf(5110),
			R.string.connection_error_message,
			R.string.connection_error_key),
	APPLICATION_TRANSACTION_MOBILE_USER_MAX_DAILY_LIMIT(Integer.valueOf(5111),
		R.string.you_have_exceeded_your_daily_limit_message,
		R.string.you_have_exceeded_your_daily_limit_key),
	APPLICATION_TRANSACTION_MOBILE_USER_MAX_MONTHLY_LIMIT(Integer.valueOf(5112),
		R.string.you_have_exceeded_your_monthly_limit_message,
		R.string.you_have_exceeded_your_monthly_limit_key),
	APPLICATION_TRANSACTION_MOBILE_USER_MAX_PER_LIMIT(Integer.valueOf(5113),
		R.string.you_have_exceeded_your_transaction_limit_message,
		R.string.you_have_exceeded_your_transaction_limit_key),
	APPLICATION_TRANSACTION_SEND_RECEIPT_PHONE_NUMBER(Integer.valueOf(5114),
		R.string.please_verify_mobile_number_message,
		R.string.please_verify_mobile_number_key),
	APPLICATION_TRANSACTION_SEND_RECEIPT_EMAIL(Integer.valueOf(5115),
		R.string.please_verify_email_message,
		R.string.please_verify_email_key),
	APPLICATION_NOTIFICATION_SERVICE_DOWN(Integer.valueOf(5116),
		R.string.email_or_sms_service_is_currently_unavailable_message,
		R.string.email_or_sms_service_is_currently_unavailable_key),
	APPLICATION_TRANSACTION_MOBILE_USER_NOT_ALLOWED(Integer.valueOf(5117),
		R.string.your_transaction_is_not_allowed_by_risk_management_message,
		R.string.your_transaction_is_not_allowed_by_risk_management_key),
	APPLICATION_TRANSACTION_KEYS_NOT_PROPERLY_CONFIGURED(Integer.valueOf(5118),
		R.string.unable_to_process_payment_message,
		R.string.unable_to_process_payment_key),
	APPLICATION_TRANSACTION_INVALID_SMS_TEMPLATE(Integer.valueOf(5119),
		R.string.invalid_template_sms_message,
		R.string.invalid_template_sms_key),
	APPLICATION_CANNOT_SAVE_TRANSACTION(Integer.valueOf(5120),
		R.string.error_while_saving_data_message,
		R.string.error_while_saving_data_key),
	APPLICATION_TRANSACTION_BATCH_NOT_READY(Integer.valueOf(5121),
		R.string.unable_to_process_payment_please_try_again_message,
		R.string.unable_to_process_payment_please_try_again_key),
	APPLICATION_TRANSACTION_REVERSED(Integer.valueOf(5126),
		R.string.transaction_already_reversed_message,
		R.string.transaction_already_reversed_key),
	APPLICATION_TRANSACTION_DISALLOW_MAGSTRIPE_AND_SIGNATURE(Integer.valueOf(5128),
		R.string.merchant_disallowed_magstripe_message,
		R.string.merchant_disallowed_magstripe_key),

	/**
	 * 5555 sits between the 51xx and 56xx groups; it is used once, so its placement does not
	 * change what a lookup returns.
	 */
	APPLICATION_SYSTEM_DOWN(Integer.valueOf(5555),
			R.string.system_is_currently_not_available_message,
			R.string.system_is_currently_not_available_key),

	//BEGIN OF TRANSACTION CODE
	APPLICATION_TRANSACTION_MUST_USE_PIN(Integer.valueOf(5600),
		R.string.transaction_must_use_pin_message,
		R.string.transaction_must_use_pin_key),
	APPLICATION_TRANSACTION_CREDIT_FOR_DEBIT_CARD(Integer.valueOf(5601),
		R.string.wrong_choice_of_transaction_type_please_use_credit_message,
		R.string.wrong_choice_of_transaction_type_please_use_credit_key),
	APPLICATION_TRANSACTION_DEBIT_FOR_CREDIT_CARD(Integer.valueOf(5602),
		R.string.wrong_choice_of_transaction_type_please_use_debit_message,
		R.string.wrong_choice_of_transaction_type_please_use_debit_key),
	/**
	 * First of two constants with code 5603; a lookup by 5603 returns incorrect_pin_message
	 * because this one is declared first.
	 */
	APPLICATION_TRANSACTION_INCORRECT_OFFLINE_PIN(Integer.valueOf(5603),
		R.string.incorrect_pin_message,
		R.string.incorrect_pin_key),
	/**
	 * The duplicate_transaction_message id is returned only through this constant's own
	 * getDefaultMessage, never through getErrorStatusByCode(5603).
	 */
	APPLICATION_TRANSACTION_DUPLICATE_KSN(Integer.valueOf(5603),
		R.string.duplicate_transaction_message,
		R.string.duplicate_transaction_key),
	/**
	 * 5123, 5124 and 5125 are declared after the 56xx codes; values() keeps declaration order, so
	 * iteration over the constants is not numeric.
	 */
	APPLICATION_TRANSACTION_BELOW_LIMIT(Integer.valueOf(5123),
		R.string.your_transaction_is_below_than_limit_message,
		R.string.your_transaction_is_below_than_limit_key),
	APPLICATION_TRANSACTION_CURRENCY_NOT_SUPPORTED(Integer.valueOf(5124),
			R.string.your_transaction_currency_is_not_supported_message,
			R.string.your_transaction_currency_is_not_supported_key),
	APPLICATION_TRANSACTION_AMOUNT_MISMATCH(Integer.valueOf(5125),
			R.string.transaction_amount_mismatch_message,
			R.string.transaction_amount_mismatch_key),
	//END OF TRANSACTION CODE

	//BEGIN OF HOST CODE
	APPLICATION_HOST_ERROR(Integer.valueOf(8090),
			R.string.an_error_has_occurred_message,
			R.string.an_error_has_occurred_key),
	/**
	 * 8091 and 8092 share both their message id and their key id, so the two conditions differ
	 * only in code and constant name.
	 */
	APPLICATION_HOST_DOWN(Integer.valueOf(8091),
			R.string.connection_error_message,
			R.string.host_busy_key),
	APPLICATION_HOST_RESPONSE_TIMEOUT(Integer.valueOf(8092),
			R.string.connection_error_message,
			R.string.host_busy_key),
	APPLICATION_HOST_BATCH_UPLOAD_FAILED(Integer.valueOf(8093),
			R.string.batch_upload_message,
			R.string.batch_upload_key),
	/**
	 * Same message id as 8091 and 8092 but a separate key, host_response_key.
	 */
	APPLICATION_HOST_RESPONSE_ERROR(Integer.valueOf(8094),
			R.string.connection_error_message,
			R.string.host_response_key),
	//END OF HOST CODE

	//BEGIN OF PAYMENT ERROR CODE
	ERROR_PAYMENT_CARD_ERROR(Integer.valueOf(9001),
			R.string.invalid_card_message,
			R.string.invalid_card_key),
	//END OF PAYMENT ERROR CODE

	ERROR_SERVICE_NOT_FOUND(Integer.valueOf(9010),
			R.string.invalid_service_name_message,
			R.string.invalid_service_name_key),
	/**
	 * Unlike most entries, the message id lacks the _message suffix; message and key are paired by
	 * position in the argument list, not by name.
	 */
	ERROR_METHOD_INVOCATION_ERROR(Integer.valueOf(9011),
			R.string.method_invocation_error,
			R.string.method_invocation_key),
	ERROR_PAYMENT_CARD_NO_APPLICATION_SELECTED(Integer.valueOf(9012),
			R.string.no_application_id_selected_message,
			R.string.no_application_id_selected_key),
	/**
	 * 10001 is an ordinary code; the lookup does not fall back to this entry, and an unknown code
	 * yields 0.
	 */
	UNHANDLED_ERROR(Integer.valueOf(10001),
			R.string.service_is_currently_unavailable_message,
			R.string.service_is_currently_unavailable_key),
	//BEGIN OF SWITCH ERROR CODE
	ERROR_READER_ID_MISMATCH(Integer.valueOf(11001),
			R.string.reader_id_in_session_message,
			R.string.reader_id_in_session_key),
	/**
	 * From 9001 to the end of the list every code appears once, so lookups by these codes are
	 * unambiguous.
	 */
	ERROR_READER_ID_DOES_NOT_EXIST(Integer.valueOf(11002),
			R.string.reader_id_does_not_exist_message,
			R.string.reader_id_does_not_exist_key),
	ERROR_TRANSACTION_TRANSFER_OBJECT_EXPIRED(Integer.valueOf(12001),
			R.string.connection_between_client_and_host_expired_message,
			R.string.connection_between_client_and_host_expired_key),
	ERROR_THREAD_LIMIT_REACHED(Integer.valueOf(12002),
			R.string.maximum_thread_limit_reached_message,
			R.string.maximum_thread_limit_reached_key),
	ERROR_THREAD_INTERRUPTED(Integer.valueOf(12003),
			R.string.thread_interrupted_in_long_poller_message,
			R.string.thread_interrupted_in_long_poller_key),
	ERROR_DURING_ENCRYPTION_OR_DECRYPTION(Integer.valueOf(13001),
			R.string.error_during_encryption_decryption_message,
			R.string.error_during_encryption_decryption_key),
	ERROR_CLIENT_DISCONNECTED(Integer.valueOf(13002),
			R.string.error_client_disconnected_message,
			R.string.error_client_disconnected_key),
	ERROR_CONNECTION_TIMED_OUT(Integer.valueOf(14001),
			R.string.time_out_message,
						R.string.time_out_key),
	ERROR_LOGIN_TOKEN_COULD_NOT_BE_CREATED(Integer.valueOf(14002),
			R.string.login_token_could_not_be_created_message,
			R.string.login_token_could_not_be_created_key),
	ERROR_LOGIN_TOKEN_MISMATCH(Integer.valueOf(14003),
			R.string.login_token_could_not_be_found_message,
			R.string.login_token_could_not_be_found_key),
	ERROR_LOGIN_TOKEN_EXPIRED(Integer.valueOf(14004),
			R.string.login_token_expired_message,
			R.string.login_token_expired_key),
	ERROR_HELP_MESSAGE(Integer.valueOf(15001),
			R.string.problem_in_receiving_help_message,
			R.string.problem_in_receiving_help_key),

	/**
	 * 16001 and 16002 close the list; the lone semicolon below ends the constants before the
	 * fields.
	 */
	NO_SUCH_DATA(Integer.valueOf(16001),
			R.string.requested_data_is_unavailable_message,
			R.string.requested_data_is_unavailable_key),
	DATA_ERROR(Integer.valueOf(16002),
			R.string.state_of_requested_data_is_invalid_message,
			R.string.state_of_requested_data_is_invalid_key),
	//END OF SWITCH ERROR CODE
    ;

    /**
     * Compared with == in getErrorStatusByCode; only the constructor assigns it.
     */
    private int code; // raw error code
    /**
     * An R.string id, not text; getErrorStatusByCode returns this value.
     */
    private final int defaultMessage; // id of string
    /**
     * An R.string id paired with the message; several constants share a key, such as host_busy_key
     * for 8091 and 8092.
     */
    private final int key; // id of string
    /**
     * Null in every constant, since the only constructor assigns null and nothing else writes it.
     */
    private final Object[] param;

    /**
     * Enum constructors are implicitly private; each constant's arguments must follow this order
     * of code, message id, key id.
     */
    private ErrorCode(int code, int defaultMessage, int key) {
	this.defaultMessage = defaultMessage;
	this.code = code;
	this.key = key;
	this.param = null;
    }

    /**
     * Get default message of corresponding error code
     *
     * @return message
     */
    public final int getDefaultMessage() {
	return this.defaultMessage;
    }

    /**
     * Get key which used to replace placeholder with real message in the
     * message box
     *
     * @return key of corresponding error code
     */
    public final int getKey() {
	return this.key;
    }

    /**
     * Get parameter for this code
     *
     * @return parameter for this code
     */
    public final Object[] getParam() {
	// Returns the stored reference itself, which is null for every constant, so callers must check
	// for null before indexing.
	return this.param;
    }

    /**
     * Get the raw int value for this app error code
     *
     * @return code
     */
    public final int getCode() {
	return this.code;
    }

    /**
     * Get the default message of the first entry with the given error code.
     * Returns 0 if the error code doesn't exist.
     *
     * @param code raw error code
     * @return default message id, or 0
     */
    public static int getErrorStatusByCode(int code) {
	// Stays 0 when no constant matches; for example, getErrorStatusByCode(9999) returns 0.
	int result = 0;

	// values() builds a fresh array on each call, and the scan is linear, so cost grows with the
	// number of constants.
	for (ErrorCode instance : values()) {
	    if (instance.code == code) {
		// Returns on the first match, so for a repeated code such as 3011 the later constant is
		// never examined.
		return instance.getDefaultMessage();
	    }
	}

	return result;
    }
}
