package com.alreno.photoscannerpdftrial;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The composite button of the landscape document panel: an EditModeButtonView, whose landscape
 * layout holds imageForButtonLayout, imageForButton and buttonName.
 */
public class CustomCompositButton extends EditModeButtonView {

    public CustomCompositButton(Context context) {
        super(context);
    }

    public CustomCompositButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
