/*
 * Lists response statuses as constants, each pairing a numeric code with a display message.
 * Callers reach them through the Status interface, so they can read the code, the code as text,
 * the message and the constant name without knowing this enum.
 */
package com.prirerio.android.sdk.bean;

/**
 * @see Status
 */
public enum ApprovalStatus implements Status {
    /**
     * Declaration order, not code, fixes ordinal() and values() order: PENDING_TC_ADVICE (105)
     * comes before SETTLED (104), so SETTLED has ordinal 5 while its code is 104.
     */
    APPROVED(100, "Approved"),
    REVERSED(101, "Reversed"),
    VOIDED(102, "Voided"),
    PENDING_SIGNATURE(103, "Pending Signature"),
    PENDING_TC_ADVICE(105, "Pending TC Advice"),
    SETTLED(104, "Settled"),
    NOT_ACCEPTED(120, "Not accepted"),
    PROCESSING_ERROR(199, "Processing Error"),
    /**
     * Codes from 201 on follow the first group, whose codes run from 100 to 199. Each code in the
     * list appears once, so a code identifies one constant.
     */
    ISSUER_REFERRAL(201, "Please contact card issuer"),
    ISSUER_REFERRAL_SPECIAL(202, "Referral"),
    ERROR_CALL_HELP_INVALID_MERCHANT(203, "IError. Please Call CLMerchant Hotline - SN"),
    ERROR_CALL_HELP_PICK_UP_CARD(204, "Pickup card"),
    DO_NOT_HONOR(205, "Do not honour"),
    /**
     * Many constants share the same message text, for example 206, 207 and 208, so a message does
     * not identify a constant.
     */
    ERROR_CALL_HELP(206, "Error. Please Call CLMerchant Hotline"),
    ERROR_CALL_HELP_PICK_UP_OTHER(207, "Error. Please Call CLMerchant Hotline"),
    ERROR_CALL_HELP_HONOUR_WITH_ID(208, "Error. Please Call CLMerchant Hotline"),
    PARTIAL_APPROVE(210, "Error. Please Call CLMerchant Hotline"),
    VIP_APPROVAL(211, "Error. Please Call CLMerchant Hotline "),
    ERROR_CALL_HELP_TR(212, "Error. Please Call CLMerchant Hotline - TR"),
    ERROR_CALL_HELP_AM(213, "Error. Please Call CLMerchant Hotline - AM"),
    ERROR_CALL_HELP_RE(214, "Error. Please Call CLMerchant Hotline - RE"),
    ERROR_CALL_HELP_II(215, "Error. Please Call CLMerchant Hotline - IS"),
    ERROR_CALL_HELP_CUSTOMER_CANCELLATION(217, "Error. Please Call CLMerchant Hotline"),
    ERROR_CALL_HELP_RE_ENTER(219, "Re-enter transaction"),
    ERROR_CALL_HELP_NO_ACTION_TAKEN(221, "No transaction"),
    ERROR_CALL_HELP_NT(225, "Error. Please Call CLMerchant Hotline - NT"),
    ERROR_CALL_HELP_FILE_TEMP_UNAVAIL(228, "Error. Please Call CLMerchant Hotline -TU"),
    ERROR_FORMAT_ERROR(230, "Error. Please Call CLMerchant Hotline - FE"),
    ERROR_BANK_NOT_SUPPORTED_BY_SWITCH(231, "Error. Please Call CLMerchant Hotline - NS"),
    ERROR_NO_CREDIT_ACC(239, "Error. Please Call CLMerchant Hotline"),
    ERROR_INVALID_FUNC(240, "Error. Please Call CLMerchant Hotline"),
    ERROR_CALL_HELP_PICK_UP_LOST_CARD(241, "Error. Please Call CLMerchant Hotline - LC"),
    ERROR_CALL_HELP_PICK_UP_STOLEN_CARD(243, "Error. Please Call CLMerchant Hotline - CC"),
    DECLINED(251, "Declined"),
    NO_CHEQUING_ACC(252, "No cheque acc"),
    NO_SAVING_ACC(253, "No saving acc"),
    EXPIRED_CARD(254, "Expired Card"),
    INCORRECT_PIN(255, "Incorrect PIN"),
    NO_CARD_RECORD(256, "No card record"),
    TRX_NOT_PERMITTED(257, "Error. Please Call CLMerchant Hotline"),
    INVALID_TRX(258, "Invalid transaction"),
    SUSPECTED_FRAUD(259, "Error. Please Call CLMerchant Hotline"),
    ACTIVITY_AMT_LIMIT_EXCEED(261, "Exceed limit"),
    RESTRICTED_CARD(262, "Error. Please Call CLMerchant Hotline"),
    SECURITY_VIOLATION(263, "Security violation"),
    TRANSACTION_NOT_FULFILL_AMT_REQUIRED(264, "Error. Please Call CLMerchant Hotline"),
    ACTIVITY_COUNT_LIMIT_EXCEED(265, "Error. Please Call CLMerchant Hotline"),
    RESPONSE_RECEIVED_LATE(268, "Error. Please Call CLMerchant Hotline"),
    CARD_ISSUER(270, "Error. Please Call CLMerchant Hotline"),
    PIN_NOT_CHANGED(271, "Error. Please Call CLMerchant Hotline"),
    PIN_RETRIED_EXCEEDED(275, "PIN tries exceed"),
    ERROR_CALL_HELP_DC(276, "Invalid descriptor"),
    RECONCILE_ERROR(277, "Reconcile error"),
    TRANSACTION_NUMBER_NOT_FOUND(278, "Transaction number not found"),
    BATCH_ALREADY_OPEN(279, "Batch already open"),
    INVALID_DATE(280, "Bad batch number"),
    CRYTO_ERROR(281, "Error. Please Call CLMerchant Hotline"),
    INCORRECT_CVV_ICVV(282, "Error. Please Call CLMerchant Hotline"),
    UNABLE_VERIFY_PIN(283, "Error. Please Call CLMerchant Hotline"),
    INCORRECT_CVV(284, "Error. Please Call CLMerchant Hotline"),
    BATCH_NOT_FOUND(285, "Batch not found"),
    PIN_VALIDATION(286, "Error. Please Call CLMerchant Hotline"),
    PURCHASE_AMOUNT_NOT_ALLOWED(287, "Error. Please Call CLMerchant Hotline"),
    CRYTOGRAPHIC(288, "Error. Please Call CLMerchant Hotline"),
    BAD_TID(289, "Bad terminal ID"),
    ERROR_CALL_HELP_ISSUER_UNAVAIL(291, "Error. Please Call CLMerchant Hotline - NA"),
    ERROR_CALL_HELP_NO_DEST(292, "Error. Please Call CLMerchant Hotline"),
    ERROR_CALL_HELP_TRX_NOT_COMPLETE_VIOLATION_LAW(293, "Error. Please Call CLMerchant Hotline"),
    ERROR_CALL_HELP_DUPLICATED_TRX(294, "Error. Please Call CLMerchant Hotline - SQ"),
    ERROR_CALL_HELP_SE(296, "Error. Please Call CLMerchant Hotline - SE"),
    /**
     * The semicolon ends the constant list. A constant inserted anywhere above it shifts the
     * ordinal of every later constant.
     */
    UNKNOWN_ERROR(299, "Unknown error/ Declined. Please Call CLMerchant Hotline");

    /**
     * Both fields are final and set only in the constructor, so each constant's code and message
     * never change.
     */
    private final int code;
    private final String message;

    /**
     * Enum constructors are implicitly private, so only the constants above ever create instances.
     */
    ApprovalStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * final stops a constant-specific body from overriding these accessors.
     */
    @Override
    public final int getCode() {
        return this.code;
    }

    @Override
    public final String getCodeInStringFormat() {
        // For example, DO_NOT_HONOR gives "205".
        return Integer.toString(this.code);
    }

    @Override
    public final String getMessage() {
        return this.message;
    }

    @Override
    public final String getName() {
        // Returns the Java identifier of the constant, such as "DO_NOT_HONOR", not its message "Do
        // not honour".
        return this.name();
    }
}
