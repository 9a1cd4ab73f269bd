package com.evlanex.koda;

import com.tutk.avioctrldefine.int32_t;

import static com.tutk.avioctrldefine.AVIOCTRLDEFs.putInt;
import static com.tutk.avioctrldefine.AVIOCTRLDEFs.putText;

/**
 * Request payloads of the light camera's own IO control messages, each laid out like the reply
 * the screens parse (little-endian ints, NUL-padded text). The type to send with each is given
 * in brackets; the camera answers with type + 1.
 */
public class AVIOCTRLDEFs_KODA {

    /** [816] 4 reserved bytes; the reply holds model[16] @0 and the firmware version int @32. */
    public static class SMsgAVIoctrlDeviceInfoReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    /** [928] The 268-byte time zone layout with only cbSize filled in. */
    public static class SMsgAVIoctrlTimeZone {
        public static byte[] parseContent() {
            byte[] result = new byte[268];
            putInt(result, 0, result.length);
            return result;
        }
    }

    /** [836] 4 reserved bytes; the reply holds the joined network's ssid[32]. */
    public static class SMsgAVIoctrlGetWifiReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    /** [834] ssid[32] @0, password[64] @32, mode @96, enctype @97, 2 reserved bytes. */
    public static class SMsgAVIoctrlSetWifiReq {
        public static byte[] parseContent(byte[] ssid, byte[] password, byte mode, byte enctype) {
            byte[] result = new byte[100];
            putText(result, 0, ssid, 32);
            putText(result, 32, password, 64);
            result[96] = mode;
            result[97] = enctype;
            return result;
        }
    }

    /** [2628] 4 reserved bytes; the reply int is 0 when newer firmware is available, 1 if not. */
    public static class SMsgAVIoctrlGetUpgradeFWResultReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    /** [2048] int @0; the camera then reports download progress 0..100 (255 = failed). */
    public static class SMsgAVIoctrlStartFWUpgradeReq {
        public static byte[] parseContent(int value) {
            return int32_t.toByteArray(value);
        }
    }

    /** [1546] int channel @0. */
    public static class SMsgAVIoctrlGetBatteryReq {
        public static byte[] parseContent(int channel) {
            return int32_t.toByteArray(channel);
        }
    }

    /** [2622] 4 reserved bytes; the reply int is the light level 1..5. */
    public static class SMsgAVIoctrlGetLightBrightnessReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    /** [2620] 4 reserved bytes; the reply is int state (0 = on) @0 and int period (s) @4. */
    public static class SMsgAVIoctrlGetLightControlReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    /** [2586] int state (0 = on) @0, int period in seconds @4. */
    public static class SMsgAVIoctrlSetLightControlReq {
        public static byte[] parseContent(int state, int period) {
            byte[] result = new byte[8];
            putInt(result, 0, state);
            putInt(result, 4, period);
            return result;
        }
    }

    /** [2626] 4 reserved bytes; the reply is int state (0 = on) @0 and int time @4. */
    public static class SMsgAVIoctrlGetSirenAlarmReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    /** [2624] int state @0: 0 = on, 1 = off. */
    public static class SMsgAVIoctrlSetSirenAlarmReq {
        public static byte[] parseContent(int state) {
            return int32_t.toByteArray(state);
        }
    }

    /** [2646] 4 reserved bytes; the reply int is 0 while the speaker is busy. */
    public static class SMsgAVIoctrlGetDeviceSpeakerStatusReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    /** [2636] account[32] @0, password[32] @32. */
    public static class SMsgAVIoctrlSetDeviceAccPwdReq {
        public static byte[] parseContent(String account, String password) {
            byte[] result = new byte[64];
            putText(result, 0, account.getBytes(), 32);
            putText(result, 32, password.getBytes(), 32);
            return result;
        }
    }

    /**
     * A calendar time: short year @0, then month (1..12), day, day of week (1 = Sunday), hour,
     * minute and second bytes.
     */
    public static class STimeDay {
        public int year;
        public int month;
        public int day;
        public int wday;
        public int hour;
        public int minute;
        public int second;

        public STimeDay(byte[] data) {
            year = (data[0] & 0xFF) | ((data[1] & 0xFF) << 8);
            month = data[2];
            day = data[3];
            wday = data[4];
            hour = data[5];
            minute = data[6];
            second = data[7];
        }

        public static byte[] parseContent(int year, int month, int day, int wday, int hour, int minute, int second) {
            return new byte[]{(byte) year, (byte) (year >>> 8), (byte) month, (byte) day, (byte) wday,
                    (byte) hour, (byte) minute, (byte) second};
        }
    }
}
