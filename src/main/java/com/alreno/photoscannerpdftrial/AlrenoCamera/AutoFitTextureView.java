/*
 * Sizes a TextureView to the largest box inside its measure spec that keeps a width:height ratio
 * given through setAspectRatio. Until both ratio parts are non-zero, it takes the full spec size.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

// extension of TextureView, that allows to adjust aspect (view dimensions) according to
// camera preview aspect
public class AutoFitTextureView extends TextureView {

    /**
     * Both parts stay zero until setAspectRatio is called, and a zero in either one makes
     * onMeasure skip the aspect fit.
     */
    private int ratioWidth = 0;
    private int ratioHeight = 0;

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Zero is accepted and switches the aspect fit off again; requestLayout makes the new ratio
     * take effect on the next measure pass.
     */
    public void setAspectRatio(int width, int height) {
        if (width < 0 || height < 0)
            throw new IllegalArgumentException("Size cannot be negative.");
        ratioWidth = width;
        ratioHeight = height;
        requestLayout();
    }

    // sets optimal measure of the texture view to display camera preview
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (0 == ratioWidth || 0 == ratioHeight) {
            setMeasuredDimension(width, height);
        } else {
            // Example: a 1080x1920 spec with ratio 3:4 gives 1920*3/4 = 1440 > 1080, so the view
            // becomes 1080 x 1080*4/3 = 1440.
            if (width < height * ratioWidth / ratioHeight) {
                setMeasuredDimension(width, width * ratioHeight / ratioWidth);
            } else {
                setMeasuredDimension(height * ratioWidth / ratioHeight, height);
            }
        }
    }

}
