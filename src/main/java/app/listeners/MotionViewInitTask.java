/*
 * Finds the motion list view and builds its MotionViewClass on the first run, then on every run
 * passes the cloud event, product name and paged event maps to it.
 */
package app.listeners;

import android.widget.ListView;

import com.evlanex.koda.Light_Cam.DeviceList.LightCamViewActivity;
import com.evlanex.koda.Light_Cam.Motion.MotionViewClass;
import com.evlanex.koda.R;

public class MotionViewInitTask implements Runnable {

    public final LightCamViewActivity activity;

    public MotionViewInitTask(LightCamViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.motionListView == null)
            activity.motionListView = (ListView) activity.findViewById(R.id.lightCam_motionListView);
        // The list view is found first because the MotionViewClass constructor receives it; later
        // runs reuse both.
        if (activity.motionView == null)
            activity.motionView = new MotionViewClass(activity, activity, activity.motionListView);
        activity.motionView.updateInformation(activity.cloudEventsMap, activity.productNameMap, activity.pagedEventsMap);
    }
}
