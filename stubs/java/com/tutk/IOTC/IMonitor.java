// Stand-in for the closed camera SDK, written from this app's calls; see Camera.java.
package com.tutk.IOTC;

/**
 * A view that shows the frames of one camera channel.
 */
public interface IMonitor {
    void attachCamera(Camera camera, int channel);

    void deattachCamera();

    void setMaxZoom(float maxZoom);

    void enableDither(boolean dither);

    void setMonitorBackgroundColor(int color);

    void cleanFrameQueue();

    void setMediaCodecListener(MediaCodecListener listener);

    void callSurfaceChange();
}
