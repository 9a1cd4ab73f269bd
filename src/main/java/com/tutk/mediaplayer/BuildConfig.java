package com.tutk.mediaplayer;

/**
 * 自动生成文件，不需要改动
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.tutk.mediaplayer";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "99.99";
}
