/*
 * Keeps decoded bitmaps in memory for Volley's ImageLoader, evicting the least recently used ones
 * once their total pixel bytes would pass about 10 MB.
 */
package com.fenronix.unicorn.volley;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley ImageLoader的内存图片缓存(LRU, 最多10M)
 */
public class BitmapCache implements ImageLoader.ImageCache {
    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(10 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // Each entry is counted by its pixel bytes; a 100×100 ARGB_8888 bitmap has 400-byte
            // rows and so counts 40 000.
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    };

    @Override
    public Bitmap getBitmap(String url) {
        return mCache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        mCache.put(url, bitmap);
    }
}
