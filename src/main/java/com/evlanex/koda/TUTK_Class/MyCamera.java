package com.evlanex.koda.TUTK_Class;

import android.content.Context;

import com.tutk.IOTC.Camera;

import java.util.UUID;

/**
 * A camera of the account: the SDK camera plus its name, UID and login. getUUID() tells apart
 * several objects made for the same UID.
 */
public class MyCamera extends Camera {
    public String mUID;
    private final String mUUID = UUID.randomUUID().toString();
    private String mName;
    private String mPassword;

    public MyCamera(Context context, String name, String uid, String account, String password) {
        mName = name;
        mUID = uid;
        mPassword = password;
    }

    public String getUID() {
        return mUID;
    }

    public String getUUID() {
        return mUUID;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }
}
