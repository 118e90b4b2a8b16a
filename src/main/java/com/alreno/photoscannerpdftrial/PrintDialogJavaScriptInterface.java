package com.alreno.photoscannerpdftrial;

import android.util.Base64;
import android.webkit.JavascriptInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The object the print dialog page reaches as window.AndroidPrintDialog: it hands over the PDF of
 * the activity (type, title, base64 content) and closes the activity when the page posts its
 * close message.
 */
class PrintDialogJavaScriptInterface {
    private static final String CLOSE_POST_MESSAGE_NAME = "cp-dialog-on-close";

    final PrintDialogActivity activity;

    PrintDialogJavaScriptInterface(PrintDialogActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public String getType() {
        return "application/pdf";
    }

    @JavascriptInterface
    public String getTitle() {
        return new File(activity.pdfFilePath).getName();
    }

    /**
     * The whole file, base64 encoded. An unreadable file gives an empty string.
     */
    @JavascriptInterface
    public String getContent() {
        try {
            File file = new File(activity.pdfFilePath);
            byte[] data = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            int offset = 0, read;
            while (offset < data.length && (read = in.read(data, offset, data.length - offset)) > 0)
                offset += read;
            in.close();
            return Base64.encodeToString(data, Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    @JavascriptInterface
    public String getEncoding() {
        return "base64";
    }

    @JavascriptInterface
    public void onPostMessage(String message) {
        if (message.startsWith(CLOSE_POST_MESSAGE_NAME))
            activity.finish();
    }
}
