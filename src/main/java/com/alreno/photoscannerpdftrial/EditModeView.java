package com.alreno.photoscannerpdftrial;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.renderscript.Type;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.Utils.OcrRegionManager;
import com.alreno.photoscannerpdftrial.tasks.DocumentNameGenerator;
import com.alreno.photoscannerpdftrial.tasks.JpgExportRequest;
import com.alreno.photoscannerpdftrial.tasks.TextSaver;
import com.photomyne.albumscanner.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The edit screen MainScreen adds over the gallery: the Dimensions canvas (crop, perspective and
 * scale modes) over the page preview, the filter and brightness panels, OCR of the page and the
 * edit-mode buttons. Its views and state are static so the tasks and Dimensions can reach them.
 */
public class EditModeView extends RelativeLayout {

    public static EditModeView instance;

    /** Shared options object, reset before every decode; mutable so pages can be drawn on. */
    public static BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

    public static ProgressDialog progressDialog;
    public static ProgressDialog ocrProgressDialog;
    public static ProgressDialog waitDialog;

    /** The canvas: MainScreen.dimensions. It also draws the text being typed. */
    public static Dimensions editCanvas;
    public static Dimensions editTextView;
    public static View view;
    /** The edit image: what the page shows and which edits were applied. */
    public static EditImageController editView;

    public static View editLayout;
    /** The filter panel. */
    public static View editPanel;
    public static View bottomPanel;
    /** The mode button (crop, perspective, scale), which Dimensions relabels. */
    public static View buttonBar;
    public static View editButtonsLayout;
    /** The OCR button, labelled with the OCR language. */
    public static View editModeInstance;
    public static View cropButton;
    public static View editButton;
    /** Turns the text tool on and off. */
    public static View textButton;
    public static View cancelButton;
    public static View saveButton;
    public static View ocrProgressView;
    public static View statusView;
    public static View loadingIcon;
    public static Animation loadingAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    public static Animation labelAnimation = new AlphaAnimation(1f, 0f);

    public static FilterView filterView;
    public static BrightnessView brightnessView;

    public static boolean editing = false;
    public static boolean active = false;
    public static boolean editBusy = false;
    public static boolean editEnabled = false;
    public static boolean galleryShown = true;
    public static boolean needsRefresh = false;
    public static boolean filterReady = true;
    public static boolean loadingBitmap = false;
    public static boolean ocrInProgress = false;
    public static boolean changesApplied = false;
    public static boolean textEditMode = false;
    public static boolean textEditEnabled = false;
    public static boolean modified = false;
    public static boolean cropped = false;
    /** The OCR regions have been laid out on the canvas (Dimensions.drawLayout). */
    public static boolean gridLayoutDone = false;

    public static ArrayList<Rect> ocrRegions = new ArrayList<Rect>();
    public static int ocrRegionCount = 0;
    public static int ocrBitmapWidth;
    public static int ocrBitmapHeight;

    // RenderScript objects of the canvas, used by PerspectiveCorrector.
    public Type.Builder typeBuilder;
    public ImageConversionScript fullImageScript;
    public ImageConversionParallelScript cornersScript;

    /** Receives the selected photo decoded by BitmapDecodeTask. */
    public EditImageController imageHolder;
    public EditImageController previewPanel;

    public String documentName;
    public String pdfFileName;
    public String jpgSavePath;
    public String saveTarget;
    public JpgExportRequest jpgSaver;
    public DocumentNameGenerator pdfSaver;
    public TextSaver textSaver;
    public org.vudroid.core.v saveFormat;
    public OcrRegionManager ocrManager;
    public Dialog menuDialog;

    // OCR session of the edit screen (PrepareBitmapTask, OcrTask, PollTick).
    public Bitmap ocrBitmap;
    public boolean ocrStarted;
    public boolean ocrCompleted;
    public OcrTask ocrTask;
    public Dialog cancelDialog;
    public Dialog ocrWaitDialog;
    public boolean stayInEditor = true;
    public long lastOcrTime;
    public String noCreditsMessage;

    public boolean imageReady = false;
    public boolean hasDrawnEdits = false;
    /** Why the last applyChanges could not write the page, or null. */
    Exception saveError;
    public boolean loadingFullImage = false;

    static {
        bitmapOptions.inMutable = true;
        loadingAnimation.setDuration(1000);
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        labelAnimation.setDuration(1500);
        labelAnimation.setFillAfter(true);
    }

    public EditModeView(Context context) {
        super(context);
        initViews(context);
    }

    public EditModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        instance = this;
        setBackgroundColor(Color.BLACK);

        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        ocrProgressDialog = new ProgressDialog(context);
        ocrProgressDialog.setCancelable(false);
        ocrProgressDialog.setMessage(context.getString(R.string.messgPlsWt));
        waitDialog = new ProgressDialog(context);
        waitDialog.setCancelable(false);
        noCreditsMessage = context.getString(R.string.messageNoOcrCredits);

        // Bottom bar: cancel, mode/crop, edit (filters), text, OCR, save.
        LinearLayout buttons = new LinearLayout(context);
        buttons.setId(View.generateViewId());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        bottomPanel = buttons;
        cancelButton = addButton(context, buttons, R.drawable.back, context.getString(R.string.Cancel));
        cropButton = addButton(context, buttons, R.drawable.crop, context.getString(R.string.iconCrop));
        editButton = addButton(context, buttons, R.drawable.pdf, context.getString(R.string.iconEdit));
        textButton = addButton(context, buttons, R.drawable.add, context.getString(R.string.iconInsertText));
        editModeInstance = addButton(context, buttons, R.drawable.originalfiltericon, MainScreen.ocrLanguageName);
        saveButton = addButton(context, buttons, R.drawable.apply, context.getString(R.string.iconSave));
        buttonBar = cropButton;
        editButtonsLayout = cropButton;
        int barHeight = (int) (56 * getResources().getDisplayMetrics().density);
        RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight);
        barParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(buttons, barParams);

        // Filter panel and brightness slider above the bar.
        filterView = new FilterView(context);
        filterView.setId(View.generateViewId());
        filterView.setVisibility(View.INVISIBLE);
        editPanel = filterView;
        RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight);
        panelParams.addRule(ABOVE, buttons.getId());
        addView(filterView, panelParams);
        brightnessView = new BrightnessView(context);
        RelativeLayout.LayoutParams brightnessParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        brightnessParams.addRule(ABOVE, filterView.getId());
        addView(brightnessView, brightnessParams);

        // The edit area: the page preview under the canvas, the edit image, hint and progress.
        FrameLayout area = new FrameLayout(context);
        editLayout = area;
        RelativeLayout.LayoutParams areaParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        areaParams.addRule(ABOVE, buttons.getId());
        addView(area, 0, areaParams);

        Dimensions.previewImage = new ImageView(context);
        Dimensions.previewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Dimensions.previewImage.setVisibility(View.INVISIBLE);
        area.addView(Dimensions.previewImage, matchParent());

        editView = new EditImageController(context);
        editView.setVisibility(View.INVISIBLE);
        imageHolder = editView;
        previewPanel = editView;
        area.addView(editView, matchParent());

        editCanvas = new Dimensions(context, null);
        editTextView = editCanvas;
        view = editCanvas;
        MainScreen.dimensions = editCanvas;
        typeBuilder = editCanvas.builder;
        area.addView(editCanvas, matchParent());

        TextView hint = new TextView(context);
        hint.setText(R.string.defaulttextinsignmode);
        hint.setTextColor(Color.WHITE);
        hint.setVisibility(View.INVISIBLE);
        editCanvas.hintView = hint;
        area.addView(hint, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        ProgressBar ocrProgress = new ProgressBar(context);
        ocrProgress.setVisibility(View.GONE);
        ocrProgressView = ocrProgress;
        area.addView(ocrProgress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        TextView status = new TextView(context);
        status.setText(R.string.messgPlsWt);
        status.setTextColor(Color.WHITE);
        status.setVisibility(View.INVISIBLE);
        statusView = status;
        area.addView(status, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        ProgressBar loading = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        loading.setVisibility(View.INVISIBLE);
        loadingIcon = loading;
        area.addView(loading, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    private static FrameLayout.LayoutParams matchParent() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private EditModeButtonView addButton(Context context, LinearLayout bar, int image, String text) {
        EditModeButtonView button = new EditModeButtonView(context);
        ((ImageView) button.findViewById(R.id.imageForButton)).setImageResource(image);
        ((TextView) button.findViewById(R.id.textForButton)).setText(text);
        button.getView().setOnClickListener(new EditModeButtonListener(this, button));
        bar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        return button;
    }

    /** The canvas scripts are made in the background (InitObjectsTask); take them when ready. */
    private void takeCanvasScripts() {
        if (fullImageScript == null)
            fullImageScript = editCanvas.conversionScript;
        if (cornersScript == null)
            cornersScript = editCanvas.parallelScript;
    }

    /**
     * Opens the page GalleryView.currentPage in edit mode: the gallery is hidden and the page is
     * decoded and fitted to the screen (DecodeEditImageTask).
     */
    public void startEditing() {
        if (editBusy || loadingBitmap)
            return;
        takeCanvasScripts();
        // The page is fitted to the largest bitmap the canvas may hold (Dimensions.screenWidth).
        Dimensions.updateBitmapLimits();
        resetEditMode();
        resetEditControls();
        editing = true;
        active = true;
        editEnabled = true;
        galleryShown = false;
        imageReady = false;
        GalleryView.loadFromDocument = true;
        // The canvas closes this dialog once its first frame is laid out.
        GalleryView.showProgress();
        setVisibility(View.VISIBLE);
        editCanvas.setVisibility(View.VISIBLE);
        bottomPanel.setVisibility(View.VISIBLE);
        MainScreen.galleryView.setVisibility(View.INVISIBLE);
        new DecodeEditImageTask(this).execute();
    }

    /** A tap on one of the edit-mode buttons. */
    void onButtonClick(View button) {
        if (editBusy || loadingBitmap)
            return;
        if (button == cancelButton) {
            new GalleryRefreshTask().execute();
        } else if (button == cropButton) {
            Exception error = editCanvas.applyCrop();
            if (error != null) {
                showError(String.valueOf(error.getMessage()));
            } else {
                editView.edited = true;
                modified = true;
                previewPanel.refreshImage();
            }
        } else if (button == editButton) {
            editPanel.setVisibility(editPanel.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        } else if (button == textButton) {
            setTextMode(!textEditMode);
        } else if (button == editModeInstance) {
            startOcr();
        } else if (button == saveButton) {
            if (textEditMode)
                setTextMode(false);
            new SaveImageTask(this).execute(1);
        }
    }

    /**
     * The text tool. On, the canvas shows the page that Save writes, a double tap places a frame
     * and a long press types into it; off, the typed text is drawn into that page.
     */
    void setTextMode(boolean on) {
        if (on)
            editCanvas.editTextImage.useMainBitmap = editView.mode.isOriginal || Dimensions.editedBitmap == null;
        else
            editCanvas.editTextImage.applyText();
        textEditMode = on;
        textEditEnabled = on;
        editCanvas.invalidate();
    }

    /** OCR of the page shown: PrepareBitmapTask picks the bitmap, OcrTask reads it. */
    void startOcr() {
        if (ocrInProgress || Dimensions.mainBitmap == null)
            return;
        takeCanvasScripts();
        ocrInProgress = true;
        ocrManager = new OcrRegionManager();
        gridLayoutDone = false;
        editCanvas.canOverlay = true;
        ocrProgressDialog.show();
        new PrepareBitmapTask(this).execute();
    }

    /** Back to the start state of edit mode (before opening the pager or another page). */
    public static void resetEditMode() {
        textEditMode = false;
        textEditEnabled = false;
        cropped = false;
        modified = false;
        changesApplied = false;
        gridLayoutDone = false;
        if (editCanvas != null) {
            editCanvas.canOverlay = false;
            editCanvas.reset();
        }
        if (editView != null)
            editView.resetTransform();
    }

    /** The filter, brightness and mode controls back to their start state. */
    public static void resetEditControls() {
        FilterView.clearFilterFlags();
        if (filterView != null)
            filterView.clickEnabled = true;
        BrightnessView.reset();
        if (editPanel != null)
            editPanel.setVisibility(View.INVISIBLE);
        if (cropButton != null) {
            ((ImageView) cropButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.crop);
            ((TextView) cropButton.findViewById(R.id.textForButton)).setText(R.string.iconCrop);
        }
        if (editButton != null) {
            ((ImageView) editButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.pdf);
            ((TextView) editButton.findViewById(R.id.textForButton)).setText(R.string.iconEdit);
        }
    }

    /** After the edits were saved: nothing is pending any more. */
    public static void resetEditState() {
        modified = false;
        cropped = false;
        changesApplied = false;
        textEditMode = false;
        if (instance != null)
            instance.hasDrawnEdits = false;
        if (editView != null) {
            editView.eraseApplied = false;
            editView.enhanceApplied = false;
            editView.bwApplied = false;
            editView.colorApplied = false;
        }
    }

    /** A drawing tool changed the page; applied tells whether it is already in the bitmap. */
    public static void markChanged(boolean applied) {
        modified = true;
        changesApplied = applied;
        if (instance != null)
            instance.hasDrawnEdits = !applied;
    }

    public static Rect fitRect(int w, int h, int nw, int nh, boolean fill, Rect rect) {
        return GalleryView.fitRect(w, h, nw, nh, fill, rect);
    }

    /** After the OCR language changed: the OCR button shows the new name. */
    public void refreshView() {
        ((TextView) editModeInstance.findViewById(R.id.textForButton)).setText(MainScreen.ocrLanguageName);
        needsRefresh = false;
        invalidate();
    }

    /** A page was changed in another screen: refresh the gallery and the page being edited. */
    public void refreshPage() {
        if (GalleryView.pageAdapter != null)
            GalleryView.pageAdapter.notifyDataSetChanged();
        if (getVisibility() == View.VISIBLE && !loadingBitmap)
            new DecodeEditImageTask(this).execute();
    }

    /** Leaving edit mode (GalleryRefreshTask). */
    public void reset() {
        resetEditMode();
        hideEditTools();
        editing = false;
        active = false;
        imageReady = false;
        ocrInProgress = false;
        Dimensions.editedBitmap = null;
        Dimensions.previewBitmap = null;
        if (Dimensions.previewImage != null)
            Dimensions.previewImage.setVisibility(View.INVISIBLE);
    }

    public void setToolbarVisible(boolean visible) {
        bottomPanel.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void showMessage(String message) {
        Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void showError(String message) {
        Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /** Closes the filter panel, the slider and text mode. */
    public void hideEditTools() {
        editPanel.setVisibility(View.INVISIBLE);
        BrightnessView.hide();
        textEditMode = false;
        textEditEnabled = false;
        if (editCanvas.hintView != null)
            editCanvas.hintView.setVisibility(View.INVISIBLE);
    }

    /** After OCR: the canvas and the buttons are shown again. */
    public void restoreLayout() {
        editCanvas.setVisibility(View.VISIBLE);
        bottomPanel.setVisibility(View.VISIBLE);
        editCanvas.invalidate();
    }

    /** Drops the OCR regions drawn over the page. */
    public void clearRegions() {
        ocrRegions.clear();
        ocrRegionCount = 0;
        gridLayoutDone = false;
        editView.ocrRunning = false;
        editCanvas.canOverlay = false;
        editCanvas.invalidate();
    }

    public void finishOcrSession() {
        ocrInProgress = false;
        ocrStarted = false;
        ocrTask = null;
        editView.ocrRunning = false;
        editCanvas.canOverlay = false;
        if (ocrProgressDialog.isShowing())
            ocrProgressDialog.dismiss();
        editCanvas.invalidate();
    }

    /**
     * Background step of SaveImageTask/SaveEditsTask. 5 folds the edits into mainBitmap; any
     * other value also writes the page and its thumbnail over the page file; a failed write is
     * kept in saveError.
     */
    public void applyChanges(int mode) {
        saveError = null;
        Bitmap result = (!editView.mode.isOriginal && Dimensions.editedBitmap != null) ? Dimensions.editedBitmap : Dimensions.mainBitmap;
        if (result == null)
            return;
        Dimensions.mainBitmap = result;
        if (mode == 5)
            return;
        if (GalleryView.pageList == null || GalleryView.currentPage < 0 || GalleryView.currentPage >= GalleryView.pageList.size())
            return;
        String pagePath = GalleryView.pageList.get(GalleryView.currentPage).getPath();
        String thumbPath = GalleryView.pageList.get(GalleryView.currentPage).getThumbPath();
        try {
            FileOutputStream out = new FileOutputStream(pagePath);
            result.compress(Bitmap.CompressFormat.JPEG, GalleryView.jpegQuality, out);
            out.close();
            if (thumbPath != null) {
                int thumbHeight = Math.max(1, result.getHeight() / 8);
                int thumbWidth = Math.max(1, result.getWidth() / 8);
                Bitmap thumb = Bitmap.createScaledBitmap(result, thumbWidth, thumbHeight, false);
                out = new FileOutputStream(new File(thumbPath));
                thumb.compress(Bitmap.CompressFormat.JPEG, GalleryView.jpegQuality, out);
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            saveError = e;
        }
    }

    /** After the edits were folded into mainBitmap: the canvas starts again from it. */
    public void rebuildBitmaps() {
        Dimensions.editedBitmap = null;
        Dimensions.previewBitmap = null;
        editView.mode = EditImageMode.ORIGINAL;
        hasDrawnEdits = false;
        editCanvas.reset();
        previewPanel.refreshImage();
    }

    public void resetFilterButtons() {
        FilterView.clearFilterFlags();
        filterView.clickEnabled = true;
        filterReady = true;
    }

    /** The saved page gets its new thumbnail in the gallery. */
    public void updateCroppedPage() {
        if (GalleryView.pageList == null || GalleryView.currentPage < 0 || GalleryView.currentPage >= GalleryView.pageList.size())
            return;
        GalleryView.pageList.get(GalleryView.currentPage).setBitmap(Dimensions.mainBitmap);
        GalleryView.pageAdapter.notifyDataSetChanged();
    }
}
