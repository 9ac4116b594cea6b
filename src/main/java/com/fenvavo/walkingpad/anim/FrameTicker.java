/*
 * Drives a frame loop on one looper's thread. start posts the tick at once. Each tick calls the
 * listener and schedules the next tick one fixed step later on the uptime clock. stop clears the
 * flag and removes the pending tick. The listener is expected to call updateFrame after drawing,
 * so that a late frame resets the schedule instead of firing the missed ticks in a burst.
 */
package com.fenvavo.walkingpad.anim;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Calls its listener about fps times a second, on the given looper, while started.
 */
public class FrameTicker {
    public interface FrameListener {
        void onUpdateFrame();
    }

    private final FrameListener listener;
    private final Handler handler;
    private int fps = 60;
    private boolean started = false;
    private long nextTime;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            listener.onUpdateFrame();
            // The step uses integer division: at the default 60 fps it is 16 ms, about 62 ticks a
            // second, so fps must be above zero.
            nextTime += 1000 / fps;
            handler.postAtTime(this, nextTime);
        }
    };

    public FrameTicker(FrameListener listener, Looper looper) {
        this.listener = listener;
        this.handler = new Handler(looper);
    }

    /**
     * A second start while running does nothing.
     */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        // The schedule starts from SystemClock.uptimeMillis, which is the same time base
        // postAtTime uses.
        nextTime = SystemClock.uptimeMillis();
        handler.post(tick);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(tick);
    }

    public boolean isAnimStart() {
        return started;
    }

    /**
     * Called after a frame is drawn. When drawing ran past the next tick, the schedule restarts
     * from now, so the missed ticks are not fired back to back.
     */
    public void updateFrame() {
        long now = SystemClock.uptimeMillis();
        if (nextTime < now) {
            nextTime = now;
        }
    }

    /**
     * Frames per second.
     */
    public void setFps(int fps) {
        this.fps = fps;
    }
}
