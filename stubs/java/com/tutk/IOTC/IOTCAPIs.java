// Stand-in for the closed camera SDK, written from this app's calls; see Camera.java.
package com.tutk.IOTC;

public class IOTCAPIs {
    /** 0 while the session sid is open, else -1. */
    public static int IOTC_Session_Check(int sid, St_SInfo info) {
        return SimDevice.sessionExists(sid) ? 0 : -1;
    }

    /** The simulated cameras use no sockets: nothing to renew. */
    public static int IOTC_ReInitSocket(int value) {
        return 0;
    }
}
