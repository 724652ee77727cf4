/*
 * Runs two background survey requests on AsyncTasks: checkSurvey asks the info service whether the
 * user has an active survey, and deleteSurvey withdraws participation. Both look up the
 * PlacedAgentInternal through the stored app key and pass its username and user id to the task as
 * the two credential strings. The static surveyTask and deleteTask fields keep at most one task of
 * each kind running, and each onPostExecute clears its field on the main thread. The check sends
 * the credentials as basic auth, while the delete sends them as a query token that encryptToken
 * RSA-encrypts. Results are stored through TrackingPrefs.
 */
package com.almeren.client.android.persistent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import com.almeren.client.android.PlacedAgentInternal;
import com.almeren.client.android.persistent.encoding.Base64Encoder;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveyManager {
    /** The survey service's check and delete addresses; a run on this machine points them at it. */
    public static String surveyInfoUrl = "https://api.survey-service.example/api/v2/user/me/info";
    public static String surveyDeleteUrl = "https://www.donations.example/delete_survey";
    /**
     * Set by checkSurvey and cleared in SurveyCheckTask.onPostExecute; while it is unfinished,
     * further checks are ignored.
     */
    private static SurveyCheckTask surveyTask;
    /**
     * Same single-task guard for deleteSurvey, cleared in SurveyDeleteTask.onPostExecute.
     */
    private static SurveyDeleteTask deleteTask;
    private static final String TAG = SurveyManager.class.getSimpleName();

    // create a base64 encoded token, where the token of the form "username:password"
    // is encrypted using an RSA public key. Returns null if encryption fails.
    public static String encryptToken(String username, String password) {

        // the modulus and public exponent of the public key
        final String modHex = 
                "A42E869F010C18A7C9E4759290A44ECDDA51CD9245A772EF7DE57F197D010DC5" +
                "AAEBF0FF4EEBDBCBA73C21C446B1A247199FB994A19B04B5BF64D5B4CEE14034" +
                "381C96488E5EB7F020F0EA15D3165A0BF664F326B213FD80E05AC1805D7EFBD8" +
                "386743E4E35C44CF731C64E8F97E738811C85DF6744B90864CED3C765F241394" +
                "81FCA1892064227BEC6156A0CB33D5F4095EBBEE00B85C72839A4800D459956C" +
                "EE27E53C01AA1FACA58842961FB286DE5CFABE1649C6EAE3CC4BB948E74B990E" +
                "81E3F495B0094B2034EDE8220B507DFA1E6295273D4886CD00CE99E0F8E0DF85" +
                "369FECE17FED6CABD87A29525B35754CD6304B2711966326663B754B642B9D05";
        final String pubHex = "010001";

        // Both hex strings are parsed base 16 into the BigIntegers of an RSAPublicKeySpec.
        BigInteger modulus = new BigInteger(modHex, 16);
        BigInteger exponent = new BigInteger(pubHex, 16);

        // For deleteSurvey the password half is the agent's user id, so the plaintext is
        // username:userId.
        String unencodedToken = username + ":" + password;

        String token = null;

        try {
            // The key factory and the cipher both ask for the BC provider by name; if it is
            // absent, getInstance throws and the method returns null.
            KeyFactory fact = KeyFactory.getInstance("RSA", "BC");
            RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulus, exponent);
            RSAPublicKey pub = (RSAPublicKey)fact.generatePublic(keySpec);
            // PKCS#1 v1.5 padding adds random bytes, so the same credentials give a different
            // token on each call; a plaintext too long for the key makes doFinal throw.
            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding", "BC");
            cipher.init(Cipher.ENCRYPT_MODE, pub);
            // getBytes() uses the platform default charset.
            byte[] cipherData = cipher.doFinal(unencodedToken.getBytes());
            // Base64.DEFAULT wraps the output with line breaks, which URLEncoder later escapes in
            // the delete URL.
            token = Base64Encoder.encode(cipherData, Base64.DEFAULT);
        }
        catch (Exception e) {
            Log2.warnWithError(TAG, "Error encoding user token", e);
        }

        return token;
    }

    /**
     * Check for active survey
     * 
     * @param activity
     * @param callback
     */
    public static void checkSurvey(Activity activity, SurveyStatusCallback callback) {
        String appKey = TrackingPrefs.getAppKey(activity);
        PlacedAgentInternal agent = PlacedAgentInternal.getInstance(activity, appKey);
        
        // only run a new check if there is no task currently in place
        if (surveyTask == null || surveyTask.getStatus() == AsyncTask.Status.FINISHED) {
            // The callback belongs to the new task only: a call made while a check is still
            // running is dropped, and its callback never fires.
            surveyTask = new SurveyCheckTask(activity, callback);
            execute(surveyTask, agent.getUsername(), agent.getUserId());
        }
    }

    /**
     * async task to delete survey participation
     * 
     * @param context
     */
    public static void deleteSurvey(Context context) {
        String appKey = TrackingPrefs.getAppKey(context);
        PlacedAgentInternal agent = PlacedAgentInternal.getInstance(context, appKey);

        // A delete requested while another is unfinished is dropped.
        if (deleteTask == null || deleteTask.getStatus() == AsyncTask.Status.FINISHED) {
            deleteTask = new SurveyDeleteTask(context);
            execute(deleteTask, agent.getUsername(), agent.getUserId());
        }
    }

    @SuppressLint("NewApi")
    private static void execute(AsyncTask<String, String, Boolean> task, String username, String password) {
        // From Honeycomb on, plain execute runs tasks one at a time on a shared thread; the thread
        // pool lets a check and a delete run side by side.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, username, password);
        }
        else {
            task.execute(username, password);
        }
    }

    /**
     * AsyncTask to check for survey participation
     *
     */
    private static class SurveyCheckTask extends AsyncTask<String, String, Boolean> {
        /**
         * Used for the connectivity service and as a guard before the callback; context is the
         * application context used for prefs.
         */
        private Activity activity;
        private Context context;
        private SurveyStatusCallback callback;

        public SurveyCheckTask(Activity activity, SurveyStatusCallback callback) {
            this.activity = activity;
            this.context = activity.getApplicationContext();
            this.callback = callback;
        }
        
        @Override
        protected Boolean doInBackground(String... userCreds) {

            Log2.info("SurveyTask", "running in background");

            // creds must be 2
            if (userCreds.length != 2) {
                Log2.debug("PlacedAgent", "No/Invalid user creds for SurveyTask");
                return false;
            }

            boolean bReturn = false;

            ConnectivityManager con = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = con.getActiveNetworkInfo();
            // ensure we have a network connection
            if (ni != null && ni.isConnected()) {
                RestClient rc = new RestClient();
                rc.setBasicAuth(userCreds[0], userCreds[1]);
                rc.addParam("version", "1");
                final JSONObject info = rc.getJson(surveyInfoUrl);
                // A null response keeps false and skips recordSurveyCheck, so only answered checks
                // are recorded.
                if (info != null) {
                    TrackingPrefs.recordSurveyCheck(context);
                    try {
                        // successful login credentials and response...
                        bReturn = info.has("hasActiveSurvey") && info.getBoolean("hasActiveSurvey");
                    } catch (JSONException e) {
                        Log2.warnWithError("PlacedAgent", "Error getting json info", e);
                    }
                }

            }
            return bReturn;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // record async result
            TrackingPrefs.setSurveyStatus(context, result);
            // make final check to be safe and callback
            if (result != null && activity != null && callback != null) {
                // Runs on the main thread, so the callback may touch the activity's views.
                callback.onSurveyStatusUpdate(result);
            }
            // garbage collect ref
            surveyTask = null;
        }
        
    }
    
    /**
     * AsyncTask to delete survey participation
     *
     */
    private static class SurveyDeleteTask extends AsyncTask<String, String, Boolean> {
        private Context context;

        public SurveyDeleteTask(Context context) {
            this.context = context.getApplicationContext();
        }
        
        @Override
        protected Boolean doInBackground(String... userCreds) {

            Log2.info("SurveyTask", "running in background");

            // creds must be 2
            if (userCreds.length != 2) {
                Log2.debug("PlacedAgent", "No/Invalid user creds for SurveyTask");
                return false;
            }

            boolean bReturn = false;

            ConnectivityManager con = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = con.getActiveNetworkInfo();
            // ensure we have a network connection
            if (ni != null && ni.isConnected()) {
                RestClient rc = new RestClient();
                // If encryption fails the token is null, url stays null, and the task returns
                // false without sending a request.
                String token = encryptToken(userCreds[0], userCreds[1]);
                String url = null;
                if (token != null) {
                    try {
                        // URL-encoding escapes the +, / and = of base64 and its line breaks, so
                        // the token survives as one query value.
                        url = surveyDeleteUrl + "?token=" + URLEncoder.encode(token, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        Log2.warnWithError(TAG, "Unable to encode token", e);
                    }
                }
                bReturn = url != null ? rc.delete(url) : false;
            }
            return bReturn;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // record async result: participation is gone only once the server accepted the delete
            if (Boolean.TRUE.equals(result)) {
                // A false or failed delete leaves the stored status as it was.
                TrackingPrefs.setSurveyStatus(context, false);
            }
            // garbage collect ref
            deleteTask = null;
        }
        
    }


}
