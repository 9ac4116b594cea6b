/*
 * Turns frame bytes into upper-case hex text and back, and joins three bytes into one unsigned
 * number; hexStr2Ints reads what byte2HexStr writes.
 */
package com.fenvavo.s.walkingpad.data;

/**
 * Byte helpers for the treadmill's frames.
 */
public class ByteUtils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * The first len bytes as upper-case hex, two digits per byte and no separator, e.g. "F8A2FD".
     */
    public static String byte2HexStr(byte[] bytes, int len) {
        // len must not exceed bytes.length, or the loop indexes past the array.
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = 0; i < len; i++) {
            // Masking turns a negative byte such as -1 into 255 before it is split into its high
            // and low four bits.
            int v = bytes[i] & 0xff;
            sb.append(HEX[v >> 4]).append(HEX[v & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * Reads a string made by byte2HexStr back as unsigned values 0–255, one per two hex digits.
     */
    public static int[] hexStr2Ints(String hex) {
        // An odd length drops the last lone digit, since length / 2 rounds down.
        int[] values = new int[hex.length() / 2];
        for (int i = 0; i < values.length; i++) {
            values[i] = Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return values;
    }

    /**
     * Three bytes as one unsigned big-endian number: 0x01, 0x02, 0x03 gives 0x010203.
     */
    public static int byteArr2Int(byte high, byte mid, byte low) {
        return ((high & 0xff) << 16) | ((mid & 0xff) << 8) | (low & 0xff);
    }
}
