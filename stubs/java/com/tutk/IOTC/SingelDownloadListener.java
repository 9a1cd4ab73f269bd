// Stand-in for the closed camera SDK, written from this app's calls; see Camera.java.
package com.tutk.IOTC;

public interface SingelDownloadListener {
    void getDownload(byte[] data, int size);
}
