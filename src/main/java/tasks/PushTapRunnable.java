package tasks;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.evlanex.koda.LoginActivity;
import com.evlanex.koda.Push_Class.PushUIDDatabase;
import com.evlanex.koda.Push_Class.Receiver;

/**
 * Handles a tap on a motion notification for Receiver. With the app in the foreground the camera's
 * UID is stored as the push UID and the camera list is told ("Receive_Push_Foreground") to open it;
 * otherwise the app is opened at LoginActivity with dev_uid and event_type.
 */
public final class PushTapRunnable implements Runnable {

    public final Receiver receiver;
    public final Intent intent;
    public final Context context;

    public PushTapRunnable(Receiver receiver, Intent intent, Context context) {
        this.receiver = receiver;
        this.intent = intent;
        this.context = context;
    }

    @Override
    public void run() {
        if (!Receiver.NOTIFY_ACTION.equals(intent.getAction())) {
            return;
        }
        String uid = intent.getStringExtra("dev_uid");
        String eventType = intent.getStringExtra("event_type");

        boolean foreground = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : am.getRunningAppProcesses()) {
            if (appProcess.processName.equals(context.getPackageName())) {
                foreground = appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                break;
            }
        }

        if (foreground) {
            receiver.uidDatabase = new PushUIDDatabase(context, "pushUIDItem", null, 1);
            if (receiver.uidDatabase.count() == 0) {
                receiver.uidDatabase.addPushUID(uid);
            } else {
                receiver.uidDatabase.updatePushUID(uid);
            }
            context.sendBroadcast(new Intent("Receive_Push_Foreground").setPackage(context.getPackageName()));
        } else {
            Intent login = new Intent(context, LoginActivity.class);
            login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            login.putExtra("dev_uid", uid);
            login.putExtra("event_type", eventType);
            context.startActivity(login);
        }
    }
}
