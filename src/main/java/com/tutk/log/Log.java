/*
 * Sends info, warning, error and debug messages, each with a tag, to native functions in the
 * tutkLog library, which is loaded when the class is first used.
 */
package com.tutk.log;

public class Log {
    static {
        System.loadLibrary("tutkLog");
    }
    public static native final void i(String tag,String msg);
    public static native final void w(String tag,String msg);
    public static native final void e(String tag,String msg);
    public static native final void d(String tag,String msg);
}
