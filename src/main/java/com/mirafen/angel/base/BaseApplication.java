/*
 * Holds the process-wide application instance and, at each start, opens the recording database and
 * makes sure its table exists before any screen runs. Other classes reach the context through the
 * static getters, which work only after onCreate has stored the instance.
 */
package com.mirafen.angel.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.mirafen.angel.util.VoiceDatabase;

/**
 * 应用入口：保存全局实例，并在启动时打开录音数据库
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;

    /**
     * Set once the agreement text has been read to its end.
     */
    private boolean agreementRead = false;

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the database calls, so anything they reach through getAppContext already
        // finds the instance; before this line getInstance returns null.
        instance = this;
        // Opened at each start, so an order detail always finds the database ready.
        VoiceDatabase.openDatabase();
        VoiceDatabase.ensureTable();
    }

    /**
     * The manifest's versionCode, or 0 if the package cannot be read.
     */
    public int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void onAgreementRead() {
        agreementRead = true;
    }
}
