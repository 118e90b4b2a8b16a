/*
 * Writes one export as a JPG at the request's outputPath. When MainScreen.adsAllowed is false, two
 * lines of trial text are first drawn into the bottom right corner. The bitmap comes from the
 * request or, if that is null, is decoded at full size from sourcePath using the shared
 * EditModeView options. The progress bar is shown before the work and hidden after it, and
 * onPostExecute shows a toast with the output path.
 */
package com.alreno.photoscannerpdftrial.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.EditModeView;
import com.alreno.photoscannerpdftrial.MainScreen;
import com.alreno.photoscannerpdftrial.ShareDocumentActivity;
import com.photomyne.albumscanner.R;

import java.io.File;
import java.io.FileOutputStream;

class TrialWatermarkTask extends AsyncTask<Void, Void, Void> {

    final JpgExportRequest request;

    TrialWatermarkTask(JpgExportRequest request){
        this.request=request;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        ShareDocumentActivity.filterProgressBar.setVisibility (View.VISIBLE);
    }
    protected Void doInBackground(Void... params) {
        try {
            // Opening the stream first creates or truncates outputPath; any exception in this
            // block is only logged, and onPostExecute runs as usual.
            FileOutputStream out  = new FileOutputStream(request.outputPath);
            Bitmap mutableBitmap;

            if(request.bitmap!=null){
                mutableBitmap = request.bitmap;
            }else {
                EditModeView.bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // The shared options are reset so the source is read at full size in ARGB_8888.
                EditModeView.bitmapOptions.inSampleSize=1;
                mutableBitmap = BitmapFactory.decodeFile(request.sourcePath, EditModeView.bitmapOptions);
            }

            if(!MainScreen.adsAllowed){
                // The copy gives a mutable ARGB_8888 bitmap that the Canvas can draw on, leaving
                // the request's bitmap unchanged.
                mutableBitmap = mutableBitmap.copy(Bitmap.Config.ARGB_8888, true);

                // The text size follows screen density, not bitmap size: at density 2 it is 40
                // pixels.
                float scale = MainScreen.editModeView.getResources().getDisplayMetrics().density;

                Canvas canvas = new Canvas(mutableBitmap);

                // new antialiased Paint
                // text color - #3D3D3D
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.rgb(61, 61, 61));
                // text size in pixels
                paint.setTextSize((int) (20 * scale));
                // text shadow
                paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);

                // draw text in the bottom right corner of the Canvas
                Rect bounds = new Rect();
                // drawText places the baseline, so x = width - text width and y = height - text
                // height put the line at the bottom right: for a 1000 x 800 bitmap and text 300 x
                // 30, it starts at (700, 770).
                paint.getTextBounds("***Trial Version***", 0, "***Trial Version***".length(), bounds);
                canvas.drawText("***Trial Version***", mutableBitmap.getWidth() - bounds.width(), mutableBitmap.getHeight() - bounds.height(), paint);

                Rect bounds2 = new Rect();
                paint.getTextBounds("PDF Scanner FREE", 0, "PDF Scanner FREE".length(), bounds2);
                // The second line sits one line height higher: its baseline is the height minus
                // both text heights.
                canvas.drawText("PDF Scanner FREE", mutableBitmap.getWidth() - bounds2.width(), mutableBitmap.getHeight() - bounds.height() - bounds2.height(), paint);
            }

            // Encoded at quality 100 whether or not the text was drawn.
            mutableBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    protected void onPostExecute(Void result) {
        // Runs on the UI thread after doInBackground; the bar is hidden before the toast appears.
        ShareDocumentActivity.filterProgressBar.setVisibility (View.GONE);

        File checkFile = new File (request.outputPath);
        if(checkFile!=null){
            Toast toast = Toast.makeText(MainScreen.editModeView.getContext(),
                    MainScreen.editModeView.getResources().getString(R.string.messageForSuccSaveJPGinSD) + request.outputPath,  Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }else{
            Toast toast = Toast.makeText(MainScreen.editModeView.getContext(), "Error 1",  Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

    }
}
