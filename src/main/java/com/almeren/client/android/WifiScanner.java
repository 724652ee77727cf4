package com.almeren.client.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs WiFi scans and keeps the results of the last scanCountLimit scans in preferences, so that
 * later tracking cycles can compare their scan with earlier ones.
 */
class WifiScanner {
	private static final String TAG = "WifiScanner";
	private static final String PREFS = "wifi_scanner_prefs";
	private static final String KEY_SCANS = "pref_scans";

	private final Context context;
	private final WifiManager manager;
	private BroadcastReceiver receiver;

	public WifiScanner(Context context) {
		this.context = context.getApplicationContext();
		manager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Starts a scan; when its results arrive they are kept and the task is posted to the handler.
	 * Returns false when the scan could not start.
	 */
	public boolean startScan(Handler handler, Runnable task) {
		return scan(handler, task);
	}

	/**
	 * Starts a scan whose results are only kept.
	 */
	public void scan() {
		scan(null, null);
	}

	private synchronized boolean scan(final Handler handler, final Runnable task) {
		unregisterReceiver();
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				unregisterReceiver();
				recordScan(manager.getScanResults());
				if (task != null) {
					handler.post(task);
				}
			}
		};
		context.registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION),
				null, handler);
		boolean started = false;
		try {
			started = manager.startScan();
		} catch (RuntimeException e) {
			AgentLog.logError(TAG, "Could not start a wifi scan", e);
		}
		if (!started) {
			unregisterReceiver();
		}
		return started;
	}

	public synchronized void unregisterReceiver() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	private void recordScan(List<ScanResult> results) {
		JSONArray scan = new JSONArray();
		try {
			for (ScanResult result : results) {
				scan.put(new JSONObject().put("ssid", result.SSID).put("bssid", result.BSSID)
						.put("strength", result.level));
			}
		} catch (JSONException e) {
			AgentLog.logError(TAG, "Could not store a scan result", e);
		}
		JSONArray scans = loadScans();
		scans.put(scan);
		JSONArray kept = new JSONArray();
		for (int i = Math.max(0, scans.length() - AgentConfig.scanCountLimit); i < scans.length(); i++) {
			kept.put(scans.opt(i));
		}
		getPreferences().edit().putString(KEY_SCANS, kept.toString()).commit();
	}

	private SharedPreferences getPreferences() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private JSONArray loadScans() {
		try {
			return new JSONArray(getPreferences().getString(KEY_SCANS, "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	/**
	 * The access points of the newest kept scan; empty when no scan is kept.
	 */
	public List<DomainWifi> getLatestScans() {
		JSONArray scans = loadScans();
		return toDomainWifi(scans.optJSONArray(scans.length() - 1));
	}

	/**
	 * The access points of the oldest kept scan; empty when no scan is kept.
	 */
	public List<DomainWifi> getOldestScans() {
		return toDomainWifi(loadScans().optJSONArray(0));
	}

	private static List<DomainWifi> toDomainWifi(JSONArray scan) {
		List<DomainWifi> wifi = new ArrayList<DomainWifi>();
		for (int i = 0; scan != null && i < scan.length(); i++) {
			wifi.add(DomainWifi.fromJson(scan.optJSONObject(i)));
		}
		return wifi;
	}
}
