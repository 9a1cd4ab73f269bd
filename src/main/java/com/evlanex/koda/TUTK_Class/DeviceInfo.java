package com.evlanex.koda.TUTK_Class;

import android.graphics.Bitmap;

/**
 * One camera of the account as the cloud lists it, kept beside its MyCamera (UUID is that
 * camera's getUUID()).
 */
public class DeviceInfo {
    public String UUID;
    public String NickName;
    public String UID;
    public String View_Account;
    public String View_Password;
    public int Status;
    public int ChannelIndex;
    public int Type;
    public String ApSSID;
    public String ApPassword;
    public Bitmap Snapshot;

    public DeviceInfo(String uuid, String nickName, String uid, String viewAccount, String viewPassword, int status,
                      int channelIndex, int type, String apSsid, String apPassword, Bitmap snapshot) {
        UUID = uuid;
        NickName = nickName;
        UID = uid;
        View_Account = viewAccount;
        View_Password = viewPassword;
        Status = status;
        ChannelIndex = channelIndex;
        Type = type;
        ApSSID = apSsid;
        ApPassword = apPassword;
        Snapshot = snapshot;
    }
}
