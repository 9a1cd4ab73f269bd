package com.tutk.pelnoza.v3.devicebinding;

/**
 * One contract binding: which device a contract covers. Keys absent from the JSON leave these
 * defaults.
 */
public class BindingInfo {
    public int ID = 0;
    public String Device = "";
    public int Contract = 0;
    public int ProductID = 0;
    public int Status = 0;
    public String Nickname = "";
    public long StartTime = 0;
    public long EndTime = 0;
    public int KeepRecDay = 0;
}
