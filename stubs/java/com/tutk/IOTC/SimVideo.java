// Stand-in for the closed camera SDK: the pictures a simulated camera sends; see Camera.java.
package com.tutk.IOTC;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

/**
 * Makes a simulated camera's video: a plain picture of one colour, as a Bitmap or as H.264
 * (Baseline; key frames hold SPS, PPS and an IDR slice of uncompressed I_PCM macroblocks, other
 * frames one P slice that skips every macroblock, so each shows the last key frame).
 */
final class SimVideo {
    static final int WIDTH = 256;
    static final int HEIGHT = 144;
    /** The codec id frames carry in their frame information (H.264). */
    static final int CODEC_H264 = 78;
    static final int FRAME_RATE = 10;
    /** A key frame every this many frames. */
    static final int KEY_INTERVAL = 10;
    private static final int MBS = (WIDTH / 16) * (HEIGHT / 16);

    private SimVideo() {
    }

    static Bitmap picture(int argb) {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(argb);
        return bitmap;
    }

    static byte[] sps() {
        Bits b = new Bits();
        b.u(8, 66).u(8, 0xC0).u(8, 30); // Baseline, constraint sets 0 and 1, level 3.0
        b.ue(0).ue(0).ue(2).ue(1).u(1, 0); // sps id, log2 max frame num - 4, poc type 2, 1 ref frame
        b.ue(WIDTH / 16 - 1).ue(HEIGHT / 16 - 1).u(1, 1).u(1, 1).u(1, 0).u(1, 0); // size, frame mbs, 8x8, no crop, no vui
        return nal(0x67, b);
    }

    static byte[] pps() {
        Bits b = new Bits();
        b.ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0); // ids, CAVLC, 1 slice group, 1 ref
        b.se(0).se(0).se(0).u(1, 0).u(1, 0).u(1, 0); // qp, qs, chroma offset, flags
        return nal(0x68, b);
    }

    /** SPS, PPS and an IDR picture of the colour. */
    static byte[] keyFrame(int argb, int idrId) {
        int r = Color.red(argb), g = Color.green(argb), bl = Color.blue(argb);
        int y = clamp((66 * r + 129 * g + 25 * bl + 128 >> 8) + 16);
        int u = clamp((-38 * r - 74 * g + 112 * bl + 128 >> 8) + 128);
        int v = clamp((112 * r - 94 * g - 18 * bl + 128 >> 8) + 128);
        Bits b = new Bits();
        b.ue(0).ue(7).ue(0).u(4, 0).ue(idrId & 0xFFFF).u(1, 0).u(1, 0).se(0); // I slice header
        for (int mb = 0; mb < MBS; mb++) {
            b.ue(25).align(); // I_PCM
            for (int i = 0; i < 384; i++) {
                b.u(8, i < 256 ? y : i < 320 ? u : v);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] unit : new byte[][]{sps(), pps(), nal(0x65, b)}) {
            out.write(unit, 0, unit.length);
        }
        return out.toByteArray();
    }

    /** A P picture repeating the previous one; frameNum counts from 0 at the key frame. */
    static byte[] repeatFrame(int frameNum) {
        Bits b = new Bits();
        b.ue(0).ue(5).ue(0).u(4, frameNum & 15).u(1, 0).u(1, 0).u(1, 0).se(0); // P slice header
        b.ue(MBS); // every macroblock skipped
        return nal(0x41, b);
    }

    /**
     * Frame information as AVFrameHead reads it: codec @0, flags @2 (bit 0 = key frame), channel
     * @3, online count @4, timestamp (ms) @12, width @16, height @20.
     */
    static byte[] frameInfo(boolean keyFrame, int channel, int online, int timestamp) {
        byte[] info = new byte[24];
        info[0] = (byte) CODEC_H264;
        info[2] = (byte) (keyFrame ? 1 : 0);
        info[3] = (byte) channel;
        info[4] = (byte) online;
        SimDevice.putInt(info, 12, timestamp);
        SimDevice.putInt(info, 16, WIDTH);
        SimDevice.putInt(info, 20, HEIGHT);
        return info;
    }

    private static int clamp(int value) {
        return Math.max(1, Math.min(255, value));
    }

    /** Start code, header byte, then the payload with emulation prevention bytes. */
    private static byte[] nal(int header, Bits bits) {
        byte[] rbsp = bits.u(1, 1).align().toBytes();
        ByteArrayOutputStream out = new ByteArrayOutputStream(rbsp.length + 16);
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(1);
        out.write(header);
        int zeros = 0;
        for (byte value : rbsp) {
            if (zeros == 2 && (value & 0xFF) <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(value);
            zeros = value == 0 ? zeros + 1 : 0;
        }
        return out.toByteArray();
    }

    private static final class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int current;
        private int count;

        Bits u(int n, int value) {
            for (int i = n - 1; i >= 0; i--) {
                current = current << 1 | (value >>> i & 1);
                if (++count == 8) {
                    out.write(current);
                    current = 0;
                    count = 0;
                }
            }
            return this;
        }

        Bits ue(int value) {
            int bits = 32 - Integer.numberOfLeadingZeros(value + 1);
            return u(bits - 1, 0).u(bits, value + 1);
        }

        Bits se(int value) {
            return ue(value <= 0 ? -2 * value : 2 * value - 1);
        }

        Bits align() {
            return count == 0 ? this : u(8 - count, 0);
        }

        byte[] toBytes() {
            return out.toByteArray();
        }
    }
}
