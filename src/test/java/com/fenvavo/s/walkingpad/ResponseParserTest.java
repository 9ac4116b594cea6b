/*
 * Feeds hand-built reply packets to ResponseParser and checks the device state it fills in.
 * Malformed packets and unknown commands must leave that state alone, and record frames must be
 * stored and must end a sync in the right way. frame builds every packet, so the markers and
 * checksum come from one place. The record test signs a user in first because parsed records are
 * saved through RecordManager.
 */
package com.fenvavo.s.walkingpad;

import com.fenvavo.s.walkingpad.data.RecordManager;
import com.fenvavo.s.walkingpad.mvp.entity.Record;
import com.fenvavo.sdk.walkingpad.core.KsDeviceState;
import com.fenvavo.sdk.walkingpad.core.ResponseParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Reading the treadmill's replies: the framing a packet must have, state frames against record
 * frames, several frames in one packet, and the all-zero record frame that ends a sync.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

    /** A reply frame: 0xF8, the command, data from index 2 (zero-filled to 16 bytes), checksum, 0xFD. */
    private static byte[] frame(int command, int... data) {
        // 20 bytes: start marker, command, 16 data bytes from index 2, checksum at 18 and end
        // marker at 19; data not given stays zero.
        byte[] f = new byte[20];
        f[0] = (byte) 0xf8;
        f[1] = (byte) command;
        for (int i = 0; i < data.length; i++) f[2 + i] = (byte) data[i];
        int sum = 0;
        // Sums bytes 1 to 17 as unsigned values and keeps the low 8 bits; for example, frame(0xa7)
        // with no data sums to 0xA7.
        for (int i = 1; i < 18; i++) sum += f[i] & 0xff;
        f[18] = (byte) sum;
        f[19] = (byte) 0xfd;
        return f;
    }

    @Test
    public void stateFrameFillsTheStateAndMisframedPacketsAreDropped() {
        ResponseParser parser = new ResponseParser();
        // speed 90, mode 1 / sensitivity 1 / goal type 1 / unit 1, 3725 s, 123 (x10 m),
        // goal 1000, 70000 steps, limit 180
        parser.parseBytes(frame(0xa2, 0x20, 90, 0x2b, 0x00, 0x0e, 0x8d, 0x00, 0x00, 0x7b,
                0x00, 0x03, 0xe8, 0x01, 0x11, 0x70, 180), 0);
        KsDeviceState state = parser.getKsDevice();
        assertEquals(90, state.getSpeed());
        assertEquals(1, state.getMode());
        assertEquals(1, state.getSensitivity());
        assertEquals(1, state.getGoalType());
        assertEquals(1, state.getUnit());
        assertEquals(3725, state.getTime());
        assertEquals(123, state.getDistance());
        assertEquals(1000, state.getGoal());
        assertEquals(70000, state.getSteps());
        assertEquals(180, state.getLimitSpeed());

        // A valid frame whose copies are then broken one marker at a time.
        byte[] other = frame(0xa2, 0x40, 30, 0x40);
        byte[] badStart = other.clone();
        badStart[0] = (byte) 0xf7;
        byte[] badEnd = other.clone();
        badEnd[19] = 0;
        parser.parseBytes(badStart, 0);
        parser.parseBytes(badEnd, 0);
        parser.parseBytes(new byte[0], 0);
        // cut off after the command byte: dropped without harm
        parser.parseBytes(new byte[]{(byte) 0xf8, (byte) 0xa2, (byte) 0xfd}, 0);
        // a command the app does not read
        parser.parseBytes(frame(0xa3, 0x40, 30, 0x40), 0);
        // None of the dropped packets changed what the first frame set.
        assertEquals(90, state.getSpeed());
        assertEquals(1, state.getMode());
        assertFalse(parser.hasFrameMarkers(badStart));
        assertFalse(parser.hasFrameMarkers(badEnd));
        assertTrue(parser.hasFrameMarkers(other));
    }

    @Test
    public void recordFramesCountDownAndTheEmptyOneEndsTheSync() {
        TestSupport.signUp("walker@example.com", "secret1");
        ResponseParser parser = new ResponseParser();
        // a state frame and a record frame in one packet: a walk of 300 s, 25 (x10 m), 400 steps
        // that began now, three more walks held
        byte[] state = frame(0xa2, 0, 0, 0x40);
        byte[] record = frame(0xa7, 0x00, 0x02, 0x58, 0x00, 0x02, 0x58, 0x00, 0x01, 0x2c,
                0x00, 0x00, 0x19, 0x00, 0x01, 0x90, 3);
        // Two 20-byte frames back to back in one 40-byte packet; both must be read.
        byte[] packet = Arrays.copyOf(state, 40);
        System.arraycopy(record, 0, packet, 20, 20);
        parser.parseBytes(packet, 0);
        assertEquals(2, parser.getKsDevice().getMode());
        // The record frame's last data byte, 3, is the count of walks still held.
        assertEquals(3, parser.getKsDevice().getRestRecordCount());
        assertFalse(parser.isSyncFinish());
        List<Record> records = RecordManager.getInstance(RuntimeEnvironment.getApplication()).loadAllRecordList();
        // One record frame stores exactly one walk.
        assertEquals(1, records.size());
        assertEquals(300, records.get(0).getDur());
        assertEquals(25, records.get(0).getDistance());
        assertEquals(400, records.get(0).getStep());
        assertEquals(15, records.get(0).getCal());

        // A record frame with all data zero ends the sync, zeroes the rest count and stores
        // nothing.
        parser.parseBytes(frame(0xa7), 0);
        assertTrue(parser.isSyncFinish());
        assertEquals(0, parser.getKsDevice().getRestRecordCount());
        assertEquals(1, RecordManager.getInstance(RuntimeEnvironment.getApplication()).loadAllRecordList().size());
        // a standing belt keeps the sync finished; a moving one starts a new one
        parser.parseBytes(state, 0);
        assertTrue(parser.isSyncFinish());
        parser.parseBytes(frame(0xa2, 0x20, 30, 0x20), 0);
        assertFalse(parser.isSyncFinish());
    }
}
