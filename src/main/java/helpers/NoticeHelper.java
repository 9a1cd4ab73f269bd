package helpers;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * Shows a string resource as a toast on the activity's UI thread, so callers on any thread may
 * use it. kind is the toast length: 0 short, 1 long.
 */
public final class NoticeHelper {

    public static void showNotice(final Context context, final int stringRes, Activity activity, final int kind) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, stringRes, kind).show();
            }
        });
    }
}
