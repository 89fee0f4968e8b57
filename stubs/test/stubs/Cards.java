/*
 * Test helper of the card-reader stand-ins (PclTerminal, WisePadReader, AudioJackReader): the checks
 * their card makes before a sale goes online.
 */
package stubs;

import java.util.Calendar;

public final class Cards {
    private Cards() {
    }

    /** Whether a card of that expiry (YYMM) has expired before this month. */
    public static boolean expired(String expiry) {
        Calendar now = Calendar.getInstance();
        return Integer.parseInt(expiry) < (now.get(Calendar.YEAR) % 100) * 100 + now.get(Calendar.MONTH) + 1;
    }

    /** Whether the card number passes the Luhn check. */
    public static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }
}
