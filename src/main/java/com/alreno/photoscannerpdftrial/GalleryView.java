/*
 * Builds and runs the scanner's main gallery screen. On construction, initView inflates the layout
 * for the current orientation and sets up storage folders under the external storage root. It
 * moves loose folders into Documents/Recent and Original/Recent, picks a free document name, and
 * loads the document list and the open document's pages (one image plus one thumbnail each) into
 * list adapters. Every size for bars, rows, thumbnails and the floating page copy comes from
 * display metrics through buttonHeight and thumbCellWidth, so those steps must run in order. Most
 * state is static and shared with other screens and with the listener classes built here with
 * this; those listeners call back into the dialog, menu and task methods below.
 */
package com.alreno.photoscannerpdftrial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.alreno.photoscannerpdftrial.AlrenoCamera.CameraAlrenoActivity;
import com.alreno.photoscannerpdftrial.NewApiAlrenoCamera.NewApiAlrenoCameraActivity;
import com.alreno.photoscannerpdftrial.Utils.OcrManager;
import com.alreno.photoscannerpdftrial.Utils.OcrRegionManager;
import com.alreno.photoscannerpdftrial.tasks.DocumentNameGenerator;
import com.photomyne.albumscanner.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

import org.vudroid.core.BaseBrowserActivity;
import org.vudroid.core.MainBrowserActivity;

public class GalleryView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemSelectedListener {
    /**
     * Documents variables
     */
    public static ArrayList<PhotoItem> documentList;
    /**
     * Pages of the open document in index order; entry i points at documentPath plus %03d.jpg and
     * th%03d.jpg, so index 0 is 000.jpg and th000.jpg.
     */
    public static ArrayList<ScanPage> pageList;
    public static RelativeLayout.LayoutParams topBarParams;
    public static RelativeLayout.LayoutParams bottomBarParams;
    public static RelativeLayout.LayoutParams leftButtonParams;
    public static RelativeLayout.LayoutParams headerParams;
    public static RelativeLayout.LayoutParams fullScreenParams;
    public static RelativeLayout.LayoutParams fillParams;
    /**
     * Size of the document gallery area. In portrait it is the short side by the long side minus
     * two buttonHeight bars; in landscape it is two thirds of the long side by the short side
     * minus one bar.
     */
    public static int galleryWidth, galleryHeight;
    public CustomGalleryView customGalleryView;
    public static com.lowagie.text.Rectangle pdfPageSize;
    public static com.lowagie.text.Document pdfDocument;
    public static PDFSettingsView pdfSettingsView;
    public AlertDialog cancelDialog;
    public static File tempFile;
    public static FileWriter tempWriter;
    public static float helpTextScale = 0.03f;
    public static float helpTextScale2 = 0.035f;
    public static float helpTextRatio = 0.7f;
    public AlertDialog confirmDialog;
    public static ArrayList folderList;
    public static ResolveInfo resolveInfo;
    public static ProgressDialog progressDialog;
    public PdfSaveProgressDialog optionsMenuDialog;
    /**
     * Share options kept across screens; shareMode holds the argument last passed to
     * shareFromMenu.
     */
    public static int shareSizeFlag;
    public static int shareMode;
    public static com.lowagie.text.pdf.PdfWriter pdfWriter;
    /**
     * Storage paths set in initView. documentPath and savePagesPath end with a slash, so page
     * names such as 000.jpg are appended directly.
     */
    public static String savePagesPath, documentPath, pdfFolderPath, recentPagesPath, pdfSavePath, imageSavePath, sdCardRoot;
    public static int documentLength;
    /**
     * File handles for documentPath and savePagesPath. documentDir's parent folder is what
     * isNameFree scans.
     */
    public static File documentDir, savePagesDir;
    boolean dialogShown;
    public static AlertDialog progressAlert;
    public static boolean sdCardMounted;
    public static DocumentsListView documentsListView;
    public Intent cameraIntent;
    /** The system camera (MediaStore) intent, writing RecentPages/000.jpg; request code 15. */
    public Intent altCameraIntent;
    public static HelloScreenView helloScreenView;
    /**
     * Longer and shorter display sides in pixels. They are assigned only when screenOrientation is
     * 1; otherwise they keep whatever value they already hold.
     */
    public static int screenLongSide;
    public static String imageSaveRoot;
    public String pageText;
    public static int pageCount;
    /**
     * Activity used to launch the picker and browser activities; it must be set before
     * openImagePicker, openPdfBrowser or openPdfImport is called.
     */
    public static Activity hostActivity;
    public static ProgressBar pdfProgressBar;
    public static int buttonHeight;
    /**
     * Layout sizes derived in initView; thumbWidthPx and thumbHeightPx are the decode size for
     * page thumbnails in the page list and the preview.
     */
    public static int thumbSize, screenShortSide, previewHeight, bottomPanelHeight, thumbCellWidth, thumbWidth, thumbHeight, thumbHeightPx, thumbWidthPx, currentPage;
    /**
     * Pages variables
     */
    public ListView pageListView;
    /**
     * OCR task started by savePdf at page 0.
     */
    public OcrTask2 pdfTask;
    public boolean listenerEnabled = false;
    /**
     * Page adapter and document adapter are static, so other classes can call notifyDataSetChanged
     * on them; deletePage does this after it changes the page list.
     */
    public static GalleryAdapter pageAdapter;
    public static DocumentRefresher documentAdapter;
    Toast toast;
    private boolean showHelp = true;
    /**
     * Computed once, when the instance fields initialise and before initView runs, from the static
     * pdfFolderPath and documentName as they stand then; later changes to those statics do not
     * update it.
     */
    public String pdfFileName = pdfFolderPath + documentName + ".pdf";
    boolean pendingUpdate = false;
    boolean enabledFlag = true;
    boolean forceRefresh = false;
    boolean allowSave = true;
    String docType = "Doc";
    public float zoomLevel = 3f;
    /**
     * Index in the document adapter of the document being shown; initView sets it to the last
     * item, which is the current new document.
     */
    public static int selectedDocument = 0;
    /**
     * Quality level chosen in the format dialog: 2 means no compression, 1 means JPEG 90 and 0
     * means JPEG 50. showFormatDialog maps these to spinner positions 0, 1 and 2.
     */
    public static int saveQuality = 2;
    public static boolean compressFlag = false;
    /**
     * JPEG quality used when compressFlag is true; showFormatDialog sets it to 90 or 50.
     */
    public static int jpegQuality = 75;
    public static int pageFormat = 1;
    public static int pageSize = 1;
    public static String defaultText = "";
    public static int marginMode = 0;
    public static int pageSizeMode = 2;
    public static int deleteMode = 0;
    public static int moveMode = 0;
    /**
     * Names that form the folder layout under imageSaveRoot; documentName changes as documents are
     * generated, renamed or picked.
     */
    public static String appName = "PhotoScannerPDF", hiddenFolderName = ".PhotoScannerPDF", documentName = "New Document", originalFolderName = "Original";
    public static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    public static int columnCount = 1;
    public String documentTitle;
    public static int selectedFolderIndex = 0;
    public static String exportName = "1";
    public PdfSaveProgressDialog renameDialog;
    public DocumentNameGenerator fileSaver;
    public boolean hasChanges = false;
    private boolean saveFlag = false;
    /**
     * Pixel metrics for a page row and the floating preview, all derived in initView from
     * previewHeight, thumbHeightPx and screenShortSide.
     */
    int cellPadding, cellInset, cellHeight, cellWidth, bottomMarginPx, thumbTopMargin, titleTextSize, titleLeftMargin, centerY, dragButtonSize, dragButtonLeft, dragIconSize, dragIconLeft, dragIconTop, dragIconRight, dragSize, dragTop, titleLeftPad;
    public OcrRegionManager ocrEngine = null;
    Intent cameraActivityIntent;
    /**
     * Holds the child views of customGalleryView, the enlarged copy of a page row shown by
     * showPagePreview.
     */
    GalleryItemHolder previewHolder;
    /**
     * Vertical distance between the touch point and the top of the touched row, recorded when the
     * preview appears.
     */
    private int dragOffsetY;
    private RelativeLayout.LayoutParams previewParams;
    private float screenDensity;
    private LinearLayout buttonsLayout;
    private File pdfDir;
    private File recentPagesDir;
    private ImageView thumbView2, thumbView1;
    private RelativeLayout shareButton, importButton, cameraButton, optionsButton, archiveButton, buyButton;
    private static boolean enableFlag = true;
    String cameraName;
    public boolean initialized = false;
    int selectedIndex = 0;
    public boolean moveFlag = false;
    public boolean pdfInProgress = false;
    public boolean viewFlag = false;
    public boolean menuShown = false;
    public boolean pendingAction = false;
    public boolean pendingResult = false;
    /** OCR chain (OcrTask2) running. */
    public boolean busyFlag = false;
    /** PDF import (ImportPdfTask) running; cleared to stop it. */
    public boolean pdfSaved = false;
    /** JPG import running; cleared to stop it. */
    public boolean importInProgress = false;
    public boolean documentRenamed = false;
    public boolean exportFinished = false;
    public boolean shareEnabled = false;
    public boolean shareFinished = false;
    public boolean pickerActive = false;
    public boolean savedState = false;
    /** Progress of the running import or share, in percent. */
    public int progressPercent = 0;
    public String selectedPagePath;
    int thumbPadding;
    public static boolean loadFromDocument = false;
    public static int autoRotateMode = 0;
    public static String pdfOutputDir;

    /**
     * Instance field initialisers, including the touch listener fields, run after super and before
     * initView, so those listeners already exist when initView attaches them.
     */
    public GalleryView(Context context) {
        super(context);
        initView(context);
    }

    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Creates a new spinner dialog only when none is showing, so repeated calls do not stack
     * dialogs. MainScreen.galleryView must already be set, because its context is used.
     */
    public static void showProgress() {
        if ((progressDialog == null) || (!progressDialog.isShowing())) {
            progressDialog = new ProgressDialog(MainScreen.galleryView.getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(MainScreen.galleryView.getContext().getString(R.string.progressDialogLoading));
            progressDialog.show();
        }

    }

    /**
     * The Yes and No listeners receive this view; confirmDialog keeps the most recent dialog,
     * replacing any earlier one.
     */
    void showConfirmDialog(int title, int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setPositiveButton(R.string.Yes, new ConfirmYesListener(this));
        builder.setNegativeButton(R.string.No, new ConfirmNoListener(this));
        builder.setTitle(title);
        builder.setMessage(message);
        confirmDialog = builder.create();
        confirmDialog.show();
    }

    public boolean shareInProgress = false;
    /**
     * Cancels the previous toast first so that quick repeated messages replace one another instead
     * of queueing.
     */
    void showToast(int message, int gravity, int duration) {
        if (toast != null) toast.cancel();
        toast = Toast.makeText(getContext(), getResources().getString(message), duration);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    /**
     * Removes a page at position from pages. In delete mode 0 it only asks for confirmation, and
     * the Yes listener gets the item, position and list. Nothing happens while the edit mode view
     * is visible.
     */
    void deletePage(final int position, ArrayList pages, ScanPage item) {

        MainScreen.exitArmed = true;

        if ((MainScreen.editModeView.getVisibility() == View.VISIBLE))
            return;
        if (deleteMode == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // The number shown is the page's stored index plus one, so the first page reads as #1.
            builder.setMessage(getContext().getString(R.string.messageIsYouLikeDeletePage) + " #" + Integer.toString(((ScanPage) pages.get(position)).getIndex() + 1) + " ?");
            builder.setPositiveButton(R.string.Yes, new DeleteImageClickListener(this, item, position, pages));
            builder.setNegativeButton(R.string.Cancel, new GalleryViewDialogDismissListener(this));
            builder.show();
        }
        // Mode 1 deletes at once: the image, its thumbnail and the saved original, then it
        // renumbers the remaining files.
        if (deleteMode == 1) {
            try {
                showToastText(getContext().getString(R.string.messagePageDelPartOne) + Integer.toString(position + 1) + getContext().getString(R.string.messagePageDelPartTwo), Gravity.CENTER, 0);

                File file = new File(item.getPath());
                file.delete();

                File file2 = new File(item.getThumbPath());
                file2.delete();

                // The original copy in savePagesPath is found by position, not by the page's
                // stored path.
                File file3 = new File(savePagesPath + String.format("%03d.jpg", position));
                file3.delete();

                pages.remove(position);

                // Shifts every later page down by one, in ascending order: each target name was
                // freed by the deletion or by the step before it. Example with pages 000 to 003
                // and position 1: 002.jpg becomes 001.jpg and 003.jpg becomes 002.jpg, with the
                // matching th files and indexes updated.
                for (int i = position; i < pages.size(); i++) {
                    File file4 = new File(((ScanPage) pages.get(i)).getPath());
                    File newName = new File(documentPath + String.format("%03d.jpg", i));
                    ((ScanPage) pages.get(i)).setPath(documentPath + String.format("%03d.jpg", i));
                    file4.renameTo(newName);
                    File file5 = new File(((ScanPage) pages.get(i)).getThumbPath());
                    File newNameForThumb = new File(documentPath + String.format("th%03d.jpg", i));
                    ((ScanPage) pages.get(i)).setThumbPath(documentPath + String.format("th%03d.jpg", i));
                    file5.renameTo(newNameForThumb);
                    ((ScanPage) pages.get(i)).setIndex(i);
                }

                // Renames the originals the same way, from i+1 to i, over the new list size, so
                // with four pages and position 1, 002 becomes 001 and 003 becomes 002.
                for (int i = position; i < pages.size(); i++) {
                    File file6 = new File(savePagesPath + String.format("%03d.jpg", i + 1));
                    File file7 = new File(savePagesPath + String.format("%03d.jpg", i));
                    file6.renameTo(file7);
                }


                pageAdapter.notifyDataSetChanged();
                // pageCount is kept equal to the list size. When it reaches 0 the hello screen is
                // shown again.
                pageCount = pages.size();
                if (pageCount == 0)
                    helloScreenView.setVisibility(View.VISIBLE);
                ((PhotoItem) documentAdapter.getItem(selectedDocument)).setPosition(pageCount);
                if (pageCount > 0) {
                    ((PhotoItem) documentAdapter.getItem(selectedDocument)).setImagePath(documentPath + String.format("th%03d.jpg", pageCount - 1));
                } else {
                    ((PhotoItem) documentAdapter.getItem(selectedDocument)).setImagePath(null);
                }

                // Marks the document as changed after an immediate delete.
                hasChanges = true;
            } catch (NumberFormatException e) {
                System.out.println("Could not parse " + e);
            }
        }
    }

    /**
     * Shows an enlarged copy (1.3 times) of the touched page row at the row's position, below the
     * top bar. Nothing happens while the edit mode view is visible.
     */
    final void showPagePreview(MotionEvent event, final ScanPage item, View view, ViewGroup parent) {
        MainScreen.exitArmed = true;

        if ((MainScreen.editModeView.getVisibility() == View.VISIBLE))
            return;

        int dx = (int) event.getRawX();
        int dy = (int) event.getRawY();
        // Copies the page's index into the holder and shows it one-based, so index 0 reads "1".
        previewHolder.position = item.getIndex();
        previewHolder.thumbText.setText(Integer.toString(item.getIndex() + 1));
        dragOffsetY = dy - view.getTop();
        // The top margin adds buttonHeight because the row's top is measured inside the list,
        // which sits below the bar. Example: a row at top 400 with buttonHeight 172 gives 572.
        previewParams.topMargin = (view.getTop() + buttonHeight);

        // With cellWidth 561 and cellHeight 354, the copy is 729 by 460 pixels.
        previewParams.width = (int) ((float) (cellWidth) * 1.3f);
        previewParams.height = (int) ((float) (cellHeight) * 1.3f);

        previewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // In landscape the copy is placed to the right of galleryIV2.
        if (MainScreen.screenOrientation == 0)
            previewParams.addRule(RelativeLayout.RIGHT_OF, R.id.galleryIV2);
        customGalleryView.setLayoutParams(previewParams);
        // Decodes the page thumbnail at the normal row size; the image view is then enlarged to
        // 1.3 times that size.
        previewHolder.thumbImage.setImageBitmap(item.loadBitmap(thumbWidthPx, thumbHeightPx));
        RelativeLayout.LayoutParams thumbParams;
        thumbParams = new RelativeLayout.LayoutParams((int) ((float) (thumbWidthPx) * 1.3f), (int) ((float) (thumbHeightPx) * 1.3f));
        thumbParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        previewHolder.thumbImage.setLayoutParams(thumbParams);
        thumbParams = new RelativeLayout.LayoutParams((int) ((float) (cellWidth) * 1.3f), (int) (1.3f * (float) (cellHeight)));
        thumbParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        previewHolder.thumbImagePadding.setLayoutParams(thumbParams);
        // The divider line and the options button are hidden on the copy, and the edit mode view
        // shows a hint message.
        previewHolder.bottomLine.setVisibility(View.INVISIBLE);
        customGalleryView.setVisibility(View.VISIBLE);
        customGalleryView.findViewById(R.id.optionsBtn).setVisibility(View.INVISIBLE);
        MainScreen.editModeView.showMessage(getContext().getString(R.string.messageClickOnThumb));
        parent.invalidate();
    }

    void showToastText(String text, int gravity, int duration) {
        if (toast != null) toast.cancel();
        toast = Toast.makeText(getContext(), text, duration);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    /**
     * Fits an nw by nh box inside w by h, keeping its aspect ratio, and centres it; >>1 halves the
     * free space. When fill is set and the box already fits (scale at least 1) it keeps its own
     * size. Example: w=1000, h=500, nw=200, nh=100 gives scale 5; with fill the result is
     * Rect(400,200,600,300), and without fill it is Rect(0,0,1000,500). Example: 100 by 100 with
     * nw=200, nh=400 gives scale 0.25, so a 50 by 100 box at (25,0).
     */
    static Rect fitRect(int w, int h, int nw, int nh, boolean fill, Rect rect) {
        long dw = w;
        double s = Math.min(w / (double) nw, h / (double) nh);
        nh = (int) (fill && !(s < 1) ? nh : nh * s);
        nw = (int) (fill && !(s < 1) ? nw : nw * s);
        int dx = (int) ((dw - nw) >> 1), dy = (int) ((h - nh) >> 1);
        // Reuses the caller's rect when one is given, so no new object is created on repeated
        // calls.
        if (rect == null)
            return new Rect(dx, dy, dx + nw, dy + nh);
        rect.set(dx, dy, dx + nw, dy + nh);
        return rect;
    }

    /**
     * Dismisses only the dialog last created by showProgress.
     */
    public static void hideProgress() {
        if (progressDialog != null) progressDialog.dismiss();
    }

    /**
     * The chooser result returns to hostActivity's onActivityResult with request code 1.
     */
    public static void openImagePicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        hostActivity.startActivityForResult(
                Intent.createChooser(intent, "Select Pictures"),
                1);
    }

    /**
     * Closes each of these dialogs that is currently showing and hides the OCR progress bar. It
     * reads static or shared fields only, so it can run from any screen.
     */
    public static void dismissDialogs() {
        if (MainScreen.editModeView.menuDialog != null && MainScreen.editModeView.menuDialog.isShowing())
            MainScreen.editModeView.menuDialog.cancel();

        if (EditModeView.waitDialog != null && EditModeView.waitDialog.isShowing())
            EditModeView.waitDialog.dismiss();

        if (ShareOCRTextActivity.ocrState != null && ShareOCRTextActivity.ocrState.isShowing())
            ShareOCRTextActivity.ocrState.cancel();

        if (ShareOCRTextActivity.progressBar != null)
            ShareOCRTextActivity.progressBar.setVisibility(View.GONE);

        if (ShareOCRTextActivity.ocrState != null && ShareOCRTextActivity.ocrState.isShowing())
            ShareOCRTextActivity.ocrState.cancel();

        if (MainScreen.galleryView.optionsMenuDialog != null && MainScreen.galleryView.optionsMenuDialog.isShowing())
            MainScreen.galleryView.optionsMenuDialog.cancel();
    }

    /**
     * Sends one synthetic ACTION_UP event, 10 pixels in from the view's x and y, straight to the
     * view's dispatchTouchEvent.
     */
    private void simulateTouch(View view) {
        MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_UP, view.getX() + 10, 10 + view.getY(), 0);

        // dispatch onClick behavior
        view.dispatchTouchEvent(motionEvent);
    }

    final void showBuyProDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle("PDF Scanner PRO");
        alert.setIcon(R.drawable.icontrial);
        alert.setMessage(R.string.messageToBuyPro);
        alert.setPositiveButton(R.string.messageToBuyProYes, new GalleryViewRateAppClickListener(this));

        alert.show();
    }

    /**
     * The dialog shows pdfSavePath. Both buttons react through touch listeners that also get the
     * dialog, so they can close it.
     */
    final void showSavePathDialog() {
        LayoutInflater li = LayoutInflater.from(getContext());
        final View promptsView = li.inflate(R.layout.choosemethodforselectpathforsaveinsd, null);
        final Button savePdfInSdCardSettingsPathButton = (Button) promptsView.findViewById(R.id.buttonSaveInSettingsPath);
        final Button findPdfInSdCardButton = (Button) promptsView.findViewById(R.id.buttonBrowseSelectPath);
        final TextView folderName = (TextView) promptsView.findViewById(R.id.settingsPathImageSaveSDtextView);

        final AlertDialog alertDialogToChoseFolder = new AlertDialog.Builder(getContext()).create();


        folderName.setText(pdfSavePath);
        alertDialogToChoseFolder.setTitle(R.string.helpTitleForAlertMessageBrowsePathForPDFSaveToSD);

        savePdfInSdCardSettingsPathButton.setOnTouchListener(new SaveInSettingsTouchListener(this, alertDialogToChoseFolder));

        findPdfInSdCardButton.setOnTouchListener(new BrowsePathTouchListener(this, alertDialogToChoseFolder));

        alertDialogToChoseFolder.setView(promptsView);

        alertDialogToChoseFolder.show();
    }

    /**
     * text is read right after setText, so it holds documentName as the dialog opens, not what the
     * user types; the listener also gets userInput to read the new name.
     */
    private void showRenameDialog() {

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View promptView = layoutInflater.inflate(R.layout.renamedocumentform, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle(R.string.renameDocumentFormName);

        alertDialogBuilder.setView(promptView);

        final EditText userInput = (EditText) promptView.findViewById(R.id.newDocumentName);
        userInput.setText(documentName);
        String text = userInput.getText().toString();
        alertDialogBuilder.setPositiveButton(R.string.Ok, new RenameConfirmListener(this, userInput, text));

        alertDialogBuilder.setNegativeButton(R.string.Cancel, new RenameCancelListener(this));

        alertDialogBuilder.show();
    }

    /**
     * Progress dialog for PDF generation. It cannot be cancelled by touch; the back key and the
     * cancel button go to listeners that get this view.
     */
    public void showPdfGenerationDialog(int title) {
        LayoutInflater li = LayoutInflater.from(getContext());
        View promptsView = li.inflate(R.layout.pdfgenerationdialog, null);
        View.OnClickListener clickListener = new GalleryViewBackClickListener(this);
        promptsView.findViewById(R.id.buttonCancelLoading).setOnClickListener(clickListener);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setOnKeyListener(new GalleryViewBackKeyListener(this));
        // progressAlert and pdfProgressBar are static, so opening this or
        // showPdfGenerationDialogText again replaces the references other code uses to update or
        // dismiss progress.
        progressAlert = alertDialogBuilder.create();
        progressAlert.setTitle(title);
        progressAlert.setView(promptsView);

        pdfProgressBar = (ProgressBar) promptsView.findViewById(R.id.progressBarHorizontal);
        pdfProgressBar.setProgress(0);
        pdfProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.olderbarstyle));

        progressAlert.show();
    }

    /**
     * Order matters throughout: paths need imageSaveRoot and currentFolderName, updateDocumentName
     * needs both, and thumbnail and cell sizes need buttonHeight, thumbCellWidth and
     * galleryWidth/galleryHeight.
     */
    public void initView(Context context) {
        // Without mounted external storage the user is only warned; setup continues.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            showToast(R.string.messageSDcardIsNotAvailable, Gravity.TOP, Toast.LENGTH_LONG);
        }

        Log.e("Init", "Gallery init");
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = null;
        // Only orientation values 0 and 1 pick a layout: 0 is landscape and 1 is portrait.
        if (MainScreen.screenOrientation == 0)
            promptsView = li.inflate(R.layout.pdfgallerylandscape, null, false);
        if (MainScreen.screenOrientation == 1)
            promptsView = li.inflate(R.layout.pdfgalleryportrait, null, false);
        addView(promptsView);
        DisplayMetrics display = getContext().getResources().getDisplayMetrics();


        sdCardRoot = Environment.getExternalStorageDirectory().getPath();

        pdfFolderPath = (sdCardRoot + "/" + appName + " PDFs" + "/");
        pdfDir = new File(pdfFolderPath);
        if (!pdfDir.exists()) {
            pdfDir.mkdirs();
        }
        // Saved preference paths override the defaults: the app's PDF folder for PDFs and the
        // storage root with a trailing slash for images.
        pdfSavePath = MainScreen.preferences.getString("PathToSavePDFdocs", pdfFolderPath);
        imageSavePath = MainScreen.preferences.getString("PathToSaveImages", Environment.getExternalStorageDirectory().getPath() + "/");

        PDFSettingsView.tvPathToSDForPDF.setText(pdfSavePath);
        PDFSettingsView.tvPathToSDForImage.setText(imageSavePath);

        DocumentsActivity.currentFolderName = MainScreen.preferences.getString("RecentFolderValue", "Recent");

        if (imageSavePath != null) {
            // Drops one trailing slash, so "/storage/Scans/" becomes "/storage/Scans"; every path
            // below then adds "/" itself.
            if (imageSavePath.substring(imageSavePath.length() - 1).contentEquals("/")) imageSaveRoot = (String) imageSavePath.subSequence(0, imageSavePath.length() - 1);
            else
                imageSaveRoot = imageSavePath;
            Log.e("PATH", imageSaveRoot);
        } else imageSaveRoot = Environment.getExternalStorageDirectory().getPath();

        documentName = ("New Document");

        // Runs after imageSaveRoot and currentFolderName are set, because it reads both to find a
        // free name; documentPath below depends on the result.
        updateDocumentName();

        // Example with folder Recent and name New Document(1):
        // imageSaveRoot/.PhotoScannerPDF/Documents/Recent/New Document(1)/.
        documentPath = (imageSaveRoot + "/" + hiddenFolderName + "/" + "Documents" + "/" + DocumentsActivity.currentFolderName + "/" + documentName + "/");
        if (imageSavePath == null) {
            imageSavePath = imageSaveRoot + "/";
            PDFSettingsView.tvPathToSDForImage.setText(imageSavePath);
        }
        documentDir = new File(documentPath);
        if (!documentDir.exists()) documentDir.mkdirs();
        originalFolderName = "Original";
        recentPagesPath = (imageSaveRoot + "/" + hiddenFolderName + "/" + "RecentPages" + "/");
        recentPagesDir = new File(recentPagesPath);
        if (!recentPagesDir.exists()) recentPagesDir.mkdirs();
        // Each page takes two files, an image and its thumbnail, so 6 files give 3 pages; a
        // missing or unreadable folder gives 0.
        pageCount = ((documentDir.listFiles() == null) ? 0 : documentDir.listFiles().length / 2);
        altCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String path = recentPagesPath + String.format("%03d.jpg", 0);
        File photo = new File(path);

        // The system camera writes straight to RecentPages/000.jpg.
        altCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));

        // The new camera activity is used only on Lollipop or later while the configuration is
        // portrait.
        MainScreen.useNewApiCamera = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);

        Class<?> cameraActivity = null;
        if (MainScreen.useNewApiCamera) cameraActivity = NewApiAlrenoCameraActivity.class;
        else
            cameraActivity = CameraAlrenoActivity.class;
        cameraActivityIntent = new Intent(getContext(), cameraActivity);

        File root = new File(imageSaveRoot + "/" + hiddenFolderName + "/");

        // Documents/Recent is created first, so the renames below have a parent folder to move
        // into.
        File dir = new File(imageSaveRoot + "/" + hiddenFolderName + "/" + "Documents" + "/" + "Recent" + "/");
        if (!dir.exists()) {
            dir.mkdirs();
        }


        File[] allDirs = root.listFiles(new DirectoryFilter(this));
        if (allDirs != null && allDirs.length > 0) {
            for (int i = 0; i < allDirs.length; i++) {
                // Moves each non-empty top-level folder the filter accepts into Documents/Recent,
                // except tessdata, RecentPages, Temp and Original.
                if (allDirs[i].listFiles().length > 0 && !(allDirs[i].getName().contentEquals("tessdata")) && !((allDirs[i]).getName().contentEquals("RecentPages")) && !((allDirs[i]).getName().contentEquals("Temp")) && !((allDirs[i]).getName().contentEquals("Original")))
                    allDirs[i].renameTo(new File(imageSaveRoot + "/" + hiddenFolderName + "/" + "Documents" + "/" + "Recent" + "/" + allDirs[i].getName()));
            }
        }

        File original = new File(imageSaveRoot + "/" + hiddenFolderName + "/" + "Original" + "/");
        File recent = new File(imageSaveRoot + "/" + hiddenFolderName + "/" + "Original" + "/" + "Recent" + "/");
        // Makes sure Original/Recent exists, then moves the subfolders of Original that the filter
        // accepts into it.
        if (!recent.exists()) recent.mkdirs();

        File[] allOriginalDirs = original.listFiles(new DirectoryFilter2(this));
        if (allOriginalDirs != null && allOriginalDirs.length > 0) {
            for (int i = 0; i < allOriginalDirs.length; i++) {
                allOriginalDirs[i].renameTo(new File(imageSaveRoot + "/" + hiddenFolderName + "/" + "Original" + "/" + "Recent" + "/" + allOriginalDirs[i].getName()));
            }
        }

        allDirs = (new File(imageSaveRoot + "/" + hiddenFolderName + "/" + "Documents" + "/")).listFiles(new DirectoryFilter3(this));
        if (allDirs != null) {
            Log.e("allDLen", Integer.toString(allDirs.length));
        } else
            Log.e("allDLen", "allDocuments == null, length = 0");

        documentList = new ArrayList();
        folderList = new ArrayList();
        if (allDirs != null) {
            for (int i = 0; i < allDirs.length; i++) {
                // One folder item per folder under Documents. selectedFolderIndex becomes the
                // position of the folder named by currentFolderName, or keeps its value if none
                // matches.
                folderList.add(new FolderItem("" + allDirs[i].getName()));
                if (allDirs[i].getName().contentEquals(DocumentsActivity.currentFolderName))
                    selectedFolderIndex = i;
            }
        }

        if (allDirs != null) {
            if (allDirs.length > 0) {
                for (int i = 0; i < allDirs.length; i++) {
                    DirectoryFileFilter directoryFileFilter = new DirectoryFileFilter(this);
                    File[] all = allDirs[i].listFiles(directoryFileFilter);


                    // Only non-empty document folders are listed. Each entry's cover is th000.jpg,
                    // its date is the folder's last-modified time and its page count is half its
                    // file count.
                    for (int j = 0; j < all.length; j++) {
                        if (all[j].listFiles().length > 0) {
                            String folder = allDirs[i].getName();

                            documentList.add(new PhotoItem("" + all[j].getName(), imageSaveRoot + "/" + hiddenFolderName + "/" + "Documents" + "/" + allDirs[i].getName() + "/" + all[j].getName() + "/" + "th000.jpg", new Date(all[j].lastModified()).toString(), new Date(all[j].lastModified()), (all[j].listFiles().length / 2), folder));
                        }
                    }
                }
            } else {
                // With no folder at all, a placeholder New Document in Recent stands in.
                documentList.add(new PhotoItem("New Document", null, new Date(new File(documentPath).lastModified()).toString(), new Date(new File(documentPath).lastModified()), 0, "Recent"));
            }
        }


        PhotoItem currentDocumentItem = new PhotoItem("" + documentName, null, new Date(documentDir.lastModified()).toString(), new Date(documentDir.lastModified()), 0, DocumentsActivity.currentFolderName);
        // The open document is appended last with 0 pages and no cover, so it is the final item;
        // selectedDocument is set to match further down.
        documentList.add(currentDocumentItem);

        savePagesPath = imageSaveRoot + "/" + hiddenFolderName + "/" + originalFolderName + "/" + DocumentsActivity.currentFolderName + "/"  + documentName + "/";

        savePagesDir = new File(savePagesPath);

        buttonsLayout = (LinearLayout) findViewById(R.id.GalleryButtonsLinearLayout);

        thumbView1 = (ImageView) findViewById(R.id.galleryIV1);
        // In portrait this value is replaced below by 9% of the long side. Landscape keeps the
        // height the layout gives, since the view is not measured yet.
        buttonHeight = thumbView1.getLayoutParams().height;
        thumbView2 = (ImageView) findViewById(R.id.galleryIV2);

        if (MainScreen.screenOrientation == 1) {
            importButton = (RelativeLayout) findViewById(R.id.mm_import_btn);
            shareButton = (RelativeLayout) findViewById(R.id.mm_share_btn);
            cameraButton = (RelativeLayout) findViewById(R.id.mm_camera_btn);
            optionsButton = (RelativeLayout) findViewById(R.id.mm_options_btn);
            archiveButton = (RelativeLayout) findViewById(R.id.mm_archive_btn);
            buyButton = (RelativeLayout) findViewById(R.id.mm_buy_btn);

            importButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);
            cameraButton.setOnClickListener(this);
            optionsButton.setOnClickListener(this);
            archiveButton.setOnClickListener(this);
            buyButton.setOnClickListener(this);
        }

        previewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        screenDensity = getContext().getResources().getDisplayMetrics().density;
        pageList = new ArrayList();
        // Builds the page list from pageCount alone, assuming pages are numbered 000, 001 and so
        // on without gaps.
        for (int i = 0; i < pageCount; i++) {
            pageList.add(new ScanPage(i, documentPath + String.format("%03d.jpg", i), documentPath + String.format("th%03d.jpg", i)));
        }
        pageListView = (ListView) findViewById(R.id.PhoneImageGrid);
        pageAdapter = new GalleryAdapter(this, getContext(), R.layout.galleryitem, pageList);
        pageListView.setAdapter(pageAdapter);
        pageListView.setVisibility(VISIBLE);


        if (MainScreen.screenOrientation == 1) {
            if (display.heightPixels > display.widthPixels) {
                screenShortSide = display.widthPixels;
                screenLongSide = display.heightPixels;
            } else {
                screenShortSide = display.heightPixels;
                screenLongSide = display.widthPixels;
            }
        }

        // Example: a short side of 1080 gives thumbSize 324.
        thumbSize = (int) (0.3f * (float) (screenShortSide));

        if (MainScreen.screenOrientation == 1) {
            if ((display.widthPixels > display.heightPixels)) {
                // The bottom bar is 9% of the longer side, for example 172 pixels on a 1920 side.
                bottomBarParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) (0.09f * display.widthPixels));
            } else {
                bottomBarParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) (0.09f * display.heightPixels));
            }
            bottomBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }


        int padding = 6;
        int fillMargin = 1;

        float itemPadding = padding * 2.0f + fillMargin * 1.0f * 5;

        int headerHeight = (int) (0.08f * display.heightPixels);
        // The header top margin is 7% of the height divided by three, for example 44 pixels on a
        // height of 1920.
        int headerTopMargin = (int) (0.07f * display.heightPixels / 3);

        if (MainScreen.screenOrientation == 1) {
            if ((display.widthPixels > display.heightPixels)) {
                // Portrait bar height is 9% of the longer side, whatever way the metrics report
                // width and height.
                buttonHeight = (int) (0.09f * display.widthPixels);
            } else {
                buttonHeight = (int) (0.09f * display.heightPixels);
            }
            topBarParams = new LayoutParams(LayoutParams.FILL_PARENT, buttonHeight);
            topBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }

        if (MainScreen.screenOrientation == 1) {
            if ((display.widthPixels > display.heightPixels)) {
                bottomPanelHeight = display.heightPixels;

                // Four rows fit in the long side minus the two bars. Example: (1920 - 2 x 172) / 4
                // = 394.
                thumbCellWidth = (display.widthPixels - buttonHeight * 2) / 4;
            } else {
                bottomPanelHeight = display.widthPixels;

                thumbCellWidth = (display.heightPixels - buttonHeight * 2) / 4;
            }
        }
        // The floating page copy and the cell sizes below use the page row height, which is
        // thumbCellWidth (GalleryAdapter rows are thumbCellWidth tall).
        previewHeight = thumbCellWidth;


        pdfSettingsView = (PDFSettingsView) findViewById(R.id.pdfsettingsview);
        helloScreenView = (HelloScreenView) findViewById(R.id.helloscreenview);


        ((RelativeLayout) helloScreenView.findViewById(R.id.archiveBtnMainActivity)).setOnTouchListener(touchArchiveMainListener);

        ((RelativeLayout) helloScreenView.findViewById(R.id.optionsMainActivity)).setOnTouchListener(touchOptionsMainListener);
        ((RelativeLayout) helloScreenView.findViewById(R.id.hs_buy_btn)).setOnTouchListener(touchBuyListener);
        ((ImageView) helloScreenView.findViewById(R.id.image1)).setOnTouchListener(touchCameraListener);
        ((ImageView) helloScreenView.findViewById(R.id.image2)).setOnTouchListener(touchImportListener);
        EditModeView.active = (false);



        // Both synthetic touches are sent after the listeners above are attached, so they reach
        // touchCameraListener and touchImportListener.
        simulateTouch(helloScreenView.findViewById(R.id.image1));

        simulateTouch(helloScreenView.findViewById(R.id.image2));

        initialized = (true);

        // With pages present the hello screen is hidden; deletePage shows it again when the count
        // drops to 0.
        if (pageCount > 0)
            helloScreenView.setVisibility(View.INVISIBLE);
        if (MainScreen.screenOrientation == 0) {
            fillParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            if (display.heightPixels < display.widthPixels) {
                // Landscape gallery takes two thirds of the long side and the short side minus one
                // bar.
                galleryWidth = (int) ((2f / 3f) * display.widthPixels);
                galleryHeight = display.heightPixels - buttonHeight;
            } else {
                galleryWidth = (int) ((2f / 3f) * display.heightPixels);
                galleryHeight = display.widthPixels - buttonHeight;
            }
            RelativeLayout.LayoutParams bottomBarParams = new LayoutParams(LayoutParams.FILL_PARENT, buttonHeight);
            documentAdapter = new DocumentRefresher(getContext(), R.layout.gallerylistitem, documentList, galleryWidth, galleryHeight);
            final int DIALOG_WIDTH = (int) (0.8f * screenShortSide);
            final int DIALOG_HEIGHT = (int) (0.9f * display.heightPixels);
            fullScreenParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

            pdfSettingsView.setLayoutParams(fullScreenParams);
            RelativeLayout.LayoutParams buttonsLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, buttonHeight);
            pdfSettingsView.setVisibility(INVISIBLE);
        }
        if (MainScreen.screenOrientation == 1) {
            fillParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            if (display.widthPixels > display.heightPixels) {
                // Portrait example: 1080 by 1920 with buttonHeight 172 gives a gallery of 1080 by
                // 1576.
                galleryWidth = display.heightPixels;
                galleryHeight = display.widthPixels - buttonHeight * 2;
            } else {
                galleryWidth = display.widthPixels;
                galleryHeight = display.heightPixels - buttonHeight * 2;
            }
            documentAdapter = new DocumentRefresher(getContext(), R.layout.gallerylistitem, documentList, galleryWidth, galleryHeight);
            final int DIALOG_WIDTH = (int) (0.8f * screenShortSide);
            final int DIALOG_HEIGHT = (int) (0.9f * display.heightPixels);
            RelativeLayout.LayoutParams bottomBarParams = new LayoutParams(LayoutParams.FILL_PARENT, buttonHeight);
            fullScreenParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            pdfSettingsView.setLayoutParams(fullScreenParams);
            pdfSettingsView.setVisibility(INVISIBLE);
        }


        // Sizes for thumbnails
        thumbWidth = (int) (0.2f * galleryWidth);
        // With the 1080 by 1576 gallery, document thumbnails decode at 216 by 1213.
        thumbHeight = (int) (0.77f * galleryHeight);
        // Every document cover is decoded at this size before the adapter first draws.
        for (int i = 0; i < documentList.size(); i++) {
            ((PhotoItem) documentList.get(i)).decodeThumbnail(thumbWidth, thumbHeight);
        }
        // Selects the adapter's last item, which is the open document appended above.
        selectedDocument = documentAdapter.items.size() - 1;


        leftButtonParams = new RelativeLayout.LayoutParams(buttonHeight, buttonHeight);
        leftButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);


        headerParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, headerHeight);
        headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        headerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        headerParams.topMargin = headerTopMargin;


        customGalleryView = (CustomGalleryView) findViewById(R.id.cgview);
        RelativeLayout.LayoutParams galleryItemParams;
        // The floating row copy starts as wide as the short side and one row high, and stays
        // hidden until showPagePreview.
        galleryItemParams = new RelativeLayout.LayoutParams(screenShortSide, previewHeight);
        customGalleryView.setLayoutParams(galleryItemParams);
        customGalleryView.setVisibility(INVISIBLE);



        previewHolder = new GalleryItemHolder(this);

        previewHolder.thumbImage = (ImageView) customGalleryView.findViewById(R.id.thumbImage);
        previewHolder.thumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        previewHolder.thumbImagePadding = (ImageView) customGalleryView.findViewById(R.id.thumbImagePadding);

        previewHolder.thumbText = (TextView) customGalleryView.findViewById(R.id.thumbText);

        previewHolder.optionsButton = (Button) customGalleryView.findViewById(R.id.optionsBtn);

        previewHolder.bottomLine = (ImageView) customGalleryView.findViewById(R.id.bottomLine);


        cellPadding = (int) (0.075f * previewHeight);


        thumbHeightPx = (int) ((0.67f) * thumbCellWidth);
        thumbWidthPx = (int) (1.62f * thumbHeightPx);

        // These values replace the pair computed just above. Example: thumbCellWidth 394 gives
        // thumbHeightPx 334 and thumbWidthPx 541, a 1.62 width-to-height ratio.
        thumbHeightPx = (int) ((0.85f) * thumbCellWidth);
        thumbWidthPx = (int) (1.62f * thumbHeightPx);

        // Decodes each page thumbnail at the row size.
        for (int i = 0; i < pageCount; i++) {
            ((ScanPage) pageList.get(i)).loadBitmap(thumbWidthPx, thumbHeightPx);
        }

        cellInset = (int) (0.05f * previewHeight);
        // Example: cellPadding 29 and cellInset 19 add 20 pixels, so a cell is 561 by 354.
        cellHeight = thumbHeightPx + (cellPadding - cellInset) * 2;
        cellWidth = thumbWidthPx + (cellPadding - cellInset) * 2;

        bottomMarginPx = (int) (0.127f * previewHeight);
        thumbTopMargin = (int) (0.1f * previewHeight);
        titleTextSize = (int) (0.1f * previewHeight);
        // Example: a short side of 1080 and cellWidth 561 give (0.2 x 519) / 2, which truncates to
        // 51.
        titleLeftMargin = (int) (0.2f * ((screenShortSide - cellWidth)) / 2.0f);

        // Vertical middle of the thumbnail inside a row. Example: 29 + 334/2 = 196; the title's
        // top margin is then 196 - 19 = 177, which centres 39-pixel text there.
        centerY = cellPadding + thumbHeightPx / 2;

        dragButtonSize = (int) (cellHeight * 0.3f);
        // The drag button is 30% of the cell height (106 in the example) and centred in the space
        // left of the cell: (1080 - 561 - 106) / 2 = 206.
        dragButtonLeft = (screenShortSide - cellWidth - dragButtonSize) / 2;

        dragIconSize = dragButtonSize;
        dragIconLeft = dragButtonLeft;
        dragIconTop = cellInset;
        dragIconRight = cellInset + cellHeight - dragIconSize;

        dragSize = dragButtonSize;
        // Centres the drag icon on centerY. Example: 196 - 53 = 143.
        dragTop = (cellPadding + thumbHeightPx / 2) - dragSize / 2;

        titleLeftPad = titleLeftMargin;


        RelativeLayout.LayoutParams thumbParams;
        thumbParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, thumbTopMargin);
        thumbParams.height = thumbTopMargin;
        thumbParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        thumbParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        thumbParams.bottomMargin = bottomMarginPx;

        RelativeLayout.LayoutParams textParams2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, titleTextSize);
        textParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        textParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        textParams2.leftMargin = titleLeftMargin;
        textParams2.topMargin = centerY - titleTextSize / 2;
        previewHolder.thumbText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // Text is set in pixels at 90% of the title box height, so it fits the box exactly as
        // sized.
        previewHolder.thumbText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (0.9f * titleTextSize));
        previewHolder.thumbText.setLayoutParams(textParams2);

        // Before Honeycomb, portrait divider backgrounds get alpha 160 out of 255.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            if (MainScreen.screenOrientation == 1) {
                findViewById(R.id.vl1).getBackground().setAlpha(160);
                findViewById(R.id.vl2).getBackground().setAlpha(160);
                findViewById(R.id.vl3).getBackground().setAlpha(160);
                findViewById(R.id.vl4).getBackground().setAlpha(160);
                findViewById(R.id.vl31).getBackground().setAlpha(160);
            }
        }
        ((TextView) findViewById(R.id.topOfDocsView)).setOnTouchListener(touchDeleteListener);
        if (MainScreen.screenOrientation == 1) {
            importButton.setOnTouchListener(touchImportListener);
            shareButton.setOnTouchListener(touchShareListener);
            cameraButton.setOnTouchListener(touchCameraListener);
            archiveButton.setOnTouchListener(touchArchiveMainListener);
            optionsButton.setOnTouchListener(touchOptionsListener);
            buyButton.setOnTouchListener(touchBuyListener);
        }


        TextView view1 = (TextView) helloScreenView.findViewById(R.id.helpscreentext1);
        // Hello screen text is 0.8 x 0.03 of the long side, for example 46 pixels on a 1920 side.
        view1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (0.8f * helpTextScale * screenLongSide));
        TextView view2 = (TextView) helloScreenView.findViewById(R.id.helpscreentext2);
        view2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (0.8f * helpTextScale * screenLongSide));


        if (MainScreen.screenOrientation == 0)
            if (MainScreen.pendingSave && (pageCount > 0)) {
                RelativeLayout.LayoutParams layoutParams;
                if (display.widthPixels > display.heightPixels)
                    layoutParams = new RelativeLayout.LayoutParams((int) (0.9f * display.widthPixels), LayoutParams.FILL_PARENT);
                else
                    layoutParams = new RelativeLayout.LayoutParams((int) (0.9f * display.heightPixels), LayoutParams.FILL_PARENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            }
        if (MainScreen.screenOrientation == 1)
            if (MainScreen.pendingSave && (pageCount > 0)) {
                RelativeLayout.LayoutParams layoutParams;
                if (display.widthPixels < display.heightPixels)
                    layoutParams = new RelativeLayout.LayoutParams((int) (0.9f * display.widthPixels), (int) (0.8f * display.heightPixels));
                else
                    layoutParams = new RelativeLayout.LayoutParams((int) (0.9f * display.heightPixels), (int) (0.8f * display.widthPixels));
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            }
    }


    /**
     * These listeners are built with this during field initialisation; each forwards its gesture
     * to methods of this view.
     */
    View.OnTouchListener touchDeleteListener = new RenameDocumentTouchListener(this);

    View.OnTouchListener touchMoveListener = new MoveTouchListener(this);

    View.OnTouchListener touchBuyListener = new GalleryViewBuyTouchListener(this);

    View.OnTouchListener touchArchiveListener = new ArchiveTouchListener(this);
    View.OnTouchListener touchPageListener = new PageTouchListener(this);

    View.OnTouchListener touchHelpListener = new HelpTouchListener(this);

    View.OnTouchListener touchImportListener = new ImportTouchListener(this);

    View.OnTouchListener touchArchiveMainListener = new ArchiveMenuTouchListener(this);

    View.OnTouchListener touchOptionsListener = new GalleryViewOptionsTouchListener(this);

    View.OnTouchListener touchOptionsMainListener = new OpenDocumentTouchListener(this);

    View.OnTouchListener touchShareListener = new ShareTouchListener(this);

    View.OnTouchListener touchCameraListener = new CameraTouchListener(this);

    View.OnTouchListener touchSaveListener = new SaveTouchListener(this);


    /**
     * Entry point for saving or OCR from a tapped view: it hides the settings view and offers the
     * OCR menu when the document has pages, or shows a toast when it has none.
     */
    void onSelectView(View v) {
        pdfInProgress = false;
        viewFlag = true;

        if (v == findViewById(R.id.thirdLine))
            v.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        if (pdfSettingsView.getVisibility() == VISIBLE)
            pdfSettingsView.setVisibility(INVISIBLE);
        if (pageCount > 0) {
            if (!MainScreen.allowOpenCv) {
                showSaveOcrMenuAlt(v);
            } else {
                showSaveOcrMenuAlt(v);
            }
        } else {
            showToast(R.string.messageNotPictures, Gravity.CENTER, Toast.LENGTH_LONG);
        }
    }

    /**
     * Keeps only the text before the first space in item 0's title and appends the OCR language
     * name in parentheses, so "A B" becomes "A (language)".
     */
    void showSaveOcrMenu(View v, final int opt) {
        PopupMenu popup = new PopupMenu(getContext(), v);
        popup.inflate(R.menu.popupsaveocrmenu);
        String s1 = popup.getMenu().getItem(0).getTitle().toString();
        String[] pr;
        if ((pr = s1.split(" ")) != null) s1 = pr[0];
        s1 += " (" + MainScreen.ocrLanguageName + ")";
        popup.getMenu().getItem(0).setTitle(s1);
        popup.setOnMenuItemClickListener(new OcrSaveMenuListener(this, opt));
        popup.show();
    }

    /**
     * The menu listener receives the list, item, row and touch event, so a later choice can act on
     * that exact page, for example by opening the preview with the same event.
     */
    void showGalleryItemMenu(View v, final int menuType, final ArrayList pages, final ScanPage item, final View layout, final ViewGroup parent, final MotionEvent event) {
        PopupMenu popup = new PopupMenu(getContext(), v);
        popup.inflate(R.menu.popup_general_menu_image_item);
        popup.setOnMenuItemClickListener(new GalleryItemMenuListener(this, menuType, pages, item, event, layout, parent, v));
        popup.show();
    }

    /**
     * Copies in 1 KB chunks until read returns no data. The nested finally blocks close the output
     * and then the input, even when a read or write throws.
     */
    public void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    public void showPdfGenerationDialogText(String title) {
        LayoutInflater li = LayoutInflater.from(getContext());
        View promptsView = li.inflate(R.layout.pdfgenerationdialog, null);
        View.OnClickListener clickListener = new GalleryViewPendingClickListener(this);
        promptsView.findViewById(R.id.buttonCancelLoading).setOnClickListener(clickListener);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setOnKeyListener(new GalleryViewCancelKeyListener(this));
        progressAlert = alertDialogBuilder.create();
        progressAlert.setTitle(title);
        progressAlert.setView(promptsView);

        pdfProgressBar = (ProgressBar) promptsView.findViewById(R.id.progressBarHorizontal);
        pdfProgressBar.setProgress(0);
        pdfProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.olderbarstyle));

        progressAlert.show();
    }

    /**
     * prepareTask runs before anything else. The text file is opened into the static tempWriter,
     * recognised text is reset so no text from an earlier run carries over, and the OCR chain then
     * starts at page 0.
     */
    public void savePdf(String path, String fileName) {

        ((MainScreen) MainScreen.currentActivity).prepareTask();
        tempFile = new File(path, fileName);

        try {
            tempWriter = new FileWriter(tempFile);
        } catch (IOException e) {
            e.printStackTrace();
        }


        OcrRegionManager.recognizedText = "";

        pdfTask = new OcrTask2(this);
        pdfTask.pageIndex = 0;
        pdfTask.execute(0);
    }

    /**
     * Runs on the thread pool executor, so it can overlap other AsyncTasks instead of waiting in
     * the default serial queue.
     */
    void runPdfTask(int i) {
        new LoadPhotoEditorTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, i);
    }

    void showOpenMenu(View v) {

        // image2 on the hello screen starts image picking directly; any other view gets the open
        // menu.
        if (v.getId() == R.id.image2) {
            PickImageTask pickImageTask = new PickImageTask(this);
            pickImageTask.execute();
        } else {
            PopupMenu popupOpen = new PopupMenu(getContext(), v);
            popupOpen.inflate(R.menu.popupopenmenu);
            popupOpen.setOnMenuItemClickListener(
                    new GalleryViewOpenMenuListener(this));
            popupOpen.show();
        }
    }

    /**
     * Also records type in docType. Returns false only if another folder beside the current
     * document has that exact name, so keeping the current name counts as free. Example: current
     * "Invoice", typing "Invoice" gives true; typing "Receipt" while a Receipt folder exists gives
     * false.
     */
    public boolean isNameFree(String type) {
        this.docType = type;

        File parentDir = (documentDir.getParentFile());

        DirectoryFilter folderNameFilter = new DirectoryFilter(this);
        Log.e("TEST", String.valueOf(parentDir.isDirectory()));
        File[] nameFiles = parentDir.listFiles(folderNameFilter);

        if (nameFiles.length > 0) {
            boolean out = true;
            for (int i = 0; i < nameFiles.length; i++) {
                if (nameFiles[i].getName().contentEquals(type) && !nameFiles[i].getName().contentEquals(documentName)) {
                    out = false;
                }
            }
            return out;
        } else return true;
    }

    /**
     * The argument goes to shareMode, but the share screen's mode is always set to
     * MAIN_MENU_ONE_IMAGE; both statics are set before the activity starts.
     */
    void shareFromMenu(int optionsShareMode) {

        shareMode = optionsShareMode;

        MainScreen.logFlurryEvent("Share btn click from general menu");

        ShareDocumentActivity.shareMode = ShareDocumentMode.MAIN_MENU_ONE_IMAGE;
        Intent shareIntent = new Intent(getContext(), ShareDocumentActivity.class);
        getContext().startActivity(shareIntent);
    }

    void showSavePdfMenu(View v) {
        PopupMenu popup = new PopupMenu(getContext(), v);
        popup.inflate(R.menu.popupsavepdfmenu);
        popup.setOnMenuItemClickListener(new GalleryViewSavePdfMenuListener(this));
        popup.show();
    }

    public void setDocumentTitle(String title) {
        documentTitle = title;
        showRenameDialog();
    }

    /**
     * Loads the image of page pos into an OCR manager whose completion callback gets this view;
     * pos must be a valid index in pageList.
     */
    void importPage(int pos) {
        ((MainScreen) MainScreen.currentActivity).prepareTask();
        OcrManager ocrManager = new OcrManager(MainScreen.currentActivity);
        ocrManager.setCompletionListener(new OcrResultCallback(this));
        ocrManager.loadBitmap(((ScanPage) pageList.get(pos)).getPath());
    }

    void showSaveOcrMenuAlt(View v) {
        PopupMenu popup = new PopupMenu(getContext(), v);
        popup.inflate(R.menu.popupsaveocrmenu);
        String s1 = popup.getMenu().getItem(0).getTitle().toString();

        String[] pr;
        if ((pr = s1.split(" ")) != null) s1 = pr[0];
        s1 += " (" + MainScreen.ocrLanguageName + ")";
        popup.getMenu().getItem(0).setTitle(s1);


        popup.setOnMenuItemClickListener(new GalleryViewOcrMenuListener(this));

        popup.show();
    }

    /**
     * Only rows currently attached to the ListView are changed: buttons are shown again and check
     * boxes are hidden.
     */
    public void clearCheckboxes() {
        int count = pageListView.getChildCount();

        for (int i = 0; i < count; i++) {
            ViewGroup row = (ViewGroup) pageListView.getChildAt(i);
            int count2 = row.getChildCount();

            for (int j = 0; j < count2; j++) {
                if (row.getChildAt(j) instanceof Button)
                    row.getChildAt(j).setVisibility(VISIBLE);
                if (row.getChildAt(j) instanceof CheckBox)
                    row.getChildAt(j).setVisibility(INVISIBLE);
            }
        }
    }

    public void showRenameDialogWithTitle(int title) {

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View promptView = layoutInflater.inflate(R.layout.renamedocumentform, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getContext());
        alertDialogBuilder.setTitle(title);

        alertDialogBuilder.setView(promptView);

        final EditText userInput = (EditText) promptView
                .findViewById(R.id.newDocumentName);
        userInput.setText(documentName);
        // name holds documentName at dialog creation, so the listener can compare it with what the
        // user enters; it also gets title to tell the callers apart.
        String name = userInput.getText().toString();

        alertDialogBuilder
                .setPositiveButton(R.string.Ok, new RenameDocumentConfirmListener(this, userInput, name, title));

        alertDialogBuilder.setNegativeButton(R.string.Cancel, new RenameDocumentCancelListener(this));
        alertDialogBuilder.show();
    }

    void showMainOptionsMenu(View v) {

        PopupMenu popup = new PopupMenu(getContext(), v);
        popup.inflate(R.menu.popup_main_options_menu);
        popup.setOnMenuItemClickListener(new GalleryViewMainMenuListener(this, v));
        // Once MainScreen.ocrReady is true, the remove-ads item is taken out of the menu.
        if (MainScreen.ocrReady)
            popup.getMenu().removeItem(R.id.popup_mm_remove_ads);
        popup.show();
    }

    /**
     * cancelDialog is shared with showCancelSaveDialog; whichever opened last is the one
     * referenced.
     */
    public void showCancelPdfDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setPositiveButton(R.string.Yes, new GalleryViewCancelConfirmListener(this));
        alert.setNegativeButton(R.string.No, new GalleryViewDialogCloseListener(this));
        alert.setTitle(R.string.messageCancelSavePDFDocumentTitle);

        alert.setMessage(R.string.messageCancelOCRmessage);


        cancelDialog = alert.create();

        cancelDialog.show();
    }


    public void showFormatDialog(int title) {

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View promptView = layoutInflater.inflate(R.layout.renamedocumentimproved, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getContext());
        alertDialogBuilder.setTitle(title);

        alertDialogBuilder.setView(promptView);

        final EditText userInput = (EditText) promptView
                .findViewById(R.id.newDocumentName);


        // File Format
        Spinner formatSpinner = (Spinner) promptView.findViewById(R.id.file_format_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.formats_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        formatSpinner.setAdapter(adapter);

        // File Size
        Spinner sizeSpinner = (Spinner) promptView.findViewById(R.id.file_size_spinner);
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getContext(), R.array.file_sizes_array, android.R.layout.simple_spinner_item);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sizeSpinner.setAdapter(adapter2);
        // Sums the page image sizes in KB, then shows them in MB. Example: 2048 KB and 1024 KB
        // give 3072 KB, shown as "3.00 MB". The decimal separator follows the default locale.
        float allSize = 0.0f;
        for (int i = 0; i < pageCount; i++) {
            File curImage = new File(((ScanPage) pageList.get(i)).getPath());
            allSize += (curImage.length() / 1024.0f);
        }
        String fileSize = String.format("%.2f", allSize / 1024) + " MB";

        final TextView fileSizeValue = (TextView) promptView.findViewById(R.id.fileSizeValue);
        fileSizeValue.setText(fileSize);
        final float finalAllSize = allSize;
        sizeSpinner.setOnItemSelectedListener(new FileSizeSpinnerListener(this, finalAllSize, fileSizeValue));

        // The saved quality picks the spinner position and the size estimate. Example with 3072
        // KB: level 1 shows 0.11 of it, "0.33 MB"; level 0 shows 0.04 of it, "0.12 MB".
        if (saveQuality == 2) {
            sizeSpinner.setSelection(0, false);
            compressFlag = false;
            fileSizeValue.setText(String.format("%.2f", allSize / 1024) + " MB");
        }
        if (saveQuality == 1) {
            sizeSpinner.setSelection(1, false);
            compressFlag = true;
            jpegQuality = 90;
            fileSizeValue.setText(String.format("%.2f", 0.11f * allSize / 1024) + " MB");
        }
        if (saveQuality == 0) {
            sizeSpinner.setSelection(2, false);
            compressFlag = true;
            jpegQuality = 50;
            fileSizeValue.setText(String.format("%.2f", allSize * 0.04f / 1024) + " MB");
        }

        userInput.setText(documentName);
        // name keeps documentName as the dialog opens; the confirm listener also gets the spinner
        // to read the chosen format.
        String name = userInput.getText().toString();

        alertDialogBuilder
                .setPositiveButton(R.string.Ok, new FormatConfirmListener(this, userInput, name, title, formatSpinner));

        alertDialogBuilder.setNegativeButton(R.string.Cancel, new FormatCancelListener(this));
        alertDialogBuilder.show();
    }


    void showHelloOptionsMenu(View v) {
        PopupMenu popup = new PopupMenu(getContext(), v);
        popup.inflate(R.menu.popup_helloscreen_options_menu);
        popup.setOnMenuItemClickListener(new GalleryViewHelloMenuListener(this, v));
        // Same ad rule as the main options menu.
        if (MainScreen.ocrReady)
            popup.getMenu().removeItem(R.id.popup_helloscreen_remove_ads);
        popup.show();
    }

    public void showCancelSaveDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setPositiveButton(R.string.Yes, new GalleryViewConfirmListener(this));
        alert.setNegativeButton(R.string.No, new GalleryViewDialogIgnoreListener(this));
        alert.setTitle(R.string.messageCancelSavePDFDocumentTitle);

        alert.setMessage(R.string.messageCancelSavePDFDocumentMessage);


        cancelDialog = alert.create();
        cancelDialog.show();
    }

    void showImportMenu(View v) {
        PopupMenu popup = new PopupMenu(getContext(), v);
        popup.inflate(R.menu.popup_helloscreen_import_menu);
        popup.setOnMenuItemClickListener(new GalleryViewOpenMenuListener(this));
        popup.show();
    }

    /**
     * The mode field on the browser activity is set before the activity starts.
     */
    public void openPdfBrowser() {
        org.vudroid.core.BaseBrowserActivity.a_3 = org.vudroid.core.v.IMPORT_JPG;
        MainBrowserActivity.f();
        Intent intent = (new Intent((Activity) hostActivity, MainBrowserActivity.class));
        hostActivity.startActivity(intent);
    }

    public void showPlusOneDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getContext());
        alertDialogBuilder.setIcon(R.drawable.icontrial);
        alertDialogBuilder.setTitle(getContext().getString(R.string.plusOneTitle));
        alertDialogBuilder.setMessage(getContext().getString(R.string.plusOne));

        alertDialogBuilder
                .setPositiveButton(getContext().getString(R.string.plusYes), new PlusOneYesListener(this));

        alertDialogBuilder.setNegativeButton(getContext().getString(R.string.plusNotNow), new PlusOneNotNowListener(this));
        alertDialogBuilder.show();
    }

    /**
     * Each call replaces MainScreen.interstitialAd with a new ad and starts loading it; a test
     * device is added only when MainScreen.useTestAds is true.
     */
    public void loadInterstitialAd() {
        MainScreen.interstitialAd = new InterstitialAd(MainScreen.currentActivity);
        MainScreen.interstitialAd.setAdUnitId(getContext().getString(R.string.admob_publisher_inter_id));

        AdRequest.Builder adRequestBuilder = MainScreen.useTestAds ? new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID") : new AdRequest.Builder();
        AdRequest adRequest = adRequestBuilder.build();
        MainScreen.interstitialAd.loadAd(adRequest);

    }

    /**
     * Picks the first "New Document" name whose folder is missing or empty, trying "New Document",
     * then "(1)", "(2)" and on. Example: if the first two folders have files and "New Document(2)"
     * does not exist, the name is "New Document(2)". With a Documents folder it looks under the
     * current folder; otherwise it looks directly in the hidden root.
     */
    public void updateDocumentName() {
        String documentNameTemp = "New Document";

        int i = 1;

        if ((new File(imageSaveRoot + "/" + hiddenFolderName + "/" + "Documents" + "/").exists())) {
            String dirPath = imageSaveRoot + "/" + hiddenFolderName + "/"  + "Documents" + "/" + DocumentsActivity.currentFolderName + "/" +  "New Document" + "/";
            File tempDir = new File(dirPath);
            // If the first folder cannot be listed, the base name is kept without checking any
            // numbered names.
            if (tempDir.listFiles() != null) {
                while ((tempDir.exists() && tempDir.listFiles().length > 0)) {
                    documentNameTemp = "New Document" + "(" + Integer.toString(i) + ")";
                    dirPath = imageSaveRoot + "/" + hiddenFolderName + "/" + "Documents" + "/" + DocumentsActivity.currentFolderName + "/" + documentNameTemp + "/";
                    tempDir = new File(dirPath);

                    i++;
                }
            }

            documentName = documentNameTemp;
        } else {

            String dirPath = imageSaveRoot + "/" + hiddenFolderName + "/"  + "New Document" + "/";
            File tempDir = new File(dirPath);
            if (tempDir.listFiles() != null) {
                while ((tempDir.exists() && tempDir.listFiles().length > 0)) {
                    documentNameTemp = "New Document" + "(" + Integer.toString(i) + ")";
                    dirPath = imageSaveRoot + "/" + hiddenFolderName + "/" + documentNameTemp + "/";
                    tempDir = new File(dirPath);

                    i++;
                }
            }
            documentName = documentNameTemp;
        }
    }

    public void openPdfImport() {
        org.vudroid.core.BaseBrowserActivity.a_3 = org.vudroid.core.v.IMPORT_PDF;
        MainBrowserActivity.e();
        Intent intent = (new Intent((Activity) hostActivity, MainBrowserActivity.class));
        hostActivity.startActivity(intent);
    }

    /**
     * The bottom bar buttons register this view for clicks, so their clicks end here and do
     * nothing; their handling is attached with setOnTouchListener in initView.
     */
    @Override
    public void onClick(View view) {
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        SQLiteDatabase db = new ScansDatabaseHelper(hostActivity).getWritableDatabase();
        Cursor cursor = db.query("Folders", null,
                null,
                null,
                null, null, null);
        // The cursor and then the database are closed, even when a column lookup throws.
        try {
            int lengthPos = cursor.getColumnIndexOrThrow("length");
            int namePos = cursor.getColumnIndexOrThrow("name");
            if (cursor.moveToFirst()) {
                for (int i = 0; i < position; i++) {
                    cursor.moveToNext();
                }
                documentLength = Integer.parseInt(cursor.getString(lengthPos));
                documentName = cursor.getString(namePos);
            }
        } finally {
            cursor.close();
        }
        if (db != null) {
            db.close();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {

        // Returns false so the event is not consumed and the view's normal touch handling still
        // runs.
        return false;
    }


}
