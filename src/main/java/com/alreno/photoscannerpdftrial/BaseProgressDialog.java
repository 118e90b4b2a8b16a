/*
 * A ProgressDialog subclass whose protected constructor only passes the context to its superclass
 * and adds nothing else.
 */
package com.alreno.photoscannerpdftrial;

import android.app.ProgressDialog;
import android.content.Context;

public class BaseProgressDialog extends ProgressDialog {

    protected BaseProgressDialog(Context context) {
        super(context);
    }

}
