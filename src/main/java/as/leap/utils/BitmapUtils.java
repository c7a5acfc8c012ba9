/*
 * Decodes images from a file path or a byte array, scaled down to fit a target size that defaults
 * to the screen. It also builds a Volley ImageLoader over an in-memory LruCache. Both decode paths
 * read only the bounds first, derive a sample size with computeSampleSize, then decode for real
 * with that size.
 */
package as.leap.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class BitmapUtils {

    public static Bitmap decodeFile(String filePath, int width, int height){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 只获取图片的大小信息，而不是将整张图片载入在内存中，避免内存溢出
        options.inJustDecodeBounds = true;
        // If the file cannot be decoded, outWidth and outHeight stay at -1, the sample size stays
        // 1 and the second decode returns null.
        BitmapFactory.decodeFile(filePath,options);
        options.inSampleSize = computeSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    private static int computeSampleSize(BitmapFactory.Options options, int width, int height) {
        int inSampleSize = 1;
        if (options.outHeight > height || options.outWidth > width) {
            // Ratios use integer division by the target. Width and height must be positive, since
            // a zero target with a larger image throws ArithmeticException here.
            int widthRatio = options.outWidth/width;
            int heightRatio = options.outHeight/height;
            // The larger ratio wins, so both sides fit. For example, 4000x3000 into 1080x1920
            // gives ratios 3 and 1, so 3, which BitmapFactory rounds down to the power of two 2.
            inSampleSize = widthRatio >heightRatio?widthRatio:heightRatio;
            inSampleSize  = inSampleSize>0?inSampleSize:1;
        }
        return inSampleSize;
    }

    public static Bitmap decodeFile(Context context, String file) {
        DisplayMetrics metric = context.getResources().getDisplayMetrics();
        return decodeFile(file, metric.widthPixels, metric.heightPixels);
    }

    public static Bitmap decodeByArray(Context context, byte[] data) {
        DisplayMetrics metric = context.getResources().getDisplayMetrics();
        return decodeByArray(data, metric.widthPixels, metric.heightPixels);
    }

    public static Bitmap decodeByArray(byte[] data, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 只获取图片的大小信息，而不是将整张图片载入在内存中，避免内存溢出
        options.inJustDecodeBounds = true;
        // data must be non-null, since its length is read before any decode.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = computeSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public static int getCacheSize(Context context) {
        DisplayMetrics metric = context.getResources().getDisplayMetrics();
        int width = metric.widthPixels;
        int height = metric.heightPixels;
        // For a 1080x1920 screen this is 1080*1920*4*3 = 24,883,200, the bytes of three
        // full-screen ARGB_8888 bitmaps.
        int cacheSize = width * height * 4 * 3;//宽高乘与颜色位数，乘与缓存个数
        return cacheSize;
    }

    public static ImageLoader getImageLoader(Context context, final int cacheSize) {

        // Each call starts a new Volley request queue with a new, empty cache.
        return new ImageLoader(Volley.newRequestQueue(context), new ImageLoader.ImageCache(){

            // This LruCache does not override sizeOf, so cacheSize caps the number of cached
            // bitmaps, not their bytes.
            private LruCache<String, Bitmap> cache = new LruCache<String,Bitmap>(cacheSize);

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

        });
    }
}
