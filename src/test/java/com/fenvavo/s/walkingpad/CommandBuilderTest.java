/*
 * Checks the byte frames CommandBuilder builds for state commands and for record sync against
 * hand-written arrays. It includes a case where the checksum sum passes 0xFF and only its low byte
 * is kept.
 */
package com.fenvavo.s.walkingpad;

import com.fenvavo.sdk.walkingpad.core.CommandBuilder;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;

/**
 * The frames the app writes: 0xF7, command, payload, the low byte of the sum from index 1, 0xFD.
 */
public class CommandBuilderTest {

    /**
     * Narrows each int to a byte so frames can be written with unsigned values such as 0xf7 or
     * 180; values above 127 become negative bytes, which is what the builder's array must hold to
     * compare equal.
     */
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return b;
    }

    @Test
    public void stateCommandsCarryTheirValueAndChecksum() {
        CommandBuilder builder = new CommandBuilder();
        // With an all-zero payload the checksum is just the command byte, 0xA2.
        assertArrayEquals(bytes(0xf7, 0xa2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0xa2, 0xfd), builder.query());
        // 0xA2 + 0x38 + 30 = 0xF8
        assertArrayEquals(bytes(0xf7, 0xa2, 0x38, 0, 0, 30, 0, 0, 0, 0, 0, 0xf8, 0xfd), builder.setSpeed(30));
        // 0xA2 + 0x38 + 120 = 0x152: only the low byte is sent
        assertArrayEquals(bytes(0xf7, 0xa2, 0x38, 0, 0, 120, 0, 0, 0, 0, 0, 0x52, 0xfd), builder.setSpeed(120));
        // 0xA2 + 0x39 + 1 = 0xDC; below, 0xA2 + 0x3A + 180 = 0x190 keeps 0x90, and 0xA2 + 0x3C + 7
        // = 0xE5.
        assertArrayEquals(bytes(0xf7, 0xa2, 0x39, 0, 0, 1, 0, 0, 0, 0, 0, 0xdc, 0xfd), builder.setMode(1));
        assertArrayEquals(bytes(0xf7, 0xa2, 0x3a, 0, 0, 180, 0, 0, 0, 0, 0, 0x90, 0xfd), builder.setMax(180));
        assertArrayEquals(bytes(0xf7, 0xa2, 0x3c, 0, 0, 7, 0, 0, 0, 0, 0, 0xe5, 0xfd), builder.tutorial(7));
    }

    @Test
    public void recordSyncIsAShortFrame() {
        CommandBuilder builder = new CommandBuilder();
        // 0xA7 + 0xAA = 0x151
        assertArrayEquals(bytes(0xf7, 0xa7, 0xaa, 0, 0x51, 0xfd), builder.syncRecord(0));
        // 0xA7 + 0xAA + 0xFF = 0x250, so the sent checksum is 0x50.
        assertArrayEquals(bytes(0xf7, 0xa7, 0xaa, 0xff, 0x50, 0xfd), builder.syncRecord(255));
    }
}
