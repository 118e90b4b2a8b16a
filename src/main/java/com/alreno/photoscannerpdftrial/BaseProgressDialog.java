package com.alreno.photoscannerpdftrial;

import android.app.ProgressDialog;

/**
 * The constructor is protected, so only subclasses create this dialog.
 */
public class BaseProgressDialog extends ProgressDialog {

    protected BaseProgressDialog() {
        super(null);
    }

}
