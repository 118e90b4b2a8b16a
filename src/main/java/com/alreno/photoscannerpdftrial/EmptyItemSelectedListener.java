/*
 * A spinner selection listener with empty callbacks, so selection changes in the spinner it is
 * attached to do nothing.
 */
package com.alreno.photoscannerpdftrial;

import android.view.View;
import android.widget.AdapterView;

class EmptyItemSelectedListener implements android.widget.AdapterView.OnItemSelectedListener {
    final ShareDocumentActivity activity;

    EmptyItemSelectedListener(ShareDocumentActivity activity){
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
