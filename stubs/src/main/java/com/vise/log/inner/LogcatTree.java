// Stand-in for ViseLog's LogcatTree: the printer that writes to android.util.Log.
package com.vise.log.inner;

import android.util.Log;

public class LogcatTree {

    /** Writes each line of the message to android.util.Log. */
    public void println(int priority, String tag, String message) {
        for (String line : message.split("\n")) {
            Log.println(priority, tag, line);
        }
    }
}
