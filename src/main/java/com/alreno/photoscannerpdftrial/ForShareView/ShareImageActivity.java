package com.alreno.photoscannerpdftrial.ForShareView;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForSlider.PagerView;
import com.alreno.photoscannerpdftrial.GalleryView;
import com.alreno.photoscannerpdftrial.MainScreen;
import com.alreno.photoscannerpdftrial.PickImageTask;
import com.alreno.photoscannerpdftrial.ShareDocumentActivity;
import com.alreno.photoscannerpdftrial.ShareDocumentMode;
import com.alreno.photoscannerpdftrial.Utils.CameraImageUtils;
import com.photomyne.albumscanner.R;

/**
 * The scan result (Dimensions.mainBitmap, shown zoomable from Dimensions.scaledBitmap) before it
 * becomes a page: save it, share it, edit it, read its text, or leave for an import. Buttons act
 * only in FINISH; START means the image is being reloaded after the editor.
 */
public class ShareImageActivity extends Activity {
    public static ShareImageActivity instance;
    /** The file the shown image is written to for the editor and for sharing. */
    public static String shareImagePath;

    ShareViewState state;
    PagerView shareView;
    OcrManager ocrManager = new OcrManager();
    RelativeLayout homeButton, shareButton, optionsButton, openButton, saveButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must come before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_image_activity_layout);

        shareImagePath = GalleryView.recentPagesPath + "forShareView.jpg";

        shareView = (PagerView) findViewById(R.id.shareImageView);
        shareView.progressBar = (ProgressBar) findViewById(R.id.pb_share_image);
        shareView.useHqBitmap = true;
        shareView.contourComputed = false;
        shareView.setOnTouchListener(new ShareViewTouchListener(this));

        homeButton = (RelativeLayout) findViewById(R.id.homeShareImageActivity);
        shareButton = (RelativeLayout) findViewById(R.id.shareShareImageActivity);
        optionsButton = (RelativeLayout) findViewById(R.id.optionsShareImageActivity);
        openButton = (RelativeLayout) findViewById(R.id.openShareImageActivity);
        saveButton = (RelativeLayout) findViewById(R.id.saveShareImageActivity);

        homeButton.setOnTouchListener(new ShareOcrTouchListener(this));
        shareButton.setOnTouchListener(new ShareImageTouchListener(this));
        optionsButton.setOnTouchListener(new SharePopupTouchListener(this));
        openButton.setOnTouchListener(new ShareOptionsTouchListener(this));
        saveButton.setOnTouchListener(new ShareSaveTouchListener(this));

        ocrManager.setListener(new ShareOcrEndListener(this));

        // The callers leave the finished image in Dimensions.mainBitmap / scaledBitmap.
        state = ShareViewState.FINISH;
        Log.e("TEST", "onCreate (ShareImageActivity)");
    }

    void finishScreen() {
        finish();
    }

    /** Writes the image to shareImagePath and opens the share list for one page. */
    void shareDocument() {
        CameraImageUtils.saveBitmapInBackground(Dimensions.mainBitmap, shareImagePath);
        ShareDocumentActivity.shareMode = ShareDocumentMode.SHARE_VIEW;
        startActivity(new Intent(this, ShareDocumentActivity.class));
    }

    void showShareMenu(View anchor) {
        PopupMenu popup = new PopupMenu(anchor.getContext(), anchor);
        popup.inflate(R.menu.popup_in_share_view_action_menu);
        popup.setOnMenuItemClickListener(new EditMenuClickListener(this, anchor));
        popup.show();
    }

    void showOpenMenu(View anchor) {
        PopupMenu popup = new PopupMenu(anchor.getContext(), anchor);
        popup.inflate(R.menu.popupopenmenu);
        popup.setOnMenuItemClickListener(new OpenMenuClickListener(this));
        popup.show();
    }

    void showOcrMenu(View anchor) {
        PopupMenu popup = new PopupMenu(anchor.getContext(), anchor);
        popup.inflate(R.menu.popupocrmenu);
        // Item 0 is the language item: its first word plus the chosen language, e.g. "Language (English)".
        String languageItemTitle = popup.getMenu().getItem(0).getTitle().toString().split(" ")[0];
        popup.getMenu().getItem(0).setTitle(languageItemTitle + " (" + MainScreen.ocrLanguageName + ")");
        popup.setOnMenuItemClickListener(new OcrMenuClickListener(this, anchor));
        popup.show();
    }

    /** Reads the text of the shown image; the regions are drawn over it while it runs. */
    void runOcr() {
        if (state != ShareViewState.FINISH || ocrManager.ocrDone || Dimensions.mainBitmap == null) return;
        shareView.setOCRmanagerReference(ocrManager);
        ocrManager.progressBar = shareView.progressBar;
        ocrManager.startRecognition(Dimensions.mainBitmap, null, shareView);
    }

    /** Leaves for the gallery and opens the PDF import browser there. */
    void openPdfImport() {
        openMainScreen();
        MainScreen.galleryView.openPdfImport();
    }

    /** Leaves for the gallery and opens the system image picker there. */
    void openImagePicker() {
        openMainScreen();
        new PickImageTask(MainScreen.galleryView).execute();
    }

    /** Leaves for the gallery and opens the JPG import browser there. */
    void openJpgBrowser() {
        openMainScreen();
        MainScreen.galleryView.openPdfBrowser();
    }

    /** Back to the gallery: MainScreen is brought to the front and every screen above it closes. */
    void openMainScreen() {
        Intent intent = new Intent(this, MainScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /** The close button: leaves the scan without saving it, back to the gallery. */
    void closeOcrAndMainScreens() {
        openMainScreen();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("TEST", "onActivityResult (ShareImageActivity)");
        // Request 1 is the editor, which wrote its result to shareImagePath.
        if (requestCode == 1) {
            state = ShareViewState.START;
            shareView.setVisibility(View.INVISIBLE);
            shareView.contourComputed = false;
            new BitmapLoadTask(this).execute();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While OCR is on, Back only offers to cancel it.
            if (ocrManager.ocrDone) {
                if (ocrManager.ocrRunning)
                    ocrManager.showCancelDialog();
                return true;
            }
            // While reloading, Back is remembered and the load closes the screen.
            if (state == ShareViewState.START) {
                state = ShareViewState.WAITING_FINISH_AFTER_INTERRUPTION;
                return true;
            }
            if (state == ShareViewState.WAITING_FINISH_AFTER_INTERRUPTION)
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
