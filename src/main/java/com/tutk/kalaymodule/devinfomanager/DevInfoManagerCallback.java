package com.tutk.kalaymodule.devinfomanager;

import java.util.ArrayList;

/**
 * Receives the result of DevInfoManager.queryDevList: code 0 with the device list, or an error
 * code (see KalayErrors) with null.
 */
public interface DevInfoManagerCallback {
    void getDevList(int code, ArrayList<DevInfo> list);
}
