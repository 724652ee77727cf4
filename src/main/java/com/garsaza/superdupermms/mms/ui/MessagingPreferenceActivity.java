/*
 * Each setting is a getter and setter pair that share one key through get and set. A getter
 * returns its default while the key is unset: true for notifications and false for all the others.
 * The setters take enabled before context, the reverse of the getters' single context argument.
 * Every value lives in the default SharedPreferences, so any screen that edits the same keys
 * changes what these getters return.
 */
package com.garsaza.superdupermms.mms.ui;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The message settings, kept in the default SharedPreferences under the keys of the setup
 * screen. The defaults match res/xml/preferences.xml.
 */
public class MessagingPreferenceActivity {
    private static final String NOTIFICATION_ENABLED = "pref_key_enable_notifications";
    private static final String PRIVACY_MODE_ENABLED = "pref_key_enable_privacy_mode";
    private static final String QUICKMESSAGE_ENABLED = "pref_key_quickmessage";
    private static final String QM_LOCKSCREEN_ENABLED = "pref_key_qm_lockscreen";
    private static final String QM_CLOSE_ALL_ENABLED = "pref_key_close_all";
    /**
     * This key has no "pref_key_" prefix, unlike the others; it must match the stored key exactly
     * as written.
     */
    private static final String QM_DARK_THEME_ENABLED = "pref_dark_theme";

    public static boolean getNotificationEnabled(Context context) {
        // Notifications are the only setting that is on until the user changes it.
        return get(context, NOTIFICATION_ENABLED, true);
    }

    public static void enableNotifications(boolean enabled, Context context) {
        set(context, NOTIFICATION_ENABLED, enabled);
    }

    public static boolean getPrivacyModeEnabled(Context context) {
        return get(context, PRIVACY_MODE_ENABLED, false);
    }

    public static void enablePrivacyMode(boolean enabled, Context context) {
        set(context, PRIVACY_MODE_ENABLED, enabled);
    }

    public static boolean getQuickMessageEnabled(Context context) {
        return get(context, QUICKMESSAGE_ENABLED, false);
    }

    public static void enableQuickMessage(boolean enabled, Context context) {
        set(context, QUICKMESSAGE_ENABLED, enabled);
    }

    public static boolean getQmLockscreenEnabled(Context context) {
        return get(context, QM_LOCKSCREEN_ENABLED, false);
    }

    public static void enableQmLockscreen(boolean enabled, Context context) {
        set(context, QM_LOCKSCREEN_ENABLED, enabled);
    }

    public static boolean getQmCloseAllEnabled(Context context) {
        return get(context, QM_CLOSE_ALL_ENABLED, false);
    }

    public static void enableQmCloseAll(boolean enabled, Context context) {
        set(context, QM_CLOSE_ALL_ENABLED, enabled);
    }

    public static boolean getQmDarkThemeEnabled(Context context) {
        return get(context, QM_DARK_THEME_ENABLED, false);
    }

    public static void enableQmDarkTheme(boolean enabled, Context context) {
        set(context, QM_DARK_THEME_ENABLED, enabled);
    }

    private static boolean get(Context context, String key, boolean defaultValue) {
        // A key that already holds a value of another type makes getBoolean throw
        // ClassCastException instead of returning the default.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    private static void set(Context context, String key, boolean enabled) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a get right after a set already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, enabled).apply();
    }
}
