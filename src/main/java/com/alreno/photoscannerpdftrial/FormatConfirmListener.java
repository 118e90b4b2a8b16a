package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.alreno.photoscannerpdftrial.tasks.DocumentNameGenerator;

/**
 * OK of the name/format dialog. The name becomes the output file's base name; PDF (item 0) is
 * written into pdfSavePath by the document saver, JPG (item 1) goes on to the share screen.
 */
class FormatConfirmListener implements DialogInterface.OnClickListener {
    final GalleryView gallery;
    final EditText input;
    final String oldName;
    final int title;
    final Spinner formatSpinner;

    FormatConfirmListener(GalleryView gallery, EditText input, String oldName, int title, Spinner formatSpinner) {
        this.gallery = gallery;
        this.input = input;
        this.oldName = oldName;
        this.title = title;
        this.formatSpinner = formatSpinner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = input.getText().toString().trim();
        if (name.length() == 0)
            name = oldName;
        GalleryView.exportName = name;
        if (formatSpinner.getSelectedItemPosition() == 0) {
            MainScreen.logFlurryEvent("Save PDF from share dialog");
            // no save mode left from an earlier save: PdfCreateTask then shares the file
            org.vudroid.core.BaseBrowserActivity.a_3 = null;
            if (gallery.fileSaver == null)
                gallery.fileSaver = new DocumentNameGenerator();
            gallery.fileSaver.saveDocument(GalleryView.pdfSavePath, name);
        } else {
            MainScreen.logFlurryEvent("Share JPG from share dialog");
            ShareDocumentActivity.shareMode = ShareDocumentMode.MAIN_MENU;
            gallery.getContext().startActivity(new Intent(gallery.getContext(), ShareDocumentActivity.class));
        }
    }
}
