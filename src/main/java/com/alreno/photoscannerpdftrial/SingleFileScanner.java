package com.alreno.photoscannerpdftrial;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Submits one path to the media scanner once the connection passed to setConnection connects, and
 * disconnects when that path's scan completes; setConnection must run before connecting.
 */
public class SingleFileScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    MediaScannerConnection connection;
    String path;

    public SingleFileScanner(String path) {
        this.path = path;
    }

    public void setConnection(MediaScannerConnection con){
        connection = con;
    }

    @Override
    public void onMediaScannerConnected() {
        connection.scanFile(path, null );
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        if (path.equals(this.path)) connection.disconnect();
    }
}
