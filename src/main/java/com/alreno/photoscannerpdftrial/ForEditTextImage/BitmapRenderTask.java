/*
 * Draws the current frame's content permanently into the working bitmap on a background thread.
 * onPreExecute shows the shared progress dialog and sets editText.rendering. doInBackground runs
 * renderBitmap, which draws on Dimensions.mainBitmap or Dimensions.editedBitmap, chosen by
 * useMainBitmap. onPostExecute refreshes the scaled preview and dismisses the dialog. Selection
 * coordinates are mapped from view space, where sourceWidth by sourceHeight spans the target, into
 * bitmap pixels, shifted by displayRect when the view is zoomed. The content drawn is the freehand
 * path, the typed text, or the photo at MainScreen.selectedPhotoPath.
 */
package com.alreno.photoscannerpdftrial.ForEditTextImage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;

import com.alreno.photoscannerpdftrial.EditModeView;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.MainScreen;
import com.photomyne.albumscanner.R;

class BitmapRenderTask extends AsyncTask<Void, Void, Void> {

    final EditTextImage editText;

    BitmapRenderTask(EditTextImage editText) {
        this.editText = editText;
    }

    @Override
    protected void onPreExecute() {
        EditModeView.progressDialog.setTitle(EditModeView.view.getContext().getString(R.string.progressDialogLoading));
        EditModeView.progressDialog.show();
        // Set on the UI thread before the background work starts, so the flag is already up while
        // renderBitmap runs.
        editText.rendering = true;
    }

    @Override
    protected Void doInBackground(Void... params) { // main function
        return renderBitmap(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        showResult(result);
    }

    // processing the whole selected part of bitmap
    protected Void renderBitmap(Void... params) {
        // The Canvas wraps the chosen bitmap itself, so every draw below changes its pixels
        // directly.
        Canvas canvas = new Canvas(editText.useMainBitmap ? Dimensions.mainBitmap : Dimensions.editedBitmap);

        if (editText.freehandMode) { // freehand
            float scalex, scaley, xst, yst;
            if (editText.transformed) {
                // While zoomed, the frame maps onto displayRect, not the whole bitmap. For
                // example, displayRect width 1000 and sourceWidth 500 give scalex 2; with
                // selectionRect.left 150, origin.topLeft.x 50 and displayRect.left 200, xst = 200
                // + 2 * 100 = 400.
                scalex = editText.displayRect.width() / editText.sourceWidth; // width scale
                scaley = editText.displayRect.height() / editText.sourceHeight; // height scale

                xst = editText.displayRect.left + scalex * (editText.selectionRect.left - editText.origin.topLeft.x); // left
                yst = editText.displayRect.top + scaley * (editText.selectionRect.top - editText.origin.topLeft.y); // top
            } else {
                // Unzoomed, the whole bitmap is the target. For example, bitmap width 2000 and
                // sourceWidth 1000 give scalex 2; selectionRect.left 150 with origin.topLeft.x 50
                // gives xst 200.
                scalex = (float) (editText.useMainBitmap ? Dimensions.mainBitmap : Dimensions.editedBitmap).getWidth() / editText.sourceWidth;
                scaley = (float) (editText.useMainBitmap ? Dimensions.mainBitmap : Dimensions.editedBitmap).getHeight() / editText.sourceHeight;

                xst = scalex * (editText.selectionRect.left - editText.origin.topLeft.x);
                yst = scaley * (editText.selectionRect.top - editText.origin.topLeft.y);
            }
            // The total scale multiplies the frame-to-drawing-area ratio by the view-to-bitmap
            // factor. This rewrites the drawer's own path and stroke width in place, so they stay
            // in bitmap coordinates afterwards.
            editText.drawer.scaleAndOffsetRatio(editText.selectionRect.width() / editText.drawWidth, editText.selectionRect.height() / editText.drawHeight, scalex, scaley, xst, yst);

            canvas.drawPath(editText.drawer.getPath(), editText.drawer.getPaint());
        }
        else { // if no freehand

            RectF saveRect = new RectF();
            if (editText.transformed) {
                // When zoomed, the rectangle's size comes from rectWidth and rectHeight times the
                // scale, starting at the mapped top-left corner.
                float    scalex = editText.displayRect.width() / editText.sourceWidth, // width scale
                        scaley = editText.displayRect.height() / editText.sourceHeight, // height scale
                        saveleft = editText.displayRect.left + scalex * (editText.selectionRect.left - editText.origin.topLeft.x),
                        saveright = saveleft + editText.rectWidth * scalex,
                        savetop = editText.displayRect.top + scaley * (editText.selectionRect.top - editText.origin.topLeft.y),
                        savebottom = savetop + editText.rectHeight * scaley;

                saveRect.set(saveleft, savetop, saveright, savebottom);
            } else {
                // When not zoomed, all four selection edges are mapped independently with the same
                // factors.
                float    scalex = (float) (editText.useMainBitmap ? Dimensions.mainBitmap : Dimensions.editedBitmap).getWidth() / editText.sourceWidth, // width scale
                        scaley = (float) (editText.useMainBitmap ? Dimensions.mainBitmap : Dimensions.editedBitmap).getHeight() / editText.sourceHeight, // height scale
                        saveleft = scalex * (editText.selectionRect.left - editText.origin.topLeft.x),
                        saveright = scalex * (editText.selectionRect.right - editText.origin.topLeft.x),
                        savetop = scaley * (editText.selectionRect.top - editText.origin.topLeft.y),
                        savebottom = scaley * (editText.selectionRect.bottom - editText.origin.topLeft.y);

                saveRect.set(saveleft, savetop, saveright, savebottom);
            }
            // Typed text is drawn as EditTextImage.draw shows it, scaled from the frame to saveRect.
            if (editText.savedText.length() > 0) {
                Paint textPaint = new Paint(editText.textPaint);
                // The font size is scaled by the same height ratio as the frame. For example, size
                // 40, saveRect height 300 and selection height 100 give 120.
                textPaint.setTextSize(editText.textPaint.getTextSize() * saveRect.height() / editText.selectionRect.height());
                // The baseline is placed a third of the text size below the rectangle's vertical
                // centre, starting at its left edge.
                canvas.drawText(editText.savedText, saveRect.left, saveRect.centerY() + textPaint.getTextSize() / 3f, textPaint);
                // Returning here means a frame holding typed text never also draws the photo.
                return null;
            }
            // load photo and draw it into the selected part of the image
            EditModeView.bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // Full-resolution decode for the final render. This changes the shared bitmapOptions
            // for later users.
            EditModeView.bitmapOptions.inSampleSize = 1;
            // The null source rectangle takes the whole decoded image and stretches it to fill
            // saveRect.
            canvas.drawBitmap(BitmapFactory.decodeFile(MainScreen.selectedPhotoPath, EditModeView.bitmapOptions), null, saveRect, null);
        }
        return null;
    }

    // show the result (scaled)
    protected void showResult(Void param) {
        // The preview is an unfiltered scaled copy using MainScreen.downscaleFactor as the factor. For
        // example, 0.5 on a 2000x1000 bitmap gives 1000x500.
        Dimensions.previewImage.setImageBitmap(Bitmap.createScaledBitmap(editText.useMainBitmap ? Dimensions.mainBitmap : Dimensions.editedBitmap, (int)((editText.useMainBitmap ? Dimensions.mainBitmap : Dimensions.editedBitmap).getWidth() * MainScreen.downscaleFactor), (int) ((editText.useMainBitmap ? Dimensions.mainBitmap : Dimensions.editedBitmap).getHeight() * MainScreen.downscaleFactor), false));
        // The dialog is dismissed only after the preview bitmap has been replaced.
        EditModeView.progressDialog.dismiss();
        EditModeView.view.invalidate();
    }
}
