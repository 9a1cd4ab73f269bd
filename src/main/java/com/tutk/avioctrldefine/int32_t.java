package com.tutk.avioctrldefine;

public class int32_t {
    public static int toInteger(byte[] a) {
        return toInteger(a, 0);
    }

    /**
     * Little-endian like int16_t: bytes 0x78, 0x56, 0x34, 0x12 give 0x12345678.
     */
    public static int toInteger(byte[] a, int offset) {
        return (a[offset] & 0xFF) | ((a[offset + 1] & 0xFF) << 8) | ((a[offset + 2] & 0xFF) << 16) | ((a[offset + 3] & 0xFF) << 24);
    }

    /**
     * Low byte first, the same order toInteger reads.
     */
    public static byte[] toByteArray(int i) {
        return new byte[]{(byte) i, (byte) (i >>> 8), (byte) (i >>> 16), (byte) (i >>> 24)};
    }
}
