/*
 * Animates owner.cropRect in place toward a small rectangle around owner.tmpVec. It sleeps between
 * steps, so it belongs off the UI thread. Each step posts message 0 to owner.handler to request a
 * redraw, and drawing reads the same cropRect while it changes.
 */
package com.alreno.photoscannerpdftrial.ForDimensions;

import java.util.concurrent.TimeUnit;

/**
 * Runnable responsible for animating the zoom-in transition.
 *
 * <p>This class animates the crop rectangle from the current
 * visible region to the target zoom rectangle around the zoom center.</p>
 *
 */
class ZoomInRunnable implements Runnable {
    final Dimensions owner;
    ZoomInRunnable(Dimensions owner) {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        long min_time = 0;
        long max_time = 150;
        long delta_time = 1;
        int W, H;
        // Reads the scaled bitmap when usingScaled is set, otherwise the main one. The chosen
        // bitmap must not be null.
        if (owner.usingScaled) W = Dimensions.editedBitmap.getWidth();
        else W = Dimensions.mainBitmap.getWidth();

        if (owner.usingScaled) H = Dimensions.editedBitmap.getHeight();
        else H = Dimensions.mainBitmap.getHeight();

        // Half-sizes are a tenth of the current crop, so the target is a fifth of its size. For
        // example, a crop 1000 wide ends 200 wide.
        float margin_x = (owner.cropRect.right - owner.cropRect.left) / 10;
        float margin_y = (owner.cropRect.bottom - owner.cropRect.top) / 10;

        // Clamps the centre in place so the target rectangle stays within 0..W and 0..H.
        if (owner.tmpVec.x + margin_x > W) owner.tmpVec.x = W - margin_x;
        if (owner.tmpVec.x - margin_x < 0) owner.tmpVec.x = margin_x;
        if (owner.tmpVec.y + margin_y > H) owner.tmpVec.y = H - margin_y;
        if (owner.tmpVec.y - margin_y < 0) owner.tmpVec.y = margin_y;

        // Each edge moves its distance split over 150 steps. For W=1000, centre x 300 and margin
        // 100, left grows about 1.33 per step and right shrinks (1000-400)/150 = 4.
        float a = ((owner.tmpVec.x - margin_x) / (max_time / delta_time));
        float c = ((W - (owner.tmpVec.x + margin_x)) / (max_time / delta_time));

        float b = (owner.tmpVec.y - margin_y) / (max_time / delta_time);
        float d = (H - (owner.tmpVec.y + margin_y)) / (max_time / delta_time);
        // An interrupt is only logged, and the loop keeps going.
        for (; min_time < max_time; min_time += delta_time) {
            try {
                TimeUnit.MILLISECONDS.sleep(delta_time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Shrink crop margins gradually toward target zoom region.
            owner.cropRect.left += a;
            owner.cropRect.right -= c;
            owner.cropRect.top += b;
            owner.cropRect.bottom -= d;

            // Request screen redraw.
            owner.handler.sendEmptyMessage(0);
        }

        // Snap to final zoom rectangle.
        owner.cropRect.left = (int) (owner.tmpVec.x - margin_x);
        // The int casts drop fractions, for example 233.9 becomes 233.
        owner.cropRect.right = (int) (owner.tmpVec.x + margin_x);
        owner.cropRect.top = (int) (owner.tmpVec.y - margin_y);
        owner.cropRect.bottom = (int) (owner.tmpVec.y + margin_y);
    }
}
