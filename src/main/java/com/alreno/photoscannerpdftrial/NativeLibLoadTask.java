/*
 * Copies three xz-packed native libraries from the app assets into the files directory, unpacks
 * each one beside its packed copy in the background, then loads them on the UI thread.
 * onPreExecute shows MainScreen.progressDialog, and loadNativeLibs dismisses it whether or not
 * loading succeeds. An IOException during the three asset copies abandons every later step, while
 * a failure unpacking one library only skips that library. System.load runs in a fixed order, and
 * the first UnsatisfiedLinkError stops the remaining loads and shows an error message.
 */
package com.alreno.photoscannerpdftrial;

import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.photomyne.albumscanner.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

//class for extracting & loading native libraries in async thread
class NativeLibLoadTask extends AsyncTask<Void, Void, Void> {

    /**
     * Supplies the assets and the files directory; the progress dialog and the edit view are
     * reached through MainScreen's static fields.
     */
    final MainScreen screen;

    NativeLibLoadTask(MainScreen screen) {
        this.screen = screen;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // This runs on the UI thread before doInBackground starts, so the dialog stays up for the
        // whole copy and unpack.
        MainScreen.progressDialog.setMessage(screen.getBaseContext().getString(R.string.progressDialogLoading));
        MainScreen.progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        return extractNativeLibs(params);
    }

    //function for extracting libraries from assets into app storage

    protected Void extractNativeLibs(Void... params){

        // Work order: copy all three .xz assets, then unpack libtess, liblept and libvudroid. The
        // null return is what onPostExecute receives.
        try {
            //Here we copy "liblept.so.xz", "libtess.so.xz", "libvudroid.so.xz" from assets into local storage, then extract them

            AssetManager am = screen.getAssets();
            InputStream in = am.open("liblept.so.xz");
            // Each copy streams in 1 KB chunks, and FileOutputStream truncates, so a file left by
            // an earlier run is overwritten.
            OutputStream out = new FileOutputStream(screen.getBaseContext().getFilesDir() + "/liblept" + ".so" + ".xz");

            int read = 0;
            byte[] bytes = new byte[1024];
            try {
                while ((read = in.read(bytes)) > 0){
                    out.write(bytes, 0, read);
                }
            } finally {
                // Closing in finally releases both streams even when a read or write fails; the
                // exception still reaches the outer catch and skips the rest.
                in.close();
                out.close();
            }

            //Here we have "liblept.so.xz" in our app local storage

            in = am.open("libtess.so.xz");
            out = new FileOutputStream(screen.getBaseContext().getFilesDir() + "/libtess" + ".so" + ".xz");

            read = 0;
            bytes = new byte[1024];
            try {
                while ((read = in.read(bytes)) > 0){
                    out.write(bytes, 0, read);
                }
            } finally {
                in.close();
                out.close();
            }

            //Here we have "libtess.so.xz" in our app local storage

            in = am.open("libvudroid.so.xz");
            out = new FileOutputStream(screen.getBaseContext().getFilesDir() + "/libvudroid" + ".so" + ".xz");

            read = 0;
            bytes = new byte[1024];
            try {
                while ((read = in.read(bytes)) > 0){
                    out.write(bytes, 0, read);
                }
            } finally {
                in.close();
                out.close();
            }

            //Here we have "libvudroid.so.xz" in our app local storage.
            //Now extract "libtess.so" from xz

            try {
                String fileName = screen.getBaseContext().getFilesDir() + "/libtess" + ".so" + ".xz";

                FileInputStream fis = new FileInputStream(fileName);
                // XZInputStream decompresses as it is read, so the unpacked bytes go straight to
                // the output file.
                org.tukaani.xz.XZInputStream d = new org.tukaani.xz.XZInputStream(fis);

                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                int readBytes = 0;
                byte[] b = new byte[1024];

                OutputStream oos = new FileOutputStream(screen.getBaseContext().getFilesDir() + "/libtess.so");

                //Extracting every <=1024 bytes
                while ((readBytes = d.read(b)) != -1) {
                    bos.write(b, 0, readBytes);
                    // Each chunk passes through bos, is written out whole, and bos is then reset,
                    // so bos never holds more than one 1 KB chunk.
                    oos.write(bos.toByteArray());
                    bos.reset();
                }

                oos.close();
                d.close();

            } catch (IOException e) {
                e.printStackTrace();
            }

            //Here we have "libtess.so" in our app local storage.
            //Now extract "liblept.so" from xz

            try {
                // Same unpack steps as for libtess, writing liblept.so; an IOException here skips
                // only this library.
                String fileName = screen.getBaseContext().getFilesDir() + "/liblept" + ".so" + ".xz";

                // open xz file from local storage
                FileInputStream fis = new FileInputStream(fileName);
                //initialize xz decompression
                org.tukaani.xz.XZInputStream d = new org.tukaani.xz.XZInputStream(fis);

                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                int readBytes = 0;
                byte[] b = new byte[1024];

                OutputStream oos = new FileOutputStream(screen.getBaseContext().getFilesDir() + "/liblept.so");

                //Extracting every <=1024 bytes
                while ((readBytes = d.read(b)) != -1) {
                    bos.write(b, 0, readBytes);
                    oos.write(bos.toByteArray());
                    bos.reset();
                }

                oos.close();
                d.close();

            } catch (IOException e) {
                e.printStackTrace();
            }

            //Here we have "liblept.so" in our app local storage.
            //Now extract "libvudroid.so" from xz

            try {
                // Same unpack steps again for libvudroid.so, with its own catch so an earlier
                // unpack failure does not prevent it.
                String fileName = screen.getBaseContext().getFilesDir() + "/libvudroid" + ".so" + ".xz";

                FileInputStream fis = new FileInputStream(fileName);
                org.tukaani.xz.XZInputStream d = new org.tukaani.xz.XZInputStream(fis);

                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                int readBytes = 0;
                byte[] b = new byte[1024];

                OutputStream oos = new FileOutputStream(screen.getBaseContext().getFilesDir() + "/libvudroid.so");

                //Extracting every <=1024 bytes
                while ((readBytes = d.read(b)) != -1) {
                    bos.write(b, 0, readBytes);
                    oos.write(bos.toByteArray());
                    bos.reset();
                }

                oos.close();
                d.close();

            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }



        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        loadNativeLibs(aVoid);
    }

    protected void loadNativeLibs(Void aVoid){
        try {
            // Load order is libvudroid, then liblept, then libtess. A library whose unpack failed
            // has no .so file, and its load throws UnsatisfiedLinkError, which skips the loads
            // after it.
            System.load(screen.getBaseContext().getFilesDir() + "/libvudroid.so");
            System.load(screen.getBaseContext().getFilesDir() + "/liblept.so");
            System.load(screen.getBaseContext().getFilesDir() + "/libtess.so");
        }
        catch (UnsatisfiedLinkError uMr){
            MainScreen.editModeView.showMessage("ERROR #000OCR! Libs not loaded!");
        }
        MainScreen.progressDialog.dismiss();
    }
}
