/*
 * Converts between a short and two bytes stored low byte first.
 */
package com.tutk.avioctrldefine;

public class int16_t {
    public static short toShort(byte[] a) {
        return toShort(a, 0);
    }

    public static short toShort(byte[] a, int offset) {
        int num = 0;

        // Masking with 0xFF stops sign extension; bytes 0x34, 0x12 give 0x1234.
        num = (short) (a[offset]&0xFF);
        num |= ((a[offset + 1] & 0xff)<<8);

        return (short) num;
    }

    public static byte[] toByteArray(short i) {
        byte[] result = new byte[2];

        result[0] = (byte) i;
        result[1] = (byte) (i >>> 8);

        return result;
    }
}
