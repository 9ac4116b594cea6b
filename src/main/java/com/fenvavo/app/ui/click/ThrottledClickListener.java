/*
 * Passes a click on to onThrottledClick only when more than 700 ms have passed since the last
 * click it passed on.
 */
package com.fenvavo.app.ui.click;

import android.view.View;

import java.util.Calendar;

public abstract class ThrottledClickListener implements View.OnClickListener {

    //点击间隔时间（ms）
    private long clickInterval = 700;
    //上次点击时间戳（ms）
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        Calendar calendar = Calendar.getInstance();
        long curTime = calendar.getTimeInMillis();
        // Rejected clicks leave lastClickTime unchanged, so the window always counts from the last
        // accepted click.
        if (curTime - lastClickTime > clickInterval) {
            lastClickTime = curTime;
            onThrottledClick(v);
        }
    }

    protected abstract void onThrottledClick(View v);
}
