/*
 * Application class that sets up the LeanCloud client, applies the saved in-app language, creates
 * the shared RxBleClient and manages a per-user database. The database is named after the current
 * user's objectId. initDBHelper opens it and closeDBSession closes it, each only while a user is
 * logged in. onCreate stores this object as the instance that getInstance returns.
 */
package com.fenvavo.s.walkingpad;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;
import com.fenvavo.s.walkingpad.data.DatabaseManager;
import com.fenvavo.s.walkingpad.base.BaseApplication;
import com.fenvavo.s.walkingpad.gen.DaoSession;
import com.fenvavo.s.walkingpad.mvp.entity.LanguageItem;
import com.polidea.rxandroidble.RxBleClient;
import com.polidea.rxandroidble.internal.RxBleLog;

import java.util.Locale;

/**
 * Walking Pad Application
 */

public class WalkingPadApplication extends BaseApplication {
    private static WalkingPadApplication instance;
    private RxBleClient bleClient;
    private DatabaseManager dbHelper = new DatabaseManager();

    /**
     * Returns the instance stored by onCreate; if there is none yet, it builds one with new and
     * caches it, and onCreate later replaces it.
     */
    public static synchronized WalkingPadApplication getInstance() {
        if (instance == null) {
            Log.e("TAG", "create a new app context");
            return instance = new WalkingPadApplication();
        }
        return instance;
    }

    public static RxBleClient getRxBleClient(Context context) {
        // Reads the client from the application object behind the context, so it is null until
        // onCreate has created it.
        WalkingPadApplication application = (WalkingPadApplication) context.getApplicationContext();
        return application.bleClient;
    }

    public void changeAppLanguage() {
        //应用内语言切换
        String languageJson = get("language", JSON.toJSONString(new LanguageItem("System", Locale.ENGLISH)));
        // The saved value, or the System/English default, is JSON and is parsed back into a
        // LanguageItem.
        LanguageItem language = JSON.parseObject(languageJson, LanguageItem.class);

        //设置应用语言类型
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        // Devices below API 17 have no setLocale, so the locale field is set directly there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) //API 17
            configuration.setLocale(language.getLoc());
        else configuration.locale = language.getLoc();

        resources.updateConfiguration(configuration, metrics);
    }

    public void closeDBSession() {
        if (AVUser.getCurrentUser() != null && dbHelper != null) dbHelper.close();
    }

    public DaoSession getSession(Context context) {
        // Uses the dbHelper of the object getInstance returns, not necessarily this one, so the
        // session belongs to whichever database initDBHelper opened there.
        return WalkingPadApplication.getInstance().dbHelper.getDaoSession(context);
    }

    public void initDBHelper() {
        if (AVUser.getCurrentUser() != null) {
            dbHelper.setDB_NAME(AVUser.getCurrentUser().getObjectId());
            dbHelper.open(getApplicationContext());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //leancloud api
        AVOSCloud.initialize(this, "YOUR_LEANCLOUD_APP_ID", "YOUR_LEANCLOUD_APP_KEY");
        AVOSCloud.setDebugLogEnabled(false);

        changeAppLanguage();

        instance = this;
        bleClient = RxBleClient.create(this);
        RxBleClient.setLogLevel(RxBleLog.DEBUG);
        initExtras();
    }


    private void initExtras() {
    }
}
