package com.jaltatia.vms.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's persistent settings: one SharedPreferences file for every key (guide flags, agreement
 * versions and URLs, selected project and region, server choice, count-downs, client id, ...).
 * Writes are applied asynchronously; a read right after a write already sees the new value.
 */
public class AppSettings {

    private static final String PREFS_NAME = "vms_app_settings";

    private static final String KEY_VERIFY_CODE_RESEND_DEADLINE = "verify_code_resend_deadline_";

    private static SharedPreferences prefs(Context context) {
        Context appContext = context.getApplicationContext();
        return (appContext != null ? appContext : context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /**
     * The time (ms) before which no new verification code may be requested, kept per user name.
     */
    public static long getVerifyCodeResendDeadline(Context context, String userName, long defValue) {
        return getLong(context, KEY_VERIFY_CODE_RESEND_DEADLINE + userName, defValue);
    }

    public static void setVerifyCodeResendDeadline(Context context, String userName, long deadline) {
        putLong(context, KEY_VERIFY_CODE_RESEND_DEADLINE + userName, deadline);
    }
}
