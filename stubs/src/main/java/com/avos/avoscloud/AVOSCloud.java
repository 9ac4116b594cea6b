// Stands in for the LeanCloud SDK (a sign-in and cloud-storage service that cannot be had here):
// everything is kept in this process and nothing reaches a network.
package com.avos.avoscloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AVOSCloud {

    static String appId;
    static String appKey;
    static boolean debugLogEnabled;

    /**
     * Records the keys and starts an empty in-process cloud with nobody signed in, as a fresh
     * process would.
     */
    public static void initialize(Context context, String applicationId, String clientKey) {
        appId = applicationId;
        appKey = clientKey;
        AVObject.store.clear();
        AVObject.saveError = null;
        AVUser.passwords.clear();
        AVUser.currentUser = null;
    }

    /**
     * Only stores the flag, while the real SDK turns on its request logging.
     */
    public static void setDebugLogEnabled(boolean enabled) {
        debugLogEnabled = enabled;
    }

    /** Runs the work on the main thread after the calling method has returned. */
    static void post(Runnable work) {
        new Handler(Looper.getMainLooper()).post(work);
    }
}
