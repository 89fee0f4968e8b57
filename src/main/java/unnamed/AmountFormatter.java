package unnamed;

import java.util.Locale;

/**
 * Receipt amounts, whole rupiah with the thousands grouped.
 */
public final class AmountFormatter {

    /** Grouped the Indonesian way: 150000 gives "150.000". */
    public static String formatCurrency(int amount) {
        return String.format(new Locale("in", "ID"), "%,d", amount);
    }

    /** Grouped with commas: 150000 gives "150,000". */
    public static String formatGroupedInteger(int amount) {
        return String.format(Locale.US, "%,d", amount);
    }
}
