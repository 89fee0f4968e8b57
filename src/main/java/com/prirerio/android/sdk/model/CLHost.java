/*
 * Holds one fixed set of terminal configuration values as strings of hex digits, plus a list of
 * eight Application entries, exposed through getters and summarised by toString. Every field is
 * final and set by its initializer, so all instances carry the same values and none of the String
 * fields can be changed.
 */
package com.prirerio.android.sdk.model;

import com.prirerio.android.sdk.bean.Application;

import java.util.Arrays;

/**
 * Bean class.
 *
 */
public class CLHost {

    /**
     * Each value is kept as text; callers get the string itself, never parsed bytes.
     */
    private final String terminalType = "21";
    private final String additionalTerminalCapabilities = "600000A001";
    private final String terminalCapabilities = "E040C0";
    private final String consecutiveTransactionCounter9F53 = "52";
    /**
     * DDOL and TDOL hold the same string.
     */
    private final String DDOL = "9F3704";
    /**
     * countryCode and transactionCurrencyCode hold the same string.
     */
    private final String countryCode = "0458";
    private final String transactionCurrencyCode = "0458";
    private final String transactionCurrencyExponent = "02";
    private final String floorLimit = "00000000";
    private final String forceTRM = "03";
    private final String recommendedCDAProcessing = "03";
    private final String TDOL = "9F3704";
    /**
     * A constant, never advanced by this class, so every caller sees the same counter.
     */
    private final String transactionSequenceCounter = "0001";
    /**
     * transactionTime and transactionDate are constants, identical on every call and every
     * instance.
     */
    private final String transactionTime = "170505";
    private final String transactionDate = "150511";
    /**
     * Each entry is built from a display name and five hex strings. Only the second string differs
     * within each group: the first four entries share the other four values, and the last four
     * share a different set.
     */
    private final Application[] supportedApplicationList = new Application[]{
            new Application("VISA Debit/Credit (Classic)", "A0000000031010", "008C", "DC4004F800", "0010000000", "DC4000A800"),
            new Application("VISA Electron", "A0000000032010", "008C", "DC4004F800", "0010000000", "DC4000A800"),
            new Application("Visa", "A0000000032020", "008C", "DC4004F800", "0010000000", "DC4000A800"),
            new Application("VISA Plus", "A0000000038010", "008C", "DC4004F800", "0010000000", "DC4000A800"),
            new Application("MasterCard Credit", "A0000000041010", "0002", "FC50A88000", "0000000000", "FC50A80000"),
            new Application("Maestro (Debit)", "A0000000043060", "0002", "FC50A88000", "0000000000", "FC50A80000"),
            new Application("MasterCard PayPass", "A0000000049999", "0002", "FC50A88000", "0000000000", "FC50A80000"),
            new Application("Cirrus", "A0000000046000", "0002", "FC50A88000", "0000000000", "FC50A80000"),
    };

    public String getTerminalType() {
        return terminalType;
    }

    public String getAdditionalTerminalCapabilities() {
        return additionalTerminalCapabilities;
    }

    public String getTerminalCapabilities() {
        return terminalCapabilities;
    }

    public String getConsecutiveTransactionCounter9F53() {
        return consecutiveTransactionCounter9F53;
    }

    public String getDDOL() {
        return DDOL;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getTransactionCurrencyCode() {
        return transactionCurrencyCode;
    }

    public String getTransactionCurrencyExponent() {
        return transactionCurrencyExponent;
    }

    public String getFloorLimit() {
        return floorLimit;
    }

    public String getForceTRM() {
        return forceTRM;
    }

    public String getRecommendedCDAProcessing() {
        return recommendedCDAProcessing;
    }

    /**
     * Returns the field itself, not a copy, so writing an element through the result changes this
     * instance's list and what toString prints.
     */
    public Application[] getSupportedApplicationList() {
        return supportedApplicationList;
    }

    public String getTDOL() {
        return TDOL;
    }

    public String getTransactionSequenceCounter() {
        return transactionSequenceCounter;
    }

    public String getTransactionTime() {
        return transactionTime;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    /**
     * Arrays.toString is needed because concatenating the array directly would print only its type
     * and hash code instead of its entries.
     */
    @Override
    public String toString() {
        return "CLHost{" +
                "terminalType='" + terminalType + '\'' +
                ", additionalTerminalCapabilities='" + additionalTerminalCapabilities + '\'' +
                ", terminalCapabilities='" + terminalCapabilities + '\'' +
                ", consecutiveTransactionCounter9F53='" + consecutiveTransactionCounter9F53 + '\'' +
                ", DDOL='" + DDOL + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", transactionCurrencyCode='" + transactionCurrencyCode + '\'' +
                ", transactionCurrencyExponent='" + transactionCurrencyExponent + '\'' +
                ", floorLimit='" + floorLimit + '\'' +
                ", forceTRM='" + forceTRM + '\'' +
                ", recommendedCDAProcessing='" + recommendedCDAProcessing + '\'' +
                ", TDOL='" + TDOL + '\'' +
                ", transactionSequenceCounter='" + transactionSequenceCounter + '\'' +
                ", transactionTime='" + transactionTime + '\'' +
                ", transactionDate='" + transactionDate + '\'' +
                ", supportedApplicationList=" + Arrays.toString(supportedApplicationList) +
                '}';
    }
}
