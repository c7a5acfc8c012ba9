/*
 * Shows one image with a delete button that closes the host activity. newInstance stores the URL
 * and cached file name as arguments, and onCreate reads them back. onCreateView captures the host
 * activity and the Volley ImageLoader, which onViewCreated then uses. The image comes from the
 * help-center cache file when a cached name is given, and otherwise is loaded from the URL.
 */
package as.leap;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import as.leap.utils.BitmapUtils;
import as.leap.utils.LASUtils;
import as.leap.utils.ResourcesUtils;

public class LASImageDialogFragment extends Fragment {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_CACHED_NAME = "cachedName";

    private String cachedName;
    private String imageUrl;
    private LASActivity activity;
    private ImageLoader imageLoader;
    private ImageView imageView;
    private ImageButton deleteButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            cachedName = bundle.getString(EXTRA_CACHED_NAME);
            imageUrl = bundle.getString(EXTRA_URL);
        }
    }

    public static LASImageDialogFragment newInstance(String url, String cachedName) {
        LASImageDialogFragment fragment = new LASImageDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_URL, url);
        bundle.putString(EXTRA_CACHED_NAME, cachedName);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the host to be an LASActivity, otherwise it throws ClassCastException.
        activity = (LASActivity) getActivity();
        imageLoader = LASUtils.getImageLoader(getActivity());
        return inflater.inflate(ResourcesUtils.layout("las_hc_fragment_image_dialog"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        deleteButton = (ImageButton) ResourcesUtils.find(view, "las_ivDelete");
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the activity captured in onCreateView, closing the whole dialog screen.
                getHostActivity(LASImageDialogFragment.this).finish();
            }
        });

        imageView = (ImageView) ResourcesUtils.find(view, "las_dialog_ivImage");

        // The cached file wins: when cachedName is set the URL is ignored, even if the file cannot
        // be read, and the view is then left empty.
        if (cachedName != null) {
            byte[] data = LASHelpCenter.readFile(cachedName);

            if (data != null) {
                Bitmap bitmap = BitmapUtils.decodeByArray(activity, data);

                imageView.setImageBitmap(bitmap);
            }
        } else if (imageUrl != null) {

            if(!imageUrl.startsWith("http")) imageUrl = "http://" + imageUrl;

            // Default and error resources of 0 mean Volley shows no placeholder while loading or
            // after a failure.
            imageLoader.get(imageUrl, ImageLoader.getImageListener(imageView, 0, 0));

        }
        deleteButton.setVisibility(View.VISIBLE);



    }

    //Mark: - accessor used by the inner click listener
    public static LASActivity getHostActivity(LASImageDialogFragment fragment) {
        return fragment.activity;
    }
}
