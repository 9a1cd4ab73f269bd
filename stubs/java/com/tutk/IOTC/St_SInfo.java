// Stand-in for the closed camera SDK, written from this app's calls; see Camera.java.
package com.tutk.IOTC;

/** Session details filled by IOTCAPIs.IOTC_Session_Check; this app reads none of them. */
public class St_SInfo {
}
