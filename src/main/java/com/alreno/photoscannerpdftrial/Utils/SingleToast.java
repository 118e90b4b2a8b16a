package com.alreno.photoscannerpdftrial.Utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Keeps a single Toast instance across the application: showing a new
 * Toast cancels the previously shown one.
 */
public class SingleToast extends Toast {

    /**
     * Holds only the Toast made by the latest show() call; each call replaces it.
     */
    private static Toast currentToast = null;

    /**
     * Cancelling first means at most one toast from this method is on screen at a time.
     */
    public static void show(Context context, CharSequence text, int duration) {
        if (currentToast != null) {
            currentToast.cancel();
        }
        currentToast = Toast.makeText(context, text, duration);
        currentToast.show();
    }


    /**
     * Passes a null context to Toast; the class is used through the static show().
     */
    protected SingleToast() {
        super(null);
    }
}
