/*
 * Sets up process-wide state when the app starts. onCreate stores this instance in static fields
 * and applies default preferences. It then reads the SIM country, registers a shared receive
 * callback with the SDSmsManager, builds the PDU and thumbnail caches, initializes the data,
 * layout, parser and notification singletons, configures Google Analytics, probes the templates
 * provider and asks SmsReceiver to resend inactive messages. Static getters hand these objects to
 * code without a Context, so they hold values only once onCreate has run. Low-memory and
 * configuration events go on to the caches and the layout manager, and lazy getters build the
 * telephony manager, country code and DRM client on first use.
 */
package com.garsaza.superdupermms.mms;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.drm.DrmManagerClient;
import android.net.Uri;
import android.os.RemoteException;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.SearchRecentSuggestions;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.Tracker;
import com.garsaza.superdupermms.mms.data.Contact;
import com.garsaza.superdupermms.mms.data.Conversation;
import com.garsaza.superdupermms.mms.layout.LayoutManager;
import com.garsaza.superdupermms.mms.templates.TemplatesProvider;
import com.garsaza.superdupermms.mms.transaction.MessagingNotification;
import com.garsaza.superdupermms.mms.transaction.MmsSystemEventReceiver;
import com.garsaza.superdupermms.mms.transaction.SmsReceiver;
import com.garsaza.superdupermms.mms.util.DownloadManager;
import com.garsaza.superdupermms.mms.util.DraftCache;
import com.garsaza.superdupermms.mms.util.EmojiParser;
import com.garsaza.superdupermms.mms.util.PduLoaderManager;
import com.garsaza.superdupermms.mms.util.RateController;
import com.garsaza.superdupermms.mms.util.SmileyParser;
import com.garsaza.superdupermms.mms.util.ThumbnailManager;
import com.valretor.superdupermm.SDSmsReceiveCallback;
import com.valretor.superdupersmsmanager.sdk.SDSmsManager;

public class GoTxtmeApp extends Application {
    public static final String LOG_TAG = "GoTxtmeApp";
    private static final String TRACKING_PREF_KEY = "trackingPreference";
    /**
     * When false, hits are really sent to Google Analytics instead of only being processed
     * locally.
     */
    private static final boolean GA_IS_DRY_RUN = false;
    // This sets log strategy in releases. A value of INFO means that GA will only log high level information and errors.
    private static final Logger.LogLevel GA_LOG_VERBOSITY = Logger.LogLevel.INFO;
    private static final int GA_DISPATCH_PERIOD = 30; // Interval, in seconds, for dispatching batched hits.
    /**
     * Filled in onCreate from the application context or replaced through setContext; getContext
     * returns whatever is stored here.
     */
    private static Context mContext;
    private static Tracker mTracker;

    private static GoogleAnalytics mGa;

    /**
     * Returned by getApplication, so it stays null for static callers until onCreate assigns it.
     */
    private static GoTxtmeApp sMmsApp = null;

    private static GoTxtmeApp mInstance = null;

    // SDSmsManager object
    private static SDSmsManager mSdSmsManager;

    // Callback is like a listener
    private static SDSmsReceiveCallback mCallback = new SDSmsReceiveCallback() {
        // Runs each incoming intent through a new SmsReceiver with the application as its context,
        // so the normal receive handling applies, then logs and reports true.
        @Override
        public boolean onReceive(Intent intent) throws RemoteException {
            // WE RECEIVE THE MESSAGE HERE
            SmsReceiver smsReceiver = new SmsReceiver();
            smsReceiver.onReceive(GoTxtmeApp.getApplication(), intent);

            Log.i(LOG_TAG, "KitKat test success! message received...");
            return true;
        }

        @Override
        public boolean reload() {
            return false;
        }

        // Ignores its argument and always returns the same fixed text.
        @Override
        public String testCallbackConnection(String test) {
            return "Connection successful for GoTxtmeApp";
        }

    };

    private PduLoaderManager mPduLoaderManager;
    private ThumbnailManager mThumbnailManager;
    private TelephonyManager mTelephonyManager;
    private SearchRecentSuggestions mRecentSuggestions;
    private String mCountryIso;
    private DrmManagerClient mDrmManagerClient;

    @Override
    public void onCreate() {

        super.onCreate();

        // StrictMode is enabled only when the "Mms:strictmode" tag is loggable at DEBUG, and it
        // then logs every main-thread violation.
        if (Log.isLoggable("Mms:strictmode", Log.DEBUG)) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll()
                    .penaltyLog().build());
        }
        // Assigned before the steps below because they, and the static callback, reach the
        // application through getApplication.
        sMmsApp = this;

        // With false, defaults from the preferences XML are written only if they have not been
        // applied before.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        mCountryIso = getTelephonyManager().getSimCountryIso();

        //Instantiate a new SDSmsManager for KitKat support
        Context context = getApplicationContext();

        // The null check keeps a single shared manager if getSDSmsManager already created one
        // earlier in the process.
        if (mSdSmsManager == null) {
            mSdSmsManager = SDSmsManager.getDefault(context.getApplicationContext(),
                    context.getString(R.string.SDSMS_ID), 6,
                    getString(R.string.smsSendReceiver),
                    getString(R.string.smsReceiveReceiver));
            mSdSmsManager.setReceiverCallback(mCallback);
        }

        mPduLoaderManager = new PduLoaderManager(context);
        mThumbnailManager = new ThumbnailManager(context);
        mInstance = this;
        // Relies on sMmsApp being set above, otherwise getApplication would return null here.
        mContext = GoTxtmeApp.getApplication().getApplicationContext();
        MmsConfig.init(this);
        Contact.init(this);
        DraftCache.init(this);
        Conversation.init(this);
        DownloadManager.init(this);
        RateController.init(this);
        LayoutManager.init(this);
        SmileyParser.init(this);
        EmojiParser.init(this);
        MessagingNotification.init(this);

        initializeGa();

        createTemplatesProvider();

        activePendingMessages();
    }

    /**
     * Gets the shared Analytics instance, makes a tracker from the resource ID, batches hits for
     * dispatch every 30 seconds and limits library logging to INFO.
     */
    private void initializeGa() {
        mGa = GoogleAnalytics.getInstance(this);
        mTracker = mGa.getTracker(getString(R.string.googleAnalyticsID));
        GAServiceManager.getInstance().setLocalDispatchPeriod(GA_DISPATCH_PERIOD);
        mGa.setDryRun(GA_IS_DRY_RUN);
        mGa.getLogger().setLogLevel(GA_LOG_VERBOSITY);
    }

    /**
     * Null until initializeGa has run inside onCreate.
     */
    public static Tracker getGaTracker() {
        return mTracker;
    }

    public static GoogleAnalytics getGaInstance() {
        return mGa;
    }

    public static void setContext(Context context) {
        mContext = context;
    }

    /**
     * When both fields are null a bare instance is stored in mInstance, which leaves mContext
     * unchanged, so the log line shows whether null is returned.
     */
    public static Context getContext() {
        if (mContext == null && mInstance == null) {
            mInstance = new GoTxtmeApp();
        }

        Log.i(LOG_TAG, "getContext mContext == null: " + (mContext == null));
        return mContext;
    }

    /**
     * Quick access to the application's SmsManager
     *
     * @return The SmsManager
     */
    public static SDSmsManager getSDSmsManager() {
        // get sdsms manager
        // Create the SDSmsManager object
        if (mSdSmsManager == null) {
            // Create the manager object
            mSdSmsManager = SDSmsManager.getDefault(GoTxtmeApp.getApplication(),
                    GoTxtmeApp.getApplication().getString(R.string.SDSMS_ID), 6,
                    "com.garsaza.superdupermms.mms.transaction.SmsReceiver",
                    "com.garsaza.superdupermms.SmsReceiver");
            // Registers the same static callback as onCreate, so received messages follow one path
            // whichever code built the manager.
            mSdSmsManager.setReceiverCallback(mCallback);
        }
        return mSdSmsManager;
    }

    /**
     * Pending Messages service will send a broadcast to
     * get any pending messages in the sent queue and attempt to send
     * them.
     */
    private void activePendingMessages() {
        // First, wake up the service
        MmsSystemEventReceiver.wakeUpService(this);

        // An explicit intent with the inactive-message action, so only SmsReceiver gets it, sent
        // after the service has been woken.
        Intent sendIntent = new Intent(SmsReceiver.ACTION_SEND_INACTIVE_MESSAGE, null,
                GoTxtmeApp.getApplication(), SmsReceiver.class);
        getApplication().sendBroadcast(sendIntent);
    }

    /**
     * The lock covers only this read; sMmsApp is written in onCreate without it.
     */
    public static synchronized GoTxtmeApp getApplication() {
        return sMmsApp;
    }

    @Override
    public void onTerminate() {
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // Lets both caches shrink when the system is low on memory.
        mPduLoaderManager.onLowMemory();
        mThumbnailManager.onLowMemory();
    }

    public PduLoaderManager getPduLoaderManager() {
        return mPduLoaderManager;
    }

    public ThumbnailManager getThumbnailManager() {
        return mThumbnailManager;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Needs LayoutManager to have been initialized in onCreate.
        LayoutManager.getInstance().onConfigurationChanged(newConfig);
    }

    public TelephonyManager getTelephonyManager() {
        // Built once and cached; the first call comes from onCreate.
        if (mTelephonyManager == null) {
            mTelephonyManager =
                    (TelephonyManager)getApplicationContext()
                            .getSystemService(Context.TELEPHONY_SERVICE);
        }

        return mTelephonyManager;
    }

    public SearchRecentSuggestions getRecentSuggestions() {
        return mRecentSuggestions;
    }

    public String getCurrentCountryIso() {
        // If the SIM gave no country code at startup, each call asks again until it gets a value.
        if (mCountryIso == null) {
            mCountryIso = getTelephonyManager().getSimCountryIso();
        }
        return mCountryIso;
    }

    public DrmManagerClient getDrmManagerClient() {
        // Created on first request and reused for the life of the process.
        if (mDrmManagerClient == null) {
            mDrmManagerClient = new DrmManagerClient(getApplicationContext());
        }
        return mDrmManagerClient;
    }

    /**
     * Holds the templates content URI, parsed from a string resource when each instance is built,
     * so getApplication must already be set.
     */
    private class Template implements BaseColumns {
        public final Uri CONTENT_URI = Uri.parse(GoTxtmeApp.getApplication().
                getApplicationContext().getResources().getString(R.string.templateUri));

        public final String TEXT = "text";
    }

    private void createTemplatesProvider() {
        Template template = new Template();

        // Check if the templates provider answers a query to avoid a null pointer.
        Cursor cur = GoTxtmeApp.getApplication().getContentResolver().query(
                template.CONTENT_URI, null, null, null, null);
        // A null cursor means no provider answered, so a TemplatesProvider is constructed and the
        // query is repeated; the log line is written whatever the second query returns.
        if (cur == null) {
            // Create the provider
            TemplatesProvider tempProvider = new TemplatesProvider();

            // Check if it was created
            cur = GoTxtmeApp.getApplication().getContentResolver().query(
                    template.CONTENT_URI, null, null, null, null);
            Log.i(LOG_TAG, "Created templates provider");
        }
        // Closes whichever cursor the last query produced, if it is not null.
        if (cur != null) {
            cur.close();
        }
    }
}
