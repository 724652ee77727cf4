/*
 * Fetches this user's client configuration from the server and applies it to the agent's settings.
 * updateClientConfig sends an authenticated GET, reads the "attribute" array of name/value
 * entries, maps each name to a ConfigParam constant and hands the entry to applyConfigParam.
 * applyConfigParam reads "value" with the getter that matches the setting's type and passes it,
 * with the Context, to one AgentConfig setter. After a successful sync, logConfig prints the
 * resulting AgentConfig fields. AgentConfig's static state is the only state these methods share,
 * and each applied entry changes it at once.
 */
package com.almeren.client.android;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ClientConfigManager {

    public static void logConfig () {
        // Does nothing unless debug logging is on; otherwise it prints each AgentConfig field as
        // it stands when called, one verbose line per field.
        if (AgentConfig.debugLogging) {
            AgentLog.logVerbose ("Config Param A: ", Long.toString(AgentConfig.maxGpsAccuracy));
            AgentLog.logVerbose ("Config Param C: ", Long.toString(AgentConfig.maxListeningInterval));
            AgentLog.logVerbose ("Config Param F: ", Long.toString(AgentConfig.fastInterval));
            AgentLog.logVerbose ("Config Param G: ", Long.toString(AgentConfig.gpsInterval));
            AgentLog.logVerbose ("Config Param S: ", Long.toString(AgentConfig.sleepInterval));
            AgentLog.logVerbose ("Config Param T: ", Long.toString(AgentConfig.timeoutInterval));
            AgentLog.logVerbose ("Config Param V: ", Long.toString(AgentConfig.vehicleSpeed));
            AgentLog.logVerbose ("Config Param L: ", Long.toString(AgentConfig.minSpeed));
            AgentLog.logVerbose ("Config Param R: ", Long.toString(AgentConfig.sleepJitterPercent));
            AgentLog.logVerbose ("Config Param D: ", Long.toString(AgentConfig.dwellDistance));
            AgentLog.logVerbose ("Config Param D_H: ", Long.toString(AgentConfig.dwellHysteresis));
            AgentLog.logVerbose ("Config Param S_MAX: ", Long.toString(AgentConfig.maxSleepInterval));
            AgentLog.logVerbose ("Config RSP: ",  Boolean.toString(AgentConfig.restrictSync));
            AgentLog.logVerbose ("Config Param CSI: ", Long.toString(AgentConfig.configSyncInterval));
            AgentLog.logVerbose ("Config Param WIFI_DATA: ", Boolean.toString(AgentConfig.wifiDataEnabled));
            AgentLog.logVerbose ("Config Param WIFI_INTERVAL: ", Long.toString(AgentConfig.wifiInterval));
            AgentLog.logVerbose ("Config Param FACEBOOK: ", Boolean.toString(AgentConfig.facebookEnabled));
            // MSI and SCCRL go through Integer.toString because those two fields are ints,
            // matching the getInt reads in applyConfigParam.
            AgentLog.logVerbose ("Config Param MSI: ", Integer.toString(AgentConfig.minSyncInterval));
            AgentLog.logVerbose ("Config Param SCCRL: ", Integer.toString(AgentConfig.scanCountLimit));
            AgentLog.logVerbose ("Config Param HFW: ", Long.toString(AgentConfig.highFrequencyWindow));
            AgentLog.logVerbose ("Config Param HFW Conservative: ", Long.toString(AgentConfig.highFrequencyWindowConservative));
            AgentLog.logVerbose ("Config Param HFW Precise: ", Long.toString(AgentConfig.highFrequencyWindowPrecise));
            // SIG_PLACE is a String and is logged as is, without conversion.
            AgentLog.logVerbose ("Config Param SIG_PLACE: ", AgentConfig.significantPlaces);
            AgentLog.logVerbose ("Config Param HW: ", Boolean.toString(AgentConfig.significantPlacesEnabled));
            AgentLog.logVerbose ("Config Param MS: ", Boolean.toString(AgentConfig.motionSensing));
            AgentLog.logVerbose ("Config Param LM: ", Boolean.toString(AgentConfig.logModel));
            AgentLog.logVerbose ("Config Param CA: ", Boolean.toString(AgentConfig.cellAssistEnabled));
            AgentLog.logVerbose ("Config Param AT: ", Long.toString(AgentConfig.accuracyThreshold));
            AgentLog.logVerbose ("Config Param SS: ", Long.toString(AgentConfig.stationarySleepInterval));
            AgentLog.logVerbose ("Config Param ESS: ", Boolean.toString(AgentConfig.essEnabled));
            AgentLog.logVerbose ("Config Param WT: ", Boolean.toString(AgentConfig.useWifiTier));
            AgentLog.logVerbose ("Config Param SA: ", Boolean.toString(AgentConfig.useActivity));
            AgentLog.logVerbose ("Config Param EZ: ", Boolean.toString(AgentConfig.useZoning));
            AgentLog.logVerbose ("Config Param PH: ", Boolean.toString(AgentConfig.placeHistoryEnabled));
            AgentLog.logVerbose ("Config Param BH: ", Boolean.toString(AgentConfig.backgroundHistoryEnabled));
            AgentLog.logVerbose ("Config Param DUI: ", Long.toString(AgentConfig.dataUploadInterval));
        }
    }

    /** Applies a single config parameter received from the server. */
    private static void applyConfigParam (Context context, ConfigParam param, JSONObject jsonConfigParam) throws JSONException {
        // Each case reads "value" with a typed getter, so the JSON type must fit the setting:
        // getLong and getInt accept numbers or numeric strings, and getBoolean accepts booleans or
        // "true"/"false" strings. A value that can't be coerced, or a missing "value" key, throws
        // JSONException to the caller, and the setting keeps its old value.
        switch (param) {
            case A: AgentConfig.setMaxGpsAccuracy(context, jsonConfigParam.getLong("value")); break;
            case C: AgentConfig.setMaxListeningInterval(context, jsonConfigParam.getLong("value")); break;
            case F: AgentConfig.setFastInterval(context, jsonConfigParam.getLong("value")); break;
            case G: AgentConfig.setGpsInterval(context, jsonConfigParam.getLong("value")); break;
            case L: AgentConfig.setMinSpeed(context, jsonConfigParam.getLong("value")); break;
            case S: AgentConfig.setSignificantInterval(context, jsonConfigParam.getLong("value")); break;
            case T: AgentConfig.setTimeoutInterval(context, jsonConfigParam.getLong("value")); break;
            case V: AgentConfig.setVehicleSpeed(context, jsonConfigParam.getLong("value")); break;
            case CSI: AgentConfig.setConfigSyncInterval(context, jsonConfigParam.getLong("value")); break;
            case RSP: AgentConfig.setRestrictSync(context, jsonConfigParam.getBoolean("value")); break;
            case WIFI: AgentConfig.setWifiDataEnabled(context, jsonConfigParam.getBoolean("value")); break;
            case WIFI_INT: AgentConfig.setWifiInterval(context, jsonConfigParam.getLong("value")); break;
            case FB: AgentConfig.setFacebookEnabled(context, jsonConfigParam.getBoolean("value")); break;
            // Only MSI passes a third argument to its setter, the literal true.
            case MSI: AgentConfig.setMinSyncInterval(context, jsonConfigParam.getInt("value"), true); break;
            case SCCRL: AgentConfig.setScanCountLimit(context, jsonConfigParam.getInt("value")); break;
            case HFW: AgentConfig.setHighFrequencyWindow(context, jsonConfigParam.getLong("value")); break;
            case R:  AgentConfig.setSleepJitterPercent(context, jsonConfigParam.getLong("value")); break;
            case D: AgentConfig.setDwellDistance(context, jsonConfigParam.getLong("value")); break;
            case D_H: AgentConfig.setDwellHysteresis(context, jsonConfigParam.getLong("value")); break;
            case S_MAX: AgentConfig.setMaxSleepInterval(context, jsonConfigParam.getLong("value")); break;
            case HFW_CON: AgentConfig.setHighFrequencyWindowConservative(context, jsonConfigParam.getLong("value")); break;
            case HFW_PRE: AgentConfig.setHighFrequencyWindowPrecise(context, jsonConfigParam.getLong("value")); break;
            case MS: AgentConfig.setMotionSensing(context, jsonConfigParam.getBoolean("value")); break;
            case HW:  AgentConfig.setSignificantPlacesEnabled(context, jsonConfigParam.getBoolean("value")); break;
            case SIG_PLACE: AgentConfig.setSignificantPlaces(context, jsonConfigParam.getString("value")); break;
            case LM: AgentConfig.setLogModel(context, jsonConfigParam.getBoolean("value")); break;
            case CA: AgentConfig.setCellAssistEnabled(context, jsonConfigParam.getBoolean("value")); break;
            case AT: AgentConfig.setAccuracyThreshold(context, jsonConfigParam.getLong("value")); break;
            case SS: AgentConfig.setStationarySleepInterval(context, jsonConfigParam.getLong("value")); break;
            case ESS: AgentConfig.setEssEnabled(context, jsonConfigParam.getBoolean("value")); break;
            case WT: AgentConfig.setUseWifiTier(context, jsonConfigParam.getBoolean("value")); break;
            case SAI: AgentConfig.setUseActivity(context, jsonConfigParam.getBoolean("value")); break;
            case EZ: AgentConfig.setUseZoning(context, jsonConfigParam.getBoolean("value")); break;
            case ALA: AgentConfig.setActivityLookbackInterval(context, jsonConfigParam.getLong("value")); break;
            case PH: AgentConfig.setPlaceHistoryEnabled(context, jsonConfigParam.getBoolean("value")); break;
            case BH: AgentConfig.setBackgroundHistoryEnabled(context, jsonConfigParam.getBoolean("value")); break;
            case RBL: AgentConfig.setRateBlockingEnabled(context, jsonConfigParam.getBoolean("value")); break;
            case USO: AgentConfig.setUsageOptOut(context, jsonConfigParam.getBoolean("value")); break;
            case DUI: AgentConfig.setDataUploadInterval(context, jsonConfigParam.getLong("value")); break;
            // NBM is a valid name, so it avoids the unrecognized-variable warning in the caller,
            // but its value is never read.
            case NBM:
                // NOOP
                break;
            // Every ConfigParam constant has its own case, so this branch runs only if a constant
            // is added to the enum without a matching case.
            default:
                AgentLog.logWarning ("unrecognized config param: ", String.valueOf(param));
                break;
        }
    }

    /**
     * Returns false for status codes other than 200 and 204 and for any exception, which is
     * logged.
     */
    public static boolean updateClientConfig (Context context) {
        // The agent supplies both the ApiClient setup and the credentials for basic auth, which
        // must be set before the request is made.
        PlacedAgent placed = PlacedAgent.getInstance(context);
        ApiClient client = new ApiClient (placed);
        client.setBasicAuth(placed.getSubjectKey(), placed.getSubjectPassword());

        try {
            // Network failures and errors from the client surface as exceptions, which the outer
            // catch turns into false.
            Response response = client.get("/user/client_config");

            switch (response.getStatusCode()) {
                // A 204 counts as success: nothing is applied, the current settings are logged,
                // and the method returns true.
                case HttpURLConnection.HTTP_NO_CONTENT:
                    AgentLog.logInfo("No configuration found for user");
                break;

                case HttpURLConnection.HTTP_OK:
                    JSONObject body = response.getBody(JSONObject.class);
                    // getJSONArray throws JSONException when the key is missing or is not an
                    // array, so a 200 body without "attribute" ends in the outer catch and returns
                    // false.
                    JSONArray attributeArray = body.getJSONArray("attribute");

                    // An empty array returns true straight away, so logConfig does not run in this
                    // case.
                    if (attributeArray == null || attributeArray.length() == 0) {
                        return true;
                    }

                    // Entries are applied in array order, and each has its own try, so one bad
                    // entry is logged and skipped while the rest are still applied. If the same
                    // name appears twice, the later value is applied last.
                    for (int i = 0; i < attributeArray.length(); ++i) {
                        // Declared outside the try so both catch blocks can log it; it is still
                        // null when the entry is not an object or has no "name".
                        String name = null;

                        try {
                            JSONObject jsonConfigParam = attributeArray.getJSONObject(i);

                            name = jsonConfigParam.getString("name");

                            // Names are upper-cased with a fixed locale before the enum lookup, so
                            // the server's case does not matter. An unknown name makes valueOf throw
                            // IllegalArgumentException. That entry is skipped and settings applied
                            // earlier stay in effect.
                            applyConfigParam (context, ConfigParam.valueOf(name.toUpperCase(Locale.US)), jsonConfigParam);
                        } catch (JSONException jsone) {
                            // Covers an entry that is not an object, a missing "name", or a
                            // "value" of the wrong type.
                            AgentLog.logError("Error setting config variable: ", name, jsone);
                        } catch (IllegalArgumentException iae) {
                            AgentLog.logWarning("unrecognized config variable: ", name);
                        }
                    }
                break;

                // Any status other than 200 or 204 returns false with no log and leaves the
                // settings unchanged.
                default:
                    return false;
            }
        } catch (Exception e) {
            AgentLog.logError("Error getting client config", e);
            return false;
        }

        // Reached after a 204 or after a non-empty 200 array, including when some entries failed.
        logConfig();

        return true;
    }

    /**
     * The constants must match the server's names after they are upper-cased, because valueOf
     * matches by exact name. Declaration order does not matter. A new constant also needs a case
     * in applyConfigParam, otherwise it falls to the default warning.
     */
    enum ConfigParam {
        A, C, F, G, S, T, V, L, NBM, CSI, RSP, WIFI, WIFI_INT, FB, MSI, SCCRL, HFW, R, D, D_H, 
        S_MAX, HFW_CON, HFW_PRE, HW, MS, LM, SIG_PLACE, CA, AT, SS, ESS, WT, SAI, EZ, ALA, PH, BH, RBL, USO, DUI
    }

}
