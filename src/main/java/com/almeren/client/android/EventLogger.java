/*
 * Turns name/value pairs or maps into Attribute lists and hands them to an EventHandler as
 * "MODEL_EVENT" system events. One shared instance holds the handler, and getInstance must run
 * before any static log method; otherwise events are dropped and an error is logged. The static
 * enabled flag starts false and gates logMap, and it gates logEvent unless the call is forced.
 */
package com.almeren.client.android;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Logs model events through the event handler
 * 
 */
class EventLogger {

    private static EventLogger instance;

    private final static String TAG = EventLogger.class.getSimpleName();

    // Logging disabled by default
    private static boolean enabled = false;

    private EventHandler transmitter;

    private EventLogger(EventHandler t) {
        this.transmitter = t;
    }

    /**
     * Only the first call's transmitter is kept; later calls return the existing instance and
     * ignore their argument.
     */
    public static EventLogger getInstance(
            EventHandler transmitter) {
        if (instance == null) {
            instance = new EventLogger(transmitter);
        }

        return instance;
    }

    /**
     * Passes force=false through logUnchecked, so both debugLogging and the enabled flag must be
     * true for anything to be sent.
     */
    public static void log(String name, String value) {
        if (AgentConfig.debugLogging) {
            logUnchecked(name, value);
        }
    }

    /**
     * force bypasses only the enabled flag; a missing instance still drops the event.
     */
    public static void logEvent(String key, String value, boolean force) {
        if (!force && !enabled) {
            AgentLog.logDebug(TAG, "Logging is disabled");
            return;
        }

        if (instance == null) {
            AgentLog.logError(TAG, "Logger has not been initialized");
            return;
        }

        List<Attribute> attributes = new ArrayList<Attribute>();
        attributes.add(new Attribute(key, value));
        instance.send(attributes);
    }

    private void send(List<Attribute> attributes) {
        transmitter.logSystemEvent("MODEL_EVENT", attributes, false);
    }

    /**
     * Has no force option. Each entry becomes one Attribute, and all of them go out in a single
     * event, so an empty map sends an event with no attributes.
     */
    public static void logMap(Map<String, String> attributes) {
        if (!enabled) {
            AgentLog.logDebug(TAG, "Logging is disabled");
            return;
        }

        if (instance == null) {
            AgentLog.logError(TAG, "Logger has not been initialized");
            return;
        }

        List<Attribute> attrs = new ArrayList<Attribute>();
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            String key = entry.getKey();
            String val = entry.getValue();
            attrs.add(new Attribute(key, val));
        }

        instance.send(attrs);
    }

    public static void setEnabled(boolean enabled) {
        EventLogger.enabled = enabled;
    }

    public static void logUnchecked(String name, String value) {
        logEvent(name, value, false);
    }
}
