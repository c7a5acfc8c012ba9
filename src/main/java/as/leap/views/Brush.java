/*
 * Holds a brush size and color and copies them onto a Paint used for drawing.
 */
package as.leap.views;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * 画刷
 */
public class Brush {
    private float size = 5.0F;
    /**
     * The defaults of 5 and red stay in place for any value a constructor does not set, so the
     * one-argument constructor always gives a red brush.
     */
    private int color = Color.RED;

    public Brush(float size, int color) {
        this.size = size;
        this.color = color;
    }

    public Brush(float size) {
        this.size = size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public float getSize() {
        return size;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Changes the given Paint in place, so any stroke still holding that Paint changes with it.
     */
    public void update(Paint paint) {
        paint.setColor(getColor());
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(getSize());
    }
}
