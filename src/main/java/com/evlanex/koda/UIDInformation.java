/*
 * Holds one device row read from UIDDatabase, with one public field for each table column except
 * _id. The constructor copies its arguments into the fields in table column order. Setting fields
 * are boxed Integers.
 */
package com.evlanex.koda;

public class UIDInformation {

    public String ProductName;
    public String Uid;
    public String WifiSSID;
    public String Timezone;
    public String FwVersion;
    public Integer Contrast;
    public Integer Brightness;
    public Integer NightMode;
    public Integer Rotation;
    public Integer PetMode;
    /**
     * Sensitivity, TimeDelay and Schedule hold the motion_sensitivity, motion_time_delay and
     * motion_schedule columns.
     */
    public Integer Sensitivity;
    public Integer TimeDelay;
    public String Schedule;
    public String DevicePassword;

    /**
     * The parameter order must match table columns 1 to 14, because queryUIDInformation passes
     * cursor values by index in that order.
     */
    public UIDInformation(String productName, String uid, String wifi_ssid, String timezone, String fw_version, Integer contrast,
                   Integer brightness, Integer night_mode, Integer rotation, Integer pet_mode, Integer motion_sensitivity,
                   Integer motion_time_delay, String motion_schedule, String device_password) {
        this.ProductName = productName;
        this.Uid = uid;
        this.WifiSSID = wifi_ssid;
        this.Timezone = timezone;
        this.FwVersion = fw_version;
        this.Contrast = contrast;
        this.Brightness = brightness;
        this.NightMode = night_mode;
        this.Rotation = rotation;
        this.PetMode = pet_mode;
        this.Sensitivity = motion_sensitivity;
        this.TimeDelay = motion_time_delay;
        this.Schedule = motion_schedule;
        this.DevicePassword = device_password;
    }
}
