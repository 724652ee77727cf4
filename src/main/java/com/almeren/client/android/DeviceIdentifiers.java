/*
 * Builds a DeviceInfo with the carrier, OS name, make, model and OS version, plus alternate
 * identifiers and one primary identifier. Each identifier reader first looks in the private
 * "placed_device_prefs" preferences. It queries the system only when nothing is stored there, and
 * it saves any non-empty result so later runs reuse it. collectIdentifiers gathers six candidates
 * in a fixed priority order. choosePrimaryId keeps a primary id saved earlier, or else takes the
 * first non-null candidate and stores it. Because random_id is always produced, that search cannot
 * come up empty.
 */
package com.almeren.client.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

final class DeviceIdentifiers {
	private static final String tag = DeviceIdentifiers.class.getSimpleName();

	private DeviceIdentifiers() {}

	/**
	 * Returns null for a null or empty value so choosePrimaryId can skip the candidate. A
	 * non-empty value is also added to di as an alternate identifier, so every usable id lands on
	 * di whether or not it becomes primary.
	 */
	private static Attribute buildAlternateId(DeviceInfo di, String name, String value) {
	    Attribute alt = null;
	    
	    if (!TextUtils.isEmpty(value)) {
	        alt = new Attribute(name, value);
	        di.addAlternateIdentifier(alt);
	        AgentLog.logInfo(tag, "Added alternate identifier: ", name + " - " + value);
	    }
	    else {
	        AgentLog.logInfo(tag, "Skipped alternate identifier (empty): ", name);
	    }
	    
	    return alt;
	}
	
	/**
	 * Identifiers are collected before the device fields. Each android.os.Build read has its own
	 * try, so a missing field turns only that one value into "unknown" instead of aborting the
	 * whole collection.
	 */
	public static DeviceInfo collectDeviceInfo(Context context) {
		
		DeviceInfo result = new DeviceInfo();
		collectIdentifiers(context, result);
		
		// getTelephonyManager can return null on devices without telephony; the carrier is then "none".
		TelephonyManager telephony = getTelephonyManager(context);
		String possibleCarrier = telephony != null ? telephony.getNetworkOperatorName() : null;
		
        if (possibleCarrier == null || TextUtils.isEmpty(possibleCarrier)) {
            possibleCarrier = "none";
        }
		result.setCarrier(possibleCarrier);
		
		// Operating System
		result.setOsName("Android");
		
		try {
			result.setMake(android.os.Build.MANUFACTURER);
		} catch (NoSuchFieldError e) {
			result.setMake("unknown");
			AgentLog.logError(tag, "Could not get field make", e);
		}
		try {
			result.setModel(android.os.Build.MODEL);
		} catch (NoSuchFieldError e) {
			result.setModel("unknown");
			AgentLog.logError(tag, "Could not get field model", e);
		}
		
		try{
			result.setOsVersion(android.os.Build.VERSION.RELEASE);
		}catch (NoSuchFieldError e){
			result.setOsVersion("unknown");
			AgentLog.logError(tag, "Could not get field os version", e);
		}
		return result;
	}

	/**
	 * Returns null for a key that was never saved; callers treat that null as the signal to query
	 * the system again.
	 */
	private static String readPref(Context context, String key) {
	    SharedPreferences prefs = context.getSharedPreferences("placed_device_prefs", Context.MODE_PRIVATE);
	    return prefs.getString(key, null);
	}
	
	/**
	 * The list order is the priority for the primary id, from device_id down to random_id. All six
	 * readers run even though only one can become primary, because each one also records its value
	 * on di as an alternate.
	 */
	private static void collectIdentifiers(Context context, DeviceInfo di) {
	    Attribute did = DeviceIdentifiers.deviceIdIdentifier(context, di);
	    Attribute aid = DeviceIdentifiers.androidIdIdentifier(context, di);
	    Attribute pn = DeviceIdentifiers.phoneNumberIdentifier(context, di);
	    Attribute mac = DeviceIdentifiers.macAddressIdentifier(context, di);
	    Attribute adid = DeviceIdentifiers.advertisingIdIdentifier(context, di);
	    Attribute rand = DeviceIdentifiers.randomIdIdentifier(context, di);

	    List<Attribute> ids = new ArrayList<Attribute>();
	    ids.add(did);
	    ids.add(aid);
	    ids.add(pn);
	    ids.add(mac);
	    ids.add(adid);
	    ids.add(rand);
	    choosePrimaryId(context, di, ids);
	    
	}
	
    /**
     * A saved primary id is reused on every later call, even if a higher-priority identifier
     * appears, which keeps the device's identity stable. Example: on a first run where device_id
     * fails but android_id is present, android_id becomes primary and stays so afterwards.
     */
    private static void choosePrimaryId(Context context, DeviceInfo di, List<Attribute> ids) {
        
        // Try and lookup the old id
        di.setIdentifierType(readPref(context, "primary_id_type"));
        di.setIdentifier(readPref(context, "primary_id"));
        
        // Only the id decides whether the lookup succeeded; a saved type with no saved id is
        // overwritten by the loop.
        if (di.getIdentifier() == null) {
        
            for (Attribute a : ids) {
                if (a != null) {
                    di.setIdentifierType(a.getName());
                    di.setIdentifier(a.getValue());
                    
                    // savePref drops empty strings, but none arrive here because buildAlternateId
                    // builds attributes only from non-empty values.
                    savePref(context, "primary_id_type", a.getName());
                    savePref(context, "primary_id", a.getValue());
                    
                    break;
                }
            }
        }
        
        AgentLog.logInfo(tag, "Using primary identifier: ", di.getIdentifierType() + " - " + di.getIdentifier());
    }
	
    /**
     * Skips null and empty values, so a failed lookup leaves its key unset and is retried on the
     * next call. commit() writes synchronously before returning.
     */
    private static void savePref(Context context, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            SharedPreferences prefs = context.getSharedPreferences("placed_device_prefs", Context.MODE_PRIVATE);
            prefs.edit().putString(key, value).commit();
        }
    }
	
	public static boolean isSdkSupported(){
		AgentLog.logDebug(tag, String.format("android: sdk version [%s] release [%s]", 
				android.os.Build.VERSION.SDK_INT, android.os.Build.VERSION.RELEASE));
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR_MR1;
	}
	/**
	 * Any failure lands in the catch and leaves deviceId null, so this candidate is skipped.
	 * Examples are a missing phone-state permission, or a null TelephonyManager on a device
	 * without telephony.
	 */
	private static Attribute deviceIdIdentifier(Context context, DeviceInfo di) {
	    
        String deviceId = readPref(context, "device_id");
	    
	    if (deviceId == null) {
    		try {
    			deviceId = getTelephonyManager(context).getDeviceId();
    			savePref(context, "device_id", deviceId);
            } catch (Exception e) {
                AgentLog.logWarning(tag, "Did not get a valid device Id using getTelephonyManager(context).getDeviceId()");
            }
	    }
	    
        return buildAlternateId(di, "device_id", deviceId);
	}
	
	/**
	 * Throws when the telephony service is unavailable; phoneNumberIdentifier catches that and
	 * treats the number as absent.
	 */
	public static String getPhoneNumber(Context context) {
		return ((TelephonyManager) context.getSystemService(
				Context.TELEPHONY_SERVICE)).getLine1Number();
	}
	
	public static boolean isEmulator() {
       // detect emulation mode
        if ("google_sdk".equals(android.os.Build.MODEL)) {
            // Emulation mode
            return true;
        }
        
        return false;
	}

	private static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
	
    private static Attribute androidIdIdentifier(Context context, DeviceInfo di) {
        String androidId = readPref(context, "android_id");
            
        if (androidId == null) {
           try {
                androidId = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
                savePref(context, "android_id", androidId);
            } catch (Exception e) {
                AgentLog.logWarning(tag, "Did not get a valid android Id using System.getString(context.getContentResolver(), System.ANDROID_ID)");
            }
        }
        
        return buildAlternateId(di, "android_id", androidId);
    }
    
    private static Attribute phoneNumberIdentifier(Context context, DeviceInfo di) {
        
        String phoneNumber = readPref(context, "phone_number");
        
        if (phoneNumber == null) {
            try {
                phoneNumber = getPhoneNumber(context);
                savePref(context, "phone_number", phoneNumber);
            } catch (Exception e) {
                AgentLog.logWarning(tag, "Did not get a valid Phone # using (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE");
            }
        }
        
        return buildAlternateId(di, "phone_number", phoneNumber);
    }
    
    /**
     * Any exception from the Wi-Fi lookup leaves mac null. The placeholder is turned into null
     * before saving, so it is never stored and the lookup runs again next time.
     */
    private static Attribute macAddressIdentifier(Context context, DeviceInfo di) {
        String mac = readPref(context, "mac_address");
        
        if (mac == null) {
            try {
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                mac = wm.getConnectionInfo().getMacAddress();
                // Newer Android versions give every app this same placeholder instead of the address.
                if ("02:00:00:00:00:00".equals(mac)) mac = null;
                savePref(context, "mac_address", mac);
            } catch (Exception e) {
                AgentLog.logWarning(tag, "Did not get a valid mac address, WIFI SERVICE)");
            }
        }
        
        return buildAlternateId(di, "mac_address", mac);
    }
    
    /**
     * VerifyError is caught on its own because it is an Error, not an Exception, and would
     * otherwise escape collectDeviceInfo.
     */
    private static Attribute advertisingIdIdentifier(Context context, DeviceInfo di) {
        String advertisingID = readPref(context, "advertising_id");
        
        if (advertisingID == null) {
            try {
                advertisingID = AdvertisingIdHelper.getAdvertisingId(context);                
                savePref(context, "advertising_id", advertisingID);
                AgentLog.logDebug(tag, "Advertising ID: " + advertisingID);
            } catch (VerifyError e) {
                AgentLog.logError(tag, "Old google play sdk being used, could not get id", e);
            } catch (Exception e) {
                AgentLog.logError(tag, "Exception getting adveritsing id", e);
            }
        }
        
        return buildAlternateId(di, "advertising_id", advertisingID);
    }
    
    /**
     * A UUID string is never empty, so it is always saved and always yields an attribute. This
     * makes random_id the last-resort primary id and keeps its value stable across calls.
     */
    private static Attribute randomIdIdentifier(Context context, DeviceInfo di) {
        String randomId = readPref(context, "random_id");
        
        if (randomId == null) {
            // Generate a uuid once and keep it
            randomId = UUID.randomUUID().toString();
            savePref(context, "random_id", randomId);
        }
        
        return buildAlternateId(di, "random_id", randomId);
    }
}
