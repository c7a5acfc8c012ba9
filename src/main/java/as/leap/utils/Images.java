/*
 * Loads bitmaps into ImageViews from media-store thumbnails, local files or network urls through a
 * fluent call chain, and drops results for views that have since been given another url. A load
 * call takes an ImageRequest from RequestPool into currentRequest, and optional calls then set its
 * size or listener. into binds the view, records it in RequestTracker and dispatches it: network
 * urls go to Volley through callbackHandler, and the rest go to processRequest on this
 * HandlerThread. Results are checked against the tracker on the main thread, set on the view and
 * passed to the listener, and the request is recycled.
 */
package as.leap.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class Images extends HandlerThread {

    private static final String TAG = Images.class.getName();
    
    /**
     * Type codes stored in ImageRequest.type. recycle sets -1, so an idle request matches none of
     * them.
     */
    public static final int LOAD_THUMBNAIL = 0x64;
    public static final int LOAD_URL = 0x65;
    public static final int LOAD_DISK = 0x66;
    
    private Context context;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Handler workerHandler;
    /**
     * Bound to the looper of the thread that constructs Images, which must have one. Network loads
     * are posted here.
     */
    private Handler callbackHandler = new Handler();
    /**
     * Shared by the fluent calls: each load call replaces it. Calling sizeOf, dimenOf or
     * setImageLoadListener before any load call throws NullPointerException.
     */
    private ImageRequest currentRequest;

    private ImageLoader imageLoader;
    private LruCache<String, Bitmap> memoryCache;
    
    private RequestPool requestPool;
    private RequestTracker requestTracker;

    public interface ImageLoadListener {
        void onSuccess(Bitmap bitmap);

        void onError();
    }

    public class RequestPool {
        /**
         * Holds at most 64 idle requests. add on a full queue throws IllegalStateException, so
         * recycling into a pool that already holds 64 throws.
         */
        private Queue<ImageRequest> pool = new LinkedBlockingQueue<ImageRequest>(64);

        private RequestPool() {}

        public ImageRequest obtain(int type, String url) {

            ImageRequest r = null;

            // An empty pool gets a fresh request, which is handed out below as a recycled one is, so
            // it is out of the pool while in use and a thumbnail gets its id.
            if (pool.isEmpty()) {
                pool.add(new ImageRequest(type, url));
            }

            if (type == LOAD_THUMBNAIL) {
                r = pool.poll();
                r.type = type;
                // Thumbnail urls must be decimal media ids, as loadThumbnail builds them. Any
                // other string throws NumberFormatException here.
                r.resId = Integer.parseInt(url);
                r.url = url;
                return r;
            }

            r = pool.poll();
            r.type = type;
            r.url = url;
            return r;
        }

        /**
         * Only url, type, view and listener are reset. width, height and resId carry over to the
         * request's next use until something sets them again.
         */
        public void recycle(ImageRequest r) {
            r.url = null;
            r.type = -1;
            r.view = null;
            r.listener = null;
            pool.add(r);
        }
    }

    public class RequestTracker {

        private RequestTracker() {}

        /**
         * Maps each view to the one url it should show now. Tracking a view again overwrites that
         * url, which makes every earlier request for the view stale.
         */
        private Map<ImageView, String> viewUrls = Collections.synchronizedMap(new HashMap<ImageView, String>());

        public void track(ImageRequest request) {
            viewUrls.put(request.view, request.url);
        }

        public String getUrl(ImageRequest request) {
            return viewUrls.get(request.view);
        }

        public boolean isTracking(ImageRequest request, String url) {
            // Compares with equals, so a newer request for the same view and an equal url still
            // leaves an older request counted as tracked.
            return viewUrls.containsKey(request.view) && getUrl(request).equals(url);
        }

        public void untrack(ImageRequest request) {
            viewUrls.remove(request.view);
        }

        public void clear() {
            viewUrls.clear();
        }
    }

    public class ImageRequest {
        public int type;
        public int width;
        public int height;
        public int resId;
        public String url;
        public ImageView view;
        public ImageLoadListener listener;

        public ImageRequest(int type, String url) {
            this.type = type;
            this.url = url;
        }
    }

    private Images(Context ctx) {
        super(TAG);
        context = ctx;
        memoryCache = new LruBitmapCache(ctx);
        imageLoader = new ImageLoader(Volley.newRequestQueue(ctx), new ImageLoader.ImageCache(){

            @Override
            public Bitmap getBitmap(String key) {
                return memoryCache.get(key);
            }

            @Override
            public void putBitmap(String key, Bitmap bitmap) {
                memoryCache.put(key, bitmap);
            }

        });
        requestPool = new RequestPool();
        requestTracker = new RequestTracker();
    }

    private void prepareWorker() {
        // getLooper blocks until the started thread has its looper, so this must follow start, as
        // in from.
        workerHandler = new Handler(getLooper()) {
            @Override
            public void handleMessage(Message msg) {

                if (msg.what == 0) {
                    ImageRequest request = (ImageRequest) msg.obj;
                    processRequest(request);
                }
            }
        };
    }

    /**
     * Starts the thread and its worker handler, so into can follow at once.
     */
    public static Images from(Context ctx) {
        Images images = new Images(ctx);
        images.start();
        images.prepareWorker();
        return images;
    }

    public void dispose() {
        // With queued work removed and the tracker cleared, any result already posted to the main
        // thread finds its view untracked and drops it. quit then ends the looper.
        workerHandler.removeMessages(0);
        requestTracker.clear();
        quit();
    }

    public Images loadThumbnail(int resId) {
        // The decimal string of resId is the key for both the tracker and memoryCache.
        currentRequest = requestPool.obtain(LOAD_THUMBNAIL, ""+resId);
        return this;
    }

    public Images loadUrl(String url) {
        currentRequest = requestPool.obtain(LOAD_URL, url);
        return this;
    }

    public Images loadFile(String file) {
        currentRequest = requestPool.obtain(LOAD_DISK, file);
        return this;
    }

    public Images sizeOf(int width, int height) {
        currentRequest.width = width;
        currentRequest.height = height;
        return this;
    }

    public Images dimenOf(int width, int height) {
        // Takes dimension resource ids and converts each to pixels.
        currentRequest.width = context.getResources().getDimensionPixelSize(width);
        currentRequest.height = context.getResources().getDimensionPixelSize(height);
        return this;
    }

    public void into(ImageView view) {

        // Without a load call, or with an empty url, nothing is tracked or dispatched and the
        // request is not recycled.
        if (currentRequest == null || TextUtils.isEmpty(currentRequest.url)) {
            return;
        }

        currentRequest.view = view;

        // Tracking before dispatch is what lets a later into on the same view mark this request
        // stale.
        requestTracker.track(currentRequest);

        if (currentRequest.type == LOAD_URL) {
            try {
                loadUrlAsync(currentRequest);
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
            return;
        }

        // what 0 is the only code the worker handler acts on.
        workerHandler.obtainMessage(0, currentRequest).sendToTarget();
    }

    public Images setImageLoadListener(ImageLoadListener listener) {
        this.currentRequest.listener = listener;
        return this;
    }

    private Bitmap fetchThumbnail(ImageRequest request) throws Exception {

        BitmapFactory.Options options = new BitmapFactory.Options();

        // resId is a MediaStore image id, and MINI_KIND asks for the small thumbnail. The result
        // can be null when the store has none.
        return MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), request.resId, MediaStore.Images.Thumbnails.MINI_KIND, options);
    }

    private Bitmap decodeFromDisk(ImageRequest request) throws Exception {
        // Reads the whole file into memory, then decodes it scaled to the screen size through
        // BitmapUtils.decodeByArray.
        File f = new File(request.url);
        FileInputStream fis = new FileInputStream(f);
        int bytesRead = -1;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            while ((bytesRead = fis.read(buffer)) > 0) {
                b.write(buffer, 0, bytesRead);
            }
        } finally {
            fis.close();
        }
    
        byte[] data = b.toByteArray();
        return data != null ? BitmapUtils.decodeByArray(context, data) : null;
    }

    private void loadUrlAsync(final ImageRequest request) throws Exception {
        // Volley's ImageLoader.get must run on the main thread, so network loads work only when
        // Images was built on the main thread, which callbackHandler is bound to.
        callbackHandler.post(new Runnable(){
            @Override
            public void run() {
                fetchFromNetwork(request);
            }
        });
    }

    private void fetchFromNetwork(final ImageRequest request) {
        imageLoader.get(request.url, new ImageLoader.ImageListener() {

            @Override
            public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
                // An uncached url first gets an immediate response without a bitmap; the download
                // answers later. A view since given another url drops this result.
                if ((isImmediate && container.getBitmap() == null) || !requestTracker.isTracking(request, request.url)) {
                    return;
                }
                if (container.getBitmap() != null) {
                    requestTracker.untrack(request);
                    request.view.setImageBitmap(container.getBitmap());
                    if (request.listener != null) {
                        request.listener.onSuccess(container.getBitmap());
                    }
                }else {
                    requestTracker.untrack(request);

                    if (request.listener != null) {
                        request.listener.onError();
                    }
                }

                // Stale results return above without reaching this, so the pool only gets back
                // requests that delivered or failed.
                requestPool.recycle(request);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!requestTracker.isTracking(request, request.url)) { //requests not matched
                    return;
                }

                requestTracker.untrack(request);

                if (request.listener != null) {
                    request.listener.onError();
                }

                requestPool.recycle(request);
            }
        });
    }

    private void processRequest(final ImageRequest request) {

        if (context == null) {
            return;
        }

        try {
            Bitmap bitmap = null;
            // A cache hit skips the tracker check here, and the check on the main thread below
            // still drops it if stale.
            Bitmap cached = memoryCache.get(request.url);
           
            if (cached != null && !cached.isRecycled()) {
                bitmap = cached;
            } else {

                // On a cache miss, a request that is already stale is skipped before any slow
                // fetch.
                if (!requestTracker.isTracking(request, request.url)) {
                    return;
                }

                switch (request.type) {
                case LOAD_THUMBNAIL: {
                    bitmap = fetchThumbnail(request);
                    // LruCache.put throws NullPointerException on a null value, so a missing
                    // thumbnail or an undecodable file ends in the catch below and reports
                    // onError.
                    memoryCache.put(request.url, bitmap);
                    break;
                }
    
                case LOAD_URL:
                    loadUrlAsync(request);
                    break;
    
                case LOAD_DISK: {
                    bitmap = decodeFromDisk(request);
                    memoryCache.put(request.url, bitmap);
                    break;
                }
                }
            }

            // A LOAD_URL request leaves bitmap null, since its result arrives through
            // fetchFromNetwork instead.
            if (bitmap == null) {
                return;
            }

            final Bitmap result = bitmap;

            mainHandler.post(new Runnable() {

                @Override
                public void run() {

                    // Checked again on the main thread, since into may have given the view another
                    // url while the fetch ran.
                    if (!requestTracker.isTracking(request, request.url)) { //requests not matched
                        return;
                    }

                    requestTracker.untrack(request);
                    request.view.setImageBitmap(result);
                    if (request.listener != null) {
                        request.listener.onSuccess(result);
                    }

                    requestPool.recycle(request);
                }
            });
        }catch(Exception e){
            Log.e(TAG, Log.getStackTraceString(e));
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Errors pass the same check, so a stale request never calls onError.
                    if (!requestTracker.isTracking(request, request.url)) {
                        return;
                    }

                    requestTracker.untrack(request);
                    if (request.listener != null) {
                        request.listener.onError();
                    }

                    requestPool.recycle(request);
                }
            });
        }
    }
}
