// Stand-in for the closed camera SDK, written from this app's calls; see Camera.java.
package com.tutk.IOTC;

import java.util.Arrays;

/**
 * One received audio or video frame with its frame information header.
 */
public class AVFrame {
    private final long frameNumber;
    private final byte[] frameInfo;
    private final byte[] frameData;

    public AVFrame(long frameNumber, byte state, byte[] frameInfo, byte[] data, int size) {
        this.frameNumber = frameNumber;
        this.frameInfo = frameInfo;
        this.frameData = Arrays.copyOf(data, size);
    }

    /** Exactly the size bytes given to the constructor. */
    public byte[] getFrameData() {
        return frameData;
    }

    public AVFrameHead getFrameHead() {
        return new AVFrameHead(frameInfo);
    }

    public long getFrameNumber() {
        return frameNumber;
    }
}
