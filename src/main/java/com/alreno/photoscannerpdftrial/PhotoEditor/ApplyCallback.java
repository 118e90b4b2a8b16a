/*
 * Exits the photo view's current tool as soon as that tool reports its apply step finished,
 * whatever result code it passes.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

class ApplyCallback implements ApplyListener {

    final ApplyTouchListener touchListener;

    ApplyCallback(ApplyTouchListener touchListener){
        this.touchListener = touchListener;
    }

    @Override
    public void onApplyFinished(int result) {
        touchListener.activity.exitTool(
                touchListener.activity.photoView.currentTool);
    }

}
