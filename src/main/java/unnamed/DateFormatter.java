package unnamed;

/**
 * Receipt dates. Dates come as DD-MM-YYYY (any one-character separators), as the cash receipt
 * reads them.
 */
public final class DateFormatter {
    private static final String[] MONTHS = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};

    /** "16-12-2026" gives "16 DEC 2026". */
    public static String formatDayMonthYear(String date) {
        return date.substring(0, 2) + " " + monthAbbreviation(Integer.parseInt(date.substring(3, 5))) + " " + date.substring(6, 10);
    }

    /** "16-12-2026" gives "16 DEC 26". */
    public static String formatDayMonthShortYear(String date) {
        return date.substring(0, 2) + " " + monthAbbreviation(Integer.parseInt(date.substring(3, 5))) + " " + date.substring(8, 10);
    }

    /** 1 gives "JAN", 12 gives "DEC". */
    public static String monthAbbreviation(int month) {
        return MONTHS[month - 1];
    }
}
