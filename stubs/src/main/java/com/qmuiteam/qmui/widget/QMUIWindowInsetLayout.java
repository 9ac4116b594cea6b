// Stand-in for QMUI 1.x's QMUIWindowInsetLayout: a FrameLayout that wraps a fragment's content and
// passes window insets on to its children.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class QMUIWindowInsetLayout extends FrameLayout {

    public QMUIWindowInsetLayout(Context context) {
        super(context);
    }
}
