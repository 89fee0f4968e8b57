/*
 * Translates between the Status type and its two enum implementations, ApprovalStatus and
 * GeneralStatus. It looks a status up by int code or by message, and it builds combined or fixed
 * lists of statuses for searching. Every method is static and scans both enums' values() afresh,
 * so nothing is cached or shared.
 */
package com.prirerio.android.sdk.bean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StatusMapper {

    /**
     * Both loops run to the end without breaking, so the last match wins. If a code exists in both
     * enums, the GeneralStatus constant replaces the ApprovalStatus one. An unknown code returns
     * null.
     */
    public static Status convertStatusCodeToString(final int code) {
        Status statusIdentified = null;

        for (final ApprovalStatus status : ApprovalStatus.values()) {
            if (code == status.getCode()) {
                statusIdentified = status;
            }
        }
        for (final GeneralStatus status : GeneralStatus.values()) {
            if (code == status.getCode()) {
                statusIdentified = status;
            }
        }

        return statusIdentified;
    }

    /**
     * A null status throws NullPointerException when getCode is called.
     */
    public static String convertStatusEnumToCode(final Status status) {
        return Integer.toString(status.getCode());
    }

    /**
     * Matching uses String.equals on the given message: it is exact and case-sensitive, and a null
     * message throws NullPointerException. As with codes, a GeneralStatus match overrides an
     * ApprovalStatus one, and no match returns null.
     */
    public static Status getStatusFromMessage(final String message) {
        Status statusIdentified = null;

        for (final ApprovalStatus status : ApprovalStatus.values()) {
            if (message.equals(status.getMessage())) {
                statusIdentified = status;
            }
        }

        for (final GeneralStatus status : GeneralStatus.values()) {
            if (message.equals(status.getMessage())) {
                statusIdentified = status;
            }
        }

        return statusIdentified;
    }

    /**
     * This is the plain sum of both enum sizes, equal to getCombinedStatus().size(); duplicated
     * codes are counted twice.
     */
    public static int getCombinedStatusSize() {
        return ApprovalStatus.values().length + GeneralStatus.values().length;
    }

    /**
     * Returns a new mutable list on each call, with ApprovalStatus constants first and
     * GeneralStatus constants after.
     */
    public static List<Status> getCombinedStatus() {
        final List<Status> statuses = new ArrayList<>();
        Collections.addAll(statuses, ApprovalStatus.values());
        Collections.addAll(statuses, GeneralStatus.values());
        return statuses;
    }

    /**
     * A fixed selection of 13 statuses drawn from both enums, returned as a new array on each
     * call.
     */
    public static Status[] getSearchableStatuses() {
        return new Status[] { GeneralStatus.APPROVED, GeneralStatus.REVERSED, GeneralStatus.VOIDED, GeneralStatus.PENDING_SIGNATURE,
                GeneralStatus.PENDING_TC_ADVICE, GeneralStatus.SETTLED, ApprovalStatus.ISSUER_REFERRAL, GeneralStatus.NOT_ACCEPTED,
                ApprovalStatus.DO_NOT_HONOR, ApprovalStatus.DECLINED, ApprovalStatus.EXPIRED_CARD, ApprovalStatus.ERROR_CALL_HELP,
                GeneralStatus.PROCESSING_ERROR, };
    }

    /**
     * Holds the same 13 statuses in the same order as getSearchableStatuses, as code strings, so
     * index i of one array matches index i of the other.
     */
    public static String[] getSearchableStatusCodesInStringFormat() {
        return new String[] { GeneralStatus.APPROVED.getCodeInStringFormat(), GeneralStatus.REVERSED.getCodeInStringFormat(),
                GeneralStatus.VOIDED.getCodeInStringFormat(), GeneralStatus.PENDING_SIGNATURE.getCodeInStringFormat(),
                GeneralStatus.PENDING_TC_ADVICE.getCodeInStringFormat(), GeneralStatus.SETTLED.getCodeInStringFormat(),
                ApprovalStatus.ISSUER_REFERRAL.getCodeInStringFormat(), GeneralStatus.NOT_ACCEPTED.getCodeInStringFormat(),
                ApprovalStatus.DO_NOT_HONOR.getCodeInStringFormat(), ApprovalStatus.DECLINED.getCodeInStringFormat(),
                ApprovalStatus.EXPIRED_CARD.getCodeInStringFormat(), ApprovalStatus.ERROR_CALL_HELP.getCodeInStringFormat(),
                GeneralStatus.PROCESSING_ERROR.getCodeInStringFormat(), };
    }
}
