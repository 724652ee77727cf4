/*
 * Stand-in for the Google Play services advertising-id client, an ad service that is not rebuilt
 * here. Like that service it gives the device one advertising id: a random id made on first use
 * and kept in preferences.
 */
package com.almeren.client.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

class AdvertisingClient {
	private final Context context;

	private AdvertisingClient(Context context) {
		this.context = context;
	}

	static AdvertisingClient getInstance(Context context) {
		return new AdvertisingClient(context.getApplicationContext());
	}

	String getId() throws IOException {
		SharedPreferences prefs = context.getSharedPreferences("advertising_id_stand_in", Context.MODE_PRIVATE);
		String id = prefs.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("id", id).commit();
		}
		return id;
	}
}
