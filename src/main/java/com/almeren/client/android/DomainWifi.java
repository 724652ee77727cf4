/*
 * Holds one scanned wifi access point, with its ssid, bssid and strength, and builds it from a
 * JSON object.
 */
package com.almeren.client.android;

import org.json.JSONException;
import org.json.JSONObject;

class DomainWifi {
    private String ssid;
    private String bssid;
    private int strength;

    /**
     * Each key is optional: a missing one leaves ssid or bssid null and strength 0. A
     * JSONException, for example from a non-numeric strength, is logged, and the partly filled
     * object is still returned with the fields read before the failure.
     */
    public static DomainWifi fromJson(JSONObject wifiData) {
        DomainWifi w = new DomainWifi();
        try {
            if (wifiData.has("ssid")) {
                w.setSsid(wifiData.getString("ssid"));
            }

            if (wifiData.has("bssid")) {
                w.setBssid(wifiData.getString("bssid"));
            }

            if (wifiData.has("strength")) {
                w.setStrength(wifiData.getInt("strength"));
            }
        } catch (JSONException e) {
            AgentLog.logError("DomainWifi", "Error converting domain wifi from json", e);
        }
        return w;
    }

    public String getBssid() {
        return bssid;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public int getStrength() {
        return strength;
    }

    /**
     * Leaves strength out of the text.
     */
    @Override
    public String toString() {
        return "{SSID: " + ssid + ", BSSID: " + bssid + "}";
    }
}
