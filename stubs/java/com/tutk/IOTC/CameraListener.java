// Stand-in for the closed camera SDK, written from this app's calls; see Camera.java.
package com.tutk.IOTC;

public interface CameraListener {
    /** The JPEG asked for by Camera.setSnapshot has been written. */
    void OnSnapshotComplete();
}
