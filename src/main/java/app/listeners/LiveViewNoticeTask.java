/*
 * Runnable whose type picks a notice for the live-view activity. Type 1, or any value other than
 * 0, shows a short storage-permission toast. Type 0 builds a dialog from the ok_dialog layout that
 * shows the connection_session_max string and has a single button.
 */
package app.listeners;

import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evlanex.koda.Light_Cam.DeviceList.LiveViewActivity;
import com.evlanex.koda.R;

import java.util.Objects;

public final class LiveViewNoticeTask
implements Runnable {
    public final int type;
    public final LiveViewActivity activity;

    public LiveViewNoticeTask(LiveViewActivity liveViewActivity, int type) {
        this.type = type;
        this.activity = liveViewActivity;
    }

    @Override
    public final void run() {
        switch (this.type) {
            default:
            case 1: {
                Toast.makeText(this.activity, this.activity.getString(R.string.live_view_storage_permission), 0).show();
                return;
            }
            case 0: 
        }
        LiveViewActivity liveViewActivity = this.activity;
        Objects.requireNonNull(liveViewActivity);
        Dialog dialog = new Dialog(liveViewActivity);
        dialog.setContentView(R.layout.ok_dialog);
        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
        ((TextView)dialog.findViewById(R.id.tvText)).setText(liveViewActivity.getApplicationContext().getString(R.string.connection_session_max));
        Button button = (Button)dialog.findViewById(R.id.btnSingle);
        button.setText(liveViewActivity.getString(R.string.done));
        // The button's DialogButtonListener receives both the activity and this dialog, so it can
        // act on either.
        button.setOnClickListener(new DialogButtonListener(liveViewActivity, dialog));
        dialog.show();
    }
}
