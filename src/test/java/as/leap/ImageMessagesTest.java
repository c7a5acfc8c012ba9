/*
 * Tests image messages: picking from an album served by the Gallery provider, drawing over the
 * picked image, sending it as an attachment, opening image bubbles in the image dialog, and the
 * Images loader and ThumbnailDownloader on their own. Native graphics mode makes bitmap encoding,
 * decoding and drawing real, so tests compare pixel colours. Before each test two 40×30 PNGs,
 * white then green, are written and registered in Gallery, which lists them newest first.
 * openConversation sets the activity field that view(), messages() and the other helpers read, so
 * it has to run before them.
 */
package as.leap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import as.leap.utils.Images;
import as.leap.utils.ResourcesUtils;
import as.leap.utils.ThumbnailDownloader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Image messages in a conversation: album, drawing, upload and the image dialog (jobs 4, 12, 13).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageMessagesTest extends WithServer {

    /** The phone's gallery: MediaStore rows (_id, _data), newest first, and thumbnails of files the test wrote. */
    public static class Gallery extends ContentProvider {
        /**
         * The file at index i has media id i + 1; query and openFile both rely on that numbering.
         */
        final List<File> files = new ArrayList<File>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data"});
            // Ids run from the list size down to 1, so with the two setup files the rows are id 2
            // (green) and then id 1 (white).
            for (int id = files.size(); id > 0; id--) cursor.addRow(new Object[]{id, files.get(id - 1).getPath()});
            return cursor;
        }

        /** MediaStore.Images.Thumbnails.getThumbnail reads content://media/external/images/media/<id> as image/*. */
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // parseId reads the trailing id of the URI, so id 1 opens the first file, the white
            // PNG.
            return ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri) - 1), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private Gallery gallery;
    private LASConversationActivity activity;

    @Before
    public void setUpGallery() throws Exception {
        gallery = Robolectric.setupContentProvider(Gallery.class, "media");
        gallery.files.add(image("white.png", Color.WHITE));
        gallery.files.add(image("green.png", Color.GREEN));
    }

    private static File image(String name, int color) throws Exception {
        // A solid 40×30 bitmap; PNG is lossless, so every decoded pixel keeps the exact colour.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A conversation about a saved, current issue. */
    private LASIssue openConversation(LASIssue issue) {
        // Without an issue a new one is saved and made current; a given issue is reused as it
        // stands, so the new screen reloads its messages from the server.
        if (issue == null) {
            issue = new LASIssue();
            issue.setTitle("Crash");
            issue.setContent("It does not start.");
            issue.setUserInfo("Ann", "ann@example.com");
            Reply<Void> saved = new Reply<Void>();
            LASIssueManager.saveInBackground(issue, saved.save());
            saved.await();
            LASHelpCenter.setCurrentIssue(issue);
        }
        activity = Robolectric.buildActivity(LASConversationActivity.class).setup().get();
        // The album button appears only once the conversation has loaded.
        await(() -> view("las_input_ibAlbum") != null);
        return issue;
    }

    private View view(String name) {
        return activity.findViewById(ResourcesUtils.id(name));
    }

    private static Bitmap bitmap(ImageView view) {
        Drawable d = view.getDrawable();
        // Null for any drawable that is not a BitmapDrawable, or none at all, so awaitBitmap keeps
        // waiting until a real bitmap is set.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /** Waits, letting delayed main-thread work (Volley's image batching) run, until the view shows a bitmap. */
    private static Bitmap awaitBitmap(ImageView view) {
        await(() -> {
            // Each check advances the paused main looper by 100 ms, so posts delayed on it get to
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return bitmap(view) != null;
        });
        return bitmap(view);
    }

    private static int centre(Bitmap bitmap) {
        // The centre pixel of a 40×30 bitmap is at (20, 15).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The album, once its thumbnails show. */
    private GridView openAlbum() {
        view("las_input_ibAlbum").performClick();
        idle();
        GridView grid = (GridView) view("las_gridView");
        // Waiting on every thumbnail lets the tests read bitmaps from the grid at once.
        for (int i = 0; i < grid.getChildCount(); i++) awaitBitmap((ImageView) grid.getChildAt(i));
        return grid;
    }

    private void pick(GridView grid, int position) {
        // The position is passed as the id as well.
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
    }

    private void send() {
        shadowOf(activity).clickMenuItem(ResourcesUtils.id("las_action_send"));
        idle();
    }

    private ListView messages() {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    private LASMessage lastMessage() {
        return (LASMessage) messages().getItemAtPosition(messages().getCount() - 1);
    }

    private View lastRow(String name) {
        ListView list = messages();
        // Reads from the last laid-out child, found by shifting the last visible position by the
        // first.
        return ResourcesUtils.find(list.getChildAt(list.getLastVisiblePosition() - list.getFirstVisiblePosition()), name);
    }

    /** The bytes the stand-in stored for the last message, once it is sent. */
    private byte[] awaitSent() {
        LASMessage message = lastMessage();
        // mIsSending turns false when the upload has finished; idle then lets the row update
        // before the stored bytes are fetched by the file name at the end of the attachment URL.
        await(() -> !message.mIsSending);
        idle();
        return server.file(Uri.parse(message.getAttachment()).getLastPathSegment());
    }

    /** A finger drawn across the view from x 20 to 300 at height y. */
    private static void stroke(View view, float y) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // The three events fall at x 20, 160 and 300, so every stroke is horizontal and passes
            // through x 160, where the pixel checks look.
            MotionEvent e = MotionEvent.obtain(0, 0, actions[i], 20 + 140 * i, y, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        idle();
    }

    private static boolean near(int pixel, int color) {
        // Each channel may differ by up to 23, which allows for JPEG loss and anti-aliased stroke
        // edges.
        return Math.abs(Color.red(pixel) - Color.red(color)) < 24 && Math.abs(Color.green(pixel) - Color.green(color)) < 24
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 24;
    }

    @Test
    public void theAlbumButtonShowsTheGalleryThumbnailsNewestFirst() {
        openConversation(null);
        GridView grid = openAlbum();
        // While the album shows, the message list and the album button are hidden.
        assertFalse(messages().isShown());
        assertFalse(view("las_input_ibAlbum").isShown());
        assertEquals(2, grid.getCount());
        // Position 0 holds the newest file, the green one.
        assertEquals(Color.GREEN, bitmap((ImageView) grid.getChildAt(0)).getPixel(5, 5));
        assertEquals(Color.WHITE, bitmap((ImageView) grid.getChildAt(1)).getPixel(5, 5));
    }

    /** Blue, the widest brush; a red stroke undone: the sent JPEG holds the wide blue stroke only. */
    @Test
    public void drawingTakesColourAndBrushAndTheRubberUndoesTheLastStroke() {
        openConversation(null);
        // Position 1 is the white image, so whatever no stroke covers stays white.
        pick(openAlbum(), 1);
        ViewGroup palette = (ViewGroup) view("las_pallet_container");
        ViewGroup brushes = (ViewGroup) view("las_brush_container");
        View paint = ((ViewGroup) view("las_drawing_container")).getChildAt(0);
        View rubber = view("las_btnRubber");

        view("las_btnColorSelector").performClick();
        assertTrue(palette.isShown());
        palette.getChildAt(3).performClick();
        view("las_btnPen").performClick();
        assertTrue(brushes.isShown());
        assertFalse(palette.isShown());
        brushes.getChildAt(3).performClick();
        assertTrue(brushes.getChildAt(3).isSelected());
        assertFalse(brushes.getChildAt(0).isSelected());
        // The rubber stays disabled until a stroke has been drawn.
        assertFalse(rubber.isEnabled());
        // The first stroke is at y 100, the second at y 200, each in the colour selected just
        // before it.
        stroke(paint, 100);
        palette.getChildAt(0).performClick();
        stroke(paint, 200);
        // No window is drawn here: the drawing cache draws the view as the screen would (and enables the rubber).
        assertTrue(near(paint.getDrawingCache().getPixel(160, 200), 0xFFF44336));
        assertTrue(rubber.isEnabled());
        rubber.performClick();
        idle();
        assertTrue(near(paint.getDrawingCache().getPixel(160, 200), Color.WHITE));
        // The rubber stays enabled after one undo because the first stroke remains.
        assertTrue(rubber.isEnabled());

        send();
        byte[] jpeg = awaitSent();
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The sent image has the width of the drawing view, not of the 40×30 source.
        assertEquals(paint.getWidth(), sent.getWidth());
        // y 104 lies 4 px below the first stroke's line and is still covered by the widest brush.
        assertTrue(near(sent.getPixel(160, 104), 0xFF2196F3));
        assertTrue(near(sent.getPixel(160, 200), Color.WHITE));
    }

    @Test
    public void aSentImageShowsAtOnceFromTheCacheThenIsStoredAsAnAttachmentMessage() throws Exception {
        LASIssue issue = openConversation(null);
        pick(openAlbum(), 0);
        // No idle after the click, so the checks below see the message while it is still sending.
        shadowOf(activity).clickMenuItem(ResourcesUtils.id("las_action_send"));
        assertTrue(messages().isShown());
        assertTrue(view("las_input_ibAlbum").isShown());
        LASMessage message = lastMessage();
        assertTrue(message.mIsSending);
        View row = messages().getAdapter().getView(messages().getCount() - 1, null, messages());
        assertEquals(View.VISIBLE, ResourcesUtils.find(row, "las_pbSendProgress").getVisibility());
        // Before the upload ends, the bubble already shows the picked green image from the local
        // cache.
        assertTrue(near(centre(bitmap((ImageView) ResourcesUtils.find(row, "las_ivChatBubble"))), Color.GREEN));
        byte[] cached = LASHelpCenter.readFile(message.getLocalCachedFileName());

        // The uploaded bytes are exactly those of the cached file.
        assertArrayEquals(cached, awaitSent());
        JSONArray msgs = server.issue(issue.getObjectId()).getJSONArray("msgs");
        JSONObject stored = msgs.getJSONObject(msgs.length() - 1);
        // The stored message lists the attachment URL as its first attachment.
        assertEquals(message.getAttachment(), stored.getJSONArray("attach").getString(0));
        assertEquals(View.GONE, lastRow("las_pbSendProgress").getVisibility());
    }

    private void tapLastBubbleAndClose(boolean cached) {
        lastRow("las_ivChatBubble").performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The intent carries the cached file's name only when the message has a local cached file.
        assertEquals(cached, intent.hasExtra(LASImageDialogFragment.EXTRA_CACHED_NAME));
        LASImageDialogActivity dialog = Robolectric.buildActivity(LASImageDialogActivity.class, intent).setup().get();
        // Both the cached file and the downloaded URL must show the same green image.
        assertEquals(Color.GREEN, centre(awaitBitmap((ImageView) dialog.findViewById(ResourcesUtils.id("las_dialog_ivImage")))));
        // The delete view closes the dialog activity.
        dialog.findViewById(ResourcesUtils.id("las_ivDelete")).performClick();
        assertTrue(dialog.isFinishing());
    }

    /** The bubble of an image just sent opens its cached file; in the reopened conversation, its URL. */
    @Test
    public void tappingAnImageBubbleShowsTheCachedOrTheDownloadedImage() throws Exception {
        LASIssue issue = openConversation(null);
        // onAttachmentSend is called directly with the green file's bytes, without going through
        // the album.
        activity.onAttachmentSend("shot.png", Files.readAllBytes(gallery.files.get(1).toPath()));
        awaitSent();
        tapLastBubbleAndClose(true);

        // Reopened, the screen loads its messages from the server, so the image message has no
        // cached file and the dialog is given its URL.
        openConversation(issue);
        assertNull(lastMessage().getLocalCachedFileName());
        tapLastBubbleAndClose(false);
    }

    /** The calls of an image load's listener: successes, then errors. */
    private final int[] calls = new int[2];
    private final Images.ImageLoadListener listener = new Images.ImageLoadListener() {
        @Override public void onSuccess(Bitmap bitmap) { calls[0]++; }
        @Override public void onError() { calls[1]++; }
    };

    private String upload(String name) throws Exception {
        // The white file's bytes are uploaded under the given name; distinct names give distinct
        // URLs.
        LASFile file = new LASFile(name, Files.readAllBytes(gallery.files.get(0).toPath()));
        Reply<Void> uploaded = new Reply<Void>();
        file.saveInBackground(uploaded.save());
        uploaded.await();
        return file.getUrl();
    }

    /** A view given a file while its url still downloads keeps the file's image; dispose ends the thread. */
    @Test
    public void imagesLoadsAFileAndAUrlIntoViews() throws Exception {
        Images images = Images.from(RuntimeEnvironment.getApplication());
        ImageView fromFile = new ImageView(RuntimeEnvironment.getApplication());
        images.loadFile(gallery.files.get(1).getPath()).into(fromFile);
        assertEquals(Color.GREEN, awaitBitmap(fromFile).getPixel(5, 5));

        ImageView fromUrl = new ImageView(RuntimeEnvironment.getApplication());
        images.loadUrl(upload("white.png")).setImageLoadListener(listener).into(fromUrl);
        assertEquals(Color.WHITE, awaitBitmap(fromUrl).getPixel(5, 5));
        // The URL load made one success call and no error call.
        assertArrayEquals(new int[]{1, 0}, calls);

        // A new URL that nothing has loaded yet, so the loads below really download.
        String url = upload("white2.png");
        ImageView reused = new ImageView(RuntimeEnvironment.getApplication());
        ImageView other = new ImageView(RuntimeEnvironment.getApplication());
        images.loadUrl(url).into(reused);
        // reused is given a file while its URL load is still running; the later download must not
        // overwrite the file's image.
        images.loadFile(gallery.files.get(1).getPath()).into(reused);
        images.loadUrl(url).into(other);
        awaitBitmap(other); // the one download answers both urls
        assertEquals(Color.GREEN, bitmap(reused).getPixel(5, 5));

        // Images runs its own thread; dispose ends it, and join waits at most 5 s for that.
        images.dispose();
        images.join(5000);
        assertFalse(images.isAlive());
    }

    /** A thumbnail and a file loaded at once, from a fresh pool; then the recycled requests; then a missing file. */
    @Test
    public void imagesKeepsEachLoadApartAndTellsOnlyItsListener() throws Exception {
        Images images = Images.from(RuntimeEnvironment.getApplication());
        ImageView[] views = new ImageView[5];
        for (int i = 0; i < views.length; i++) views[i] = new ImageView(RuntimeEnvironment.getApplication());
        // Thumbnail id 1 is the white file.
        images.loadThumbnail(1).setImageLoadListener(listener).into(views[0]);
        images.loadFile(gallery.files.get(1).getPath()).into(views[1]);
        assertEquals(Color.WHITE, awaitBitmap(views[0]).getPixel(5, 5));
        assertEquals(Color.GREEN, awaitBitmap(views[1]).getPixel(5, 5));
        // Only the thumbnail load had a listener, so there is one success and the file load told
        // no one.
        assertArrayEquals(new int[]{1, 0}, calls);

        images.loadFile(gallery.files.get(0).getPath()).into(views[2]);
        images.loadFile(gallery.files.get(0).getPath()).into(views[3]);
        awaitBitmap(views[2]);
        awaitBitmap(views[3]);
        // These loads have no listener, so the earlier listener gets no new calls even if their
        // requests are recycled.
        assertArrayEquals(new int[]{1, 0}, calls);

        // A path that does not exist fails, and only this load's listener records the error.
        images.loadFile(gallery.files.get(0).getPath() + ".missing").setImageLoadListener(listener).into(views[4]);
        await(() -> calls[1] > 0);
        assertArrayEquals(new int[]{1, 1}, calls);
    }

    /** A media id whose file is no image has no thumbnail: its view is cleared of the last one. */
    @Test
    public void theThumbnailDownloaderClearsAViewWithoutThumbnail() throws Exception {
        File broken = new File(gallery.files.get(0).getParent(), "broken.png");
        // Three bytes that no decoder reads; the file gets media id 3.
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        gallery.files.add(broken);
        ThumbnailDownloader downloader = new ThumbnailDownloader(new Handler(Looper.getMainLooper()), RuntimeEnvironment.getApplication());
        downloader.start();
        downloader.prepareWorker();
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // Id 1 gives the view a white thumbnail first, so it can be seen whether id 3 then clears
        // it.
        downloader.queueThumbnail(view, "1");
        awaitBitmap(view);
        downloader.queueThumbnail(view, "3");
        // The pending map empties once id 3 has been handled.
        await(() -> downloader.pendingUrls.isEmpty());
        assertNull(bitmap(view));
        // quit stops the downloader's looper thread.
        downloader.quit();
    }

    /** An attachment still downloading when its row is reused for a cached image leaves that image. */
    @Test
    public void aLateDownloadLeavesTheImageOfAReusedRow() throws Exception {
        openConversation(null);
        activity.onAttachmentSend("shot.png", Files.readAllBytes(gallery.files.get(0).toPath()));
        awaitSent();
        // not shown, so only this test binds rows
        activity = Robolectric.buildActivity(LASConversationActivity.class).create().start().resume().get();
        ListView list = messages();
        // Two messages: the issue content and the white image sent before the screen was reopened.
        await(() -> list.getCount() == 2);
        // The white image reloaded from the server has to be downloaded by its URL.
        LASMessage downloading = (LASMessage) list.getItemAtPosition(1);
        // The green image is sent now and is cached locally, which makes position 2 a cached
        // image.
        activity.onAttachmentSend("other.png", Files.readAllBytes(gallery.files.get(1).toPath()));
        View row = list.getAdapter().getView(1, null, list); // starts the download
        // Binding position 2 into the same row reuses it while the download for position 1 is
        // still running.
        list.getAdapter().getView(2, row, list);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return downloading.isVolleyCached();
        });
        // Once the download is cached, the reused row still shows the green image it was given
        // last.
        assertTrue(near(centre(bitmap((ImageView) ResourcesUtils.find(row, "las_ivChatBubble"))), Color.GREEN));
    }
}
