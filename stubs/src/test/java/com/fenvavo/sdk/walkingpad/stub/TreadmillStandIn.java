// Stand-in for the WalkingPad treadmill, a Bluetooth LE device that cannot be had here. It plays the
// treadmill's side through Robolectric's Bluetooth shadows, so the app talks to it through the real
// RxAndroidBle and the framework's Bluetooth classes.
package com.fenvavo.sdk.walkingpad.stub;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.location.LocationManager;
import android.os.SystemClock;

import com.fenvavo.sdk.walkingpad.core.WalkingPadDevice;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * A treadmill with a belt, a speed limit and stored walks. It answers each command frame with a
 * state or record frame computed from its own state. Speeds are raw units (km/h × 30), distance is
 * in 10 m steps and time in seconds.
 */
public class TreadmillStandIn {

    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int MODE_AUTO = 0;
    private static final int MODE_MANUAL = 1;
    private static final int MODE_STANDBY = 2;
    private static final int MODE_GUIDE = 3;
    private static final double STRIDE_METERS = 0.6;

    private final String name;
    private final String address;
    private BluetoothGatt gatt;
    private boolean notifying;

    private int mode = MODE_STANDBY;
    private int speed;
    private int walkerSpeed;
    private int limit = 120;
    private int goalType;
    private int goal;
    private long runMillis;
    private double meters;
    private long lastTick = SystemClock.uptimeMillis();
    private final ArrayDeque<int[]> walks = new ArrayDeque<>();

    /**
     * Sets the treadmill up at the given address; it accepts the app's GATT connections from now on.
     */
    public TreadmillStandIn(String name, String address) {
        this.name = name;
        this.address = address;
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /**
     * Turns the phone's side on as a user would: Bluetooth on, location and Bluetooth permissions
     * granted, location enabled.
     */
    public static void powerOnPhone() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /**
     * Sends one advertisement to every LE scan now running. Returns false when no scan runs.
     */
    public boolean advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ArrayList<ScanCallback> scans = new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks());
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        byte[] adv = new byte[3 + 4 + 2 + nameBytes.length];
        // flags: LE general discoverable, no BR/EDR
        adv[0] = 2; adv[1] = 0x01; adv[2] = 0x06;
        // complete list of 16-bit service UUIDs, little endian
        int service16 = (int) (WalkingPadDevice.SERVICE_UUID.getMostSignificantBits() >>> 32) & 0xffff;
        adv[3] = 3; adv[4] = 0x03; adv[5] = (byte) service16; adv[6] = (byte) (service16 >> 8);
        // complete local name
        adv[7] = (byte) (1 + nameBytes.length); adv[8] = 0x09;
        System.arraycopy(nameBytes, 0, adv, 9, nameBytes.length);
        ScanResult result = new ScanResult(adapter.getRemoteDevice(address), ScanRecord.parseFromBytes(adv),
                -55, SystemClock.elapsedRealtimeNanos());
        for (ScanCallback scan : scans) {
            scan.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        return !scans.isEmpty();
    }

    /**
     * The person on the belt walks at this speed. In auto and guide mode the belt follows, up to the
     * limit.
     */
    public synchronized void walkAt(int walkerSpeed) {
        tick();
        this.walkerSpeed = walkerSpeed;
        if (mode == MODE_AUTO || mode == MODE_GUIDE) {
            speed = Math.min(walkerSpeed, limit);
        }
    }

    /**
     * Stores a walk for syncRecord. Offsets and duration are seconds: onSeconds since power-on,
     * startSeconds the power-on time at which the walk began. Distance is in 10 m steps.
     */
    public synchronized void loadWalk(int onSeconds, int startSeconds, int durationSeconds, int distance, int steps) {
        walks.add(new int[]{onSeconds, startSeconds, durationSeconds, distance, steps});
    }

    /**
     * Drops the link as when the treadmill is switched off.
     */
    public void dropLink() {
        BluetoothGatt g = gatt;
        if (g != null) {
            shadowOf(g).notifyDisconnection(address);
        }
    }

    public synchronized int getSpeed() {
        return speed;
    }

    public synchronized int getMode() {
        return mode;
    }

    public synchronized int getLimitSpeed() {
        return limit;
    }

    public synchronized int getTime() {
        tick();
        return (int) (runMillis / 1000);
    }

    public synchronized int getDistance() {
        tick();
        return (int) (meters / 10);
    }

    public synchronized int getSteps() {
        tick();
        return (int) (meters / STRIDE_METERS);
    }

    /**
     * The app's new connection: offers the service, wraps the app's callback to see its writes,
     * then reports the link up.
     */
    private void accept(BluetoothGatt newGatt) {
        BluetoothGattService service = new BluetoothGattService(WalkingPadDevice.SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic writeChar = new BluetoothGattCharacteristic(WalkingPadDevice.WRITE_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        final BluetoothGattCharacteristic notifyChar = new BluetoothGattCharacteristic(WalkingPadDevice.NOTIFY_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifyChar.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(writeChar);
        service.addCharacteristic(notifyChar);
        shadowOf(newGatt).addDiscoverableService(service);
        shadowOf(newGatt).allowCharacteristicNotification(notifyChar);

        final BluetoothGattCallback app = shadowOf(newGatt).getGattCallback();
        shadowOf(newGatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicRead(g, c, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                if (!WalkingPadDevice.WRITE_CHARACTERISTIC_UUID.equals(c.getUuid())) return;
                byte[] reply = answer(c.getValue());
                if (reply != null && notifying) {
                    notifyChar.setValue(reply);
                    app.onCharacteristicChanged(g, notifyChar);
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
                app.onCharacteristicChanged(g, c);
            }

            @Override
            public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorRead(g, d, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                if (CLIENT_CONFIG_UUID.equals(d.getUuid())) {
                    notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                }
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onReliableWriteCompleted(BluetoothGatt g, int status) {
                app.onReliableWriteCompleted(g, status);
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
                app.onReadRemoteRssi(g, rssi, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                app.onMtuChanged(g, mtu, status);
            }
        });
        notifying = false;
        gatt = newGatt;
        shadowOf(newGatt).notifyConnection(address);
    }

    /**
     * Reads one command frame (0xF7, command, payload, checksum, 0xFD) and returns the reply frame,
     * or null for a frame it does not take.
     */
    synchronized byte[] answer(byte[] frame) {
        int n = frame == null ? 0 : frame.length;
        if (n < 4 || (frame[0] & 0xff) != 0xf7 || (frame[n - 1] & 0xff) != 0xfd) return null;
        int sum = 0;
        for (int i = 1; i < n - 2; i++) sum += frame[i] & 0xff;
        if ((sum & 0xff) != (frame[n - 2] & 0xff)) return null;
        tick();
        int command = frame[1] & 0xff;
        if (command == 0xa7) {
            return recordFrame();
        }
        if (command != 0xa2 || n < 13) return null;
        int value = ((frame[3] & 0xff) << 16) | ((frame[4] & 0xff) << 8) | (frame[5] & 0xff);
        switch (frame[2] & 0xff) {
            case 0x00:
                break;
            case 0x38:
                if (mode != MODE_STANDBY) speed = Math.min(value, limit);
                break;
            case 0x39:
                mode = value & 7;
                if (mode == MODE_STANDBY) {
                    speed = 0;
                } else if (mode == MODE_AUTO || mode == MODE_GUIDE) {
                    speed = Math.min(walkerSpeed, limit);
                }
                break;
            case 0x3a:
                limit = value & 0xff;
                speed = Math.min(speed, limit);
                break;
            case 0x34:
            case 0x35:
            case 0x36:
                goalType = (frame[2] & 0xff) - 0x34;
                goal = value;
                break;
            case 0x3c:
                // tutorial stages only ask for the state
                break;
            default:
                return null;
        }
        return stateFrame();
    }

    /**
     * Grows time, distance and steps for the time the belt ran since the last look at the clock.
     */
    private void tick() {
        long now = SystemClock.uptimeMillis();
        long elapsed = now - lastTick;
        lastTick = now;
        if (speed > 0 && elapsed > 0) {
            runMillis += elapsed;
            // speed / 30 km/h is speed / 108 m per second
            meters += speed * elapsed / 108000.0;
        }
    }

    private byte[] stateFrame() {
        byte[] f = new byte[20];
        f[0] = (byte) 0xf8;
        f[1] = (byte) 0xa2;
        f[2] = (byte) (mode << 5);
        f[3] = (byte) speed;
        // mode bits 7-5, sensitivity 4-3 (0), goal type 2-1, unit bit 0 (0 = km)
        f[4] = (byte) ((mode << 5) | (goalType << 1));
        put3(f, 5, (int) (runMillis / 1000));
        put3(f, 8, (int) (meters / 10));
        put3(f, 11, goal);
        put3(f, 14, (int) (meters / STRIDE_METERS));
        f[17] = (byte) limit;
        return seal(f);
    }

    /**
     * The oldest held walk with the count still held after it, or the all-zero frame when none is
     * left.
     */
    private byte[] recordFrame() {
        byte[] f = new byte[20];
        f[0] = (byte) 0xf8;
        f[1] = (byte) 0xa7;
        int[] walk = walks.poll();
        if (walk != null) {
            put3(f, 2, walk[0]);
            put3(f, 5, walk[1]);
            put3(f, 8, walk[2]);
            put3(f, 11, walk[3]);
            put3(f, 14, walk[4]);
            f[17] = (byte) walks.size();
        }
        return seal(f);
    }

    private static void put3(byte[] f, int at, int value) {
        f[at] = (byte) (value >> 16);
        f[at + 1] = (byte) (value >> 8);
        f[at + 2] = (byte) value;
    }

    /**
     * Checksum (low byte of the sum from index 1) and the closing 0xFD.
     */
    private static byte[] seal(byte[] f) {
        int sum = 0;
        for (int i = 1; i < f.length - 2; i++) sum += f[i] & 0xff;
        f[f.length - 2] = (byte) sum;
        f[f.length - 1] = (byte) 0xfd;
        return f;
    }
}
