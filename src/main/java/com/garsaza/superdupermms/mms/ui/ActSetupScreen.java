/*
 * Shows a setup screen of messaging preferences and, on every resume, prompts the user to make
 * this app the default SMS app when SDSmsManager reports it is not. On creation it loads the
 * preference XML, caches the preferences, and fills each checkbox from a
 * MessagingPreferenceActivity getter, migrating an old vibrate setting along the way. Checkbox
 * taps are forwarded with their new state to the matching MessagingPreferenceActivity enable
 * method. The continue handler records acceptance under PrivacyNoticeStatus in default shared
 * preferences and closes the screen. The default-app prompt is either handed to SDSmsManager or
 * built here as a dialog, whose handle is kept so it can be replaced or dismissed.
 */
package com.garsaza.superdupermms.mms.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.provider.Telephony;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garsaza.superdupermms.mms.R;
import com.valretor.superdupersmsmanager.sdk.SDSmsManager;

public class ActSetupScreen extends PreferenceActivity {
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Constant values.
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String PrivacyNoticeStatus = "PrivacyNoticeStatus";


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Private data objects.
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private CheckBoxPreference mEnableNotificationsPref;
    /**
     * These fields are filled in onCreate by findPreference with a direct cast, so each key must
     * exist in setup_preferences with a matching preference type; a missing key leaves the field
     * null for every later use.
     */
    private CheckBoxPreference mEnablePrivacyModePref;
    private CheckBoxPreference mVibratePref;
    private RingtonePreference mRingtonePref;
    private CheckBoxPreference mEnableQuickMessagePref;
    private CheckBoxPreference mEnableQmLockscreenPref;
    private CheckBoxPreference mEnableQmCloseAllPref;
    private CheckBoxPreference mEnableQmDarkThemePref;
    private LayoutInflater    mInflater;
    /**
     * Last dialog built by launchDefaultSmsSelector, kept so a newer prompt can replace it and
     * onDestroy can dismiss it; it stays null until that dialog is first built.
     */
    private AlertDialog       mDefaultSmsDialog;


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Inherited functions implementation.
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView and addPreferencesFromResource so that the views
        // they create pick up the Prefs style.
        setTheme(R.style.Prefs);
        setContentView(R.layout.act_setup_screen);
        addPreferencesFromResource(R.xml.setup_preferences);

        mEnableNotificationsPref = (CheckBoxPreference) findPreference("pref_key_enable_notifications");
        mEnablePrivacyModePref = (CheckBoxPreference) findPreference("pref_key_enable_privacy_mode");
        mVibratePref = (CheckBoxPreference) findPreference("pref_key_vibrate");
        mRingtonePref = (RingtonePreference) findPreference("pref_key_ringtone");
        mEnableQuickMessagePref = (CheckBoxPreference) findPreference("pref_key_quickmessage");
        mEnableQmLockscreenPref = (CheckBoxPreference) findPreference("pref_key_qm_lockscreen");
        mEnableQmCloseAllPref = (CheckBoxPreference) findPreference("pref_key_close_all");
        mEnableQmDarkThemePref = (CheckBoxPreference) findPreference("pref_dark_theme");

        // This call runs only after every field above is assigned, because
        // setEnabledPrivacyModePref also changes the quick message and dark theme preferences.
        setMessagePreferences();
    }

    private void setMessagePreferences() {
        setEnabledNotificationsPref();
        setEnabledPrivacyModePref();
        setEnabledQuickMessagePref();
        setEnabledQmLockscreenPref();
        setEnabledQmCloseAllPref();
        setEnabledQmDarkThemePref();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Migrate the old vibrateWhen preference to the boolean vibrate preference.
        if (sharedPreferences.contains("pref_key_vibrateWhen")) {
            String vibrateWhen = sharedPreferences.getString("pref_key_vibrateWhen", null);
            // Only the stored string "always" maps to true; any other value, including a missing
            // one read as null, turns vibrate off.
            boolean vibrateValue = "always".equals(vibrateWhen);
            SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
            prefsEditor.putBoolean("pref_key_vibrate", vibrateValue);
            prefsEditor.remove("pref_key_vibrateWhen");
            prefsEditor.apply();
            // Removing the old key makes this migration run once; the checkbox is set directly
            // because it was loaded before the new value was written.
            mVibratePref.setChecked(vibrateValue);
        }

        // RingtonePreference stores its choice as a URI string and uses an empty string for
        // Silent.
        String soundValue = sharedPreferences.getString("pref_key_ringtone", null);
        setRingtoneSummary(soundValue);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // A CheckBoxPreference flips its own checked state before this callback runs, so
        // isChecked() here already holds the value the user just chose.
        if (preference == mEnableNotificationsPref) {
            MessagingPreferenceActivity.enableNotifications(mEnableNotificationsPref.isChecked(), this);
        } else if (preference == mEnablePrivacyModePref) {
            MessagingPreferenceActivity.enablePrivacyMode(mEnablePrivacyModePref.isChecked(), this);
            // Privacy mode locks two options: checking it makes isChecked() true, which disables
            // quick message and dark theme, while lockscreen and close-all stay enabled.
            mEnableQuickMessagePref.setEnabled(!mEnablePrivacyModePref.isChecked());
            mEnableQmDarkThemePref.setEnabled(!mEnablePrivacyModePref.isChecked());
        } else if (preference == mEnableQuickMessagePref) {
            MessagingPreferenceActivity.enableQuickMessage(mEnableQuickMessagePref.isChecked(), this);
        } else if (preference == mEnableQmLockscreenPref) {
            MessagingPreferenceActivity.enableQmLockscreen(mEnableQmLockscreenPref.isChecked(), this);
        } else if (preference == mEnableQmCloseAllPref) {
            MessagingPreferenceActivity.enableQmCloseAll(mEnableQmCloseAllPref.isChecked(), this);
        } else if (preference == mEnableQmDarkThemePref) {
            MessagingPreferenceActivity.enableQmDarkTheme(mEnableQmDarkThemePref.isChecked(), this);
        }


        // The superclass runs after every branch, so its default handling still happens and its
        // result is what this method returns.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    private void setRingtoneSummary(String soundValue) {
        Uri soundUri = null;
        // For example, null or "" leaves soundUri null, so the summary becomes silent_ringtone. A
        // stored URI shows that ringtone's title, unless getRingtone returns null for it, which
        // also gives silent_ringtone.
        if (!TextUtils.isEmpty(soundValue)) {
            soundUri = Uri.parse(soundValue);
        }

        Ringtone tone = soundUri != null ? RingtoneManager.getRingtone(this, soundUri) : null;

        mRingtonePref.setSummary(tone != null ? tone.getTitle(this)
                : getResources().getString(R.string.silent_ringtone));
    }

    private void setEnabledNotificationsPref() {
        // Read the current value and set the checkbox to match.
        mEnableNotificationsPref.setChecked(MessagingPreferenceActivity.getNotificationEnabled(this));
    }

    private void setEnabledPrivacyModePref() {
        // Read the current value and set the checkbox to match.
        boolean isPrivacyModeEnabled = MessagingPreferenceActivity.getPrivacyModeEnabled(this);
        mEnablePrivacyModePref.setChecked(isPrivacyModeEnabled);

        // This is the same rule as the privacy branch of onPreferenceTreeClick, applied to the
        // stored state when the screen opens.
        mEnableQuickMessagePref.setEnabled(!isPrivacyModeEnabled);
        mEnableQmDarkThemePref.setEnabled(!isPrivacyModeEnabled);
    }

    private void setEnabledQuickMessagePref() {
        // Read the current value and set the checkbox to match.
        mEnableQuickMessagePref.setChecked(MessagingPreferenceActivity.getQuickMessageEnabled(this));
    }

    private void setEnabledQmLockscreenPref() {
        // Read the current value and set the checkbox to match.
        mEnableQmLockscreenPref.setChecked(MessagingPreferenceActivity.getQmLockscreenEnabled(this));
    }

    private void setEnabledQmCloseAllPref() {
        // Read the current value and set the checkbox to match.
        mEnableQmCloseAllPref.setChecked(MessagingPreferenceActivity.getQmCloseAllEnabled(this));
    }

    private void setEnabledQmDarkThemePref() {
        // Read the current value and set the checkbox to match.
        mEnableQmDarkThemePref.setChecked(MessagingPreferenceActivity.getQmDarkThemeEnabled(this));
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Button event handler functions.
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void setupContinue(View v) {
        // store user's acceptance in preferences
        SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // The key is public so other classes can read whether the user accepted.
        prefsEditor.putBoolean(PrivacyNoticeStatus, true);
        // commit writes synchronously, so the flag is persisted before finish() hands control back
        // to the caller.
        prefsEditor.commit();

        // return to our caller
        finish();
    }

    @Override
    public void onResume () {
        super.onResume();
        // Runs on every resume, including the return from the system's change-default screen.
        // While this app is not the default, the prompt therefore reappears each time, in place
        // of the one shown before.
        launchDefaultSmsSelector();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when its activity is destroyed would leak its window, so it is
        // dismissed first.
        if (mDefaultSmsDialog != null) {
            mDefaultSmsDialog.dismiss();
        }
        super.onDestroy();
    }


    private void launchDefaultSmsSelector() {
        // If we are not the default sms app on KitKat or later, ask the user to change
        // the default sms app.
        if (!SDSmsManager.isSdsmsDefaultSmsApp()  &&  SDSmsManager.hasKitKat()) {
            // When SDSmsManager reports itself installed, the request is passed to
            // notifySetDefaultSms and no dialog is built here.
            if (SDSmsManager.isSdsmsIntstalled ()) {
                SDSmsManager.notifySetDefaultSms (this);
            }
            else {
                mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // The title is a plain TextView so its colours, padding and size can be set
                // directly instead of using the dialog's standard title.
                TextView titleView = new TextView (this);
                titleView.setText (this.getString(R.string.gotxtmeChangeDefSmsTitleTxt));
                titleView.setPadding (10, 10, 10, 10);
                titleView.setGravity (Gravity.CENTER);
                titleView.setTextColor (Color.WHITE);
                titleView.setBackgroundColor(Color.BLACK);
                titleView.setTextSize (20);

                // Inflating with a null parent leaves the layout unattached; its helptext view
                // then shows the description string rendered from HTML.
                View updatesViewFrame = mInflater.inflate(R.layout.about_helpview, null);
                TextView updatesView = (TextView) updatesViewFrame.findViewById(R.id.helptext);
                updatesView.setGravity (Gravity.CENTER_HORIZONTAL);
                updatesView.setText(Html.fromHtml(this.getString(R.string.gotxtmeChangeDefSmsDescrTxt)));

                // Dismissing the previous dialog keeps repeated resumes from stacking prompts, so
                // only the newest is tracked.
                if (mDefaultSmsDialog != null) {
                    mDefaultSmsDialog.dismiss();
                }
                AlertDialog ad = new AlertDialog.Builder (this)
                        .setCustomTitle (titleView)
                        .setView (updatesViewFrame)
                        .setNeutralButton (this.getString(R.string.gotxtmeChangeDefSmsChangeTxt),
                                           new DialogInterface.OnClickListener() {
                                               @Override
                                               public void onClick(DialogInterface dialog, int whichButton) {
                                                   dialog.cancel();
                                                   // ACTION_CHANGE_DEFAULT with this package name asks
                                                   // the system to show its own screen for making this
                                                   // app the default SMS app. The user comes back
                                                   // through onResume, which checks again.
                                                   Intent changeIntent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                                                   changeIntent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, ActSetupScreen.this.getPackageName());
                                                   ActSetupScreen.this.startActivity(changeIntent);
                                               }
                                           })
                        .setNegativeButton (this.getString(R.string.gotxtmeChangeDefSmsNoChangeTxt),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    dialog.cancel();
                                                }
                                            })
                        .create();
                ad.show();
                // The dialog is stored after show so that onDestroy and the next prompt can
                // dismiss it.
                mDefaultSmsDialog = ad;
            }
        }
    }

}
