package com.alreno.photoscannerpdftrial.ForShareView;

import com.alreno.photoscannerpdftrial.Utils.ProgressListener;

/**
 * Hands the engine's progress (reported every 100 ms off the UI thread) to the task.
 */
class PageOcrProgressListener implements ProgressListener {
    final PageOcrTask task;

    PageOcrProgressListener(PageOcrTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(int percent) {
        task.reportProgress(percent);
    }
}
