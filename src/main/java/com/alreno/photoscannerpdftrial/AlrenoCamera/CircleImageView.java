/*
 * Keeps a circular clip path that is rebuilt on every size change and wrapped around the normal
 * ImageView drawing, so nothing outside the circle is painted.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

// an ImageView drawn inside the largest circle that fits its bounds; the camera screens use it
// as the round background of the flash button
public class CircleImageView extends ImageView {
    private final Path clipPath = new Path();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The circle is fitted to the content box, not the whole view: a 100 by 60 view with 10 px
        // padding on each side gives an 80 by 40 box, centre (50, 30) and radius 20.
        float contentW = w - getPaddingLeft() - getPaddingRight();
        float contentH = h - getPaddingTop() - getPaddingBottom();
        // Without reset each resize would add one more circle to the same path.
        clipPath.reset();
        clipPath.addCircle(getPaddingLeft() + contentW / 2f, getPaddingTop() + contentH / 2f,
                Math.min(contentW, contentH) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Restoring to the saved count drops the clip again, so it does not carry over to what the
        // canvas draws after this view.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
