// Stand-in for the JPush push service client (cn.jpush.android.api.JPushInterface), which is not served
// and whose native core runs only on Android devices: a plain stand-in that records the calls and
// registers with no push service, so no pushes arrive through it.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    /** Extras of the service's notification broadcast: its text and its JSON extras. */
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static boolean debugMode;
    public static Context context;

    public static void setDebugMode(boolean enable) {
        debugMode = enable;
    }

    public static void init(Context context) {
        JPushInterface.context = context.getApplicationContext();
    }
}
