package com.alreno.photoscannerpdftrial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * The brightness panel of the edit screen: a slider that sets the brightness of the edit canvas
 * (BrightnessSeekListener). It is shown after a filter has been applied.
 */
public class BrightnessView extends LinearLayout {

    public static BrightnessView instance;

    /** Set while the slider moves; a change made from code is ignored while progressLocked. */
    public static boolean progressLocked = false;
    public static boolean isAdjusting = false;
    public static boolean visible = false;
    public static boolean brightnessOn = false;
    public static boolean contrastOn = false;

    public SeekBar seekBar;

    public BrightnessView(Context context) {
        super(context);
        initViews(context);
    }

    public BrightnessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        instance = this;
        setOrientation(HORIZONTAL);
        seekBar = new SeekBar(context);
        // Dimensions.setBrightness maps 0..100 with 50 as unchanged.
        seekBar.setMax(100);
        seekBar.setProgress(50);
        seekBar.setOnSeekBarChangeListener(new BrightnessSeekListener(this));
        addView(seekBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setVisibility(View.INVISIBLE);
    }

    public static boolean isShowing() {
        return visible;
    }

    /** Shows the slider; from now on the canvas draws the page through the brightness filter. */
    public static void show() {
        visible = true;
        brightnessOn = true;
        if (instance != null)
            instance.setVisibility(View.VISIBLE);
    }

    public static void hide() {
        visible = false;
        if (instance != null)
            instance.setVisibility(View.INVISIBLE);
    }

    /** Back to the unchanged brightness, without applying it, and hidden. */
    public static void reset() {
        progressLocked = true;
        if (instance != null)
            instance.seekBar.setProgress(50);
        progressLocked = false;
        isAdjusting = false;
        brightnessOn = false;
        contrastOn = false;
        hide();
    }
}
