/*
 * Shows a web print dialog in a WebView for the PDF of the current session. onCreate picks the PDF
 * path from the gallery view or the edit-mode view according to MainScreen.sessionCount. It then
 * enables JavaScript and exposes a bridge object named AndroidPrintDialog before loading the
 * dialog page. A later activity result can load another link into the same WebView, but only if
 * that link has the dialog page's scheme, host and port.
 */
package com.alreno.photoscannerpdftrial;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.photomyne.albumscanner.R;

public class PrintDialogActivity extends Activity {

    static final String PRINT_DIALOG_URL = "https://www.google.com/cloudprint/dialog.html";

    private WebView webView;

    String pdfFilePath = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            // For session count 2 a toast points the user to sharing as PDF, and the activity is
            // finished.
            if (MainScreen.sessionCount == 2) {
                Toast toast = Toast.makeText(getApplicationContext(), this.getString(R.string.messageShareAsPDFToPrint), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
                finish();
            }

            setContentView(R.layout.print_dialog);

            webView = (WebView) findViewById(R.id.webview);

            Log.e("PRINT", "onCerate");

            // Session count 0 takes the gallery PDF and 1 takes the edit-mode PDF; any other value
            // leaves the path empty.
            if (MainScreen.sessionCount == 0)
                pdfFilePath = MainScreen.galleryView.pdfFileName;
            if (MainScreen.sessionCount == 1)
                pdfFilePath = MainScreen.editModeView.pdfFileName;



            // Enable Javascript
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);

            // The page client and the JavaScript bridge both receive this activity.
            webView.setWebViewClient(new PrintDialogWebViewClient(this));

            webView.addJavascriptInterface(new PrintDialogJavaScriptInterface(this), "AndroidPrintDialog");

            webView.loadUrl(PRINT_DIALOG_URL);

        } catch (Exception exc) {
            // Any exception during setup is reported with a generic toast, and the activity is not
            // finished here.
            Toast toast = Toast.makeText(getApplicationContext(), "Sorry, your device is currently not supported!", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Handles only request code 65743 with RESULT_OK; the link comes from the SCAN_RESULT
        // extra.
        if (requestCode == 65743) {
            if (resultCode == RESULT_OK) {
                String link = intent.getStringExtra("SCAN_RESULT");
                // Limits the links the WebView will load to those with the dialog page's origin.
                if (link != null && isPrintDialogOrigin(link))
                    webView.loadUrl(link);
            }
        }
    }

    /**
     * Compares scheme and host ignoring case and compares ports exactly. Uri.getPort returns -1
     * when no port is written, so a link with an explicit 443 does not match the dialog URL, whose
     * port is implicit.
     */
    private static boolean isPrintDialogOrigin(String link) {
        Uri dialog = Uri.parse(PRINT_DIALOG_URL);
        Uri target = Uri.parse(link);
        return dialog.getScheme().equalsIgnoreCase(target.getScheme())
                && dialog.getHost().equalsIgnoreCase(target.getHost())
                && dialog.getPort() == target.getPort();
    }
}
