// Stand-in for the maker's com.talrinor.maframe library (not available here): in-memory bitmap cache.
package com.talrinor.maframe.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmaps by URL, bounded by their total byte size.
 */
public class ImageMemoryCache extends LruCache<String, Bitmap> {

    /**
     * A size below one byte is raised to one, since LruCache refuses it.
     */
    public ImageMemoryCache(int maxSizeBytes) {
        super(Math.max(1, maxSizeBytes));
    }

    @Override
    protected int sizeOf(String url, Bitmap bitmap) {
        return bitmap.getByteCount();
    }
}
