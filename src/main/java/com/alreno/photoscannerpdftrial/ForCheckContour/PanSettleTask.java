/*
 * Animates a double-tap zoom on a background thread by shrinking the zoomer's visible rectangle
 * towards a window centred on imageOffset, 2/zoomLevel of its current size, in 150 one-millisecond
 * steps. Each step asks redrawHandler to redraw, and at the end the rectangle is snapped to
 * whole-pixel bounds and animating is cleared. startZoomAnimation sets zoomLevel and imageOffset
 * before starting this task.
 */
package com.alreno.photoscannerpdftrial.ForCheckContour;

import java.util.concurrent.TimeUnit;

class PanSettleTask implements Runnable {

    final ImageZoomer owner;

    PanSettleTask(ImageZoomer foo){
        owner = foo;
    }

    @Override
    public void run() {

        final long duration = 150;
        final long frames = duration / 1;

        float oWidth = owner.visibleRect.width();
        float oHeight = owner.visibleRect.height();
        // Half-extents of the target window; for example, a width of 1000 at zoomLevel 10 gives
        // 100, so the final window is 200 wide.
        float hWidth = oWidth / owner.zoomLevel;
        float hHeight = oHeight / owner.zoomLevel;

        // Shift the centre so the window stays inside the image; for example, imageWidth 1000,
        // hWidth 100 and x 950 move x to 900.
        if (owner.imageOffset.x + hWidth > owner.imageWidth) {
            owner.imageOffset.x = owner.imageWidth - hWidth;
        }
        if (owner.imageOffset.x - hWidth < 0) {
            owner.imageOffset.x = hWidth;
        }
        if (owner.imageOffset.y + hHeight > owner.imageHeight) {
            owner.imageOffset.y = owner.imageHeight - hHeight;
        }
        if (owner.imageOffset.y - hHeight < 0) {
            owner.imageOffset.y = hHeight;
        }

        // Each delta is the distance from the full-image edge (0 or imageWidth/imageHeight) to the
        // target edge, split over the frames.
        float deltaLeft = (owner.imageOffset.x - hWidth) / frames;
        float deltaRight = (owner.imageWidth - (owner.imageOffset.x + hWidth)) / frames;
        float deltaTop = (owner.imageOffset.y - hHeight) / frames;
        float deltaBottom = (owner.imageHeight - (owner.imageOffset.y + hHeight)) / frames;

        for (long i = 0; i < duration; i += 1) {
            try {
                // An interrupt is only logged; the loop keeps going.
                TimeUnit.MILLISECONDS.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            owner.visibleRect.left += deltaLeft;
            owner.visibleRect.right -= deltaRight;
            owner.visibleRect.top += deltaTop;
            owner.visibleRect.bottom -= deltaBottom;

            owner.redrawHandler.sendEmptyMessage(0);
        }
        // Set the exact target so the rounding drift from the summed float steps is discarded.
        owner.visibleRect.left = (int) (owner.imageOffset.x - hWidth);
        owner.visibleRect.right = (int) (owner.imageOffset.x + hWidth);
        owner.visibleRect.top = (int) (owner.imageOffset.y - hHeight);
        owner.visibleRect.bottom = (int) (owner.imageOffset.y + hHeight);

        owner.animating = false;
    }
}
