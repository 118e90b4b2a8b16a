// Stand-in for outside code: yuku.ambilwarna.AmbilWarnaDialog (AmbilWarna colour picker, not served).
// A small working colour picker: an AlertDialog with a preview swatch and hue / saturation / value
// (and, if asked for, alpha) seek bars. OK hands the chosen colour to onOk, Cancel or Back calls onCancel.
package yuku.ambilwarna;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A colour picker built from hue, saturation, value and, if asked for, alpha seek bars, unlike the
 * AmbilWarna library's dialog, which picks saturation and value on a square beside a hue strip. As
 * in the library, OK hands the colour to onOk, and Cancel or Back calls onCancel.
 */
public class AmbilWarnaDialog {

    public interface OnAmbilWarnaListener {
        void onCancel(AmbilWarnaDialog dialog);

        void onOk(AmbilWarnaDialog dialog, int color);
    }

    final OnAmbilWarnaListener listener;
    final boolean supportsAlpha;
    final AlertDialog dialog;
    final View preview;
    final SeekBar hueBar;
    final SeekBar saturationBar;
    final SeekBar valueBar;
    final SeekBar alphaBar;

    public AmbilWarnaDialog(Context context, int color, boolean supportsAlpha, OnAmbilWarnaListener listener) {
        this.listener = listener;
        this.supportsAlpha = supportsAlpha;
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        ChangeHandler handler = new ChangeHandler();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);

        preview = new View(context);
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3 * pad));
        hueBar = addBar(context, layout, 360, Math.round(hsv[0]), handler);
        saturationBar = addBar(context, layout, 100, Math.round(hsv[1] * 100), handler);
        valueBar = addBar(context, layout, 100, Math.round(hsv[2] * 100), handler);
        alphaBar = supportsAlpha ? addBar(context, layout, 255, Color.alpha(color), handler) : null;
        preview.setBackgroundColor(getColor());

        dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, handler)
                .setNegativeButton(android.R.string.cancel, handler)
                .setOnCancelListener(handler)
                .create();
    }

    private static SeekBar addBar(Context context, LinearLayout layout, int max, int progress, ChangeHandler handler) {
        SeekBar bar = new SeekBar(context);
        bar.setMax(max);
        bar.setProgress(progress);
        bar.setOnSeekBarChangeListener(handler);
        layout.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return bar;
    }

    /** The colour the bars show now. */
    int getColor() {
        float[] hsv = {hueBar.getProgress() % 360, saturationBar.getProgress() / 100f, valueBar.getProgress() / 100f};
        int alpha = alphaBar != null ? alphaBar.getProgress() : 255;
        return Color.HSVToColor(alpha, hsv);
    }

    public void show() {
        dialog.show();
    }

    /** Updates the preview while dragging and reports the result of the dialog buttons. */
    class ChangeHandler implements SeekBar.OnSeekBarChangeListener, DialogInterface.OnClickListener,
            DialogInterface.OnCancelListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (preview != null && hueBar != null && saturationBar != null && valueBar != null
                    && (!supportsAlpha || alphaBar != null)) {
                preview.setBackgroundColor(getColor());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onClick(DialogInterface d, int which) {
            if (listener == null) return;
            if (which == DialogInterface.BUTTON_POSITIVE) {
                listener.onOk(AmbilWarnaDialog.this, getColor());
            } else {
                listener.onCancel(AmbilWarnaDialog.this);
            }
        }

        @Override
        public void onCancel(DialogInterface d) {
            if (listener != null) listener.onCancel(AmbilWarnaDialog.this);
        }
    }
}
