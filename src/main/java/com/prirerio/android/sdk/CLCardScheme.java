package com.prirerio.android.sdk;

/**
 * The prefix ranges are descriptive text only and overlap (CUP 62 falls inside MAESTRO 56-69).
 * Nothing here matches a card number against them.
 */
public enum CLCardScheme {
    /**
     * VISA, prefix 4 (including related/partner brands: Dankort, Electron, etc.)
     */
    VISA("VISA", "VISA", "prefix 4 (including related/partner brands: Dankort, Electron, etc.)"),
    /**
     * MasterCard, prefix 5/2221-2720 (including related/partner brands: Diner's Club US, Maestro, etc.)
     */
    MASTERCARD("MASTER", "MASTERCARD", "prefix 5/2221-2720 (including related/partner brands: Diner's Club US, Maestro, etc.)"),
    /**
     * JCB, prefix 3528-3589
     */
    JCB("JCB", "JCB", "prefix 3528-3589"),
    /**
     * Diners Club International, prefix 300-305, 309, 36, 38-39
     */
    DINERS("DINERS", "Diners Club International", "prefix 300-305, 309, 36, 38-39"),
    /**
     * American Express, prefix 34, 37
     */
    AMEX("AMEX", "AMERICAN EXPRESS", "prefix 34, 37"),
    /**
     * Maestro, prefix 50, 56-69
     */
    MAESTRO("MAESTRO", "MAESTRO", "prefix 50, 56-69"),
    /**
     * China UnionPay, prefix 62
     */
    CUP("CUP", "CHINA UNIONPAY", "prefix 62"),
    /**
     * Private label
     */
    PRIVATE("PRIVATE", "PRIVATE LABEL", "Private Label");

    private String appIdentifier;
    private String descriptionalName;
    private String additionalInfo;

    private CLCardScheme(String appIdentifier, String descriptionalName, String additionalInfo) {
        this.appIdentifier = appIdentifier;
        this.descriptionalName = descriptionalName;
        this.additionalInfo = additionalInfo;
    }

    /**
     * Get the user friendly name for the card scheme.
     */
    public final String getDescriptionalName() {
        return descriptionalName;
    }

    /**
     * Get the additional information for current card scheme
     */
    public final String getAdditionalInfo() {
        return additionalInfo;
    }

    /**
     * Matches appIdentifier exactly and case-sensitively, so "MASTER" finds MASTERCARD but
     * "MASTERCARD" does not. Returns null when nothing matches, including for null input.
     */
    public static CLCardScheme getCardSchemeByString(String appIdentifier) {
        for (CLCardScheme cardScheme: values()) {
            if (cardScheme.getAppIdentifier().equals(appIdentifier)) {
                return cardScheme;
            }
        }
        return null;
    }

    public final String getAppIdentifier() {
        return appIdentifier;
    }
}
