package com.alreno.photoscannerpdftrial;

import android.view.View;

/**
 * The empty (unlabelled) slot of the landscape documents panel: a click does nothing.
 */
class EmptyClickListener implements View.OnClickListener {
    final DocumentsListView documentsListView;

    EmptyClickListener(DocumentsListView documentsListView) {
        this.documentsListView = documentsListView;
    }

    @Override
    public void onClick(View v) {
    }
}
