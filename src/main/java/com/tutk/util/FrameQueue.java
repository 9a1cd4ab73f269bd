package com.tutk.util;

import com.tutk.IOTC.AVFrame;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Frames waiting to be played. Subclasses decide in put() whether a frame is kept and enqueue it
 * themselves, so put() here only accepts it.
 */
public class FrameQueue {
    public BlockingQueue<AVFrame> frames = new LinkedBlockingQueue<>();
    public AVFrame headFrame;
    public AVFrame lastFrame;

    /**
     * The oldest frame, or null when the queue is empty; never waits.
     */
    public AVFrame get() {
        return frames.poll();
    }

    public boolean put(AVFrame frame) {
        return frame != null;
    }

    public void removeAll() {
        frames.clear();
        headFrame = null;
        lastFrame = null;
    }
}
