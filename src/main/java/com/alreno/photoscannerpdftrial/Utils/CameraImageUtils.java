/*
 * Moves captured or scanned images into the current document and refreshes the gallery afterwards.
 * It writes JPEG originals, pages and thumbnails under GalleryView's folders and adds each page to
 * GalleryView.pageList. The work is handed to this package's AsyncTask classes, which read the
 * static hand-off fields or the instance fields set by the startProcessing methods. Those tasks
 * then call back into addPageWithThumbnail on their worker thread and into finishBatchProcessing
 * on the UI thread. Every write names its file from GalleryView.pageCount, and pageCount is only
 * re-derived in finishBatchProcessing, so the files of one save all share one index. showAds
 * decides whether an interstitial ad runs before the caller's next step.
 */
package com.alreno.photoscannerpdftrial.Utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.alreno.photoscannerpdftrial.ForDimensions.Vec2;
import com.alreno.photoscannerpdftrial.GalleryView;
import com.alreno.photoscannerpdftrial.AlrenoCamera.CameraAlrenoActivity;
import com.alreno.photoscannerpdftrial.MainScreen;
import com.alreno.photoscannerpdftrial.NewApiAlrenoCamera.NewApiAlrenoCameraActivity;
import com.alreno.photoscannerpdftrial.ScanPage;
import com.alreno.photoscannerpdftrial.SingleFileScanner;
import com.photomyne.albumscanner.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class CameraImageUtils {
    /**
     * Read by SaveBitmapTask.onPostExecute after the gallery refresh. When it is null, no one is
     * notified.
     */
    static TaskCallback completionListener;

    /**
     * Copies the file at MainScreen.selectedPhotoPath into savePagesPath under the current
     * pageCount index. It runs on the thread pool, so it can overlap other running tasks.
     */
    public static void copyImageToOriginalFolder() {
        new CopyToOriginalTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    public static void startBackgroundCopy(Context context){
        // Runs on AsyncTask's default executor.
        new ImageLoadTask().execute();
    }

    /**
     * The listener's onAdClosed is the caller's continuation. This method calls it directly
     * whenever no ad is shown or show() throws; when an ad is shown, the ad itself reports the
     * close to the listener.
     */
    public static void showAds(final Context context, AdListener corny_adListener) {

        Log.e("TEST", "showAds start");

        // && binds tighter than ||, so the ad is skipped when adsAllowed and ocrReady are both
        // true, or when no interstitial exists at all.
        if (MainScreen.adsAllowed && MainScreen.ocrReady || MainScreen.interstitialAd == null) {
            if (corny_adListener != null)
                corny_adListener.onAdClosed();
            Log.e("TEST", "Volobo is false");
        } else {
            // An ad shows only when one is loaded and photoCounter is a multiple of maxPhotos. For
            // example, with maxPhotos 3, counters 0, 3 and 6 show an ad. The counter advances on
            // every call that reaches this branch, whether or not an ad shows.
            if (MainScreen.interstitialAd.isLoaded() && MainScreen.photoCounter % MainScreen.maxPhotos == 0) {
                Log.e("TEST", "interstitial must show");
                MainScreen.interstitialAd.setAdListener(corny_adListener);
                try {
                    MainScreen.interstitialAd.show();
                    // The shown ad keeps the listener set above. MainScreen.interstitialAd is then
                    // replaced by a new instance, still loading, for later calls.
                    loadInterstitialAd(context);
                } catch (Exception e) {
                    if (corny_adListener != null)
                        corny_adListener.onAdClosed();
                }
            } else {
                if (corny_adListener != null)
                    corny_adListener.onAdClosed();
                Log.e("TEST", "interstitial is not loaded");
            }
            MainScreen.photoCounter++;
        }
        // Runs on every path, so tempPath always follows the selected photo.
        MainScreen.tempPath = MainScreen.selectedPhotoPath;
    }

    /**
     * Stores the bitmap on the page, then writes it at JPEG quality 100 to the page's thumbnail
     * path. Errors are only printed, so the caller cannot tell whether the file was written.
     */
    public static void writePageImage(Bitmap bitmap, ScanPage newPage) {
        newPage.setBitmap(bitmap);
        FileOutputStream out = null;
        try {
            String filename = newPage.getThumbPath();
            out = new FileOutputStream(filename);
            newPage.getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Accepts null so the finally blocks can call it even when the FileOutputStream constructor
     * threw.
     */
    private static void closeQuietly(FileOutputStream out) {
        if (out == null)
            return;
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Errors are logged and swallowed. Callers such as CropSaveTask therefore go on to their next
     * step even when this write failed.
     */
    public static void writeImageToStorage(Bitmap bm, String imgPath){
        try {
            FileOutputStream fOut = new FileOutputStream(imgPath);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (java.io.FileNotFoundException e){
            Log.e("BatchImageProcessor", "Error of writing image data to folder: " + imgPath);
            e.printStackTrace();
        }
        catch (java.io.IOException e) {
            Log.e("BatchImageProcessor", "Error of writing image data to folder: " + imgPath);
            e.printStackTrace();
        }
        Log.e("TEST", "writeImageBufToStorage END");
    }

    /**
     * Only one pending save is held. A second call before WriteBitmapTask runs replaces both
     * fields, so a task writes whatever path and bitmap are current when it runs.
     */
    static String savePath;
    static Bitmap savedBitmap;
    public static void saveBitmapInBackground(Bitmap bitmap, String savePath){
        CameraImageUtils.savePath = savePath;
        savedBitmap = bitmap;
        new WriteBitmapTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Copies the selected photo into the document as page pageCount, writes its thumbnail, adds
     * the page and advances pageCount directly. It then opens the system camera. Failures while
     * copying or decoding are printed, and the page is still added afterwards.
     */
    public static void launchCameraCapture(final Context context) {
        try {
            File f = new File(GalleryView.documentPath);
            if (!f.exists())
                f.mkdirs();
            MainScreen.photoPath = GalleryView.documentPath + String.format("%03d.jpg", GalleryView.pageCount);
            File destFile = new File(MainScreen.photoPath);
            MainScreen.copyFile(new File(MainScreen.selectedPhotoPath), destFile);

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // A sample size of 2 decodes at half width and height: a 4000x3000 file decodes to
            // 2000x1500.
            opts.inSampleSize = 2;
            opts.inPurgeable = true;
            opts.inScaled = true;

            Bitmap source = BitmapFactory.decodeFile(MainScreen.selectedPhotoPath, opts);
            // Makes the thumbnail 1.5 times thumbWidth wide, keeping the aspect ratio. Example:
            // with thumbWidth 200 and a 2000-pixel source, scale is 0.1 × 1.5 = 0.15, giving
            // 300x225.
            float scale = GalleryView.thumbWidth / (float) source.getWidth();
            scale *= 1.5f;
            Bitmap scaled = Bitmap.createScaledBitmap(source, (int) (source.getWidth() * scale), (int) (source.getHeight() * scale), false);

            FileOutputStream out = null;
            try {
                String filename = GalleryView.documentPath + String.format("th%03d.jpg", GalleryView.pageCount);
                out = new FileOutputStream(filename);
                scaled.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeQuietly(out);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        SingleFileScanner client = new SingleFileScanner(MainScreen.photoPath);
        // The client receives the connection so it can request the scan of photoPath once the
        // connection is up.
        MediaScannerConnection scanner = new MediaScannerConnection(context, client);
        client.setConnection(scanner);
        scanner.connect();

        // The page index is pageCount, and get(pageCount) needs pageList.size() to equal pageCount
        // before this add.
        GalleryView.pageList.add(new ScanPage(GalleryView.pageCount, GalleryView.documentPath + String.format("%03d.jpg", GalleryView.pageCount), GalleryView.documentPath + String.format("th%03d.jpg", GalleryView.pageCount)));
        GalleryView.pageList.get(GalleryView.pageCount).loadBitmap(GalleryView.thumbWidth, GalleryView.thumbHeight);
        GalleryView.pageCount++;
        // Hides the welcome view once the document has a page, and clears the flag so this happens
        // only once.
        if (MainScreen.pendingSave && GalleryView.pageCount > 0) {
            GalleryView.helloScreenView.setVisibility(View.INVISIBLE);
            MainScreen.pendingSave = false;
        }
        Intent intent2take = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Each capture targets the same recent-pages file 000.jpg, so every new shot overwrites
        // the previous one. The result returns to hostActivity with request code 3.
        String photoPath = GalleryView.recentPagesPath + String.format("%03d.jpg", 0);
        File newFile = new File(photoPath);
        Uri outputFileUri = Uri.fromFile(newFile);
        intent2take.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        GalleryView.hostActivity.startActivityForResult(intent2take, 3);
    }

    /**
     * Runs on the UI thread after a save task. pageCount still holds the index the task just
     * wrote, so the path and scan refer to that page until pageCount is updated below.
     */
    static void finishBatchProcessing() {
        MainScreen.photoPath = GalleryView.documentPath + String.format("%03d.jpg", GalleryView.pageCount);
        // Trigger media scanner for gallery, so it can thumbnail it automatically
        SingleFileScanner client = new SingleFileScanner(MainScreen.photoPath);
        MediaScannerConnection scanner = new MediaScannerConnection(MainScreen.currentActivity, client);
        client.setConnection(scanner);
        scanner.connect();

        // Only this method advances pageCount, so a task's original, page and thumbnail all share
        // one index. It follows pageList, so a failed save, which added no page, keeps its index.
        GalleryView.pageCount = GalleryView.pageList.size();
        if (MainScreen.pendingSave && GalleryView.pageCount > 0) {
            GalleryView.helloScreenView.setVisibility(View.INVISIBLE);
            MainScreen.pendingSave = false;
        }

        // The selection is posted so it runs after the list has processed the data change.
        GalleryView.pageAdapter.notifyDataSetChanged();
        MainScreen.galleryView.clearCheckboxes();
        MainScreen.galleryView.pageListView.post(new SelectLastItemRunnable());
        // The document entry records the page count and takes its image and date from the last
        // page's thumbnail. Example: with 3 pages, it uses th002.jpg.
        GalleryView.documentAdapter.items.get(GalleryView.selectedDocument).setPosition(GalleryView.pageCount);
        if (GalleryView.pageCount > 0) {
            GalleryView.documentAdapter.items.get(GalleryView.selectedDocument).setImagePath(GalleryView.documentPath + String.format("th%03d.jpg", GalleryView.pageCount - 1));
            GalleryView.documentAdapter.items.get(GalleryView.selectedDocument).decodeThumbnail(GalleryView.thumbWidth, GalleryView.thumbHeight);
            GalleryView.documentAdapter.items.get(GalleryView.selectedDocument).setDateText(new Date((new File(GalleryView.documentPath + String.format("th%03d.jpg", GalleryView.pageCount - 1))).lastModified()).toString());
        }

        MainScreen.galleryView.listenerEnabled = true;

        // Each finished save decrements the camera's counter once, and the progress view hides
        // only when the counter reaches 0 or less. With two saves pending, the dialog stays up
        // after the first one finishes.
        try {
            if (MainScreen.useNewApiCamera){
                NewApiAlrenoCameraActivity.captureCount--;
                if (NewApiAlrenoCameraActivity.captureCount <= 0)
                    GalleryView.hideProgress();
            }
            else {
                CameraAlrenoActivity.screenState--;
                if (CameraAlrenoActivity.screenState <= 0)
                    GalleryView.hideProgress();
            }
        } catch (Exception e) {
            Log.e("TEST", "Error in hideProgressDialog");
        }

        Log.e("TEST", "batchProcessingImageFromAlrenoCamera END");
    }

    // Package-private so the background tasks of this package can add pages
    static void addPageWithThumbnail(Bitmap bm) {
        // The new page's index must equal pageList.size(). The thumbnail is written from the full
        // bitmap passed in, without scaling.
        GalleryView.pageList.add(new ScanPage(GalleryView.pageCount, GalleryView.documentPath + String.format("%03d.jpg", GalleryView.pageCount), GalleryView.documentPath + String.format("th%03d.jpg", GalleryView.pageCount)));
        GalleryView.pageList.get(GalleryView.pageCount).setBitmap(bm);
        FileOutputStream out = null;
        try {
            String filename = GalleryView.documentPath + String.format("th%03d.jpg", GalleryView.pageCount);
            out = new FileOutputStream(filename);
            GalleryView.pageList.get(GalleryView.pageCount).getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * SaveBitmapTask writes the original, the page and the thumbnail, then refreshes the gallery
     * in onPostExecute.
     */
    public static void saveScannedImage(Bitmap bitmap, boolean show2Progress){
        if (show2Progress)
            GalleryView.showProgress();

        new SaveBitmapTask(bitmap).execute();
    }

    /**
     * Only page index 0 updates the document entry, taking its image and date from that page's
     * thumbnail file and its modification time.
     */
    public static void updateGalleryItem(ScanPage newPage) {
        if (newPage.getIndex() == 0) {
            GalleryView.documentAdapter.items.get(GalleryView.selectedDocument).setImagePath(newPage.getThumbPath());
            GalleryView.documentAdapter.items.get(GalleryView.selectedDocument).decodeThumbnail(GalleryView.thumbWidth, GalleryView.thumbHeight);
            GalleryView.documentAdapter.items.get(GalleryView.selectedDocument).setDateText(new Date((new File(newPage.getThumbPath())).lastModified()).toString());
        }
    }

    /**
     * The ad unit id comes from MainScreen.currentActivity, not from the context passed in.
     * isLoaded() stays false on the new instance until its request completes.
     */
    public static void loadInterstitialAd(Context context) {
        MainScreen.interstitialAd = new InterstitialAd(context);
        MainScreen.interstitialAd.setAdUnitId(MainScreen.currentActivity.getBaseContext().getString(R.string.admob_publisher_inter_id));
        AdRequest adRequest;
        if (MainScreen.useTestAds) {
            adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        } else
            adRequest = new AdRequest.Builder().build();

        MainScreen.interstitialAd.loadAd(adRequest);
    }

    /**
     * Filled by the startProcessing methods and read by the task they start. The tasks also write
     * rotation back, setting it to 90 for a landscape decode.
     */
    byte[] imageData;
    Vec2[] corners;
    int rotation;
    int viewWidth;
    int viewHeight;
    Context context;
    /**
     * Runs ContourCheckTask on the thread pool. That task scales the corners array passed here in
     * place.
     */
    public void startProcessing(byte[] imageData, int rotation, Vec2[] corners, int viewWidth, int viewHeight){
        this.imageData = imageData;
        this.corners = corners;
        this.rotation = rotation;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        new ContourCheckTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageData);
    }


    /**
     * SERIAL_EXECUTOR runs these crop saves one at a time in submission order. Each save reads
     * pageCount when it runs.
     */
    public void startProcessingWithContext(byte[] imageData, int rotation, Vec2[] corners, int viewWidth, int viewHeight, Context context){

        this.imageData = imageData;
        this.context = context;
        this.corners = corners;
        this.rotation = rotation;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        new CropSaveTask(this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, imageData);
    }

}
