package com.tutk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tutk.IOTC.AVFrame;

import org.junit.Test;

public class VideoQueueTest {

    static AVFrame frame(long number, boolean iFrame) {
        // frame info byte 2 holds the flags; bit 0 marks an I-frame
        return new AVFrame(number, (byte) 0, new byte[] {0, 0, (byte) (iFrame ? 1 : 0), 0}, new byte[] {(byte) number}, 1);
    }

    /** Frames come out in order; after a lost frame, P-frames are refused until the next I-frame. */
    @Test
    public void keepsOrderAndWaitsForAnIFrameAfterAGap() {
        VideoQueue queue = new VideoQueue();
        assertTrue(queue.put(frame(5, true)));
        assertTrue(queue.put(frame(6, false)));
        assertFalse(queue.put(frame(8, false)));
        assertFalse(queue.put(frame(9, false)));
        assertTrue(queue.put(frame(10, true)));
        assertTrue(queue.put(frame(11, false)));

        assertEquals(5, queue.get().getFrameNumber());
        assertEquals(6, queue.get().getFrameNumber());
        assertEquals(10, queue.get().getFrameNumber());
        assertEquals(11, queue.get().getFrameNumber());
        assertNull(queue.get());
    }
}
