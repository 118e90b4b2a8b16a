/*
 * Wraps one edit-mode button. It inflates a landscape or portrait button layout according to
 * MainScreen.screenOrientation and keeps the inflated child, which callers get through getView to
 * attach listeners, and whose label setText changes.
 */
package com.alreno.photoscannerpdftrial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.photomyne.albumscanner.R;

public class EditModeButtonView extends RelativeLayout {

    private View view;

    public EditModeButtonView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public EditModeButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    /**
     * The portrait layout is inflated first as a default, so an orientation other than 0 or 1
     * still gets a child. Orientation 1 inflates the portrait layout a second time.
     */
    private void inflateLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.editmodebuttonviewportrait, null, false);
        if (MainScreen.screenOrientation ==0)
            v = inflater.inflate(R.layout.editmodebuttonview, null, false);
        if (MainScreen.screenOrientation==1)
            v = inflater.inflate(R.layout.editmodebuttonviewportrait, null, false);
        addView(v);
        view = v;
    }

    public View getView() {
        return view;
    }

    public void setText(String text) {
        ((TextView) view.findViewById(R.id.textForButton)).setText(text);
    }
}
