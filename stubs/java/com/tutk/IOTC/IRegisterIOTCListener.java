// Stand-in for the closed camera SDK, written from this app's calls; see Camera.java.
package com.tutk.IOTC;

import android.graphics.Bitmap;

/**
 * Receives a camera's reports. Every registered listener gets every report of that camera, on the
 * camera's worker thread.
 */
public interface IRegisterIOTCListener {
    /** status: 1 connecting, 2 connected, 3 disconnected, 4 unknown device, 5 wrong password, 6 timeout, 8 failed, 11 too many sessions. */
    void receiveSessionInfo(Camera camera, int status);

    /** result: the session status codes; 2 once the channel is up. */
    void receiveChannelInfo(Camera camera, int channel, int result);

    void receiveIOCtrlData(Camera camera, int channel, int type, byte[] data);

    /** A decoded frame (startShow with software decoding). */
    void receiveFrameData(Camera camera, int channel, Bitmap bitmap);

    /** One H.264 access unit (startShow without software decoding); frameInfo is read by AVFrameHead. */
    void receiveFrameDataForMediaCodec(Camera camera, int channel, byte[] data, int length, int frameNumber,
                                       byte[] frameInfo, boolean keyFrame, int codecId);

    /** About once a second while a show runs. */
    void receiveFrameInfo(Camera camera, int channel, long bitRate, int frameRate, int onlineNumber,
                          int frameCount, int incompleteFrameCount);
}
