/*
 * Shows the device's images as a grid of thumbnails and reports a tapped image to the host
 * activity. onAttach takes the activity as the selection callback. onViewCreated starts a
 * ThumbnailDownloader and hands it, with the MediaStore rows, to LASGalleryAdapter. onDestroyView
 * empties and stops that downloader. The host activity must implement the callback interface, or
 * attaching throws.
 */
package as.leap;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import as.leap.adapters.LASGalleryAdapter;
import as.leap.utils.ResourcesUtils;
import as.leap.utils.ThumbnailDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's images in a grid of thumbnails; a picked one goes to the host's
 * {@link LASDrawingFragment.SelectBitmapCallback} as its id and file path.
 */
public class LASAlbumFragment extends Fragment {

    private LASDrawingFragment.SelectBitmapCallback callback;
    private ThumbnailDownloader downloader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourcesUtils.layout("las_hc_fragment_album"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // new Handler() binds to the calling thread's looper, which here is the main thread that
        // runs onViewCreated.
        downloader = new ThumbnailDownloader(new Handler(), getActivity());
        downloader.start();
        downloader.prepareWorker();

        // The downloader is started and prepared before the adapter that receives it is built.
        final LASGalleryAdapter adapter = new LASGalleryAdapter(getActivity(), loadImages(), downloader);
        GridView gridView = (GridView) ResourcesUtils.find(view, "las_gridView");
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item at the tapped position is the id and path pair that
                // loadImages built.
                callback.onBitmapSelected(adapter.getItem(position));
            }
        });
    }

    /**
     * The id and path of every image in the MediaStore, newest first.
     */
    private List<Pair<Integer, String>> loadImages() {
        List<Pair<Integer, String>> images = new ArrayList<Pair<Integer, String>>();
        // Only _ID and DATA are requested, so column 0 is the id and column 1 the file path;
        // sorting by _ID descending lists the most recently added images first.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media._ID + " DESC");
        // query can return null; the grid is then simply empty.
        if (cursor == null) return images;
        try {
            while (cursor.moveToNext()) {
                images.add(new Pair<Integer, String>(cursor.getInt(0), cursor.getString(1)));
            }
        } finally {
            // The cursor is closed even if reading a row throws.
            cursor.close();
        }
        return images;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The downloader is cleared and stopped together with the view, matching its start in
        // onViewCreated; a new one is made if the view is created again.
        downloader.clearQueue();
        downloader.quit();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // SelectBitmapCallback.
        callback = (LASDrawingFragment.SelectBitmapCallback) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment keeps no reference to the activity it left.
        callback = null;
    }
}
