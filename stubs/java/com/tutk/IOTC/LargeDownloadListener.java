// Stand-in for the closed camera SDK, written from this app's calls; see Camera.java.
package com.tutk.IOTC;

public interface LargeDownloadListener {
    /** One received piece of a file; start and end mark its first and last piece. */
    void getDownload(byte[] data, int size, boolean start, boolean end);

    /** The file asked for with this path is complete. */
    void getFinish(String path);
}
