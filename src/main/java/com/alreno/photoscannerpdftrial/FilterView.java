package com.alreno.photoscannerpdftrial;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.photomyne.albumscanner.R;

/**
 * The filter panel of the edit screen: black and white, grey, sharpen, smooth, black and white
 * for documents, and a reset that reloads the original page. A filter runs in FilterRunnable on a
 * worker thread and reports to FilterHandler.
 */
public class FilterView extends LinearLayout {

    /** Which filters have been applied since the page was loaded, in FilterRunnable's order. */
    public static boolean[] appliedFilters = new boolean[5];
    /** Set when the original is reloaded after a reset (FilterConfirmListener). */
    public static boolean isProcessing = false;
    /** Set when a filter has just been applied; Dimensions clears it when it lays out again. */
    public static boolean justApplied = false;

    public int selectedViewId;
    public Handler handler;
    /** Error text of the last failed filter. */
    public String tag;
    public boolean clickEnabled = true;

    public FilterView(Context context) {
        super(context);
        initViews(context);
    }

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        handler = new FilterHandler(this);
        setOrientation(MainScreen.screenOrientation == 1 ? HORIZONTAL : VERTICAL);
        setBackgroundColor(Color.BLACK);
        addFilterButton(context, R.id.fvBlackAndWhite, "B&W");
        addFilterButton(context, R.id.fvGrey, "Grey");
        addFilterButton(context, R.id.fvHighEnhance, "Sharpen");
        addFilterButton(context, R.id.fvLowEnhance, "Smooth");
        addFilterButton(context, R.id.fvBlackAndWhiteForDoc, "B&W Doc");
        TextView resetButton = makeButton(context, context.getString(R.string.restoreOriginalDialogTitle));
        resetButton.setOnClickListener(new FilterResetClickListener(this));
        addView(resetButton, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    private void addFilterButton(Context context, int id, String label) {
        TextView button = makeButton(context, label);
        button.setId(id);
        button.setOnClickListener(new FilterItemClickListener(this));
        addView(button, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    private TextView makeButton(Context context, String label) {
        TextView button = new TextView(context);
        button.setText(label);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        return button;
    }

    public static void clearFilterFlags() {
        for (int i = 0; i < appliedFilters.length; i++)
            appliedFilters[i] = false;
    }

    /** Applies the filter of the tapped button, unless one is still running or loading. */
    void applyFilter(View v) {
        if (!clickEnabled || !EditModeView.filterReady || EditModeView.loadingBitmap)
            return;
        clickEnabled = false;
        EditModeView.filterReady = false;
        justApplied = true;
        selectedViewId = v.getId();
        EditModeView.progressDialog.setMessage(getContext().getString(R.string.messgPlsWt));
        EditModeView.progressDialog.show();
        new Thread(new FilterRunnable(this)).start();
    }

    /** Asks whether to drop the filters and reload the original page. */
    void confirmReset() {
        if (EditModeView.loadingBitmap)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.restoreOriginalDialogTitle);
        builder.setMessage(R.string.restoreOriginalDialogMessage);
        builder.setPositiveButton(R.string.Yes, new FilterConfirmListener(this));
        builder.setNegativeButton(R.string.No, new DismissClickListener2(this));
        builder.show();
    }
}
