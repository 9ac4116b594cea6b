/*
 * Builds the byte frames sent to the device. Most commands are 13 bytes: two fixed header bytes, a
 * command byte, a payload in bytes 3 to 10, a checksum in byte 11, and 0xFD (0xff - 2) as the last
 * byte. The checksum is the sum of bytes 1 to 10. syncRecord uses a shorter 6-byte frame of the
 * same shape. Values are built as ints and narrowed to bytes only at the end, by toBytes.
 */
package com.fenvavo.sdk.walkingpad.core;

public class CommandBuilder {


    /**
     * The cast keeps only the low 8 bits of each int, so 0x1E4 becomes 0xE4 and -1 becomes 0xFF.
     */
    byte[] toBytes(int[] buffer) {
        int length = buffer.length;
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) buffer[i];
        }
        return data;
    }

    /**
     * get current running state
     */
    public byte[] query() {
        int[] buf = new int[13];
        buf[0] = 0xf7;
        buf[1] = 0xa2;
        buf[2] = 0x00;
        buf[3] = 0x00;
        buf[4] = 0x00;
        buf[5] = 0x00;
        buf[6] = 0x00;
        buf[7] = 0x00;
        buf[8] = 0x00;
        buf[9] = 0x00;
        buf[10] = 0x00;

        // Sums bytes 1 to 10 into byte 11, which starts at 0; for this frame the sum is 0xA2.
        for (int i = 1; i < buf.length - 2; i++) {
            buf[buf.length - 2] += buf[i];
        }

        buf[12] = 0xff - 2;
        return toBytes(buf);

    }

    /**
     * set the maximum speed
     */
    public byte[] setMax(int max) {
        int[] buf = new int[13];
        buf[0] = 0xf7;
        buf[1] = 0xa2;
        buf[2] = 0x3a;
        buf[3] = '\0';
        buf[4] = '\0';
        buf[5] = max;
        buf[6] = '\0';
        buf[7] = '\0';
        buf[8] = '\0';
        buf[9] = '\0';
        buf[10] = '\0';

        for (int i = 1; i < buf.length - 2; i++) {
            buf[buf.length - 2] += buf[i];
        }
        // Example: setMax(20) sums 0xA2 + 0x3A + 20 = 162 + 58 + 20 = 240, so byte 11 is 0xF0.
        buf[buf.length - 2] = buf[buf.length - 2] & 0xff;
        buf[buf.length - 1] = 0xff - 2;

        return toBytes(buf);
    }

    /**
     * set the  mode
     */
    public byte[] setMode(int mode) {
        int[] buf = new int[13];
        buf[0] = 0xf7;
        buf[1] = 0xa2;
        buf[2] = 0x39;
        buf[3] = '\0';
        buf[4] = '\0';

        buf[5] = mode;
        buf[6] = '\0';
        buf[7] = '\0';
        buf[8] = '\0';
        buf[9] = '\0';
        buf[10] = '\0';

        // The sum is not masked here, but toBytes keeps its low 8 bits, which gives the same byte.
        for (int i = 1; i < buf.length - 2; i++) {
            buf[buf.length - 2] += buf[i];
        }

        buf[buf.length - 1] = 0xff - 2;

        return toBytes(buf);
    }

    /**
     * set the speed
     */
    public byte[] setSpeed(int speed) {
        int[] buf = new int[13];
        buf[0] = 0xf7;
        buf[1] = 0xa2;
        buf[2] = 0x38;
        buf[3] = '\0';
        buf[4] = '\0';
        buf[5] = speed;
        buf[6] = '\0';
        buf[7] = '\0';
        buf[8] = '\0';
        buf[9] = '\0';
        buf[10] = '\0';

        for (int i = 1; i < buf.length - 2; i++) {
            buf[buf.length - 2] += buf[i];
        }

        buf[buf.length - 2] = buf[buf.length - 2] & 0xff;
        buf[buf.length - 1] = 0xff - 2;

        return toBytes(buf);
    }

    /**
     * set the target
     */
    public byte[] setTarget(int goalType, int value) {
        int[] buf = new int[13];

        buf[0] = 0xf7;
        buf[1] = 0xa2;

        // Goal types 0 and 1 each pick their own command byte; every other value shares the third.
        switch (goalType) {
            case 0:
                buf[2] = 0x34;
                break;
            case 1:
                buf[2] = 0x35;
                break;
            default:
                buf[2] = 0x36;
                break;
        }


        // The value goes out big-endian in bytes 3 to 5; for example, 70000 = 0x011170 gives 0x01,
        // 0x11, 0x70. Bits above the low 24 are dropped.
        buf[3] = (value & 0xff0000) >> 16;
        buf[4] = (value & 0xff00) >> 8;
        buf[5] = value & 0xff;

        buf[6] = '\0';
        buf[7] = '\0';
        buf[8] = '\0';
        buf[9] = '\0';
        buf[10] = '\0';

        for (int i = 1; i < buf.length - 2; i++) {
            buf[buf.length - 2] += buf[i];
        }
        buf[buf.length - 2] = buf[buf.length - 2] & 0xff;
        buf[buf.length - 1] = 0xff - 2;

        return toBytes(buf);
    }

    /**
     * sync data about counter
     */
    public byte[] syncRecord(int record) {
        // Short frame: the header, two command bytes, the record byte, a checksum of bytes 1 to 3
        // masked to 8 bits, and the closing 0xFD.
        int[] buf = new int[6];

        buf[0] = 0xf7;
        buf[1] = 0xa7;
        buf[2] = 0xaa;
        buf[3] = record;

        // Example: record 1 gives 167 + 170 + 1 = 338 = 0x152, which is masked to 0x52.
        buf[4] = buf[1] + buf[2] + buf[3];
        buf[4] = buf[4] & 0xff;

        buf[5] = 0xff - 2;

        return toBytes(buf);

    }

    /**
     * tutorial
     */
    public byte[] tutorial(int value) {
        int[] buf = new int[13];
        buf[0] = 0xf7;
        buf[1] = 0xa2;
        buf[2] = 0x3c;
        buf[3] = '\0';
        buf[4] = '\0';
        buf[5] = value;
        buf[6] = '\0';
        buf[7] = '\0';
        buf[8] = '\0';
        buf[9] = '\0';
        buf[10] = '\0';

        for (int i = 1; i < buf.length - 2; i++) {
            buf[buf.length - 2] += buf[i];
        }
        buf[buf.length - 2] = buf[buf.length - 2] & 0xff;

        buf[buf.length - 1] = 0xff - 2;

        return toBytes(buf);
    }

}
