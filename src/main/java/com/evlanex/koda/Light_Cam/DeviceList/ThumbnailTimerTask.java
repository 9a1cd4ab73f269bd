/*
 * Timer callback that runs only when a download listener is set on the owning cache manager. It
 * zeroes that owner's thumbnail count and notifies the listener on the UI thread. The owner's
 * context must be an Activity, because it is cast to one to post the call.
 */
package com.evlanex.koda.Light_Cam.DeviceList;

import android.app.Activity;

import java.util.TimerTask;

public class ThumbnailTimerTask extends TimerTask {
    
    public final CacheManager.ThumbnailDownloadTask ref;
    
    public ThumbnailTimerTask(final CacheManager.ThumbnailDownloadTask _ref) {
        this.ref = _ref;
    }
    
    @Override
    public void run() {
        
        if (ref.owner.downloadListener != null) {
            ref.owner.thumbCount = 0;    // reset the thumbnail count
            
            ((Activity) ref.owner.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ref.owner.downloadListener.gotAThumbnail();
                }
            });
        }
    }
}
