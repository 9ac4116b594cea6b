/*
 * Turns raw notification bytes from the device into device state and stored workout records.
 * parseBytes checks that the buffer starts with 0xF8 and ends with 0xFD, and splitAndDispatch cuts
 * it into frames. dispatchBytes sends each frame, by its second byte, either to parseState, which
 * updates the shared KsDeviceState, or to parseRecord, which merges a workout summary into a
 * Record saved through RecordManager. syncFinished tracks whether an all-zero record has arrived
 * since the last movement or non-empty record.
 */
package com.fenvavo.sdk.walkingpad.core;

import android.util.Log;

import com.avos.avoscloud.AVUser;
import com.fenvavo.s.walkingpad.WalkingPadApplication;
import com.fenvavo.s.walkingpad.data.ByteUtils;
import com.fenvavo.s.walkingpad.data.RecordManager;
import com.fenvavo.s.walkingpad.data.TimeUtil;
import com.fenvavo.s.walkingpad.mvp.entity.Record;

import java.util.HashMap;

public class ResponseParser {

    private HashMap<String, Object> values;
    private int sourceId;
    private int threshold = 30;

    /**
     * A single instance, updated in place by every state frame and returned by getKsDevice.
     */
    private KsDeviceState ksDevice;

    /**
     * True after an all-zero record frame; a non-empty record, or a state frame with speed above
     * 0, sets it back to false.
     */
    private boolean syncFinished = false;

    public ResponseParser() {
        this.values = new HashMap<>();
        ksDevice = new KsDeviceState();
    }

    /**
     * Synchronized like parseBytes, so frames are applied one at a time.
     */
    private synchronized void dispatchBytes(byte[] bytes) {

        Log.e("Parser", "mode: " + ((bytes[2] & 0xff) >> 5));

        String str = ByteUtils.byte2HexStr(bytes, bytes.length);

        int[] values = ByteUtils.hexStr2Ints(str);

        Log.i("Parser", "parseBytes: " + str);

        // 162 is 0xA2 and 167 is 0xA7, the same second bytes CommandBuilder writes into query and
        // syncRecord frames; any other type is ignored.
        switch (values[1]) {
            // query
            case 162:
                parseState(values);
                break;
            case 167:
                parseRecord(values);
                break;
        }
    }

    /**
     * Needs at least 18 values; a shorter frame throws, and splitAndDispatch catches and logs the
     * error.
     */
    private void parseRecord(int[] values) {
        syncFinished = isEmptyRecord(values);
        // The three-byte time values are multiplied by 1000 so they match the millisecond scale of
        // System.currentTimeMillis.
        long onTime = ByteUtils.byteArr2Int(Integer.valueOf(values[2]).byteValue(), Integer.valueOf(values[3]).byteValue(), Integer.valueOf(values[4]).byteValue()) * 1000L;
        long startTime = ByteUtils.byteArr2Int(Integer.valueOf(values[5]).byteValue(), Integer.valueOf(values[6]).byteValue(), Integer.valueOf(values[7]).byteValue()) * 1000L;
        int dur = ByteUtils.byteArr2Int(Integer.valueOf(values[8]).byteValue(), Integer.valueOf(values[9]).byteValue(), Integer.valueOf(values[10]).byteValue());
        int dist = ByteUtils.byteArr2Int(Integer.valueOf(values[11]).byteValue(), Integer.valueOf(values[12]).byteValue(), Integer.valueOf(values[13]).byteValue());
        int step = ByteUtils.byteArr2Int(Integer.valueOf(values[14]).byteValue(), Integer.valueOf(values[15]).byteValue(), Integer.valueOf(values[16]).byteValue());

        int kgCal = kcalForDistance(dist);
        // Shifts startTime by the gap between now and onTime. For example, now 1,000,000 ms,
        // onTime 600,000 and startTime 500,000 give 900,000, before TimeUtil normalizes it.
        long localTimeStamp = System.currentTimeMillis() - onTime + startTime;

        localTimeStamp = TimeUtil.getTimeStamp(localTimeStamp);

        Record record = RecordManager.getInstance(WalkingPadApplication.context()).queryRecord(localTimeStamp);

        // A new record is made only when dur is not 0, so an empty summary saves nothing. An
        // existing record at the same timestamp instead has all four totals added to.
        if (record == null) {

            if (dur != 0) {
                Record r = new Record();
                r.setUid(AVUser.getCurrentUser().getObjectId());
                r.setTime(localTimeStamp);
                r.setDur(dur);
                r.setStep(step);
                r.setDistance(dist);
                r.setCal(kgCal);

                RecordManager.getInstance(WalkingPadApplication.context()).saveRecord(r);
            }

        } else {
            record.setDur(dur + record.getDur());
            record.setDistance(dist + record.getDistance());
            record.setStep(step + record.getStep());
            record.setCal(kgCal + record.getCal());

            RecordManager.getInstance(WalkingPadApplication.context()).saveRecord(record);
        }

        Log.e("Parser", "onTime:" + onTime/1000 + ",startTime:" + startTime/1000 + ",dur:" + dur + ",dist:" + dist + ",step:" + step + ",cal:" + kgCal);
        ksDevice.setRestRecordCount(values[17]);
    }

    /**
     * Matches only a record-type frame whose bytes 2 to 17 are all zero.
     */
    private boolean isEmptyRecord(int[] values) {
        return values[1] == 167 && values[2] == 0 && values[3] == 0 && values[4] == 0
                && values[5] == 0 && values[6] == 0 && values[7] == 0 && values[8] == 0
                && values[9] == 0 && values[10] == 0 && values[11] == 0 && values[12] == 0
                && values[13] == 0 && values[14] == 0 && values[15] == 0 && values[16] == 0
                && values[17] == 0;
    }


    private void parseState(int[] values) {
        // Any speed above 0 means new activity, so a finished sync is reopened.
        if (values[3] > 0) {
            syncFinished = false;
        }

        // Byte 3 is the speed. Byte 4 packs four fields: bits 7-5 mode, bits 4-3 sensitivity, bits
        // 2-1 goal type, and bit 0 unit. For example, 0xAB gives mode 5, sensitivity 1, goal type
        // 1 and unit 1.
        ksDevice.setSpeed(values[3]);

        //mode
        int mode = (values[4] & 224) >> 5;
        ksDevice.setMode(mode);

        ksDevice.setSensitivity((values[4] & 24) >>> 3);

        ksDevice.setGoalType((values[4] & 6) >>> 1);

        ksDevice.setUnit(values[4] & 1);

        // Bytes 5-7, 8-10, 11-13 and 14-16 each form one three-byte value through
        // ByteUtils.byteArr2Int; byte 17 is the limit speed.
        ksDevice.setTime(ByteUtils.byteArr2Int(Integer.valueOf(values[5]).byteValue(), Integer.valueOf(values[6]).byteValue(), Integer.valueOf(values[7]).byteValue()));

        ksDevice.setDistance(ByteUtils.byteArr2Int(Integer.valueOf(values[8]).byteValue(), Integer.valueOf(values[9]).byteValue(), Integer.valueOf(values[10]).byteValue()));

        ksDevice.setGoal(ByteUtils.byteArr2Int(Integer.valueOf(values[11]).byteValue(), Integer.valueOf(values[12]).byteValue(), Integer.valueOf(values[13]).byteValue()));

        ksDevice.setLimitSpeed(values[17]);

        ksDevice.setSteps(ByteUtils.byteArr2Int(Integer.valueOf(values[14]).byteValue(), Integer.valueOf(values[15]).byteValue(), Integer.valueOf(values[16]).byteValue()));

    }


    /**
     * Frames are separated by 0xFD followed directly by 0xF8. Each frame before a boundary runs
     * from its 0xF8 up to, but not including, the 0xFD; the last frame keeps its closing 0xFD. For
     * example, F8 A2 … FD F8 A7 … FD yields F8 A2 … and F8 A7 … FD. A failure in any frame is
     * logged and stops the frames after it.
     */
    public void splitAndDispatch(byte[] bytes) {

        int last = 0;
        int length;
        try {

            // split concatenated responses at each 0xFD 0xF8 boundary
            for (int i = 0; i < bytes.length; i++) {
                if ((bytes[i] & 0xff) == 0xff - 2) {
                    if (i + 1 < bytes.length && (bytes[i + 1] & 0xff) == 0xff - 7) {
                        length = i - last;
                        byte[] data = new byte[length];
                        System.arraycopy(bytes, last, data, 0, data.length);
                        dispatchBytes(data);
                        // The next frame starts at the 0xF8 just after the boundary.
                        last = i + 1;
                    }
                }
            }

            length = bytes.length - last;
            byte[] data = new byte[length];
            System.arraycopy(bytes, last, data, 0, data.length);
            dispatchBytes(data);
            if (last != 0) {
                Log.e("Parser", "there are multi responses form server ," + ByteUtils.byte2HexStr(bytes, bytes.length));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Parser", "something is error , " + ByteUtils.byte2HexStr(bytes, bytes.length));
        }
    }

    public KsDeviceState getKsDevice() {
        return ksDevice;
    }

    /**
     * Splits the buffer as splitAndDispatch does and dispatches every frame except the last. It
     * then returns true only when the last frame's type value is 162; errors are logged and give
     * false.
     */
    public boolean isA2(byte[] bytes) {
        int last = 0;
        int length;
        try {

            for (int i = 0; i < bytes.length; i++) {
                if ((bytes[i] & 0xff) == 0xff - 2) {
                    if (i + 1 < bytes.length && (bytes[i + 1] & 0xff) == 0xff - 7) {
                        length = i - last;
                        byte[] data = new byte[length];
                        System.arraycopy(bytes, last, data, 0, data.length);
                        dispatchBytes(data);
                        last = i + 1;
                    }
                }
            }

            length = bytes.length - last;
            byte[] data = new byte[length];
            System.arraycopy(bytes, last, data, 0, data.length);

            int[] ints = ByteUtils.hexStr2Ints(ByteUtils.byte2HexStr(data, data.length));
            if (ints[1] == 162) {
                return true;
            }
            if (last != 0) {
                Log.e("Parser", "there are multi responses form server ," + ByteUtils.byte2HexStr(bytes, bytes.length));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Parser", "something is error , " + ByteUtils.byte2HexStr(bytes, bytes.length));
        }

        return false;
    }


    public boolean isSyncFinish() {
        return syncFinished;
    }

    /**
     * kcal for a distance in hundredths of a km, truncated toward zero: 250 gives 155.4, which
     * becomes 155.
     */
    static int kcalForDistance(int distance) {
        return (int) (62.160000000000004 * distance * 0.01);
    }


    /**
     * Entry point for received bytes; a buffer without the start and end markers is logged and
     * dropped.
     */
    public synchronized void parseBytes(byte[] bytes, int sourceId) {
        this.sourceId = sourceId;
        if (hasFrameMarkers(bytes)) {
            splitAndDispatch(bytes);
        } else {
            Log.e("Parser", "server send an illegal bytes, " + ByteUtils.byte2HexStr(bytes, bytes.length));
        }
    }


    /**
     * True only for a non-empty buffer whose first byte is 0xF8 and whose last byte is 0xFD.
     */
    public boolean hasFrameMarkers(byte[] bytes) {
        int len = bytes.length;
        if (len <= 0) {
            return false;
        }

        if ((bytes[0] & 0xff) != 0xff - 7) {
            return false;
        }

        if ((bytes[len - 1] & 0xff) != 0xff - 2) {
            return false;
        }

        return true;
    }

}
