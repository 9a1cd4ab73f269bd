package com.tutk.pelnoza.v3;

import java.util.ArrayList;

/**
 * Result of an event or full-time list query. code is 0 on success, next the link to the
 * following page; on failure list is null.
 */
public interface CloudEventCallback {
    void getEventList(int code, String msg, String next, ArrayList<CloudEventInfo> list);
}
