package app.dispatch;

/**
 * Utility-class for work with {@link StringBuilder}.
 */
public final class StringBuilders {
    /**
     * Appends in argument order. A null argument appends the text "null".
     */
    public static void appendAll(StringBuilder sb, String p1, String p2, String p3, String p4) {
        sb.append(p1);
        sb.append(p2);
        sb.append(p3);
        sb.append(p4);
    }

    /**
     * Appends in argument order and returns the builder's whole text.
     */
    public static String format(StringBuilder sb, String p1, String p2, long p3) {
        return sb.append(p1).append(p2).append(p3).toString();
    }

    public static String build(StringBuilder sb, String p1, String p2) {
        return sb.append(p1).append(p2).toString();
    }
}
