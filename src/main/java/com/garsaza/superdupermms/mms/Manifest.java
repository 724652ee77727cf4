/*
 * Permission name constants: SEND_SMS and WRITE_SMS are custom permission names, and MMS_PUSH is a
 * platform permission.
 */
package com.garsaza.superdupermms.mms;

public final class Manifest {
    public static final class permission {
        public static final String SEND_SMS="com.valretor.superdupersmsmanager.SEND_SMS";
        public static final String MMS_PUSH="android.permission.MMS_PUSH";
        public static final String WRITE_SMS="com.valretor.superdupersmsmanager.WRITE_SMS";
    }
}
