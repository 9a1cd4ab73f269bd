package com.evlanex.koda.Light_Cam.DeviceList;

import com.evlanex.koda.AVIOCTRLDEFs_KODA;

/**
 * One cloud event of a camera as the event lists and the Motion tab show it. HlsEvenTime is the
 * event's start in epoch milliseconds, the time the player asks the playback server for.
 */
public class EventInfo {
    public int EventType;
    public AVIOCTRLDEFs_KODA.STimeDay EventTime;
    public int Duration;
    public String Name;
    public int EventID;
    public String Thumbnail;
    public long HlsEvenTime;
    public String uid;

    public EventInfo(int eventType, AVIOCTRLDEFs_KODA.STimeDay eventTime, int duration, String name,
                     int eventId, String thumbnail, long hlsEventTime, String uid) {
        EventType = eventType;
        EventTime = eventTime;
        Duration = duration;
        Name = name;
        EventID = eventId;
        Thumbnail = thumbnail;
        HlsEvenTime = hlsEventTime;
        this.uid = uid;
    }
}
