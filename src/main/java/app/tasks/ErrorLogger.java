/*
 * Appends the throwable's text to prefix and hands it with logTag to d_2.f.
 */
package app.tasks;

public final class ErrorLogger {
   public static void logError(String prefix, Throwable error, String logTag) {
      cn.jiguang.aa.d_2.f(logTag, new StringBuilder(prefix).append(error).toString());
   }
}
