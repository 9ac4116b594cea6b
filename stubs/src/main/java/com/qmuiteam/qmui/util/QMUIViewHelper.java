// Stand-in for QMUI 1.x's QMUIViewHelper: asks the window to dispatch its insets again.
package com.qmuiteam.qmui.util;

import android.os.Build;
import android.view.Window;

public class QMUIViewHelper {

    public static void requestApplyInsets(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            window.getDecorView().requestApplyInsets();
        } else {
            window.getDecorView().requestFitSystemWindows();
        }
    }
}
