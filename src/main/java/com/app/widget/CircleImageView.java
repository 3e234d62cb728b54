/*
 * Clips each draw of an ImageView to a rounded rectangle the size of the view, so the image shows
 * with rounded corners. Radii start at 0, which draws plain square corners until setRoundSize is
 * called.
 */
package com.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn with rounded corners of the radii given to setRoundSize.
 */
public class CircleImageView extends ImageView {

    private final Path clip = new Path();
    private float roundX, roundY;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRoundSize(float roundX, float roundY) {
        this.roundX = roundX;
        this.roundY = roundY;
        // Redraws so the new radii take effect.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on every draw because the view's size may have changed.
        clip.reset();
        clip.addRoundRect(0, 0, getWidth(), getHeight(), roundX, roundY,
                Path.Direction.CW);
        // Clipping before super.onDraw keeps the image inside the rounded shape.
        canvas.clipPath(clip);
        super.onDraw(canvas);
    }
}
