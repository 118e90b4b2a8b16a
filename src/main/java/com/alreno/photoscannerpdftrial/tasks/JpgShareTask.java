/*
 * Saves a bitmap as a JPG under recentPagesPath, named after the subject, and sends it to one
 * fixed target activity. onPreExecute shows the progress bar, and doInBackground writes the file,
 * setting failed on an I/O error. onPostExecute hides the bar, then either shows an error toast or
 * registers the file with the media scanner and starts an ACTION_SEND intent aimed at the activity
 * in GalleryView.resolveInfo.
 */
package com.alreno.photoscannerpdftrial.tasks;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.GalleryView;
import com.alreno.photoscannerpdftrial.MainScreen;
import com.alreno.photoscannerpdftrial.ShareDocumentActivity;
import com.alreno.photoscannerpdftrial.SingleFileScanner;
import com.alreno.photoscannerpdftrial.Utils.SingleToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class JpgShareTask extends AsyncTask<Void, Void, Void> {
        private final Bitmap bitmap;
        private final String subject;
        String filePath;
        /**
         * Set in doInBackground and read in onPostExecute to choose between the error toast and
         * sending.
         */
        boolean failed;

    JpgShareTask(String subject, Bitmap bitmap){
        this.subject=subject;
        this.bitmap=bitmap;
    }

        protected void onPreExecute() {
            failed=false;
            ShareDocumentActivity.filterProgressBar.setVisibility (View.VISIBLE);
        }

        protected Void doInBackground(Void... params) {

            // The subject is also the file name: subject "scan" gives recentPagesPath +
            // "scan.jpg", so recentPagesPath must end with a separator.
            filePath = new StringBuilder(String.valueOf(GalleryView.recentPagesPath)).append(subject).append(".jpg").toString();

            try {

                Bitmap localBitmap = this.bitmap;
                FileOutputStream localFileOutputStream = new FileOutputStream(filePath);
                try {
                // Without compressFlag the image is written at quality 100. With it, only
                // jpegQuality 50 or 90 writes anything; any other value leaves the file empty and
                // failed stays false.
                if (!GalleryView.compressFlag)
                    localBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                            localFileOutputStream);
                if (GalleryView.compressFlag) {
                    switch (GalleryView.jpegQuality) {
                        case 50:
                            localBitmap.compress(Bitmap.CompressFormat.JPEG, 50,
                                    localFileOutputStream);
                            break;
                        case 90:
                            localBitmap.compress(Bitmap.CompressFormat.JPEG, 90,
                                    localFileOutputStream);
                            break;
                    }
                }

                localFileOutputStream.flush();
                } finally {
                    localFileOutputStream.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                failed=true;
            } catch (IOException e) {
                e.printStackTrace();
                failed=true;
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            if (failed) {
                ShareDocumentActivity.filterProgressBar.setVisibility (View.GONE);
                SingleToast.show(ShareDocumentActivity.instance,
                        "Sending JPG image Error",
                        Toast.LENGTH_SHORT);

            } else {
                ShareDocumentActivity.filterProgressBar.setVisibility (View.GONE);
                // Adds the written file to the media store; the scanner gets its connection before
                // connect is called.
                SingleFileScanner fileScanner = new SingleFileScanner(filePath);
                MediaScannerConnection sc = new MediaScannerConnection(MainScreen.galleryView.getContext(), fileScanner);
                fileScanner.setConnection(sc);
                sc.connect();

                File uFile = new File(filePath);
                if (uFile != null) {
                    Intent email = new Intent(Intent.ACTION_SEND);
                    // The file URI goes in EXTRA_STREAM, and setClassName sends the intent
                    // straight to the activity named in resolveInfo instead of showing a chooser.
                    email.setType("*/*");
                    Uri uri = Uri.fromFile(uFile);
                    email.putExtra(Intent.EXTRA_EMAIL,
                            new String[] { "recipient@mail.example" });
                    email.putExtra(Intent.EXTRA_SUBJECT, subject);
                    email.putExtra(Intent.EXTRA_TEXT, "");
                    email.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                    MainScreen.sessionCount = 2;
                    email.setClassName(GalleryView.resolveInfo.activityInfo.packageName,
                            GalleryView.resolveInfo.activityInfo.name);
                    ShareDocumentActivity.instance.startActivity(email);
                } else {
                    SingleToast.show(ShareDocumentActivity.instance,
                            "Sending JPG image Error",
                            Toast.LENGTH_SHORT);
                }
            }
        }
    }
