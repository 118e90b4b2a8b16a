// Stand-in for the VuDroid fork's MainBrowserActivity (not served): the browser of BaseBrowserActivity that
// hands each mode's choice on to the app's own entry point, then finishes.
package org.vudroid.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alreno.photoscannerpdftrial.EditModeView;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForShareView.ShareImageActivity;
import com.alreno.photoscannerpdftrial.GalleryView;
import com.alreno.photoscannerpdftrial.ImportPdfTask;
import com.alreno.photoscannerpdftrial.MainScreen;
import com.alreno.photoscannerpdftrial.PDFSettingsView;
import com.alreno.photoscannerpdftrial.ShareDocumentActivity;
import com.alreno.photoscannerpdftrial.ShareDocumentMode;
import com.alreno.photoscannerpdftrial.tasks.DocumentNameGenerator;
import com.alreno.photoscannerpdftrial.tasks.GalleryImporter;
import com.alreno.photoscannerpdftrial.tasks.JpgExportRequest;
import com.alreno.photoscannerpdftrial.tasks.TextSaver;

import java.io.File;
import java.util.ArrayList;

public class MainBrowserActivity extends BaseBrowserActivity {

    /** List PDF files besides folders. */
    public static void e() {
        extension = ".pdf";
    }

    /** List JPG files besides folders. */
    public static void f() {
        extension = ".jpg";
    }

    /** List text files besides folders. */
    public static void g() {
        extension = ".txt";
    }

    /** List folders only. */
    public static void h() {
        extension = null;
    }

    @Override
    protected File startFolder() {
        if (a_3 == v.CHOOSE_PDF_PATH_FROM_SETTINGS || a_3 == v.SAVE_PDF_DOCUMENT || a_3 == v.SAVE_PDF_PAGE_FROM_EDIT)
            return GalleryView.pdfSavePath == null ? null : new File(GalleryView.pdfSavePath);
        if (a_3 == v.CHOOSE_IMAGE_SAVE_PATH_FROM_SETTINGS || a_3 == v.SAVE_JPG_PAGE_FROM_EDIT)
            return GalleryView.imageSavePath == null ? null : new File(GalleryView.imageSavePath);
        return null;
    }

    @Override
    protected String suggestedName() {
        if (a_3 != v.SAVE_TXT && ShareDocumentActivity.documentNameField != null)
            return ShareDocumentActivity.documentNameField.getText().toString();
        return GalleryView.documentName;
    }

    @Override
    protected void onFileChosen(File file) {
        // IMPORT_PDF: the pages are appended to the open document.
        new ImportPdfTask(MainScreen.galleryView).execute(file.getPath());
    }

    @Override
    protected void onFilesChosen(ArrayList<String> paths) {
        // IMPORT_JPG: the pages are appended to the open document.
        new GalleryImporter().startImport(paths);
    }

    @Override
    protected void onFolderChosen(String folder, String name) {
        switch (a_3) {
            case CHOOSE_PDF_PATH_FROM_SETTINGS:
                MainScreen.preferences.edit().putString("PathToSavePDFdocs", folder).apply();
                GalleryView.pdfSavePath = folder;
                if (PDFSettingsView.tvPathToSDForPDF != null) PDFSettingsView.tvPathToSDForPDF.setText(folder);
                break;
            case CHOOSE_IMAGE_SAVE_PATH_FROM_SETTINGS:
                MainScreen.preferences.edit().putString("PathToSaveImages", folder).apply();
                GalleryView.imageSavePath = folder;
                if (PDFSettingsView.tvPathToSDForImage != null) PDFSettingsView.tvPathToSDForImage.setText(folder);
                break;
            case SAVE_PDF_DOCUMENT:
                if (MainScreen.galleryView.fileSaver == null)
                    MainScreen.galleryView.fileSaver = new DocumentNameGenerator();
                MainScreen.galleryView.fileSaver.saveDocument(folder, name);
                break;
            case SAVE_PDF_PAGE_FROM_EDIT:
                if (MainScreen.editModeView.pdfSaver == null)
                    MainScreen.editModeView.pdfSaver = new DocumentNameGenerator();
                String pdfSource = pagePath();
                MainScreen.editModeView.pdfSaver.savePage(folder, pageBitmap(pdfSource), pdfSource, name, null);
                break;
            case SAVE_JPG_PAGE_FROM_EDIT:
                MainScreen.editModeView.jpgSavePath = folder;
                if (ShareDocumentActivity.shareMode == ShareDocumentMode.MAIN_MENU) {
                    // every page of the document
                    ShareDocumentActivity.currentPath = folder;
                    ShareDocumentActivity.instance.startSaveTask();
                } else {
                    if (MainScreen.editModeView.jpgSaver == null)
                        MainScreen.editModeView.jpgSaver = new JpgExportRequest();
                    MainScreen.editModeView.jpgSaver.export(folder, name, pageBitmap(pagePath()), null);
                }
                break;
            case SAVE_TXT:
                MainScreen.editModeView.saveTarget = folder;
                if (MainScreen.editModeView.textSaver == null)
                    MainScreen.editModeView.textSaver = new TextSaver();
                MainScreen.editModeView.textSaver.saveText(folder, name);
                break;
            default:
                break;
        }
    }

    /** The page being shared, as ShareDocumentActivity chose it. */
    static String pagePath() {
        if (ShareDocumentActivity.shareMode == ShareDocumentMode.PAGER)
            return GalleryView.pageList.get(GalleryView.currentPage).getPath();
        if (ShareDocumentActivity.shareMode == ShareDocumentMode.SHARE_VIEW)
            return ShareImageActivity.shareImagePath;
        return GalleryView.pageList.get(GalleryView.shareMode).getPath();
    }

    /** The pager and the scan preview hold the page in Dimensions.mainBitmap; a gallery page is decoded first. */
    static Bitmap pageBitmap(String path) {
        if (ShareDocumentActivity.shareMode == ShareDocumentMode.MAIN_MENU_ONE_IMAGE) {
            EditModeView.bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            EditModeView.bitmapOptions.inSampleSize = 1;
            Dimensions.mainBitmap = BitmapFactory.decodeFile(path, EditModeView.bitmapOptions);
        }
        return Dimensions.mainBitmap;
    }
}
