/*
 * Animates the zoomer's visible rectangle back out to the whole image in 150 one-millisecond steps
 * on a background thread, then resets the zoomer's state and allows pager swiping again.
 */
package com.alreno.photoscannerpdftrial.ForCheckContour;

import com.alreno.photoscannerpdftrial.ForSlider.CustomViewPager;
import com.alreno.photoscannerpdftrial.ForSlider.PagerActivity;

import java.util.concurrent.TimeUnit;

//task to animate the view back to the whole image
class ZoomResetTask implements Runnable {

    final ImageZoomer owner;

    ZoomResetTask(ImageZoomer foo){
        owner = foo;
    }

    @Override
    public void run() {

        final long duration = 150;
        final long frames = duration / 1;

        // Each edge moves by its distance to the full-image edge divided by the frames; for
        // example, left 300 moves 2 per step.
        float deltaLeft = owner.visibleRect.left / frames;
        float deltaRight = (owner.imageWidth - owner.visibleRect.right) / frames;
        float deltaTop = owner.visibleRect.top / frames;
        float deltaBottom = (owner.imageHeight - owner.visibleRect.bottom) / frames;

        for (long i = 0; i < duration; i += 1) {

            try {
                TimeUnit.MILLISECONDS.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            owner.visibleRect.left -= deltaLeft;
            owner.visibleRect.right += deltaRight;
            owner.visibleRect.top -= deltaTop;
            owner.visibleRect.bottom += deltaBottom;

            // Pass on the UI thread
            owner.redrawHandler.sendEmptyMessage(0);
        }

        // Sets the exact full bounds, clearing the float drift, and clears zoomedIn and animating.
        owner.resetView();

        if(PagerActivity.pager!=null)
            CustomViewPager.swipeable = true;
    }
}
