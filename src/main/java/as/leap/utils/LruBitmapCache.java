package as.leap.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Bitmaps by key, bounded by their bytes: room for three screens' worth.
 */
public class LruBitmapCache extends LruCache<String, Bitmap> {

    public LruBitmapCache(Context context) {
        // The limit is in bytes, matching sizeOf below.
        super(BitmapUtils.getCacheSize(context));
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        // Counts the bytes of the pixels: a 100 px wide ARGB_8888 bitmap has 400 row bytes, so 50
        // rows take 400 × 50 = 20000.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
