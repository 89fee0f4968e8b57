/*
 * String helpers for column and line layout: formatRow pads two texts into left and right columns
 * of given widths, and wrapText breaks text into lines no longer than a width, at a space where
 * one falls in range.
 */
package unnamed;

public final class TextFormatter {
    private static String RESET_TAG = "{reset}";
    private static String LINE_BREAK_TAG = "{br}";

    public static String formatRow(String leftWidth, String leftText, String rightWidth, String rightText) {
        // Builds a pattern such as "%1$-10s%2$8s" for widths "10" and "8", which left-aligns the
        // left text in 10 characters and right-aligns the right text in 8. Longer texts are not
        // cut, and the widths must be numeric strings.
        String formatString = "%1$-" + leftWidth + "s%2$" + rightWidth + "s";
        return String.format(formatString, leftText, rightText);
    }

    /**
     * Breaks the text into lines of at most {@code width} characters, preferring to break at a space.
     */
    public static String wrapText(String text, int width) {
        try {
            String line;
            text = text.trim();
            // substring throws once fewer than width characters remain, and the catch returns the
            // rest unchanged, which ends the recursion.
            line = text.substring(0, width);

            if (line.lastIndexOf(' ') < 0) {
                // With no space in the window, the line is cut at exactly width characters.
                return (line + "\n" + wrapText(text.substring(width), width)).trim();
            }

            String head = line.substring(0, line.lastIndexOf(' '));

            // The remainder starts at the space, which the recursive trim drops. For example, "ab
            // cd ef" at width 5 gives "ab", then the remainder "cd ef" splits again into "cd" and
            // "ef", so the result is "ab\ncd\nef".
            return (head + "\n" + wrapText(text.substring(line.lastIndexOf(' ')), width)).trim();
        } catch (IndexOutOfBoundsException e) {
            return text;
        }
    }

}
