package com.almeren.client.android;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdHelper {
	private static final String logTag = AdvertisingIdHelper.class.getSimpleName();
	
	/**
	 * Returns null when the id cannot be read, whatever the cause, and never throws.
	 */
	public static String getAdvertisingId(Context context){
		String adId = null;
		
		try{
			AdvertisingClient ac = AdvertisingClient.getInstance(context);
			adId = ac.getId();
		} catch (IOException e){
			AgentLog.logError(logTag, "Unrecoverable error connecting to Google Play services", e);
		} catch (Exception e){
			AgentLog.logError(logTag, "Exception getting adveritsing id", e);
		}
		
		return adId;
	}
}
