/*
 * Loads MediaStore thumbnails for ImageViews on a background HandlerThread and sets them on the
 * main thread through the handler passed in. queueThumbnail records the view's wanted id in
 * pendingUrls and wakes the worker. The worker reads that map, fetches from memoryCache or the
 * media store, and posts the bitmap back only if the view still waits for the same string.
 * clearQueue cancels both the queued work and the pending deliveries.
 */
package as.leap.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import as.leap.LASLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ThumbnailDownloader extends HandlerThread {

    private static final String TAG = ThumbnailDownloader.class.getName();
    /**
     * One entry per view, the id it should show now. The map is shared by the calling thread, the
     * worker and main-thread posts, hence synchronized.
     */
    public Map<ImageView,String> pendingUrls = Collections.synchronizedMap( new HashMap<ImageView,String>());
    Handler workerHandler;
    Handler mainHandler;
    Context context;
    LruCache<String, Bitmap> memoryCache;

    public ThumbnailDownloader(Handler mainHandler, Context context) {
        super(TAG);
        this.mainHandler = mainHandler;
        this.context = context;
        memoryCache =  new LruBitmapCache(context);
    }

    /**
     * Creates the worker handler on this thread's looper; call it after start, before queueing.
     */
    @SuppressLint("HandlerLeak")
    public void prepareWorker() {
        workerHandler = new Handler(getLooper()) {
            @Override
            public void handleMessage(Message msg) {

                if (msg.what == 0) {
                    ImageView view = (ImageView) msg.obj;
                    loadThumbnail(view);
                }
            }
        };
    }

    private void loadThumbnail(final ImageView view) {
        // The id is read when the work runs, not when it was queued. Several messages for one view
        // therefore all load its latest id, and a view already served or cleared finds null.
        final String url = pendingUrls.get(view);
        if (url == null) return;

        if (context == null) { return; }

        try {
            Bitmap tmp = memoryCache.get(url);
            final Bitmap bitmap = (tmp != null && !tmp.isRecycled()) ? tmp : null;

            if (bitmap == null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                options.outHeight = metrics.heightPixels / 2;
                options.outWidth = metrics.widthPixels / 2;

                // url must be a decimal media id. Otherwise the NumberFormatException is caught
                // below and only logged, leaving the view pending.
                final Bitmap b = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), Integer.parseInt(url), MediaStore.Images.Thumbnails.MINI_KIND, options);
                // A media id without a thumbnail gives null, which the cache refuses; the view is
                // then cleared.
                if (b != null) memoryCache.put(url, b);

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // Compared by reference, so only the exact string this job read matches. A
                        // view queued again, even with an equal id, drops this result and waits
                        // for the later job, and after clearQueue the lookup gives null and drops
                        // it too.
                        if (pendingUrls.get(view) != url)
                            return;

                        pendingUrls.remove(view);
                        view.setImageBitmap(b);
                    }
                });

                return;
            }

            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (pendingUrls.get(view) != url)
                        return;

                    pendingUrls.remove(view);
                    view.setImageBitmap(bitmap);
                }
            });
        }catch(Exception e){
            // A failure leaves the view's entry in pendingUrls and its image unchanged.
            LASLog.e("error occurs when reading image", e);
        }
    }

    public void queueThumbnail(ImageView imageView, String url) {

        pendingUrls.put(imageView, url);
        // workerHandler exists only after prepareWorker, and before that this throws
        // NullPointerException.
        workerHandler.obtainMessage(0, imageView).sendToTarget();
    }

    public void clearQueue() {
        // Runnables already posted to mainHandler still run, but they find no entry for their view
        // and return.
        workerHandler.removeMessages(0);
        pendingUrls.clear();
    }
}
