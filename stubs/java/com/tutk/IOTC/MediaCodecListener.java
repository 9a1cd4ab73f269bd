// Stand-in for the closed camera SDK, written from this app's calls; see Camera.java.
package com.tutk.IOTC;

public interface MediaCodecListener {
    /** The hardware decoder could not be used; the caller should switch to software decoding. */
    void Unavailable();

    /** The first decoded frame is on the surface. */
    void monitorIsReady();

    void zoomSurface(float scale);
}
