package com.evlanex.koda.Light_Cam.DeviceList;

/**
 * Result of a clip download: 0 when the file is complete, otherwise the HTTP status, or -1 when
 * the transfer failed.
 */
public interface IVideoDownloadCallback {
    void getVideoDownloadStatus(int status);
}
