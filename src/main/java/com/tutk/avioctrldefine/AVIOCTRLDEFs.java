package com.tutk.avioctrldefine;

import java.util.Arrays;

/**
 * IO control message types and request payloads shared with the camera. All integers are
 * little-endian (int32_t); text fields are NUL-padded byte arrays.
 */
public class AVIOCTRLDEFs {
    public static final int IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ = 0x32A;
    public static final int IOTYPE_USER_IPCAM_LISTWIFIAP_REQ = 0x340;
    public static final int IOTYPE_USER_IPCAM_LISTWIFIAP_RESP = 0x341;
    public static final int IOTYPE_USER_IPCAM_SETWIFI_REQ = 0x342;
    public static final int IOTYPE_USER_IPCAM_SETWIFI_RESP = 0x343;

    /**
     * Writes value little-endian at offset.
     */
    public static void putInt(byte[] buf, int offset, int value) {
        System.arraycopy(int32_t.toByteArray(value), 0, buf, offset, 4);
    }

    /**
     * Copies text into a field of size bytes, cut so at least one NUL stays at the end.
     */
    public static void putText(byte[] buf, int offset, byte[] text, int size) {
        System.arraycopy(text, 0, buf, offset, Math.min(text.length, size - 1));
    }

    /** int channel, 4 reserved bytes. */
    public static class SMsgAVIoctrlGetAudioOutFormatReq {
        public static byte[] parseContent() {
            return new byte[8];
        }
    }

    /** 4 reserved bytes; the reply is a count and getTotalSize()-byte SWifiAp records. */
    public static class SMsgAVIoctrlListWifiApReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    /**
     * int cbSize @0, int isSupportTimeZone @4, int gmtDiff (minutes) @8, char name[256] @12:
     * 268 bytes, the same layout as the device's time zone replies.
     */
    public static class SMsgAVIoctrlTimeZone {
        public static byte[] parseContent(int cbSize, int isSupportTimeZone, int gmtDiff, byte[] timeZoneName) {
            byte[] result = new byte[268];
            putInt(result, 0, cbSize);
            putInt(result, 4, isSupportTimeZone);
            putInt(result, 8, gmtDiff);
            putText(result, 12, timeZoneName, 256);
            return result;
        }
    }

    /** int channel @0, 4 reserved bytes. */
    public static class SMsgAVIoctrlSetClientRecvReadyReq {
        public static byte[] parseContent(int channel) {
            byte[] result = new byte[8];
            putInt(result, 0, channel);
            return result;
        }
    }

    /**
     * int channel @0, char path[72] @4, byte type @76, 3 reserved bytes. The first frame of the
     * transfer starts with the same 72-byte path.
     */
    public static class SMsgAVIoctrlDownloadReq {
        public static byte[] parseContent(int channel, String path, byte type) {
            byte[] result = new byte[80];
            putInt(result, 0, channel);
            putText(result, 4, path.getBytes(), 72);
            result[76] = type;
            return result;
        }
    }

    /**
     * One access point of a scan reply: ssid[32], then mode, enctype, signal (dBm, signed) and
     * status bytes.
     */
    public static class SWifiAp {
        public byte[] ssid;
        public byte mode;
        public byte enctype;
        public byte signal;
        public byte status;

        public SWifiAp(byte[] ssid, byte mode, byte enctype, byte signal, byte status) {
            this.ssid = Arrays.copyOf(ssid, 32);
            this.mode = mode;
            this.enctype = enctype;
            this.signal = signal;
            this.status = status;
        }

        /**
         * Bytes from one record to the next in a scan reply.
         */
        public static int getTotalSize() {
            return 36;
        }
    }
}
