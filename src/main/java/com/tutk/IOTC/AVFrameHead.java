package com.tutk.IOTC;

import com.tutk.avioctrldefine.int16_t;
import com.tutk.avioctrldefine.int32_t;

import java.util.Arrays;

/**
 * AVFrame Head class parse AVFrame head
 *
 */
public class AVFrameHead {
    public byte[] data;

    /**
     * Constructor AVFrame Head
     *
     * @param buf AVFrame head data including audio/video Header
     */
    public AVFrameHead(byte[] buf) {
        // Copy the buffer so later reuse of the caller's array cannot change the parsed fields.
        data = Arrays.copyOf(buf, buf.length);
    }

    public final int getHeaderFlags() {
        // Byte 2 is the flag byte. It is sign-extended, so a flag byte with the high bit set comes
        // back negative.
        return data[2];
    }

    /**
     * Get audio bit configuration of audio frame
     *
     * @return 1: 16bit   0: 8bit
     */
    public int getBitConfig() {
        // Bit 1 selects sample width. For example, flags 0x0E give 16-bit.
        return ((getHeaderFlags() & 2) == 2) ? 1 : 0;
    }

    /**
     * Get audio channel configuration of audio frame
     *
     * @return 1: stereo   0: mono
     */
    public int getChannelConfig() {
        // Bit 0 is the channel bit for audio headers. isIFrame reads the same bit for video
        // headers.
        return getHeaderFlags() & 1;
    }

    /**
     * Get audio codec ID configuration of audio Header
     *
     * @return codec ID
     */
    public int getCodecID() {
        // The codec ID is read from the first bytes of the header.
        return int16_t.toShort(data);
    }

    /**
     * Get channel index
     *
     * @return channel index
     */
    public int getIndex() {
        // Signed byte, so values above 127 come back negative.
        return (int) (data[3]);
    }

    public int getOnlineNumber() {
        return (int) (data[4]);
    }

    /**
     * Get audio sample rate of audio frame
     *
     * @return 8000, 11025, 12000, 16000, 22050, 24000, 32000, 44100, 48000
     */
    public int getSampleRate() {
        // Bits 2 and up index the rate table. For example, flags 0x0E give 14 >>> 2 = 3, which is
        // 16000.
        switch (getHeaderFlags() >>> 2) {
            case 0:
                return 8000;
            case 1:
                return 11025;
            case 2:
                return 12000;
            case 3:
                return 16000;
            case 4:
                return 22050;
            case 5:
                return 24000;
            case 6:
                return 32000;
            case 7:
                return 44100;
            case 8:
                return 48000;
        }
        // Any other value, including a negative flag byte, falls back to 8000.
        return 8000;
    }

    /**
     * Get timestamp of audio / video frame
     *
     * @return timestamp
     */
    public int getSystemTimeStamp() {
        return int32_t.toInteger(data, 8);
    }

    /**
     * Get timestamp of audio / video frame
     *
     * @return timestamp
     */
    public int getTimeStamp() {
        return int32_t.toInteger(data, 12);
    }

    /**
     * Get video resolution of video frame
     *
     * @return Video Height
     */
    public int getVideoHeight() {
        // Only headers longer than 16 bytes carry a resolution; shorter ones yield 0.
        return data.length > 16 ? int32_t.toInteger(data, 20) : 0;
    }

    /**
     * Get video resolution of video frame
     *
     * @return Video Width
     */
    public int getVideoWidth() {
        return data.length > 16 ? int32_t.toInteger(data, 16) : 0;
    }

    /**
     * Get video frame status
     *
     * @return true: IFrame   false: PBFrame
     */
    public boolean isIFrame() {
        // Bit 0 is shared with getChannelConfig, so call this only on video headers.
        return (getHeaderFlags() & 1) == 1;
    }
}
