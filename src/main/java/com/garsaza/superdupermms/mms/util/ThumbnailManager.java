/*
 * Holds up to eight thumbnails keyed by URI and evicts the least recently used one; the
 * constructor keeps nothing of the context.
 */
package com.garsaza.superdupermms.mms.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.LruCache;

/**
 * Keeps attachment thumbnails by URI; onLowMemory drops them.
 */
public class ThumbnailManager {
    /**
     * sizeOf is not overridden, so the cache counts entries rather than bytes: the ninth put
     * evicts a bitmap.
     */
    private static final int THUMBNAIL_CACHE_SIZE = 8;

    private final LruCache<Uri, Bitmap> mThumbnailCache = new LruCache<>(THUMBNAIL_CACHE_SIZE);

    public ThumbnailManager(Context context) {
    }

    public void onLowMemory() {
        mThumbnailCache.evictAll();
    }
}
