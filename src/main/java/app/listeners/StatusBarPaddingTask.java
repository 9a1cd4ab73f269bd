/*
 * Runnable that sets the top padding of hardMonitorLayout from the container and view heights
 * passed in.
 */
package app.listeners;

import com.evlanex.koda.Light_Cam.DeviceList.LiveViewActivity;

public final class StatusBarPaddingTask
implements Runnable {
    public final int containerHeight;
    public final LiveViewActivity activity;
    public final int viewHeight;

    public StatusBarPaddingTask(LiveViewActivity liveViewActivity, int containerHeight, int viewHeight) {
        this.activity = liveViewActivity;
        this.containerHeight = containerHeight;
        this.viewHeight = viewHeight;
    }

    @Override
    public final void run() {
        LiveViewActivity liveViewActivity = this.activity;
        // Centers the layout vertically in the space left below the status bar.
        int statusBarId = liveViewActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // If the platform exposes no status_bar_height dimension, getIdentifier returns 0 and the
        // status bar height counts as 0.
        int statusBarHeight = statusBarId > 0 ? liveViewActivity.getResources().getDimensionPixelSize(statusBarId) : 0;
        // Example: container 1920, status bar 72 and view 1080 give (1920 - 72 - 1080) / 2 = 384
        // px; integer division drops any half pixel.
        liveViewActivity.hardMonitorLayout.setPadding(0, (this.containerHeight - statusBarHeight - this.viewHeight) / 2, 0, 0);
    }
}
