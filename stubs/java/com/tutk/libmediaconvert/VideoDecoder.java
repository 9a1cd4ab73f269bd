// Stand-in for the camera SDK's native video decoder (com.tutk.libmediaconvert.VideoDecoder), which is not
// served and ships only as Android native code. It follows an H.264 Annex-B stream and reads the picture
// size from its sequence parameter sets; the pictures themselves are not decoded: each access unit with a
// slice is output as a mid-grey RGB565 picture of the stream's size.
package com.tutk.libmediaconvert;

public class VideoDecoder {
    public enum VideoCodec {
        VIDEO_CODEC_H264, VIDEO_CODEC_H263, VIDEO_CODEC_MPEG4, VIDEO_CODEC_HEVC
    }

    public enum ColorFormat {
        RGB565
    }

    public VideoCodec codec;
    public int width;
    public int height;

    public boolean create(VideoCodec codec, ColorFormat format) {
        if (codec != VideoCodec.VIDEO_CODEC_H264 || format != ColorFormat.RGB565) return false;
        this.codec = codec;
        width = 0;
        height = 0;
        return true;
    }

    /**
     * outSize receives width and height. False before create(), before the first sequence parameter
     * set, for an access unit without a slice, or when out is too small.
     */
    public boolean decode(byte[] in, int size, byte[] out, int[] outSize) {
        if (codec == null) return false;
        boolean slice = false;
        int i = 0;
        while ((i = nextNal(in, i, size)) >= 0) {
            int end = nextStart(in, i, size);
            int type = in[i] & 0x1f;
            if (type == 7) readSps(unescape(in, i + 1, end));
            if (type >= 1 && type <= 5) slice = true;
            i = end;
        }
        if (!slice || width == 0 || out.length < width * height * 2) return false;
        for (int p = 0; p < width * height * 2; p += 2) {
            out[p] = 0x10;
            out[p + 1] = (byte) 0x84;
        }
        outSize[0] = width;
        outSize[1] = height;
        return true;
    }

    public void release() {
        codec = null;
    }

    // Index of the first NAL byte after the next start code at or after from, or -1.
    static int nextNal(byte[] b, int from, int size) {
        for (int i = from; i + 2 < size; i++) {
            if (b[i] == 0 && b[i + 1] == 0 && b[i + 2] == 1) return i + 3;
        }
        return -1;
    }

    // Index where the next start code (with its leading zero bytes) begins, or size.
    static int nextStart(byte[] b, int from, int size) {
        for (int i = from; i + 2 < size; i++) {
            if (b[i] == 0 && b[i + 1] == 0 && (b[i + 2] == 1 || (b[i + 2] == 0 && i + 3 < size && b[i + 3] == 1))) return i;
        }
        return size;
    }

    static byte[] unescape(byte[] b, int from, int to) {
        byte[] rbsp = new byte[Math.max(0, to - from)];
        int n = 0;
        for (int i = from; i < to; i++) {
            if (i >= from + 2 && b[i] == 3 && b[i - 1] == 0 && b[i - 2] == 0) continue;
            rbsp[n++] = b[i];
        }
        return java.util.Arrays.copyOf(rbsp, n);
    }

    void readSps(byte[] rbsp) {
        Bits r = new Bits(rbsp);
        int profile = r.u(8);
        r.u(16);
        r.ue();
        int chroma = 1;
        if (profile == 100 || profile == 110 || profile == 122 || profile == 244 || profile == 44 || profile == 83
                || profile == 86 || profile == 118 || profile == 128 || profile == 138 || profile == 139
                || profile == 134 || profile == 135) {
            chroma = r.ue();
            if (chroma == 3) r.u(1);
            r.ue();
            r.ue();
            r.u(1);
            if (r.u(1) == 1) {
                for (int list = 0; list < (chroma == 3 ? 12 : 8); list++) {
                    if (r.u(1) == 0) continue;
                    int last = 8, next = 8;
                    for (int j = 0; j < (list < 6 ? 16 : 64) && next != 0; j++) {
                        next = (last + r.se() + 256) % 256;
                        if (next != 0) last = next;
                    }
                }
            }
        }
        r.ue();
        int pocType = r.ue();
        if (pocType == 0) {
            r.ue();
        } else if (pocType == 1) {
            r.u(1);
            r.se();
            r.se();
            for (int n = r.ue(); n > 0; n--) r.se();
        }
        r.ue();
        r.u(1);
        int widthMbs = r.ue() + 1;
        int heightMaps = r.ue() + 1;
        int frameMbsOnly = r.u(1);
        if (frameMbsOnly == 0) r.u(1);
        r.u(1);
        int w = widthMbs * 16;
        int h = (2 - frameMbsOnly) * heightMaps * 16;
        if (r.u(1) == 1) {
            int cropX = (chroma == 1 || chroma == 2) ? 2 : 1;
            int cropY = (chroma == 1 ? 2 : 1) * (2 - frameMbsOnly);
            w -= (r.ue() + r.ue()) * cropX;
            h -= (r.ue() + r.ue()) * cropY;
        }
        width = w;
        height = h;
    }

    // Big-endian bit reader with exp-Golomb codes; reads past the end as zero bits.
    static final class Bits {
        final byte[] data;
        int pos;

        Bits(byte[] data) {
            this.data = data;
        }

        int u(int n) {
            int v = 0;
            for (int k = 0; k < n; k++, pos++) {
                int bit = pos / 8 < data.length ? (data[pos / 8] >> (7 - pos % 8)) & 1 : 0;
                v = (v << 1) | bit;
            }
            return v;
        }

        int ue() {
            int zeros = 0;
            while (u(1) == 0 && zeros < 32) zeros++;
            return (1 << zeros) - 1 + u(zeros);
        }

        int se() {
            int k = ue();
            return (k & 1) == 1 ? (k + 1) / 2 : -(k / 2);
        }
    }
}
