/*
 * Checks the active network through ConnectivityManager, then either starts a view intent for the
 * store listing from MainScreen.currentActivity or builds the alert on the view's context.
 */
package com.alreno.photoscannerpdftrial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.photomyne.albumscanner.R;

/**
 * Opens the store page for rating when a network is connected, and shows a please-connect alert
 * otherwise.
 */
class GalleryViewRateAppClickListener implements DialogInterface.OnClickListener {
    final GalleryView view;

    GalleryViewRateAppClickListener(GalleryView view) {
        this.view=view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ConnectivityManager connMgr = (ConnectivityManager) view.getContext().getSystemService(Activity.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, so a null result counts as
        // offline.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            try {
                // The market scheme is tried first. If no app resolves it,
                // ActivityNotFoundException leads to the https store page instead, which a browser
                // can open.
                MainScreen.currentActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.example.app")));
            } catch (ActivityNotFoundException anfe) {
                MainScreen.currentActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.example.app")));
            }
        }
        else {
            // The alert's OK button uses GalleryViewInternetAlertListener, whose empty onClick
            // means OK only closes the alert.
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle(view.getContext().getString(R.string.pleaseConnectToInternet));
            builder.setPositiveButton("Ok", new GalleryViewInternetAlertListener(this));
            builder.show();
        }
    }
}
