/*
 * Zooms editText.displayRect in toward editText.pivot in 150 steps about 1 ms apart, sending a
 * redraw message after each step. It ends as a rectangle one fifth of the starting width and
 * height, centred on the pivot. The pivot is first moved so that this target fits inside the
 * bitmap.
 */
package com.alreno.photoscannerpdftrial.ForEditTextImage;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;

import java.util.concurrent.TimeUnit;

// runnable for animated zoom
class RectShrinkRunnable implements Runnable {

    final EditTextImage editText;

    RectShrinkRunnable(EditTextImage editText) {
        this.editText = editText;
    }


    @Override
    public void run() {
        final long cnt = 150, period = 1;
        long i;

        int bw = (editText.useMainBitmap ? Dimensions.mainBitmap : Dimensions.editedBitmap).getWidth(), bh = (editText.useMainBitmap ? Dimensions.mainBitmap : Dimensions.editedBitmap).getHeight();

        // w0 and h0 are half the target size. For example, a width of 1000 gives w0 100, so the
        // target is 200 wide.
        float w = editText.displayRect.right - editText.displayRect.left,
                h = editText.displayRect.bottom - editText.displayRect.top,
                w0 = w/10,
                h0 = h/10;

        // The pivot is pulled back so the target stays inside the bitmap. For example, bw 1000, w0
        // 100 and pivot.x 950 give pivot.x 900.
        if(editText.pivot.x + w0 > bw) editText.pivot.x = bw - w0;
        if(editText.pivot.x - w0 < 0) editText.pivot.x = w0;
        if(editText.pivot.y + h0 > bh) editText.pivot.y = bh - h0;
        if(editText.pivot.y - h0 < 0) editText.pivot.y = h0;

        // Each step is 1/150 of the distance from a bitmap edge to the matching target edge; the
        // edges move from wherever displayRect currently is.
        float   leftStep = (editText.pivot.x - w0)/cnt,
                rightStep = (bw - (editText.pivot.x + w0))/cnt,
                topStep = (editText.pivot.y - h0)/cnt,
                bottomStep = (bh - (editText.pivot.y + h0))/cnt;

        for (i = 0; i < cnt; i++) {
            try {
                TimeUnit.MILLISECONDS.sleep(period);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            editText.displayRect.left += leftStep;
            editText.displayRect.right -= rightStep;
            editText.displayRect.top += topStep;
            editText.displayRect.bottom -= bottomStep;
            editText.redrawHandler.sendEmptyMessage(0);
        }
        // The int casts truncate the final edges to whole pixels.
        editText.displayRect.left = (int) (editText.pivot.x - w0);
        editText.displayRect.right = (int) (editText.pivot.x + w0);
        editText.displayRect.top = (int) (editText.pivot.y - h0);
        editText.displayRect.bottom = (int) (editText.pivot.y + h0);
    }
}
