/*
 * Stores one integer, the agreement version, in a private preferences file, reached through a
 * lazily created instance bound to the application context.
 */
package com.mirafen.angel.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mirafen.angel.base.BaseApplication;

public class AgreementPrefs {

    private static AgreementPrefs instance;
    private final String settingsName = "pingan_angel_setting";
    private final String versionKey = "agreement_version";

    private Context context = null;


    public AgreementPrefs(Context context) {
        this.context = context;
    }

    public static AgreementPrefs getInstance() {
        if (null == instance) {
            instance = new AgreementPrefs(BaseApplication.getAppContext());
        }
        return instance;
    }

    public int getAgreementVersion() {
        SharedPreferences sp = this.getContext().getSharedPreferences(settingsName, Context.MODE_PRIVATE);
        // -1 means no version has been stored yet, so any real version compared with it differs.
        return sp.getInt(versionKey, -1);
    }

    public Context getContext() {
        // Falls back to the application context when the instance was built with null.
        return (this.context == null) ? BaseApplication.getAppContext() : this.context;
    }

    /**
     * Stores the agreement version.
     * @param version agreement version to store
     */
    public void setAgreementVersion(int version) {
        SharedPreferences sp = getContext().getSharedPreferences(settingsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(versionKey, version);
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // read right after sees the new version.
        editor.apply();
    }
}
