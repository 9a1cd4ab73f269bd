package com.evlanex.koda.Light_Cam.DeviceList;

import android.util.Log;
import android.widget.TextView;

import com.evlanex.koda.AVIOCTRLDEFs_KODA;
import com.evlanex.koda.TUTK_Class.MyCamera;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Camera and device setting requests of the live view's two panels. The replies come back
 * through LiveViewActivity's IOCtrlMessageHandler. Setting values go out little-endian: motion
 * sensitivity (804), rotation (880), brightness (1540), contrast (1544) and night mode (1826) as
 * int channel at 0 and the value byte at 4; pet mode (2592), light brightness (2588) and motion
 * delay (2610) as an int at 0. Each get type is its reply type less one.
 */
public class CameraSettingViewClass {

    public LiveViewActivity liveViewActivity;

    /**
     * Levels 1..5 are shown as their number; anything else, such as the -1 of an unknown reply,
     * as an empty label.
     */
    public String contrastValueToString(int level) {
        return levelToString(level);
    }

    public String brightnessValueToString(int level) {
        return levelToString(level);
    }

    public String lightBrightnessValueToString(int level) {
        return levelToString(level);
    }

    private static String levelToString(int level) {
        return level >= 1 && level <= 5 ? String.valueOf(level) : "";
    }

    public void deviceSendCommandFromCameraSetting(MyCamera camera, int type, int channel, int value) {
        if (camera == null) {
            return;
        }

        ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);

        switch (type) {
            case 804:
            case 880:
            case 1540:
            case 1544:
            case 1826:
                buffer.putInt(channel).put((byte) value);
                break;
            default:
                buffer.putInt(value);
                break;
        }

        camera.sendIOCtrl(channel, type, buffer.array());
    }

    /**
     * Asks for every value the camera setting panel shows.
     */
    public void sendCameraSettingsInformationCommand(MyCamera camera) {
        if (camera == null) {
            return;
        }

        byte[] channelReq = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(liveViewActivity.avChannel).array();

        for (int type : new int[]{806, 882, 1538, 1542, 1828, 2596, 2612}) {
            camera.sendIOCtrl(0, type, channelReq);
        }

        liveViewActivity.requestLightControl();
        liveViewActivity.requestLightBrightness();
    }

    /**
     * Asks for the device info, time zone and Wi-Fi the device setting panel shows; the firmware
     * check (2628) is sent by the panel itself.
     */
    public void sendDeviceSettingsInformationCommand(MyCamera camera) {
        if (camera == null) {
            return;
        }

        camera.sendIOCtrl(0, 816, AVIOCTRLDEFs_KODA.SMsgAVIoctrlDeviceInfoReq.parseContent());
        camera.sendIOCtrl(0, 928, AVIOCTRLDEFs_KODA.SMsgAVIoctrlTimeZone.parseContent());
        camera.sendIOCtrl(0, 836, AVIOCTRLDEFs_KODA.SMsgAVIoctrlGetWifiReq.parseContent());
    }

    /**
     * Same lookup as the settings screen: SerialLookupTask on a new background thread fills in
     * the view.
     */
    public void getSerialNumberFromFirebase(MyCamera camera, TextView serialNumber) {
        if (camera == null) {
            Log.e("SmartHome", "CameraSettingViewClass - getSerialNumberFromFirebase -> mCamera is null");
            return;
        }
        new Thread(new SerialLookupTask(liveViewActivity, camera, serialNumber)).start();
    }
}
