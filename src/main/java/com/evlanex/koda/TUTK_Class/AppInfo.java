package com.evlanex.koda.TUTK_Class;

public class AppInfo {
    /**
     * JSON key of a camera's nickname in the cloud device record.
     */
    public static final String DEV_NICKNAME = "nickname";
}
