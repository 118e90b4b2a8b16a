package com.alreno.photoscannerpdftrial;

import android.content.Intent;
import android.view.View;

/**
 * Tag button of the landscape documents panel: opens the folders screen.
 */
class TagClickListener implements View.OnClickListener {
    final DocumentsListView documentsListView;

    TagClickListener(DocumentsListView documentsListView) {
        this.documentsListView = documentsListView;
    }

    @Override
    public void onClick(View v) {
        documentsListView.getContext().startActivity(new Intent(documentsListView.getContext(), FoldersActivity.class));
    }
}
