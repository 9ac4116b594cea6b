/*
 * Reads the signed-in user's stored distance unit and decides between km and miles, falling back
 * to km.
 */
package com.fenvavo.s.walkingpad.data;

import android.text.TextUtils;

import com.avos.avoscloud.AVUser;

/**
 * The signed-in user's distance unit.
 */
public class DistanceUnitUtils {

    /**
     * True when the user's "distance_unit" is missing, empty or "km" (and when nobody is signed
     * in); any other value means miles.
     */
    public static boolean isKm() {
        AVUser user = AVUser.getCurrentUser();
        // Testing get() first sends a missing key straight to the km default.
        if (user == null || user.get("distance_unit") == null) {
            return true;
        }
        String unit = user.getString("distance_unit");
        return TextUtils.isEmpty(unit) || "km".equals(unit);
    }
}
