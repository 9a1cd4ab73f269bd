/*
 * Appends the prefix and value to the caller's builder and logs its whole content at error level,
 * so a reused builder repeats earlier text.
 */
package app.device.setup;

import android.util.Log;

public final class LogUtil {

    public static void appendAndLog(StringBuilder builder, String prefix, String value, String tag) {
        builder.append(prefix).append(value);
        String log = builder.toString();
        Log.e(tag, log);
    }

}
