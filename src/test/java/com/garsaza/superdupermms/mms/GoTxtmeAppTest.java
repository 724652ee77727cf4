/*
 * Robolectric tests of the GoTxtmeApp application object. The first checks what start-up leaves
 * behind: the default preferences, the Analytics tracker, a template provider that answers
 * queries, and two SmsReceiverService starts. The second calls onConfigurationChanged and
 * onLowMemory directly, then reads the layout manager and the two caches through reflection. Both
 * get the application Robolectric built, so its start-up has already run before the first line of
 * each test.
 */
package com.garsaza.superdupermms.mms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.LruCache;

import com.garsaza.superdupermms.mms.layout.LayoutManager;
import com.garsaza.superdupermms.mms.transaction.SmsReceiverService;
import com.google.analytics.tracking.android.GoogleAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GoTxtmeAppTest {
    @Test
    public void startUpAppliesDefaultsAndHandsOnPendingSends() {
        GoTxtmeApp app = (GoTxtmeApp) RuntimeEnvironment.getApplication();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean("pref_key_enable_notifications", false));
        assertSame(GoogleAnalytics.getInstance(app).getTracker(app.getString(R.string.googleAnalyticsID)),
                GoTxtmeApp.getGaTracker());
        Cursor templates = app.getContentResolver().query(
                Uri.parse(app.getString(R.string.templateUri)), null, null, null, null);
        assertNotNull(templates);
        templates.close();

        // Runs the main-thread work queued during start-up, so any service starts made from it are
        // recorded before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication shadowApp = shadowOf(app);
        // The test relies on this order: first a plain start of the service, then the one carrying
        // SEND_INACTIVE_MESSAGE.
        Intent wake = shadowApp.getNextStartedService();
        Intent send = shadowApp.getNextStartedService();
        assertEquals(SmsReceiverService.class.getName(), wake.getComponent().getClassName());
        assertEquals(SmsReceiverService.class.getName(), send.getComponent().getClassName());
        assertEquals("com.android.mms.transaction.SEND_INACTIVE_MESSAGE", send.getAction());
    }

    @Test
    public void configurationChangeAndLowMemoryReachTheirManagers() {
        GoTxtmeApp app = (GoTxtmeApp) RuntimeEnvironment.getApplication();
        // Copies the current configuration so that only the orientation differs from what the app
        // already has.
        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        app.onConfigurationChanged(landscape);
        assertEquals(Configuration.ORIENTATION_LANDSCAPE,
                (int) ReflectionHelpers.getField(LayoutManager.getInstance(), "mOrientation"));

        LruCache<Uri, Object> pdus = ReflectionHelpers.getField(app.getPduLoaderManager(), "mPduCache");
        LruCache<Uri, Bitmap> thumbnails =
                ReflectionHelpers.getField(app.getThumbnailManager(), "mThumbnailCache");
        // Puts one entry in each cache; with empty caches, the size checks after onLowMemory would
        // pass without proving anything.
        pdus.put(Uri.parse("content://mms/1"), new Object());
        thumbnails.put(Uri.parse("content://mms/part/1"),
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        app.onLowMemory();
        assertEquals(0, pdus.size());
        assertEquals(0, thumbnails.size());
    }
}
