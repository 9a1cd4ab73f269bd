/*
 * Appends the error's message to the given builder and logs the builder's whole text under the
 * tag.
 */
package app.dispatch;

/**
 * Utility-class for logging {@link Throwable}.
 */
public final class ThrowableLogger {
    public static void logError(Throwable e, StringBuilder sb, String tag) {
        sb.append(e.getMessage());
        cn.jiguang.ag.a_2.g(tag, sb.toString());
    }
}
