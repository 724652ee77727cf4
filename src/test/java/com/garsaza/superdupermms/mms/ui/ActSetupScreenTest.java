/*
 * Robolectric tests of ActSetupScreen. Each test seeds the default SharedPreferences and builds
 * the activity with setupActivity, which runs it through resume. They check how the screen binds,
 * migrates and saves preferences, how privacy mode gates the quick-message and dark-theme
 * checkboxes, and what resume does about the default SMS app. Which path resume takes depends on
 * whether the package named by R.string.SDSMS_ID is installed and on the default SMS package the
 * shadow reports.
 */
package com.garsaza.superdupermms.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.provider.Telephony;

import com.garsaza.superdupermms.mms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephony;

@RunWith(RobolectricTestRunner.class)
public class ActSetupScreenTest {
    // Privacy mode last: once on, it disables quick message and dark theme.
    private static final String[] CHECKBOX_KEYS = {"pref_key_enable_notifications",
            "pref_key_quickmessage", "pref_key_qm_lockscreen", "pref_key_close_all",
            "pref_dark_theme", "pref_key_enable_privacy_mode"};

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

    @Test
    public void setupScreenBindsSavesAndContinues() {
        // Seeds values for binding: lockscreen on, the older vibrateWhen string set to "always",
        // and an empty ringtone.
        mPrefs.edit().putBoolean("pref_key_qm_lockscreen", true)
                .putString("pref_key_vibrateWhen", "always").putString("pref_key_ringtone", "").commit();
        ActSetupScreen screen = Robolectric.setupActivity(ActSetupScreen.class);

        assertTrue(checkBox(screen, "pref_key_enable_notifications").isChecked());
        assertTrue(checkBox(screen, "pref_key_qm_lockscreen").isChecked());
        assertFalse(checkBox(screen, "pref_dark_theme").isChecked());
        // Binding turns vibrateWhen "always" into the boolean pref_key_vibrate set to true, and
        // removes the old key.
        assertTrue(checkBox(screen, "pref_key_vibrate").isChecked());
        assertTrue(mPrefs.getBoolean("pref_key_vibrate", false));
        assertFalse(mPrefs.contains("pref_key_vibrateWhen"));
        // An empty ringtone value is shown with the silent summary.
        assertEquals(mContext.getString(R.string.silent_ringtone),
                screen.findPreference("pref_key_ringtone").getSummary());

        // Each click goes through the preference screen, so it must both toggle the box and write
        // the new value, flipping the stored boolean.
        for (String key : CHECKBOX_KEYS) {
            boolean before = mPrefs.getBoolean(key, false);
            checkBox(screen, key).performClick(screen.getPreferenceScreen());
            assertEquals(key, !before, mPrefs.getBoolean(key, false));
        }

        // Continue records that the privacy notice was handled, then finishes the activity.
        screen.findViewById(R.id.setup_continue).performClick();
        assertTrue(mPrefs.getBoolean(ActSetupScreen.PrivacyNoticeStatus, false));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void privacyModeDisablesQuickMessageAndDarkTheme() {
        // Privacy mode is on before the activity is built, so the two boxes must already be
        // disabled when the screen binds.
        mPrefs.edit().putBoolean("pref_key_enable_privacy_mode", true).commit();
        ActSetupScreen screen = Robolectric.setupActivity(ActSetupScreen.class);
        assertFalse(checkBox(screen, "pref_key_quickmessage").isEnabled());
        assertFalse(checkBox(screen, "pref_dark_theme").isEnabled());

        // Turning privacy mode off and then on again shows that the gating follows each click, not
        // only the state at start-up.
        checkBox(screen, "pref_key_enable_privacy_mode").performClick(screen.getPreferenceScreen());
        assertFalse(MessagingPreferenceActivity.getPrivacyModeEnabled(screen));
        assertTrue(checkBox(screen, "pref_key_quickmessage").isEnabled());
        assertTrue(checkBox(screen, "pref_dark_theme").isEnabled());

        checkBox(screen, "pref_key_enable_privacy_mode").performClick(screen.getPreferenceScreen());
        assertFalse(checkBox(screen, "pref_key_quickmessage").isEnabled());
        assertFalse(checkBox(screen, "pref_dark_theme").isEnabled());
    }

    @Test
    public void resumeWhileNotDefaultPromptsToChangeTheDefaultSmsApp() {
        // With no host package installed and this app not the default, resume shows the prompt.
        ActSetupScreen screen = Robolectric.setupActivity(ActSetupScreen.class);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // The neutral button must ask the system to make this app, by its own package name, the
        // default SMS app.
        prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs the main-thread work the click queued before the dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isShowing());
        Intent change = shadowOf(screen).getNextStartedActivity();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, change.getAction());
        assertEquals(mContext.getPackageName(),
                change.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));

        // A fresh activity prompts again; the negative button closes the prompt without starting
        // anything.
        screen = Robolectric.setupActivity(ActSetupScreen.class);
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void resumeWithSdsmsInstalledLeavesTheRequestToTheSdk() {
        PackageInfo sdsms = new PackageInfo();
        sdsms.packageName = mContext.getString(R.string.SDSMS_ID);
        shadowOf(mContext.getPackageManager()).installPackage(sdsms);
        ActSetupScreen screen = Robolectric.setupActivity(ActSetupScreen.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(sdsms.packageName, shadowOf(screen).getNextStartedActivity()
                .getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));

        ShadowTelephony.ShadowSms.setDefaultSmsPackage(sdsms.packageName);
        screen = Robolectric.setupActivity(ActSetupScreen.class);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /**
     * Keys of any other preference type fail the cast.
     */
    private static CheckBoxPreference checkBox(ActSetupScreen screen, String key) {
        return (CheckBoxPreference) screen.findPreference(key);
    }
}
