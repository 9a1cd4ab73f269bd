// Stand-in for the closed camera SDK, written from this app's calls; see Camera.java.
package com.tutk.IOTC;

/** One camera answering a LAN search. */
public class st_LanSearchInfo {
    /** The UID, NUL-padded. */
    public byte[] UID;
}
