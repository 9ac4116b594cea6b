/*
 * Holds the process-wide application context and builds static helpers on it: typed key/value
 * storage in SharedPreferences and a custom toast that drops repeats. onCreate must run first,
 * because it stores appContext, which context() casts back and which every preference and toast
 * helper goes through. onCreate also records once whether the device shows a navigation bar, and
 * that result later shifts the toast's offset. Plain get/set calls use a file named per signed-in
 * user, while the NoClear variants always use one fixed file, and objects are stored in both as
 * fastjson strings. Toast state (the single Toast, last message and time) is static and shared by
 * every caller.
 */
package com.fenvavo.s.walkingpad.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vise.log.ViseLog;
import com.vise.log.inner.LogcatTree;
import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.AVUser;
import com.fenvavo.s.walkingpadandroid.R;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.io.Serializable;
import java.lang.reflect.Method;

/**
 * App Context
 */

public class BaseApplication extends Application {

    /**
     * Set in onCreate to the application context and null before that, so context() returns null
     * and any helper that dereferences it throws NullPointerException if called earlier.
     */
    static Context appContext;

    /**
     * The one Toast reused for every message; showToast creates it on the main thread the first
     * time and it is never reset afterwards.
     */
    private static Toast toast;
    /**
     * Wall-clock time in milliseconds of the last toast actually shown; together with
     * lastToastMessage it suppresses repeats for 2000 ms.
     */
    private static long lastToastTime;
    /**
     * Computed once in onCreate; showToast uses it to pick a 70 dp rather than 60 dp offset for
     * non-centered toasts.
     */
    public static boolean hasNavigationBar;
    /**
     * Base name of the per-user preferences file; getPreferences() prefixes it with the current
     * user's object id when a user is signed in.
     */
    protected static String prefName = "wp1.pref";
    /**
     * Fixed file used only by the NoClear getters and setters, so its values do not change with
     * the signed-in user.
     */
    private static String noClearPrefName = "no_clear.pref";
    /**
     * Starts empty, and showToast never shows an empty message, so the first non-empty message
     * always passes the repeat check.
     */
    private static String lastToastMessage = "";

    /**
     * Starts from the framework boolean resource "config_showNavigationBar" when its id resolves,
     * then reads the system property "qemu.hw.mainkeys" by reflection on the hidden
     * SystemProperties class: "1" forces false, "0" forces true, and any other value keeps the
     * resource result. Any reflection failure is swallowed and the resource value stands.
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            // get is a static method, so the object passed as receiver to invoke is ignored.
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
        }
        return hasNavigationBar;

    }

    /**
     * Relies on getApplicationContext() returning this Application subclass; before onCreate it
     * returns null.
     */
    public synchronized static BaseApplication context() {
        return (BaseApplication) appContext;
    }

    public static float get(String key, float defaultValue) {
        return getPreferences().getFloat(key, defaultValue);
    }

    public static int get(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public static long get(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    /**
     * Reads a string written by set(String, Serializable) and parses it into cls; a missing or
     * empty entry yields defaultValue instead.
     */
    public static <T> T get(String key, Class<T> cls, T defaultValue) {
        String str = getPreferences().getString(key, "");
        if (!TextUtils.isEmpty(str))
            return JSON.parseObject(str, cls);
        return defaultValue;
    }

    public static String get(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public static boolean get(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    /**
     * Same JSON lookup as get(key, cls, defaultValue), but against the fixed no-clear file.
     */
    public static <T> T getNoClear(String key, Class<T> cls, T defaultValue) {
        String str = getPreferences(noClearPrefName).getString(key, "");
        if (!TextUtils.isEmpty(str))
            return JSON.parseObject(str, cls);
        return defaultValue;
    }

    public static boolean getNoClearBoolean(String key, boolean defaultValue) {
        return getPreferences(noClearPrefName).getBoolean(key, defaultValue);
    }

    public static long getNoClearLong(String key, long defaultValue) {
        return getPreferences(noClearPrefName).getLong(key, defaultValue);
    }

    public static String getNoClearString(String key, String defaultValue) {
        return getPreferences(noClearPrefName).getString(key, defaultValue);
    }

    /**
     * Chooses the file by the current AVUser: with object id "abc" the file is "abcwp1.pref", and
     * with no user it is "wp1.pref". Values stored under one user are therefore not read back
     * after signing out or switching users.
     */
    public static SharedPreferences getPreferences() {
        if (AVUser.getCurrentUser() != null)
            return getPreferences(AVUser.getCurrentUser().getObjectId() + prefName, Context.MODE_MULTI_PROCESS);
        else
            return getPreferences(prefName, Context.MODE_MULTI_PROCESS);
    }

    public static SharedPreferences getPreferences(String name) {
        return getPreferences(name, Context.MODE_MULTI_PROCESS);
    }
    /**
     * Every preference helper ends here, so context() must already be set.
     */
    public static SharedPreferences getPreferences(String name, int mode) {
        return context().getSharedPreferences(name, mode);
    }

    public static void set(String key, int value) {
        // Each setter writes with apply(), which updates the in-memory values at once and persists
        // to disk in the background, so a following get sees the new value.
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void set(String key, long value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void set(String key, Serializable value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        // Serialized with fastjson; read it back with get(key, cls, defaultValue) using the
        // matching class.
        editor.putString(key, JSON.toJSONString(value));
        editor.apply();
    }

    public static void set(String key, String value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void set(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void setNoClear(String key, Serializable value) {
        // JSON write to the fixed no-clear file; pair it with getNoClear.
        SharedPreferences.Editor editor = getPreferences(noClearPrefName).edit();
        editor.putString(key, JSON.toJSONString(value));
        editor.apply();
    }

    public static void setNoClearBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferences(noClearPrefName).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void setNoClearLong(String key, long value) {
        SharedPreferences.Editor editor = getPreferences(noClearPrefName).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void setNoClearString(String key, String value) {
        SharedPreferences.Editor editor = getPreferences(noClearPrefName).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * 显示一个就近元素的Toast
     */
    public static void showToast(int resId) {
        // The resource overloads resolve the string and delegate down to showToast(String, int,
        // int, int); the defaults are a long duration, no icon and bottom gravity.
        showToast(resId, Toast.LENGTH_LONG, 0);
    }

    /**
     * 显示一个就近元素的Toast
     */
    public static void showToast(int resId, int toastIconId) {
        showToast(resId, Toast.LENGTH_LONG, toastIconId);
    }

    /**
     * 显示一个就近元素的Toast
     */
    public static void showToast(final int resId, final int duration,
                                 final int toastIconId) {
        showToast(resId, duration, toastIconId, Gravity.BOTTOM);
    }

    /**
     * 显示一个就近元素的Toast
     */
    public static void showToast(final int resId, final int duration,
                                 final int toastIconId, int gravity) {
        showToast(context().getString(resId), duration, toastIconId, gravity);
    }

    /**
     * 显示一个就近元素的Toast
     */
    public static void showToast(final int resId, final int duration,
                                 final int toastIconId, int gravity, Object... args) {
        // Formats the resource string with args before delegating.
        String value = context().getString(resId, args);
        showToast(value, duration, toastIconId, gravity);
    }

    /**
     * 显示一个就近元素的Toast
     */
    public static void showToast(String message) {
        showToast(message, Toast.LENGTH_LONG, 0, Gravity.BOTTOM);
    }

    /**
     * 显示一个就近元素的Toast
     */
    public static void showToast(String message, int toastIconId) {
        showToast(message, Toast.LENGTH_LONG, toastIconId, Gravity.BOTTOM);
    }

    /**
     * 显示一个就近元素的Toast
     */
    public static void showToast(final String message, final int duration, final int toastIconId, final int gravity) {
        // Only non-empty messages are shown, and a message equal to the last one, ignoring case,
        // is dropped until 2000 ms have passed. For example, "Saved" at t=0 and "saved" at t=1500
        // shows once, but a repeat at t=2100 shows again. Math.abs lets a backward clock jump
        // count as elapsed time.
        if (!TextUtils.isEmpty(message)
                && (!message.equalsIgnoreCase(lastToastMessage) || Math.abs(System.currentTimeMillis() - lastToastTime) >= 2000)) {
            // The thread is checked only while the Toast is still null; once it exists this branch
            // is skipped and the remaining steps run on the calling thread.
            if (toast == null) {
                if (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
                    toast = new Toast(context());
                } else {
                    // Off the main thread the whole call is handed to the main looper, where the
                    // toast is made and shown.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            showToast(message, duration, toastIconId, gravity);
                        }
                    });
                    return;
                }
            }
            // A new layout is inflated on every call and set on the reused Toast; the icon view is
            // made visible only when toastIconId is non-zero.
            View view = LayoutInflater.from(context()).inflate(R.layout.toast, null);
            TextView toastText = view.findViewById(R.id.toast_message);
            toastText.setText(message);
            if (toastIconId != 0) {
                ((ImageView) view.findViewById(R.id.toast_icon)).setImageResource(toastIconId);
                view.findViewById(R.id.toast_icon).setVisibility(View.VISIBLE);
            }
            toast.setView(view);
            // Tapping the toast hides its view instead of cancelling the toast.
            toast.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toast.getView().setVisibility(View.INVISIBLE);
                }
            });
            // CENTER uses no offset. Other gravities are offset by 70 dp with a navigation bar or
            // 60 dp without, converted by density and rounded; at density 3.0 that gives 210 px or
            // 180 px.
            if (gravity == Gravity.CENTER) {
                toast.setGravity(gravity, 0, 0);
            } else if (hasNavigationBar) {
                toast.setGravity(gravity, 0, (int) (70 * QMUIDisplayHelper.DENSITY + 0.5f));
            } else {
                toast.setGravity(gravity, 0, (int) (60 * QMUIDisplayHelper.DENSITY + 0.5f));
            }
            toast.setDuration(duration);
            toast.show();
            // Recorded only after a toast is shown, so suppressed calls and calls posted to the
            // main thread do not restart the repeat window.
            lastToastMessage = message;
            lastToastTime = System.currentTimeMillis();
        }
    }

    public static void showToastShort(int resId) {
        showToast(resId, Toast.LENGTH_SHORT, 0);
    }

    public static void showToastShort(int resId, Object... args) {
        showToast(resId, Toast.LENGTH_SHORT, 0, Gravity.BOTTOM, args);
    }

    public static void showToastShort(String message) {
        showToast(message, Toast.LENGTH_SHORT, 0, Gravity.BOTTOM);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be stored before checkDeviceHasNavigationBar, which receives context().
        appContext = this.getApplicationContext();
        hasNavigationBar = checkDeviceHasNavigationBar(context());
        // configAllowLog(false) turns logging off, so the border, prefix, format and level
        // settings only matter if it is switched on.
        ViseLog.getLogConfig().configAllowLog(false)//是否输出日志
                .configShowBorders(true)//是否排版边框
                .configTagPrefix("ViseLog")//设置标签前缀
                .configFormatTag("%d{HH:mm:ss:SSS} %t %c{-5}")//个性日志格式
                .configLevel(Log.VERBOSE);//设置日志优先级
        ViseLog.plant(new LogcatTree());
    }
}
