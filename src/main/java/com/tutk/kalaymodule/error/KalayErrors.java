/*
 * Gives each integer result code of the Kalay module an enum constant and turns raw codes back
 * into constants. Each constant stores its code in the public field code, which the private
 * constructor sets once when the enum class initializes, and getValue returns that field.
 * getErrorType runs one if test per constant, in declaration order, calling getValue on each
 * constant and returning the first one whose value equals the argument. It returns null when no
 * constant matches. Because code is not final, the lookup compares against whatever value each
 * constant's field holds at the time of the call.
 */
package com.tutk.kalaymodule.error;

/**
 * Maps the integer codes used by the Kalay module to named constants. Every code is zero or
 * negative, and each group keeps its own band: field checks at -100xx, Wi-Fi at -200xx, device
 * connection at -300xx, commands at -400xx, PelnoZa at -500xx, Kalay at -600xx and OTA at -800xx.
 * Outside the exception noted at ServerNotFoundSharing, the band of a raw code tells which group
 * it belongs to.
 */
public enum KalayErrors {
    /**
     * Success is the only constant whose code is not negative, so code < 0 holds for every other
     * constant. A positive raw code such as 1 matches no constant, and getErrorType returns null
     * for it.
     */
    Success(0),

    //Field check
    Field_Context(-10001),
    /**
     * The field-check codes run without gaps from -10001 to -10048, so within this group a
     * constant's code is -10000 minus its position in the group. Field_NoLegalUid is second, so it
     * gets -10002, and Field_DevicePwdChangeFailed is forty-eighth, so it gets -10048.
     */
    Field_NoLegalUid(-10002),
    Field_DevicePasswordNotEntered(-10003),
    Field_DeviceNewPassword(-10004),
    Field_DeviceOldPassword(-10005),
    Field_Ssid(-10006),
    Field_UserName(-10007),
    Field_UserPassword(-10008),
    Field_UserNewPassword(-10009),
    Field_UserOldPassword(-10010),
    Field_UserServerUrl(-10011),
    Field_UserWebUrl(-10012),
    Field_UserDeviceInfo(-10013),
    Field_Interval(-10014),
    Field_RecordMode(-10015),
    Field_PtzControl(-10016),
    Field_EnvMode(-10017),
    Field_VideoMode(-10018),
    Field_PresetPosition(-10019),
    Field_CruiseMode(-10020),
    Field_Brightness(-10021),
    Field_Contrast(-10022),
    Field_Quality(-10023),
    Field_Sensitivity(-10024),
    Field_ApMode(-10025),
    Field_EncodeType(-10026),
    Field_Screen(-10027),
    Field_Event(-10028),
    Field_CommandData(-10029),
    Field_DeviceAp(-10030),
    Field_ShareFiles(-10031),
    Field_ShareType(-10032),
    Field_Platform(-10033),
    Field_Sender(-10034),
    Field_UserNickName(-10035),
    Field_FilePath(-10036),
    Field_PlaybackOffset(-10037),
    Field_PlaybackTimeout(-10038),
    Field_DeviceNameNotEntered(-10039),
    /**
     * Field_ExistedDevice (-10040), Db_ExistedDevice (-60002) and PelnoZa_DuplicateDevice (-50011)
     * have similar names but distinct codes, so getErrorType turns each code into a different
     * constant. A caller that tests for one of them will not match the other two.
     */
    Field_ExistedDevice(-10040),
    Field_DeviceFull(-10041),
    Field_ConnectionServiceNotReady(-10042),
    Field_NotQRCodeImage(-10043),
    Field_DeviceNewPwdSameToOld(-10044),
    Field_DeviceNewPwdNotSameToConfirmPwd(-10045),
    Field_DevicePwdNotStrong(-10046),
    Field_DevicePwdVerificationFailed(-10047),
    Field_DevicePwdChangeFailed(-10048),

    //wifi fail
    Wifi_CanNotFindSsid(-20001),
    /**
     * Wifi_IncorrectPassword (-20002), Device_IncorrectPassword (-30001), Command_PasswordFailed
     * (-40002) and PelnoZa_IncorrectDevicePassword (-50022) are separate constants in separate
     * bands. Handling a password failure from every source therefore means checking all four.
     */
    Wifi_IncorrectPassword(-20002),
    Wifi_Admin(-20003),
    /**
     * Wifi_Timeout, Command_Timeout (-40017), PelnoZa_Timeout (-50021) and Ota_RecvTimeout
     * (-80000) each hold their own code. A single timeout branch in a caller has to list each of
     * them.
     */
    Wifi_Timeout(-20004),

    //network fail
    Device_IncorrectPassword(-30001),
    /**
     * The device group jumps from -30001 straight to -30006, so no constant holds -30002 through
     * -30005. getErrorType(-30003), for example, falls through every test and returns null.
     */
    Device_IotcError(-30006),
    Device_NoConnection(-30007),
    Device_ClientError(-30008),
    Device_NotSupport(-30009),
    Device_UnavailableChannel(-30010),
    /**
     * The device group skips -30011 between Device_ConnectFailed (-30012) and
     * Device_UnavailableChannel (-30010), so getErrorType(-30011) also returns null.
     */
    Device_ConnectFailed(-30012),
    /**
     * This is the lowest code in the device group. Values from -30014 down to -39999 match no
     * constant.
     */
    Device_UnknowDevice(-30013),

    //sendsessionID fail
    Command_ListWifi(-40001),
    Command_PasswordFailed(-40002),
    Command_FormatSdCardFailed(-40003),
    Command_SetRecordModeFailed(-40004),
    Command_SetEnvModeFailed(-40005),
    Command_SetVideoModeFailed(-40006),
    Command_SetPresetFailed(-40007),
    Command_SetBrightnessFailed(-40008),
    Command_SetContrastFailed(-40009),
    Command_SetQualityFailed(-40010),
    Command_SetSensFailed(-40011),
    Command_SetWifiFailed(-40012),
    Command_PlaybackIllegal(-40013),
    Command_UpgradeFwFailed(-40014),
    Command_NoRecordingFormatSdCardFailed(-40015),
    Command_PlaybackSomeoneUsing(-40016),
    /**
     * The command group runs without gaps from -40001 to -40017, so getErrorType returns a
     * constant for every code in that range and null for -40018.
     */
    Command_Timeout(-40017),

    //pelnoza fail
    PelnoZa_OtherError(-50001),
    PelnoZa_UnavailableNetwork(-50002),
    PelnoZa_IncorrectAccountOrPassword(-50003),
    PelnoZa_InactiveUser(-50004),
    PelnoZa_UnavailableAccount(-50005),
    PelnoZa_ExceptionAuthentication(-50006),
    PelnoZa_InvalidUserPassword(-50007),
    PelnoZa_ExistedAccount(-50008),
    PelnoZa_TypeError(-50009),
    PelnoZa_InvalidUid(-50010),
    PelnoZa_DuplicateDevice(-50011),
    /**
     * PelnoZa_DeviceConnectFailed (-50012), Device_ConnectFailed (-30012) and Ota_ConnectFailed
     * (-80002) are distinct constants. Their codes share the same last digits but differ in band,
     * so none of them is returned for another's code.
     */
    PelnoZa_DeviceConnectFailed(-50012),
    PelnoZa_DataError(-50013),
    PelnoZa_NoPermission(-50014),
    PelnoZa_ExceptionDBServer(-50015),
    PelnoZa_InfrastructureError(-50016),
    PelnoZa_ExceptionCloudServer(-50017),
    PelnoZa_ContractDbError(-50018),
    PelnoZa_ContractGetCategoryFailed(-50019),
    /**
     * Comparing getValue results treats this constant and ServerNotFoundSharing as equal, because
     * both give -50020. Comparing the constants themselves with == or equals tells them apart.
     */
    PelnoZa_SpiConnectFailed(-50020),
    PelnoZa_Timeout(-50021),
    /**
     * The PelnoZa group runs without gaps from -50001 to -50022, so every code in that range maps
     * back to a constant. Only -50020 is held by more than one constant.
     */
    PelnoZa_IncorrectDevicePassword(-50022),


    //kalay error
    Db_Error(-60001),
    Db_ExistedDevice(-60002),
    LanSearch(-60003),
    PlaybackStatus(-60004),
    CloudEventNoContract(-60005),
    InvalidContract(-60006),
    /**
     * DownloadFailed (-60007) and Ota_DownloadFailed (-80010) are different constants. The first
     * sits in the Kalay band and the second in the OTA band.
     */
    DownloadFailed(-60007),
    /**
     * The name begins with Device_, but the code -60008 lies in the Kalay band, not the
     * device-connection band. A caller that sorts codes by band, -300xx versus -600xx, files this
     * constant with the Kalay errors.
     */
    Device_LoginFailed(-60008),

    /**
     * This constant is listed with the Kalay group, but it carries -50020, the same code as
     * PelnoZa_SpiConnectFailed. Java allows equal values on distinct enum constants, so nothing
     * rejects this. Any lookup by code has to pick one of the two.
     */
    ServerNotFoundSharing(-50020),

    //ota
    Ota_RecvTimeout(-80000),
    /**
     * The OTA group begins at -80000 with Ota_RecvTimeout, not at a value ending in 1 as the other
     * groups do. Its first three codes, -80000 to -80002, follow one another without a gap.
     */
    Ota_RecvError(-80001),
    Ota_ConnectFailed(-80002),
    /**
     * The OTA group skips -80003, so getErrorType(-80003) returns null even though it lies between
     * two OTA codes.
     */
    Ota_ResolveDnsFailed(-80004),
    Ota_OpenSocketFailed(-80005),
    Ota_CreateThreadFailed(-80006),
    Ota_MallocError(-80007),
    Ota_InProgress(-80008),
    /**
     * Ota_NoStorage (-80009) and Ota_NotEnoughSpace (-80013) are separate codes, so a caller that
     * handles storage trouble during an update has to test both.
     */
    Ota_NoStorage(-80009),
    Ota_DownloadFailed(-80010),
    Ota_SizeError(-80011),
    Ota_ChecksumError(-80012),
    /**
     * The semicolon ends the constant list. Any field, constructor or method of the enum has to be
     * declared after it.
     */
    Ota_NotEnoughSpace(-80013);

    /**
     * Holds the code that getValue returns and that getErrorType compares against. It is unrelated
     * to ordinal(): Success has ordinal 0 and code 0, but Field_Context has ordinal 1 and code
     * -10001. A code therefore cannot be worked out from a constant's position in values().
     */
    public int code;

    /**
     * Each constant passes its literal code here exactly once, during class initialization. Two
     * constants may pass the same value, as ServerNotFoundSharing shows.
     */
    private KalayErrors(int code) {
        this.code = code;
    }

    /**
     * Tests the argument against each constant in turn and returns as soon as one matches. A late
     * code such as -80013 is compared against every constant before it. Codes that no constant
     * holds, such as -10049 or -30002, reach the final statement and produce null.
     */
    public static KalayErrors getErrorType(int errorCode)
    {
        // Testing 0 first means a success code returns after a single comparison, without walking
        // the failure groups.
        if(errorCode == KalayErrors.Success.getValue())
        {
            return KalayErrors.Success;
        }
        if (errorCode == KalayErrors.Field_Context.getValue())
        {
            return KalayErrors.Field_Context;
        }
        if (errorCode == KalayErrors.Field_NoLegalUid.getValue())
        {
            return KalayErrors.Field_NoLegalUid;
        }
        if (errorCode == KalayErrors.Field_DevicePasswordNotEntered.getValue())
        {
            return KalayErrors.Field_DevicePasswordNotEntered;
        }
        if (errorCode == KalayErrors.Field_DeviceNewPassword.getValue())
        {
            return KalayErrors.Field_DeviceNewPassword;
        }
        if (errorCode == KalayErrors.Field_DeviceOldPassword.getValue())
        {
            return KalayErrors.Field_DeviceOldPassword;
        }
        if (errorCode == KalayErrors.Field_Ssid.getValue())
        {
            return KalayErrors.Field_Ssid;
        }
        if (errorCode == KalayErrors.Field_UserName.getValue())
        {
            return KalayErrors.Field_UserName;
        }
        if (errorCode == KalayErrors.Field_UserPassword.getValue())
        {
            return KalayErrors.Field_UserPassword;
        }
        if (errorCode == KalayErrors.Field_UserNewPassword.getValue())
        {
            return KalayErrors.Field_UserNewPassword;
        }
        if (errorCode == KalayErrors.Field_UserOldPassword.getValue())
        {
            return KalayErrors.Field_UserOldPassword;
        }
        if (errorCode == KalayErrors.Field_UserServerUrl.getValue())
        {
            return KalayErrors.Field_UserServerUrl;
        }
        if (errorCode == KalayErrors.Field_UserWebUrl.getValue())
        {
            return KalayErrors.Field_UserWebUrl;
        }
        if (errorCode == KalayErrors.Field_UserDeviceInfo.getValue())
        {
            return KalayErrors.Field_UserDeviceInfo;
        }
        if (errorCode == KalayErrors.Field_Interval.getValue())
        {
            return KalayErrors.Field_Interval;
        }
        if (errorCode == KalayErrors.Field_RecordMode.getValue())
        {
            return KalayErrors.Field_RecordMode;
        }
        if (errorCode == KalayErrors.Field_PtzControl.getValue())
        {
            return KalayErrors.Field_PtzControl;
        }
        if (errorCode == KalayErrors.Field_EnvMode.getValue())
        {
            return KalayErrors.Field_EnvMode;
        }
        if (errorCode == KalayErrors.Field_VideoMode.getValue())
        {
            return KalayErrors.Field_VideoMode;
        }
        if (errorCode == KalayErrors.Field_PresetPosition.getValue())
        {
            return KalayErrors.Field_PresetPosition;
        }
        if (errorCode == KalayErrors.Field_CruiseMode.getValue())
        {
            return KalayErrors.Field_CruiseMode;
        }
        if (errorCode == KalayErrors.Field_Brightness.getValue())
        {
            return KalayErrors.Field_Brightness;
        }
        if (errorCode == KalayErrors.Field_Contrast.getValue())
        {
            return KalayErrors.Field_Contrast;
        }
        if (errorCode == KalayErrors.Field_Quality.getValue())
        {
            return KalayErrors.Field_Quality;
        }
        if (errorCode == KalayErrors.Field_Sensitivity.getValue())
        {
            return KalayErrors.Field_Sensitivity;
        }
        if (errorCode == KalayErrors.Field_ApMode.getValue())
        {
            return KalayErrors.Field_ApMode;
        }
        if (errorCode == KalayErrors.Field_EncodeType.getValue())
        {
            return KalayErrors.Field_EncodeType;
        }
        if (errorCode == KalayErrors.Field_Screen.getValue())
        {
            return KalayErrors.Field_Screen;
        }
        if (errorCode == KalayErrors.Field_Event.getValue())
        {
            return KalayErrors.Field_Event;
        }
        if (errorCode == KalayErrors.Field_CommandData.getValue())
        {
            return KalayErrors.Field_CommandData;
        }
        if (errorCode == KalayErrors.Field_DeviceAp.getValue())
        {
            return KalayErrors.Field_DeviceAp;
        }
        if (errorCode == KalayErrors.Field_ShareFiles.getValue())
        {
            return KalayErrors.Field_ShareFiles;
        }
        if (errorCode == KalayErrors.Field_ShareType.getValue())
        {
            return KalayErrors.Field_ShareType;
        }
        if (errorCode == KalayErrors.Field_Platform.getValue())
        {
            return KalayErrors.Field_Platform;
        }
        if (errorCode == KalayErrors.Field_Sender.getValue())
        {
            return KalayErrors.Field_Sender;
        }
        if (errorCode == KalayErrors.Field_UserNickName.getValue())
        {
            return KalayErrors.Field_UserNickName;
        }
        if (errorCode == KalayErrors.Field_FilePath.getValue())
        {
            return KalayErrors.Field_FilePath;
        }
        if (errorCode == KalayErrors.Field_PlaybackOffset.getValue())
        {
            return KalayErrors.Field_PlaybackOffset;
        }
        if (errorCode == KalayErrors.Field_PlaybackTimeout.getValue())
        {
            return KalayErrors.Field_PlaybackTimeout;
        }
        if (errorCode == KalayErrors.Field_DeviceNameNotEntered.getValue())
        {
            return KalayErrors.Field_DeviceNameNotEntered;
        }
        if (errorCode == KalayErrors.Field_ExistedDevice.getValue())
        {
            return KalayErrors.Field_ExistedDevice;
        }
        if (errorCode == KalayErrors.Field_DeviceFull.getValue())
        {
            return KalayErrors.Field_DeviceFull;
        }
        if (errorCode == KalayErrors.Field_ConnectionServiceNotReady.getValue())
        {
            return KalayErrors.Field_ConnectionServiceNotReady;
        }
        if (errorCode == KalayErrors.Field_NotQRCodeImage.getValue())
        {
            return KalayErrors.Field_NotQRCodeImage;
        }
        if (errorCode == KalayErrors.Field_DeviceNewPwdSameToOld.getValue())
        {
            return KalayErrors.Field_DeviceNewPwdSameToOld;
        }
        if (errorCode == KalayErrors.Field_DeviceNewPwdNotSameToConfirmPwd.getValue())
        {
            return KalayErrors.Field_DeviceNewPwdNotSameToConfirmPwd;
        }
        if (errorCode == KalayErrors.Field_DevicePwdNotStrong.getValue())
        {
            return KalayErrors.Field_DevicePwdNotStrong;
        }
        if (errorCode == KalayErrors.Field_DevicePwdVerificationFailed.getValue())
        {
            return KalayErrors.Field_DevicePwdVerificationFailed;
        }
        if (errorCode == KalayErrors.Field_DevicePwdChangeFailed.getValue())
        {
            return KalayErrors.Field_DevicePwdChangeFailed;
        }
        // Wi-Fi codes are reached only after every field-check test has failed.
        // getErrorType(-20004), for example, passes through 0 and all of -10001 to -10048 before
        // returning Wifi_Timeout.
        if (errorCode == KalayErrors.Wifi_CanNotFindSsid.getValue())
        {
            return KalayErrors.Wifi_CanNotFindSsid;
        }
        if (errorCode == KalayErrors.Wifi_IncorrectPassword.getValue())
        {
            return KalayErrors.Wifi_IncorrectPassword;
        }
        if (errorCode == KalayErrors.Wifi_Admin.getValue())
        {
            return KalayErrors.Wifi_Admin;
        }
        if (errorCode == KalayErrors.Wifi_Timeout.getValue())
        {
            return KalayErrors.Wifi_Timeout;
        }
        // Device-connection codes are tested next. -30006 returns Device_IotcError here, while
        // -30002 passes these tests without a match and continues down the chain until it reaches
        // the null return.
        if (errorCode == KalayErrors.Device_IncorrectPassword.getValue())
        {
            return KalayErrors.Device_IncorrectPassword;
        }
        if (errorCode == KalayErrors.Device_IotcError.getValue())
        {
            return KalayErrors.Device_IotcError;
        }
        if (errorCode == KalayErrors.Device_NoConnection.getValue())
        {
            return KalayErrors.Device_NoConnection;
        }
        if (errorCode == KalayErrors.Device_ClientError.getValue())
        {
            return KalayErrors.Device_ClientError;
        }
        if (errorCode == KalayErrors.Device_NotSupport.getValue())
        {
            return KalayErrors.Device_NotSupport;
        }
        if (errorCode == KalayErrors.Device_UnavailableChannel.getValue())
        {
            return KalayErrors.Device_UnavailableChannel;
        }
        if (errorCode == KalayErrors.Device_ConnectFailed.getValue())
        {
            return KalayErrors.Device_ConnectFailed;
        }
        if (errorCode == KalayErrors.Device_UnknowDevice.getValue())
        {
            return KalayErrors.Device_UnknowDevice;
        }
        // Command codes start here. getErrorType(-40017) returns Command_Timeout from the last
        // test in this run, after all field, Wi-Fi and device tests have failed.
        if (errorCode == KalayErrors.Command_ListWifi.getValue())
        {
            return KalayErrors.Command_ListWifi;
        }
        if (errorCode == KalayErrors.Command_PasswordFailed.getValue())
        {
            return KalayErrors.Command_PasswordFailed;
        }
        if (errorCode == KalayErrors.Command_FormatSdCardFailed.getValue())
        {
            return KalayErrors.Command_FormatSdCardFailed;
        }
        if (errorCode == KalayErrors.Command_SetRecordModeFailed.getValue())
        {
            return KalayErrors.Command_SetRecordModeFailed;
        }
        if (errorCode == KalayErrors.Command_SetEnvModeFailed.getValue())
        {
            return KalayErrors.Command_SetEnvModeFailed;
        }
        if (errorCode == KalayErrors.Command_SetVideoModeFailed.getValue())
        {
            return KalayErrors.Command_SetVideoModeFailed;
        }
        if (errorCode == KalayErrors.Command_SetPresetFailed.getValue())
        {
            return KalayErrors.Command_SetPresetFailed;
        }
        if (errorCode == KalayErrors.Command_SetBrightnessFailed.getValue())
        {
            return KalayErrors.Command_SetBrightnessFailed;
        }
        if (errorCode == KalayErrors.Command_SetContrastFailed.getValue())
        {
            return KalayErrors.Command_SetContrastFailed;
        }
        if (errorCode == KalayErrors.Command_SetQualityFailed.getValue())
        {
            return KalayErrors.Command_SetQualityFailed;
        }
        if (errorCode == KalayErrors.Command_SetSensFailed.getValue())
        {
            return KalayErrors.Command_SetSensFailed;
        }
        if (errorCode == KalayErrors.Command_SetWifiFailed.getValue())
        {
            return KalayErrors.Command_SetWifiFailed;
        }
        if (errorCode == KalayErrors.Command_PlaybackIllegal.getValue())
        {
            return KalayErrors.Command_PlaybackIllegal;
        }
        if (errorCode == KalayErrors.Command_UpgradeFwFailed.getValue())
        {
            return KalayErrors.Command_UpgradeFwFailed;
        }
        if (errorCode == KalayErrors.Command_NoRecordingFormatSdCardFailed.getValue())
        {
            return KalayErrors.Command_NoRecordingFormatSdCardFailed;
        }
        if (errorCode == KalayErrors.Command_PlaybackSomeoneUsing.getValue())
        {
            return KalayErrors.Command_PlaybackSomeoneUsing;
        }
        if (errorCode == KalayErrors.Command_Timeout.getValue())
        {
            return KalayErrors.Command_Timeout;
        }
        // The PelnoZa tests follow the declaration order. This keeps the PelnoZa_SpiConnectFailed
        // test ahead of the ServerNotFoundSharing test, which comes later in the Kalay run.
        if (errorCode == KalayErrors.PelnoZa_OtherError.getValue())
        {
            return KalayErrors.PelnoZa_OtherError;
        }
        if (errorCode == KalayErrors.PelnoZa_UnavailableNetwork.getValue())
        {
            return KalayErrors.PelnoZa_UnavailableNetwork;
        }
        if (errorCode == KalayErrors.PelnoZa_IncorrectAccountOrPassword.getValue())
        {
            return KalayErrors.PelnoZa_IncorrectAccountOrPassword;
        }
        if (errorCode == KalayErrors.PelnoZa_InactiveUser.getValue())
        {
            return KalayErrors.PelnoZa_InactiveUser;
        }
        if (errorCode == KalayErrors.PelnoZa_UnavailableAccount.getValue())
        {
            return KalayErrors.PelnoZa_UnavailableAccount;
        }
        if (errorCode == KalayErrors.PelnoZa_ExceptionAuthentication.getValue())
        {
            return KalayErrors.PelnoZa_ExceptionAuthentication;
        }
        if (errorCode == KalayErrors.PelnoZa_InvalidUserPassword.getValue())
        {
            return KalayErrors.PelnoZa_InvalidUserPassword;
        }
        if (errorCode == KalayErrors.PelnoZa_ExistedAccount.getValue())
        {
            return KalayErrors.PelnoZa_ExistedAccount ;
        }
        if (errorCode == KalayErrors.PelnoZa_TypeError.getValue())
        {
            return KalayErrors.PelnoZa_TypeError;
        }
        if (errorCode == KalayErrors.PelnoZa_InvalidUid.getValue())
        {
            return KalayErrors.PelnoZa_InvalidUid;
        }
        if (errorCode == KalayErrors.PelnoZa_DuplicateDevice.getValue())
        {
            return KalayErrors.PelnoZa_DuplicateDevice;
        }
        if (errorCode == KalayErrors.PelnoZa_DeviceConnectFailed.getValue())
        {
            return KalayErrors.PelnoZa_DeviceConnectFailed;
        }
        if (errorCode == KalayErrors.PelnoZa_DataError.getValue())
        {
            return KalayErrors.PelnoZa_DataError;
        }
        if (errorCode == KalayErrors.PelnoZa_NoPermission.getValue())
        {
            return KalayErrors.PelnoZa_NoPermission;
        }
        if (errorCode == KalayErrors.PelnoZa_ExceptionDBServer.getValue())
        {
            return KalayErrors.PelnoZa_ExceptionDBServer;
        }
        if (errorCode == KalayErrors.PelnoZa_InfrastructureError.getValue())
        {
            return KalayErrors.PelnoZa_InfrastructureError;
        }
        if (errorCode == KalayErrors.PelnoZa_ExceptionCloudServer.getValue())
        {
            return KalayErrors.PelnoZa_ExceptionCloudServer;
        }
        if (errorCode == KalayErrors.PelnoZa_ContractDbError.getValue())
        {
            return KalayErrors.PelnoZa_ContractDbError;
        }
        if (errorCode == KalayErrors.PelnoZa_ContractGetCategoryFailed.getValue())
        {
            return KalayErrors.PelnoZa_ContractGetCategoryFailed;
        }
        // This check runs before the one for ServerNotFoundSharing, which has the same value. So
        // -50020 always resolves to PelnoZa_SpiConnectFailed here. Swapping the order of these two
        // checks would change which constant callers get for that code.
        if (errorCode == KalayErrors.PelnoZa_SpiConnectFailed.getValue())
        {
            return KalayErrors.PelnoZa_SpiConnectFailed;
        }
        if (errorCode == KalayErrors.PelnoZa_Timeout.getValue())
        {
            return KalayErrors.PelnoZa_Timeout;
        }
        if (errorCode == KalayErrors.PelnoZa_IncorrectDevicePassword.getValue())
        {
            return KalayErrors.PelnoZa_IncorrectDevicePassword;
        }
        // The Kalay tests come after every PelnoZa test. getErrorType(-60008) therefore returns
        // Device_LoginFailed only after the whole -50001 to -50022 run has been compared.
        if (errorCode == KalayErrors.Db_Error.getValue())
        {
            return KalayErrors.Db_Error;
        }
        if (errorCode == KalayErrors.Db_ExistedDevice.getValue())
        {
            return KalayErrors.Db_ExistedDevice ;
        }
        if (errorCode == KalayErrors.LanSearch.getValue())
        {
            return KalayErrors.LanSearch;
        }
        if (errorCode == KalayErrors.PlaybackStatus.getValue())
        {
            return KalayErrors.PlaybackStatus;
        }
        if (errorCode == KalayErrors.CloudEventNoContract.getValue())
        {
            return KalayErrors.CloudEventNoContract;
        }
        if (errorCode == KalayErrors.InvalidContract.getValue())
        {
            return KalayErrors.InvalidContract ;
        }
        if (errorCode == KalayErrors.DownloadFailed.getValue())
        {
            return KalayErrors.DownloadFailed ;
        }
        if (errorCode == KalayErrors.Device_LoginFailed.getValue())
        {
            return KalayErrors.Device_LoginFailed ;
        }
        // This check uses the same code as PelnoZa_SpiConnectFailed, which is tested earlier; see
        // the note there.
        if (errorCode == KalayErrors.ServerNotFoundSharing.getValue())
        {
            return KalayErrors.ServerNotFoundSharing ;
        }
        // The OTA tests are the last in the chain, so OTA codes cost the most comparisons.
        // getErrorType(-80000) returns Ota_RecvTimeout from the first test of this run.
        if (errorCode == KalayErrors.Ota_RecvTimeout.getValue())
        {
            return KalayErrors.Ota_RecvTimeout ;
        }
        if (errorCode == KalayErrors.Ota_RecvError.getValue())
        {
            return KalayErrors.Ota_RecvError ;
        }
        if (errorCode == KalayErrors.Ota_ConnectFailed.getValue())
        {
            return KalayErrors.Ota_ConnectFailed ;
        }
        if (errorCode == KalayErrors.Ota_ResolveDnsFailed.getValue())
        {
            return KalayErrors.Ota_ResolveDnsFailed ;
        }
        if (errorCode == KalayErrors.Ota_OpenSocketFailed.getValue())
        {
            return KalayErrors.Ota_OpenSocketFailed ;
        }
        if (errorCode == KalayErrors.Ota_CreateThreadFailed.getValue())
        {
            return KalayErrors.Ota_CreateThreadFailed ;
        }
        if (errorCode == KalayErrors.Ota_MallocError.getValue())
        {
            return KalayErrors.Ota_MallocError;
        }
        if (errorCode == KalayErrors.Ota_InProgress.getValue())
        {
            return KalayErrors.Ota_InProgress ;
        }
        if (errorCode == KalayErrors.Ota_NoStorage.getValue())
        {
            return KalayErrors.Ota_NoStorage;
        }
        if (errorCode == KalayErrors.Ota_DownloadFailed.getValue())
        {
            return KalayErrors.Ota_DownloadFailed ;
        }
        if (errorCode == KalayErrors.Ota_SizeError.getValue())
        {
            return KalayErrors.Ota_SizeError;
        }
        if (errorCode == KalayErrors.Ota_ChecksumError.getValue())
        {
            return KalayErrors.Ota_ChecksumError ;
        }
        if (errorCode == KalayErrors.Ota_NotEnoughSpace.getValue())
        {
            return KalayErrors.Ota_NotEnoughSpace ;
        }
        // Reached for any code no constant holds. Callers must check for null before calling
        // getValue on the result. A switch on a null enum value throws NullPointerException.
        return null;
    }

    /**
     * Returns the code field that the constructor set, the same value a caller gets by reading
     * code directly. getErrorType uses this method for every comparison.
     */
    public int getValue(){
        return code;
    }

}
