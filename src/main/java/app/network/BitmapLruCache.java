/*
 * Memory cache for Volley's ImageLoader, keyed by URL, that evicts least recently used bitmaps
 * once their total size exceeds maxSize.
 */
package app.network;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * This class functions as a Memory cache for Volley Network library
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public int sizeOf(String key, Bitmap value) {

        // Size in whole kilobytes, so maxSize is in kilobytes too; a 100-row bitmap with 400-byte
        // rows counts 40000 / 1024 = 39.
        return value.getRowBytes() * value.getHeight() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }

}
