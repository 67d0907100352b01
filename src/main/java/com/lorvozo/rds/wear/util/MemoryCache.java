/*
 * Holds decoded bitmaps in an LRU cache measured in kilobytes and capped at an eighth of the
 * process's maximum heap. The cache and the list of keys put into it are static, so all instances
 * share them, and each new instance replaces the shared cache with an empty one. put records each
 * key it stores so that clearCache can later remove and recycle those bitmaps.
 */
package com.lorvozo.rds.wear.util;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.List;

public class MemoryCache {
    private static final String TAG = "MemoryCache";
    public MemoryCache() {
        Log.d(TAG, "MEMORY CACHE CREATA size=" + cacheSize);
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Entries are weighed in kilobytes to match the capacity unit, rounding down: a
                // 40000-byte bitmap counts as 39.
                return bitmap.getByteCount() / 1024;
            }
        };
    }
    private static List<String> keys;
    private static LruCache<String, Bitmap> mMemoryCache;
    static final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
    /**
     * For a 256 MB heap, maxMemory is 262144 and cacheSize is 32768 KB.
     */
    final int cacheSize = maxMemory / 8;

    public void put(String key, Bitmap value) {
        if (key != null && value != null) {
            try {
                // A key already cached keeps its bitmap, and the new value is not stored.
                Bitmap cached = get(key);
                if (cached == null) {
                    if (keys == null)
                        keys = new ArrayList<String>();
                    mMemoryCache.put(key, value);
                    keys.add(key);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else
            Log.w(TAG, "key == null || value == null");
    }

    public void clearCache() {
        if (keys != null) {
            for (String key : keys) {
                Bitmap bitmap = mMemoryCache.remove(key);
                if (bitmap != null)
                    bitmap.recycle();
            }
        }
        keys = null;
    }

    public void remove(String key) {
        if (mMemoryCache != null) {
            Bitmap bitmap = mMemoryCache.remove(key);
            if (bitmap != null) {
                bitmap.recycle();
                Log.d(TAG, "Bitmap Rimossa");
            } else {
                Log.d(TAG, "Bitmap non presente");
            }
        } else {
            Log.d(TAG, "MemoryCache null");
        }
    }

    public Bitmap get(String key) {
        return mMemoryCache.get(key);
    }
}
