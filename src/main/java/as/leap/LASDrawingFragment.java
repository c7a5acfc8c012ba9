/*
 * Lets the user draw over an image loaded from a file path and hands the result to the host
 * activity as JPEG bytes. newInstance puts the path into the arguments, onCreate reads it, and
 * onViewCreated decodes the bitmap, lays a PaintImageView over it and fills a colour palette and a
 * row of brush sizes. The pen and colour buttons share one bottom panel, sliding it in and out and
 * switching it between the brush row and the palette row. The rubber button is enabled only while
 * the paint view has strokes. Any menu item other than home compresses the drawing cache and
 * passes it, with the file name, to the host's SendAttachmentCallback.
 */
package as.leap;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import as.leap.utils.BitmapUtils;
import as.leap.utils.ResourcesUtils;
import as.leap.utils.ViewSelectedObserver;
import as.leap.views.PaintImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;

import unnamed.BrushClickListener;

public class LASDrawingFragment extends Fragment {

    /**
     * Argument key under which newInstance stores the image path and onCreate reads it back.
     */
    public static final String EXTRA_PATH = "path";

    private LASActivity activity;
    private LASActionProvider actionProvider;
    private FrameLayout container;
    private PaintImageView paintView;
    private ImageButton penButton;
    private ImageButton rubberButton;
    private ImageButton colorSelectorButton;
    private LinearLayout palletScrollView;
    private LinearLayout palletContainer;
    private LinearLayout brushContainer;

    /**
     * Null when the fragment was created without arguments, for example not through newInstance.
     */
    private String path;
    private Bitmap bitmap;

    /**
     * Holds the palette swatches registered in initPalette, so a tap can mark one swatch as
     * selected.
     */
    private ViewSelectedObserver palletObserver;
    /**
     * Holds the brush dots registered in initBrush; it is also exposed through getBrushObserver.
     */
    private ViewSelectedObserver brushObserver;

    /**
     * Set in onAttach and cleared in onDetach, so sending only works while the fragment is
     * attached.
     */
    private SendAttachmentCallback callback;

    public interface SelectBitmapCallback {
        void onBitmapSelected(Pair<Integer, String> selected);
    }

    public interface SendAttachmentCallback {
        void onAttachmentSend(String filename, byte[] content);
    }

    public static LASDrawingFragment newInstance(String path) {
        LASDrawingFragment f = new LASDrawingFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_PATH, path);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();

        if (args != null) {
            path = args.getString(EXTRA_PATH);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a LASActivity; any other activity makes this cast throw
        // ClassCastException.
        activity = (LASActivity) getActivity();
        actionProvider = new LASActionProvider(activity);
        return inflater.inflate(ResourcesUtils.layout("las_hc_fragment_drawing"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The bitmap must be decoded before initPaintView, which shows it in the paint view.
        bitmap = BitmapUtils.decodeFile(activity, path);

        // init views.
        initViews(view);

        // init paint view.
        initPaintView();

        // init pallet
        initPalette();

        // init brushes
        initBrush();

        rubberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After paintView.cancel(), the rubber disables itself once isDrawed reports
                // nothing left; the drawing callback in initPaintView enables it again.
                paintView.cancel();
                if (!paintView.isDrawed()) {
                    rubberButton.setEnabled(false);
                }
            }
        });

        colorSelectorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation slideIn = AnimationUtils.loadAnimation(activity, ResourcesUtils.anim("las_hc_slide_in_bottom"));
                Animation slideOut = AnimationUtils.loadAnimation(activity, ResourcesUtils.anim("las_hc_slide_out_bottom"));
                // The panel has three states: hidden, showing the palette, or showing the brushes.
                // A tap while the palette shows hides the whole panel. A tap while the brushes
                // show swaps in the palette. A tap while hidden opens the panel on the palette.
                if (palletScrollView.getVisibility() == View.VISIBLE) {
                    if (palletContainer.getVisibility() == View.VISIBLE) {
                        palletScrollView.startAnimation(slideOut);
                        brushContainer.setVisibility(View.GONE);
                        palletScrollView.setVisibility(View.GONE);
                        palletContainer.setVisibility(View.GONE);
                    } else {
                        palletContainer.startAnimation(slideIn);
                        palletContainer.setVisibility(View.VISIBLE);
                        brushContainer.clearAnimation();
                        brushContainer.setVisibility(View.GONE);
                    }
                    return;
                }

                palletScrollView.startAnimation(slideIn);
                brushContainer.setVisibility(View.GONE);
                palletScrollView.setVisibility(View.VISIBLE);
                palletContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initViews(View view) {
        container = (FrameLayout) ResourcesUtils.find(view, "las_drawing_container");
        penButton = (ImageButton) ResourcesUtils.find(view, "las_btnPen");
        rubberButton = (ImageButton) ResourcesUtils.find(view, "las_btnRubber");
        colorSelectorButton = (ImageButton) ResourcesUtils.find(view, "las_btnColorSelector");
        palletScrollView = (LinearLayout) ResourcesUtils.find(view, "las_pallet_scrollView");
        palletContainer = (LinearLayout) ResourcesUtils.find(view, "las_pallet_container");
        brushContainer = (LinearLayout) ResourcesUtils.find(view, "las_brush_container");
        // All panels start hidden, and the rubber stays disabled until the first stroke.
        palletScrollView.setVisibility(View.GONE);
        brushContainer.setVisibility(View.GONE);
        palletContainer.setVisibility(View.GONE);
        rubberButton.setEnabled(false);
    }

    private void initPaintView() {
        paintView = new PaintImageView(activity);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        paintView.setLayoutParams(lp);
        paintView.setImageBitmap(bitmap);
        paintView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The drawing cache has to be on: getDrawingCache returns null when caching is disabled,
        // and onOptionsItemSelected reads the drawn image from it.
        paintView.setDrawingCacheEnabled(true);

        container.addView(paintView);
        paintView.setOnDrawingCallback(new PaintImageView.DrawingCallback() {
            public void onDrawing() {
                // Runs on each drawing event, but the rubber button changes state only on the
                // first stroke after it was disabled.
                if (!rubberButton.isEnabled()) {
                    rubberButton.setEnabled(true);
                }
            }
        });
    }

    private void initPalette() {
        palletObserver = new ViewSelectedObserver();
        // -1 means no default colour has been chosen yet. As an ARGB int it is opaque white, so
        // with an empty palette the paint colour ends up white.
        int color = -1;
        String[] palette = activity.getResources().getStringArray(ResourcesUtils.array("las_hc_palette"));
        for (String c : palette) {
            // Declared final so each click listener keeps its own swatch colour. For example,
            // "#FF0000" parses to 0xFFFF0000.
            final int entryColor = Color.parseColor(c);
            ImageView iv = (ImageView) LayoutInflater.from(activity).inflate(ResourcesUtils.layout("las_hc_drawing_pallet_item"), palletContainer, false);
            iv.setImageDrawable(new ColorDrawable(entryColor));
            palletContainer.addView(iv);
            palletObserver.register(iv);
            // Takes the swatch as the default while no colour has been chosen, so normally only
            // the first entry is marked selected.
            if (color == -1) {
                color = entryColor;
                palletObserver.notifySelected(iv);
            }
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap sets the paint colour, shows the colour on the selector button and
                    // moves the selection mark to this swatch.
                    paintView.setColor(entryColor);
                    colorSelectorButton.setImageDrawable(new ColorDrawable(entryColor));
                    palletObserver.notifySelected(v);
                }
            });
        }

        // Sets the paint and the button to the default found in the loop, so both agree before any
        // tap.
        paintView.setColor(color);
        colorSelectorButton.setImageDrawable(new ColorDrawable(color));
    }

    /**
     * Adds one brush per size, from the default size up, and selects the default; the pen button
     * toggles the brushes as the colour button toggles the palette.
     */
    private void initBrush() {
        brushObserver = new ViewSelectedObserver();
        int defaultSize = ResourcesUtils.dimen("las_hc_default_brush_size");
        for (int i = 1; i <= 4; i++) {
            ShapeDrawable dot = new ShapeDrawable(new OvalShape());
            // The dot for step i is defaultSize times i. For a value of 5, the four dots are 5,
            // 10, 15 and 20 across.
            dot.setIntrinsicWidth(defaultSize * i);
            dot.setIntrinsicHeight(defaultSize * i);
            dot.getPaint().setColor(Color.DKGRAY);
            ImageView iv = (ImageView) LayoutInflater.from(activity).inflate(ResourcesUtils.layout("las_hc_drawing_pallet_item"), brushContainer, false);
            // CENTER draws each dot at its intrinsic size without scaling, so the dots keep their
            // different sizes inside same-sized item views.
            iv.setScaleType(ImageView.ScaleType.CENTER);
            iv.setImageDrawable(dot);
            brushContainer.addView(iv);
            brushObserver.register(iv);
            if (i == 1) {
                brushObserver.notifySelected(iv);
            }
            // Each listener gets this fragment and its own size; the static accessors below give
            // it the paint view and brush observer.
            iv.setOnClickListener(new BrushClickListener(this, defaultSize * i));
        }
        penButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation slideIn = AnimationUtils.loadAnimation(activity, ResourcesUtils.anim("las_hc_slide_in_bottom"));
                Animation slideOut = AnimationUtils.loadAnimation(activity, ResourcesUtils.anim("las_hc_slide_out_bottom"));
                // Mirrors the colour button with the rows swapped. A tap while the brushes show
                // hides the panel, a tap while the palette shows swaps in the brushes, and a tap
                // while hidden opens the panel on the brushes.
                if (palletScrollView.getVisibility() == View.VISIBLE) {
                    if (brushContainer.getVisibility() == View.VISIBLE) {
                        palletScrollView.startAnimation(slideOut);
                        palletContainer.setVisibility(View.GONE);
                        palletScrollView.setVisibility(View.GONE);
                        brushContainer.setVisibility(View.GONE);
                    } else {
                        brushContainer.startAnimation(slideIn);
                        brushContainer.setVisibility(View.VISIBLE);
                        palletContainer.clearAnimation();
                        palletContainer.setVisibility(View.GONE);
                    }
                    return;
                }

                palletScrollView.startAnimation(slideIn);
                palletContainer.setVisibility(View.GONE);
                palletScrollView.setVisibility(View.VISIBLE);
                brushContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        actionProvider.provideMenu(inflater, menu)
                .provideSend();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the hosting activity. Every other item sends the current drawing.
        if (item.getItemId() == android.R.id.home) {
            activity.finish();
            return true;
        }

        Bitmap bitmap = paintView.getDrawingCache();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The rendered view, strokes included, is encoded as JPEG at quality 100 whatever the
        // source file's format was.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bytes = baos.toByteArray();

        File file = new File(path);

        // Only the last path segment is sent as the name. For example, a path ending in
        // /photos/shot.png gives shot.png.
        String filename = file.getName();
        callback.onAttachmentSend(filename, bytes);
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement SendAttachmentCallback; otherwise this cast throws
        // ClassCastException.
        this.callback = (SendAttachmentCallback)activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.callback = null;
    }

    //Mark: - accessors used by the brush click listener
    public static PaintImageView getPaintView(LASDrawingFragment fragment) {
        return fragment.paintView;
    }

    public static ViewSelectedObserver getBrushObserver(LASDrawingFragment fragment) {
        return fragment.brushObserver;
    }
}
