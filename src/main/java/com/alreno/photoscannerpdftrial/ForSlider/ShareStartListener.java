/*
 * Runs when the wait for the high-quality bitmap ends, for either completion reason. It sets
 * ShareDocumentActivity's static shareMode to PAGER and starts that activity.
 */
package com.alreno.photoscannerpdftrial.ForSlider;

import android.content.Intent;

import com.alreno.photoscannerpdftrial.Utils.CompletionType;
import com.alreno.photoscannerpdftrial.ShareDocumentActivity;
import com.alreno.photoscannerpdftrial.ShareDocumentMode;

class ShareStartListener implements PagerListener{
    final ShareLoadTouchListener touchListener;

    ShareStartListener(ShareLoadTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void onPageChanged(PagerView pageView, CompletionType reason) {
        // The mode is passed through a static field rather than an intent extra, so it must be set
        // before startActivity.
        ShareDocumentActivity.shareMode = ShareDocumentMode.PAGER;
        Intent i = new Intent(touchListener.activity, ShareDocumentActivity.class);
        touchListener.activity.startActivity(i);
    }
}
