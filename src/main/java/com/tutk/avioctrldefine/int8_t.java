/*
 * Plain casts between int and signed byte; toByte keeps only the low eight bits.
 */
package com.tutk.avioctrldefine;

public class int8_t {
    public static byte toByte(int value) {
        return (byte) value;
    }

    public static int toInteger( byte value ) {
        return (int) value;
    }
}
