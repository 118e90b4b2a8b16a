package com.alreno.photoscannerpdftrial;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * When the print dialog page has loaded, passes it the document through window.AndroidPrintDialog
 * and forwards the page's post messages to the interface. A link to the barcode scanner page
 * starts the scanner app instead (request 65743); PrintDialogActivity loads the scanned link.
 */
class PrintDialogWebViewClient extends WebViewClient {
    private static final String JS_INTERFACE = "AndroidPrintDialog";
    private static final String ZXING_URL = "http://zxing.appspot.com";
    private static final int ZXING_SCAN_REQUEST = 65743;

    final PrintDialogActivity activity;

    PrintDialogWebViewClient(PrintDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith(ZXING_URL)) {
            Intent intentScan = new Intent("com.google.zxing.client.android.SCAN");
            intentScan.putExtra("SCAN_MODE", "QR_CODE_MODE");
            try {
                activity.startActivityForResult(intentScan, ZXING_SCAN_REQUEST);
                return true;
            } catch (ActivityNotFoundException error) {
                // No scanner app: the page itself is loaded.
            }
        }
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (PrintDialogActivity.PRINT_DIALOG_URL.equals(url)) {
            view.loadUrl("javascript:printDialog.setPrintDocument(printDialog.createPrintDocument("
                    + "window." + JS_INTERFACE + ".getType(),window." + JS_INTERFACE + ".getTitle(),"
                    + "window." + JS_INTERFACE + ".getContent(),window." + JS_INTERFACE + ".getEncoding()))");
            view.loadUrl("javascript:window.addEventListener('message',"
                    + "function(evt){window." + JS_INTERFACE + ".onPostMessage(evt.data)}, false)");
        }
    }
}
