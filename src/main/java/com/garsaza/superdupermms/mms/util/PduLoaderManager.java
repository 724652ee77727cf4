package com.garsaza.superdupermms.mms.util;

import android.content.Context;
import android.net.Uri;
import android.util.LruCache;

/**
 * Keeps loaded message PDUs by URI; onLowMemory drops them.
 */
public class PduLoaderManager {
    private static final int PDU_CACHE_SIZE = 8;

    private final LruCache<Uri, Object> mPduCache = new LruCache<>(PDU_CACHE_SIZE);

    public PduLoaderManager(Context context) {
    }

    public void onLowMemory() {
        mPduCache.evictAll();
    }
}
