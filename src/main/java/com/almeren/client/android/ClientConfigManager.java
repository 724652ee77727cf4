package com.almeren.client.android;

import android.content.Context;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ClientConfigManager {

    /**
     * Logs nothing unless debugLogging is set. Not every parameter applied in applyConfigParam
     * appears here.
     */
    public static void logConfig () {
        if (Config.debugLogging) {
            Log2.logVerbose ("Config Param A: ", Long.toString(Config.primaryInterval));
            Log2.logVerbose ("Config Param C: ", Long.toString(Config.cellScanInterval));
            Log2.logVerbose ("Config Param F: ", Long.toString(Config.fastInterval));
            Log2.logVerbose ("Config Param G: ", Long.toString(Config.gpsInterval));
            Log2.logVerbose ("Config Param S: ", Long.toString(Config.significantInterval));
            Log2.logVerbose ("Config Param T: ", Long.toString(Config.timeoutInterval));
            Log2.logVerbose ("Config Param V: ", Long.toString(Config.vehicleInterval));
            Log2.logVerbose ("Config Param L: ", Long.toString(Config.lowPowerInterval));
            Log2.logVerbose ("Config Param R: ", Long.toString(Config.sleepJitterPercent));
            Log2.logVerbose ("Config Param D: ", Long.toString(Config.dwellInterval));
            Log2.logVerbose ("Config Param D_H: ", Long.toString(Config.dwellHysteresis));
            Log2.logVerbose ("Config Param S_MAX: ", Long.toString(Config.maxSleepInterval));
            Log2.logVerbose ("Config RSP: ",  Boolean.toString(Config.restrictSync));
            Log2.logVerbose ("Config Param CSI: ", Long.toString(Config.configSyncInterval));
            Log2.logVerbose ("Config Param WIFI_DATA: ", Boolean.toString(Config.wifiDataEnabled));
            Log2.logVerbose ("Config Param WIFI_INTERVAL: ", Long.toString(Config.wifiInterval));
            Log2.logVerbose ("Config Param FACEBOOK: ", Boolean.toString(Config.facebookEnabled));
            Log2.logVerbose ("Config Param MSI: ", Integer.toString(Config.minSyncInterval));
            Log2.logVerbose ("Config Param SCCRL: ", Integer.toString(Config.scanCountLimit));
            Log2.logVerbose ("Config Param HFW: ", Long.toString(Config.highFreqWindow));
            Log2.logVerbose ("Config Param HFW Conservative: ", Long.toString(Config.highFreqWindowConservative));
            Log2.logVerbose ("Config Param HFW Precise: ", Long.toString(Config.highFreqWindowPrecise));
            Log2.logVerbose ("Config Param SIG_PLACE: ", Config.signaturePayload);
            Log2.logVerbose ("Config Param HW: ", Boolean.toString(Config.hardwareEnabled));
            Log2.logVerbose ("Config Param MS: ", Boolean.toString(Config.motionSensing));
            Log2.logVerbose ("Config Param LM: ", Boolean.toString(Config.logModel));
            Log2.logVerbose ("Config Param CA: ", Boolean.toString(Config.cellAssistEnabled));
            Log2.logVerbose ("Config Param AT: ", Long.toString(Config.accuracyThreshold));
            Log2.logVerbose ("Config Param SS: ", Long.toString(Config.stationarySleepInterval));
            Log2.logVerbose ("Config Param ESS: ", Boolean.toString(Config.essEnabled));
            Log2.logVerbose ("Config Param WT: ", Boolean.toString(Config.useWifiTier));
            Log2.logVerbose ("Config Param SA: ", Boolean.toString(Config.useActivity));
            Log2.logVerbose ("Config Param EZ: ", Boolean.toString(Config.useZoning));
            Log2.logVerbose ("Config Param PH: ", Boolean.toString(Config.placeHistoryEnabled));
            Log2.logVerbose ("Config Param BH: ", Boolean.toString(Config.backgroundHistoryEnabled));
            Log2.logVerbose ("Config Param DUI: ", Long.toString(Config.dataUploadInterval));
        }
    }

    /** Applies a single config parameter received from the server. */
    private static void applyConfigParam (Context context, ConfigParam param, JSONObject jsonConfigParam) throws JSONException {
        // Each case reads "value" with the type its setter expects. A missing or mistyped value
        // throws JSONException, which the caller catches per entry, so the remaining entries are
        // still applied. NBM is accepted and ignored.
        switch (param) {
            case A: Config.setPrimaryInterval(context, jsonConfigParam.getLong("value")); break;
            case C: Config.setCellScanInterval(context, jsonConfigParam.getLong("value")); break;
            case F: Config.setFastInterval(context, jsonConfigParam.getLong("value")); break;
            case G: Config.setGpsInterval(context, jsonConfigParam.getLong("value")); break;
            case L: Config.setLowPowerInterval(context, jsonConfigParam.getLong("value")); break;
            case S: Config.setSignificantInterval(context, jsonConfigParam.getLong("value")); break;
            case T: Config.setTimeoutInterval(context, jsonConfigParam.getLong("value")); break;
            case V: Config.setVehicleInterval(context, jsonConfigParam.getLong("value")); break;
            case CSI: Config.setConfigSyncInterval(context, jsonConfigParam.getLong("value")); break;
            case RSP: Config.setRestrictSync(context, jsonConfigParam.getBoolean("value")); break;
            case WIFI: Config.setWifiDataEnabled(context, jsonConfigParam.getBoolean("value")); break;
            case WIFI_INT: Config.setWifiInterval(context, jsonConfigParam.getLong("value")); break;
            case FB: Config.setFacebookEnabled(context, jsonConfigParam.getBoolean("value")); break;
            case MSI: Config.setMinSyncInterval(context, jsonConfigParam.getInt("value"), true); break;
            case SCCRL: Config.setScanCountLimit(context, jsonConfigParam.getInt("value")); break;
            case HFW: Config.setHighFrequencyWindow(context, jsonConfigParam.getLong("value")); break;
            case R:  Config.setSleepJitterPercent(context, jsonConfigParam.getLong("value")); break;
            case D: Config.setDwellInterval(context, jsonConfigParam.getLong("value")); break;
            case D_H: Config.setDwellHysteresis(context, jsonConfigParam.getLong("value")); break;
            case S_MAX: Config.setMaxSleepInterval(context, jsonConfigParam.getLong("value")); break;
            case HFW_CON: Config.setHighFrequencyWindowConservative(context, jsonConfigParam.getLong("value")); break;
            case HFW_PRE: Config.setHighFrequencyWindowPrecise(context, jsonConfigParam.getLong("value")); break;
            case MS: Config.setMockSensors(context, jsonConfigParam.getBoolean("value")); break;
            case HW:  Config.setHardwareEnabled(context, jsonConfigParam.getBoolean("value")); break;
            case SIG_PLACE: Config.setSignaturePayload(context, jsonConfigParam.getString("value")); break;
            case LM: Config.setLogModel(context, jsonConfigParam.getBoolean("value")); break;
            case CA: Config.setCellAssistEnabled(context, jsonConfigParam.getBoolean("value")); break;
            case AT: Config.setAccuracyThreshold(context, jsonConfigParam.getLong("value")); break;
            case SS: Config.setStationarySleepInterval(context, jsonConfigParam.getLong("value")); break;
            case ESS: Config.setEssEnabled(context, jsonConfigParam.getBoolean("value")); break;
            case WT: Config.setUseWifiTier(context, jsonConfigParam.getBoolean("value")); break;
            case SAI: Config.setUseActivity(context, jsonConfigParam.getBoolean("value")); break;
            case EZ: Config.setUseZoning(context, jsonConfigParam.getBoolean("value")); break;
            case ALA: Config.setActivityLookbackInterval(context, jsonConfigParam.getLong("value")); break;
            case PH: Config.setPlaceHistoryEnabled(context, jsonConfigParam.getBoolean("value")); break;
            case BH: Config.setBackgroundHistoryEnabled(context, jsonConfigParam.getBoolean("value")); break;
            case RBL: Config.setRateBlockingEnabled(context, jsonConfigParam.getBoolean("value")); break;
            case USO: Config.setUsageOptOut(context, jsonConfigParam.getBoolean("value")); break;
            case DUI: Config.setDataUploadInterval(context, jsonConfigParam.getLong("value")); break;
            case NBM:
                // NOOP
                break;
            // Reached only if a ConfigParam constant is added without a matching case.
            default:
                Log2.logWarning ("unrecognized config param: ", String.valueOf(param));
                break;
        }
    }

    /**
     * Returns false for status codes other than 200 and 204, for ClientException and for
     * JSONException. Any other exception is logged and still returns true after logConfig.
     */
    public static boolean updateClientConfig (Context context) {
        PlacedAgent placed = PlacedAgent.getInstance(context);
        ApiClient client = new ApiClient (placed);
        client.setBasicAuth(placed.getSubjectKey(), placed.getSubjectPassword());

        try {
            Response response = client.get("/user/client_config");

            switch (response.getStatusCode()) {
                case HttpURLConnection.HTTP_NO_CONTENT:
                    Log2.logInfo("No configuration found for user");
                break;

                case HttpURLConnection.HTTP_OK:
                    JSONObject body = response.getBody(JSONObject.class);
                    // getJSONArray throws when "attribute" is missing. The outer JSONException
                    // handler then returns false.
                    JSONArray attributeArray = body.getJSONArray("attribute");

                    // An empty array returns true without calling logConfig.
                    if (attributeArray == null || attributeArray.length() == 0) {
                        return true;
                    }

                    for (int i = 0; i < attributeArray.length(); ++i) {
                        // Stays null in the log if the entry is not an object or has no "name".
                        String name = null;

                        try {
                            JSONObject jsonConfigParam = attributeArray.getJSONObject(i);

                            name = jsonConfigParam.getString("name");

                            // Names are upper-cased before the enum lookup, so the server's case
                            // does not matter. An unknown name makes valueOf throw
                            // IllegalArgumentException. That entry is skipped and settings applied
                            // earlier stay in effect.
                            applyConfigParam (context, ConfigParam.valueOf(name.toUpperCase()), jsonConfigParam);
                        } catch (JSONException jsone) {
                            Log2.logError("Error setting config variable: ", name, jsone);
                        } catch (IllegalArgumentException iae) {
                            Log2.logWarning("unrecognized config variable: ", name);
                        }
                    }
                break;

                default:
                    return false;
            }
        } catch (ClientException ce) {
            Log2.logError("Error getting client config", ce);
            return false;
        } catch (JSONException jsone) {
            Log2.logError("Error getting client config", jsone);
            return false;
        } catch (Exception e) {
            Log2.logError("Error getting client config", e);
        }

        logConfig();

        return true;
    }

    /**
     * Constant names must equal the server's parameter names upper-cased, because they are
     * resolved with valueOf.
     */
    enum ConfigParam {
        A, C, F, G, S, T, V, L, NBM, CSI, RSP, WIFI, WIFI_INT, FB, MSI, SCCRL, HFW, R, D, D_H, 
        S_MAX, HFW_CON, HFW_PRE, HW, MS, LM, SIG_PLACE, CA, AT, SS, ESS, WT, SAI, EZ, ALA, PH, BH, RBL, USO, DUI
    }

}
