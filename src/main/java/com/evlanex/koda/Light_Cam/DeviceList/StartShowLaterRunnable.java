/*
 * Starts the video show on the activity's avChannel and switches LiveViewActivity to landscape
 * layout. It then sends an 816 request with a DeviceInfoReq payload on channel 0.
 */
package com.evlanex.koda.Light_Cam.DeviceList;

import com.evlanex.koda.AVIOCTRLDEFs_KODA;

public class StartShowLaterRunnable implements Runnable {

    public final LiveViewActivity liveViewActivity;

    public StartShowLaterRunnable(LiveViewActivity liveViewActivity) {
        this.liveViewActivity = liveViewActivity;
    }

    @Override
    public void run() {
        liveViewActivity.mCamera.startShow(liveViewActivity.avChannel, true, true);
        liveViewActivity.setLandscapeLayout(true);
        liveViewActivity.mCamera.sendIOCtrl(0, 816, AVIOCTRLDEFs_KODA.SMsgAVIoctrlDeviceInfoReq.parseContent());
    }
}
