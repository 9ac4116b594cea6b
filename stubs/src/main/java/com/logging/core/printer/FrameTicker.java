// Stand-in for the logging library's printer that writes to android.util.Log.
package com.logging.core.printer;

import android.util.Log;

public class FrameTicker {

    /** Writes each line of the message to android.util.Log. */
    public void println(int priority, String tag, String message) {
        for (String line : message.split("\n")) {
            Log.println(priority, tag, line);
        }
    }
}
