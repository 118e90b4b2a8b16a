package com.alreno.photoscannerpdftrial.ForDimensions;

import java.util.concurrent.TimeUnit;

/**
 * Runnable responsible for animating the zoom-out transition.
 *
 * <p>This class expands the crop rectangle back to the full
 * image bounds over a fixed number of steps.</p>
 *
 */
class ZoomOutRunnable implements Runnable {
    final Dimensions owner;
    ZoomOutRunnable(Dimensions owner) {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        long min_time = 0;
        long max_time = 150;
        long delta_time = 1;
        int W, H;
        if (owner.usingScaled) W = Dimensions.editedBitmap.getWidth();
        else W = Dimensions.mainBitmap.getWidth();

        if (owner.usingScaled) H = Dimensions.editedBitmap.getHeight();
        else H = Dimensions.mainBitmap.getHeight();

        // Steps run from the current edges out to the image bounds. A left edge of 300 moves 2 per
        // step.
        float a = owner.cropRect.left / (max_time / delta_time);
        float c = (W - owner.cropRect.right) / (max_time / delta_time);

        float b = owner.cropRect.top / (max_time / delta_time);
        float d = (H - owner.cropRect.bottom) / (max_time / delta_time);
        for (; min_time < max_time; min_time += delta_time) {
            try {
                // An interrupt is only logged, and the animation keeps running.
                TimeUnit.MILLISECONDS.sleep(delta_time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Expand crop rectangle step-by-step toward full image dimensions.
            owner.cropRect.left -= a;
            owner.cropRect.right += c;
            owner.cropRect.top -= b;
            owner.cropRect.bottom += d;

            // Request screen redraw.
            owner.handler.sendEmptyMessage(0);
        }

        // Set exact full-image bounds at the end.
        owner.cropRect.left = 0;
        owner.cropRect.right = W;
        owner.cropRect.top = 0;
        owner.cropRect.bottom = H;
        // Cleared only after the full bounds are set, so a double tap during the animation still
        // sees the zoomed-in state.
        Dimensions.isCropDragging = false;
    }
}
