/*
 * Checks and requests the location access needed before a Bluetooth LE scan. The request is
 * asynchronous, so whether access was granted is known only when the activity receives its
 * permission result.
 */
package com.fenvavo.s.walkingpad.data;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * The location permission that a Bluetooth LE scan needs.
 */
public class PermissionUtils {

    /** The request code that ScanActivity.onRequestPermissionsResult handles. */
    private static final int REQUEST_LOCATION = 1;

    /**
     * True when coarse or fine location is granted.
     */
    public static boolean hasLocationPermission(Activity activity) {
        // Either grant is enough; coarse location alone passes.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for coarse and fine location with request code 1.
     */
    public static void requestLocationPermissions(Activity activity) {
        // Both permissions are asked for in one request; this call returns before the user
        // answers, so callers check the outcome in the result handler.
        ActivityCompat.requestPermissions(activity, new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
    }
}
