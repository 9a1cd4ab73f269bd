package helpers;

import android.view.SurfaceView;

import com.evlanex.koda.Light_Cam.DeviceList.LiveViewActivity;

/**
 * Landscape twin of StatusBarPaddingTask for a surface stretched to the full screen: the monitor
 * layout loses its top padding and the surface takes its new size.
 */
public final class FullScreenSurfaceTask implements Runnable {

    public final LiveViewActivity activity;
    public final SurfaceView surfaceView;

    public FullScreenSurfaceTask(LiveViewActivity activity, SurfaceView surfaceView) {
        this.activity = activity;
        this.surfaceView = surfaceView;
    }

    @Override
    public void run() {
        activity.hardMonitorLayout.setPadding(0, 0, 0, 0);
        surfaceView.setLayoutParams(surfaceView.getLayoutParams());
    }
}
