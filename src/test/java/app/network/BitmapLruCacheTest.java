/*
 * Checks that BitmapLruCache limits its contents by kilobytes and evicts the least recently used
 * bitmap. It runs under Robolectric so that real Bitmap objects report their byte size.
 */
package app.network;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapLruCacheTest {

    @Test
    public void keepsBitmapsWithinItsSizeInKilobytes() {
        // 100 x 100 ARGB pixels take 39 KB, so two fit in 100 KB and a third pushes out the oldest.
        BitmapLruCache cache = new BitmapLruCache(100);
        Bitmap first = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Bitmap second = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Bitmap third = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        cache.putBitmap("http://pics/1", first);
        cache.putBitmap("http://pics/2", second);
        // This read makes the first bitmap the most recently used, so the third put evicts the
        // second one instead.
        assertSame(first, cache.getBitmap("http://pics/1"));

        cache.putBitmap("http://pics/3", third);
        // 3 × 39 KB is 117 KB, which exceeds 100 KB, so exactly one entry has to go.
        assertNull(cache.getBitmap("http://pics/2"));
        assertSame(first, cache.getBitmap("http://pics/1"));
        assertSame(third, cache.getBitmap("http://pics/3"));
    }
}
