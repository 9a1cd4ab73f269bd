package com.tutk.kalaymodule.error;

/**
 * Receives the result of a DevInfoManager request: its request id and code 0 on success, or an
 * error code (see KalayErrors).
 */
public interface ErrorsCallback {
    void getErrors(int requestId, int code);
}
