package com.alreno.photoscannerpdftrial.ForFilters;

import android.os.AsyncTask;
import android.util.Log;

// an asyncTask class for checking if task must do restoring bitmap
class WaitFastBackTask extends AsyncTask<Void, Void, Void> {
    private final long fastBackDelay = 300;
    private final FilterActivity activity;

    WaitFastBackTask(FilterActivity activity){
        this.activity = activity;
    }

    // background step before checking pushed back button (does no work)
    private Void waitInBackground(Void... params){
        // The round trip through a pool thread defers the state check to a later main-thread turn,
        // so back presses already queued are handled first.
        return null;
    }

    //called after waiting for checking pushed back button
    private void onWaitFinished(Void param){
        // Back pressed right after returning from sharing closes the activity without reloading
        // the image.
        if (activity.state == FilterState.WAITING_FINISH_AFTER_INTERRUPTION) {
            activity.state = FilterState.FINISH;
            Log.e("TEST", "interruption of loading task (FilterActivity) in waitingFastBackButtonPressed");
            activity.finish();
        } else {
            // Otherwise the saved image is reloaded and filtered again.
            activity.restoreBitmap();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return waitInBackground(params);
    }

    @Override
    protected void onPostExecute(Void param) {
        onWaitFinished(param);
    }
}
