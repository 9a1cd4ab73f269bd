package com.tutk.pelnoza.v3;

/**
 * One cloud event or full-time recording; times in milliseconds, endMs 0 when the list gives none.
 */
public class CloudEventInfo {
    public int type;
    public long startMs;
    public long endMs;

    public CloudEventInfo(int type, long startMs, long endMs) {
        this.type = type;
        this.startMs = startMs;
        this.endMs = endMs;
    }
}
