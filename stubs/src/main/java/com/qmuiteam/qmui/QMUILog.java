// Stand-in for QMUI 1.x's QMUILog: forwards to android.util.Log.
package com.qmuiteam.qmui;

import android.util.Log;

public class QMUILog {

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
