/*
 * Animates editText.displayRect outward to the full bitmap bounds in 150 steps about 1 ms apart,
 * sending a redraw message through redrawHandler after each step. It then sets the rectangle
 * exactly to the bitmap and clears transformed.
 */
package com.alreno.photoscannerpdftrial.ForEditTextImage;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;

import java.util.concurrent.TimeUnit;

// animates the display rect back to the full bitmap
class RectExpandRunnable implements Runnable {
    final EditTextImage editText;
    RectExpandRunnable(EditTextImage editText) {
        this.editText = editText;
    }

    @Override
    public void run() {
        final long cnt = 150, period = 1;

        long i;

        int bw = (editText.useMainBitmap ? Dimensions.mainBitmap : Dimensions.editedBitmap).getWidth(), bh = (editText.useMainBitmap ? Dimensions.mainBitmap : Dimensions.editedBitmap).getHeight();

        // Each edge moves 1/150 of its distance to the matching bitmap edge per step. For example,
        // left 300 moves 2 per step.
        float   leftStep = editText.displayRect.left/cnt,
                rightStep = (bw - editText.displayRect.right)/cnt,
                topStep = editText.displayRect.top/cnt,
                bottomStep = (bh - editText.displayRect.bottom)/cnt;

        for (i = 0; i < cnt; i++) {
            try {
                TimeUnit.MILLISECONDS.sleep(period);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            editText.displayRect.left -= leftStep;
            editText.displayRect.right += rightStep;
            editText.displayRect.top -= topStep;
            editText.displayRect.bottom += bottomStep;
            editText.redrawHandler.sendEmptyMessage(0);
        }
        // Exact assignment removes any drift left by the float steps, so the final state is always
        // the full bitmap.
        editText.displayRect.left = 0;
        editText.displayRect.right = bw;
        editText.displayRect.top = 0;
        editText.displayRect.bottom = bh;
        editText.transformed = false;
    }
}
