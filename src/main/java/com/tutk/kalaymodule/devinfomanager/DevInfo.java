/*
 * Holds one device's settings as public mutable fields. One of two constructors fills them, chosen
 * by argument count: six arguments give the push-interval form, seven the channel form. Whatever a
 * constructor does not set keeps the Java default, null for strings and 0 for ints.
 */
package com.tutk.kalaymodule.devinfomanager;

/**
 * One device record: P2P UID and password, nickname, the access point it joins, and either its
 * push interval (local store) or its channel and colour tag (cloud account).
 */
public class DevInfo {

    /**
     * The fields are public, so the setters below are not the only way they change; devUID has no
     * setter and changes only by writing the field directly.
     */
    public String devUID;
    public String devPwd;
    public String devNickname;
    public int devPushInterval;
    public int devChannel;
    public String devColorTag;
    public String devApSSID;
    public String devApPassword;

    /**
     * Six-argument form: devChannel stays 0 and devColorTag stays null, since nothing sets them
     * here.
     */
    public DevInfo(String uid, String pwd, String nickname, int pushInterval, String apSsid, String apPwd) {
        this.devUID = uid;
        this.devPwd = pwd;
        this.devNickname = nickname;
        this.devPushInterval = pushInterval;
        this.devApSSID = apSsid;
        this.devApPassword = apPwd;
    }

    /**
     * Seven-argument form: devPushInterval stays 0. Any call with six arguments resolves to the
     * constructor above, so setting a colour tag needs apSsid and apPwd as well.
     */
    public DevInfo(String uid, String pwd, String nickname, int channel, String colorTag, String apSsid, String apPwd) {
        this.devUID = uid;
        this.devPwd = pwd;
        this.devNickname = nickname;
        this.devChannel = channel;
        this.devColorTag = colorTag;
        this.devApSSID = apSsid;
        this.devApPassword = apPwd;
    }

    public String getDevUID() {
        return devUID;
    }

    public String getDevPwd() {
        return devPwd;
    }

    public void setDevPwd(String pwd) {
        this.devPwd = pwd;
    }

    public String getDevNickname() {
        return devNickname;
    }

    public void setDevNickname(String nickname) {
        this.devNickname = nickname;
    }

    public int getDevPushInterval() {
        return devPushInterval;
    }

    public void setDevPushInterval(int pushInterval) {
        this.devPushInterval = pushInterval;
    }

    public void setDevColorTag(String colorTag) {
        this.devColorTag = colorTag;
    }

    public String getDevApSSID() {
        return devApSSID;
    }

    public void setDevApSSID(String apSsid) {
        this.devApSSID = apSsid;
    }

    public String getDevApPassword() {
        return devApPassword;
    }

    public void setDevApPassword(String apPwd) {
        this.devApPassword = apPwd;
    }
}
