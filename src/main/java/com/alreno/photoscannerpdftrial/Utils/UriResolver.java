/*
 * Maps a picked image Uri to a file path. It tries, in order, a file Uri's own path, the three
 * document providers it recognises, and then any other content Uri through its data column; every
 * other case returns null. dataColumn runs the single-row query and closes the cursor.
 */
package com.alreno.photoscannerpdftrial.Utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a picked image Uri into a file path: file Uris, external-storage and media documents, and
 * content Uris that carry a data column. Returns null when the Uri has no file behind it.
 */
public class UriResolver {

    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();

        if (DocumentsContract.isDocumentUri(context, uri)) {
            // The limit of 2 splits only at the first colon: "primary:DCIM/a:b.jpg" gives
            // "primary" and "DCIM/a:b.jpg".
            String[] parts = DocumentsContract.getDocumentId(uri).split(":", 2);
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Only the primary volume maps to a path; a document on any other volume returns
                // null.
                if (parts.length == 2 && "primary".equalsIgnoreCase(parts[0]))
                    return Environment.getExternalStorageDirectory() + "/" + parts[1];
                return null;
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority()) && parts.length == 2) {
                Uri table;
                if ("image".equals(parts[0])) table = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                else if ("video".equals(parts[0])) table = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                else return null;
                // "image:42" queries the external images table for _id = 42; types other than
                // image and video return null.
                return dataColumn(context, table, MediaStore.MediaColumns._ID + "=?", new String[]{parts[1]});
            }
            if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                try {
                    // The last part is the id: "1234" becomes download 1234, and a non-numeric id
                    // makes parseLong throw, so the method returns null.
                    Uri download = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(parts[parts.length - 1]));
                    return dataColumn(context, download, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            return null;
        }

        if ("content".equalsIgnoreCase(uri.getScheme())) return dataColumn(context, uri, null, null);
        return null;
    }

    static String dataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) return cursor.getString(index);
            }
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }
}
