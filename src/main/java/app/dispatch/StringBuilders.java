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
}
