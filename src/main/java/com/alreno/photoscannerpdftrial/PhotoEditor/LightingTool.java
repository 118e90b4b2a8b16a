/*
 * Adjusts brightness and contrast for the photo editor, held as a colour matrix on a Paint. The
 * seek-bar and reset-button listeners call applyBrightness, applyContrast and the reset methods,
 * and each of these ends in updateColorFilter. draw previews scaledBitmap through that paint. The
 * first draw after construction or deactivate puts both sliders back at 50, and activate bakes the
 * filter into mainBitmap through LightingApplyTask unless both sliders sit at 50.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.photomyne.albumscanner.R;

public class LightingTool implements RegimeHandler {
    private SeekBar brightnessSeekBar, contrastSeekBar;
    private RelativeLayout rootLayout;
    private RelativeLayout defaultBrightnessView, defaultContrastView;
    /**
     * False until the first draw; deactivate clears it so that the next draw resets both sliders.
     */
    private boolean initialized;
    Paint paint = new Paint();
    ColorMatrix colorMatrix = new ColorMatrix();
    /**
     * Entries of the row-major 4x5 ColorMatrix, rewritten in place by updateColorFilter.
     */
    float[] matrixValues = new float[20];

    /**
     * brightness scales R, G and B, and contrast minus offset is added to each of them.
     */
    float brightness, contrast, offset;
    /**
     * Progress 50 gives 0, 60 gives 30 and 40 gives -30.
     */
    void applyContrast(int progress) {
        contrast = (progress - 50) * 3;
        updateColorFilter();
    }
    /**
     * Two linear pieces that meet at progress 50 with factor 1. Progress 75 gives brightness 2 and
     * offset 75, and 25 gives brightness 0.5 and offset -75. The offset is subtracted from the
     * added term.
     */
    final void applyBrightness(int progress) {
        if (progress > 50) {
            brightness = (progress - 25) / 25f;
            offset = progress - 50;
            offset *= 3;
        } else {
            brightness = progress / 50f;
            offset = progress - 50;
            offset *= 3;
        }
        updateColorFilter();
    }

    public LightingTool(RelativeLayout rootLayout) {
        bindViews(rootLayout);
        initialized = false;
    }
    /**
     * The views are found on the activity rather than inside rootLayout.
     */
    private void bindViews(RelativeLayout rootLayout) {
        this.rootLayout = rootLayout;
        defaultBrightnessView = (RelativeLayout) PhotoEditorActivity.instance.findViewById(R.id.pe_lighting_default_brightness);
        defaultContrastView = (RelativeLayout) PhotoEditorActivity.instance.findViewById(R.id.pe_lighting_default_contrast);
        brightnessSeekBar = (SeekBar) PhotoEditorActivity.instance.findViewById(R.id.pe_lighting_brightness);
        contrastSeekBar = (SeekBar) PhotoEditorActivity.instance.findViewById(R.id.pe_lighting_contrast);
        defaultBrightnessView.setOnTouchListener(new DefaultBrightnessTouchListener(this));
        defaultContrastView.setOnTouchListener(new DefaultContrastTouchListener(this));
        // each seek bar drives the value of the other name
        brightnessSeekBar.setOnSeekBarChangeListener(new ContrastSeekListener(this));
        contrastSeekBar.setOnSeekBarChangeListener(new BrightnessSeekListener(this));
    }

    private void resetOnFirstDraw() {
        resetValues();
    }

    /**
     * The contrast bar reaches applyBrightness through its listener only when its progress
     * changes, so the direct call still rebuilds the filter if the bar already read 50.
     */
    final void resetBrightness() {
        contrastSeekBar.setProgress(50);
        brightness = 1;
        applyBrightness(50);
    }
    /**
     * The brightness bar reaches applyContrast through its listener only when its progress
     * changes, so the direct call still rebuilds the filter if the bar already read 50.
     */
    final void resetContrast() {
        brightnessSeekBar.setProgress(50);
        contrast = 0;
        applyContrast(50);
    }
    /**
     * applyContrast(50) and applyBrightness(50) give brightness 1, contrast 0 and offset 0 again,
     * so the matrix becomes the identity and the preview shows the photo unchanged.
     */
    private void resetValues() {
        contrastSeekBar.setProgress(50);
        brightnessSeekBar.setProgress(50);
        brightness = 1;
        contrast = 0;
        offset = 0;
        applyContrast(50);
        applyBrightness(50);
    }

    /**
     * R, G and B each become brightness times the channel plus contrast minus offset, and alpha
     * passes through. For example, contrast progress 60 and brightness progress 55 give R' = 1.2R
     * + 30 - 15.
     */
    private void updateColorFilter() {
        matrixValues[0] = brightness; matrixValues[1] = 0;	matrixValues[2] = 0;	matrixValues[3] = 0; matrixValues[4] = contrast - offset;
        matrixValues[5] = 0;	matrixValues[6] = brightness; matrixValues[7] = 0;	matrixValues[8] = 0; matrixValues[9] = contrast - offset;
        matrixValues[10] = 0;	matrixValues[11] = 0;	matrixValues[12] = brightness; matrixValues[13] = 0; matrixValues[14] = contrast - offset;
        matrixValues[15] = 0;	matrixValues[16] = 0;	matrixValues[17] = 0;	matrixValues[18] = 1; matrixValues[19] = 0;

        colorMatrix.set(matrixValues);

        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

    /**
     * Both sliders at 50 means the filter is the identity.
     */
    private boolean isDefault() {
        return (brightnessSeekBar.getProgress() == 50 && contrastSeekBar.getProgress() == 50);
    }

    /**
     * Shows rootLayout and clears initialized, so the next draw resets the sliders.
     */
    @Override
    public void deactivate() {
        initialized = false;
        rootLayout.setVisibility(View.VISIBLE);
    }
    /**
     * The preview draws scaledBitmap through paint, so slider changes show without touching the
     * bitmap itself.
     */
    @Override
    public void draw(Canvas canvas) {
        if(!initialized) {
            initialized = true;
            resetOnFirstDraw();
        }
        canvas.drawBitmap(Dimensions.scaledBitmap, null, PhotoEditorView.photoContour.insetRect, paint);
    }


    ApplyListener listener;
    @Override
    public void setResultListener(ApplyListener listener) {
        this.listener = listener;
    }


    /**
     * Back is consumed only to restore the defaults when a slider has moved; at the defaults it
     * returns false so the key passes on.
     */
    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        boolean r = false;
        if (i == KeyEvent.KEYCODE_BACK)
            if(!isDefault()) {
                resetValues();
                r = true;
            }
        return r;
    }
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return false;
    }
    @Override
    public void reset() {
        rootLayout.setVisibility(View.INVISIBLE);
    }
    /**
     * At the defaults nothing is baked and the listener is told at once; otherwise
     * LightingApplyTask runs on the thread pool.
     */
    @Override
    public void activate() {
        if(isDefault())
            listener.onApplyFinished(1);
        else
            new LightingApplyTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
