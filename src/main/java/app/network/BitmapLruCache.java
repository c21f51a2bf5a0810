package app.network;

import android.graphics.Bitmap;
import android.util.LruCache;

import b.a.b.w.h;

/**
 * This class functions as a Memory cache for Volley Network library
 */
public class BitmapLruCache extends LruCache implements h {

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public int sizeOf(Object key, Object value) {

        return ((Bitmap) value).getRowBytes() * ((Bitmap) value).getHeight() / 1024;
    }

}
