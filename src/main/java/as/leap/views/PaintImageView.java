/*
 * Image view that records finger strokes as lists of points and redraws them over its image. A
 * touch-down starts a new stroke and pairs it with the current Paint, and moves and the lift add
 * points and request a redraw. Changing the color or size swaps in a new Paint, so strokes already
 * made keep their look, and cancel removes the newest stroke.
 */
package as.leap.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import as.leap.utils.ResourcesUtils;

import java.util.ArrayList;

/**
 * 画板
 */
public class PaintImageView extends ImageView {
    public interface DrawingCallback{
        public void onDrawing();
    }
    private Brush brush;
    private Paint paint;
    private DrawingCallback drawingCallback;
    /**
     * strokes and paints are parallel lists: index i in each describes the same stroke, so they
     * are always added to and removed from together.
     */
    private ArrayList<ArrayList<Point>> strokes;
    private ArrayList<Point> currentPoints;
    private ArrayList<Paint> paints;

    public PaintImageView(Context context) {
        super(context);
        super.setOnTouchListener(touchListener);

        float size = ResourcesUtils.dimen("las_hc_default_brush_size");
        brush = new Brush(size, Color.RED);
        paints = new ArrayList<Paint>();
        strokes = new ArrayList<ArrayList<Point>>();
        paint = new Paint();
        brush.update(paint);
    }

    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            Point p = new Point((int) event.getX(), (int) event.getY());

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				currentPoints = new ArrayList<Point>();
				currentPoints.add(p);
                // Strokes started between two color or size changes share this same Paint object.
                paints.add(paint);
                strokes.add(currentPoints);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                currentPoints.add(p);
                postInvalidate();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                currentPoints.add(p);
                postInvalidate();
            }
            return true;
        }

    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < paints.size(); i++) {
            ArrayList<Point> points = strokes.get(i);
            // Each stroke is drawn as segments between consecutive points, plus a dot of half the
            // stroke width at every point except the last. For points A, B and C this gives lines
            // AB and BC and dots at A and B, and a one-point stroke draws nothing.
            for(int j = 0; j < points.size() - 1; j++) {
                canvas.drawLine(points.get(j).x, points.get(j).y, points.get(j+1).x, points.get(j+1).y, paints.get(i));
                canvas.drawCircle(points.get(j).x, points.get(j).y, paints.get(i).getStrokeWidth() / 2, paints.get(i));
            }

			// Runs once for each stored stroke on every draw, so it does not run while the view
			// holds no strokes.
			if (drawingCallback != null) {
				drawingCallback.onDrawing();
			}
        }
    }

    public void setOnDrawingCallback(DrawingCallback callback) {
        drawingCallback = callback;
    }

    public void setColor(int color) {
        // Takes a new Paint instead of changing the old one, which earlier strokes still
        // reference.
        paint = new Paint();
        brush.setColor(color);
        brush.update(paint);
    }

    public int getColor() {
        return brush.getColor();
    }

    public void setBrushSize(float size) {
        paint = new Paint();
        brush.setSize(size);
        brush.update(paint);
    }

    public float getBrushSize() {
        return brush.getSize();
    }

    public void cancel() {
        // Removes only the newest stroke and does nothing when no strokes exist.
        if (paints.size() > 0) {
            strokes.remove(strokes.size() - 1);
            paints.remove(paints.size() - 1);
            postInvalidate();
        }
    }

    public boolean isDrawed() {
        return paints.size() > 0;
    }

}
