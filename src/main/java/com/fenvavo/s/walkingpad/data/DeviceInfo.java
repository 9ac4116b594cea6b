/*
 * Gathers app and device details for diagnostics. collectDeviceInfo fills a Properties map with
 * the package's version name and code plus every field declared on Build, read by reflection, and
 * collectDeviceInfoStr flattens that map into brace-wrapped text. printSystemInfo instead formats
 * a fixed set of Build values under section headers, stamped with the current time. isEmui reads a
 * system property through the hidden SystemProperties class. All members are static and keep no
 * state.
 */
package com.fenvavo.s.walkingpad.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Set;

/**
 * 收集设备参数信息
 *
 */
public class DeviceInfo {

    private static final String TAG = DeviceInfo.class.getSimpleName();

    /**
     * 收集程序版本信息
     */
    public static Properties collectDeviceInfo(Context context) {
        // A missing package only logs; the Build fields are still collected.
        Properties properties = new Properties();
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A null versionName is stored as "not set" because Properties, being a Hashtable,
                // rejects null values.
                properties.put("versionName", pi.versionName == null ? "not set" : pi.versionName);
                properties.put("versionCode", pi.versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Error while collect package info" + e);
        }
        //使用反射来收集设备信息.在Build类中包含各种设备信息,
        //例如: 系统版本号,设备生产商 等帮助调试程序的有用信息
        //返回 Field 对象的一个数组,这些对象反映此 Class 对象所表示的类或接口所声明的所有字段
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                // setAccessible lets private fields of Build be read as well.
                field.setAccessible(true);
                // The fields are static, so get takes null as its receiver; a null value makes put
                // throw, which the catch logs, and that key is then left out.
                properties.put(field.getName(), field.get(null));
            } catch (Exception e) {
                Log.e(TAG, "Error while collect crash info" + e);
            }
        }
        return properties;
    }

    /**
     * 以文本形式返回设备参数信息
     */
    public static String collectDeviceInfoStr(Context context) {
        Properties properties = collectDeviceInfo(context);
        Set<Object> keys = properties.keySet();
        StringBuilder sb = new StringBuilder("{\n");
        // Entries come out in the Hashtable's iteration order, not insertion order, and every
        // entry ends with a comma and newline, including the last one.
        for (Object key : keys) {
            sb.append("\t\t\t").append(key).append(":").append(properties.get(key)).append(", \n");
        }
        return sb.append("}").toString();
    }

    /**
     * 判断是否为 EMUI 系统
     */
    public static boolean isEmui() {
        // Below KitKat the property is never read and the result is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Class<?> systemProperties = Class.forName("android.os.SystemProperties");
                // SystemProperties.get is static, so the class object passed as the receiver is
                // ignored.
                String emui = (String) systemProperties.getDeclaredMethod("get", String.class)
                        .invoke(systemProperties, "ro.build.version.emui");
                // Only a value containing "EmotionUI" counts; each reflection failure prints a
                // stack trace and falls through to false.
                if (emui.contains("EmotionUI")) {
                    return true;
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 以文本形式返回系统信息
     */
    public static String printSystemInfo() {
        Date date = new Date(System.currentTimeMillis());
        // The timestamp uses the device's default locale and time zone.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
        StringBuilder sb = new StringBuilder();
        sb.append("_______  系统信息  ").append(time).append(" ______________");
        sb.append("\nID                 :").append(Build.ID);
        sb.append("\nBRAND              :").append(Build.BRAND);
        sb.append("\nMODEL              :").append(Build.MODEL);
        sb.append("\nRELEASE            :").append(Build.VERSION.RELEASE);
        sb.append("\nSDK                :").append(Build.VERSION.SDK_INT);
        sb.append("\n_______ OTHER _______");
        sb.append("\nBOARD              :").append(Build.BOARD);
        sb.append("\nPRODUCT            :").append(Build.PRODUCT);
        sb.append("\nDEVICE             :").append(Build.DEVICE);
        sb.append("\nFINGERPRINT        :").append(Build.FINGERPRINT);
        sb.append("\nHOST               :").append(Build.HOST);
        sb.append("\nTAGS               :").append(Build.TAGS);
        sb.append("\nTYPE               :").append(Build.TYPE);
        sb.append("\nTIME               :").append(Build.TIME);
        sb.append("\nINCREMENTAL        :").append(Build.VERSION.INCREMENTAL);
        sb.append("\n_______ CUPCAKE-3 _______");
        // Section headers are printed on every version, even when the fields they guard are
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
            sb.append("\nDISPLAY            :").append(Build.DISPLAY);
        }
        sb.append("\n_______ DONUT-4 _______");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
            sb.append("\nSDK_INT            :").append(Build.VERSION.SDK_INT);
            sb.append("\nMANUFACTURER       :").append(Build.MANUFACTURER);
            sb.append("\nBOOTLOADER         :").append(Build.BOOTLOADER);
            sb.append("\nCPU_ABI            :").append(Build.CPU_ABI);
            sb.append("\nCPU_ABI2           :").append(Build.CPU_ABI2);
            sb.append("\nHARDWARE           :").append(Build.HARDWARE);
            sb.append("\nUNKNOWN            :").append("unknown");
            sb.append("\nCODENAME           :").append(Build.VERSION.CODENAME);
        }
        sb.append("\n_______ GINGERBREAD-9 _______");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            sb.append("\nSERIAL             :").append(Build.SERIAL);
        }
        return sb.toString();
    }

}
