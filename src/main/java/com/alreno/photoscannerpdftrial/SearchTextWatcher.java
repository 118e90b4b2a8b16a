package com.alreno.photoscannerpdftrial;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Refreshes the document list as the search text changes; DocumentRefresher hides the rows that
 * do not match.
 */
class SearchTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (GalleryView.documentAdapter != null)
            GalleryView.documentAdapter.notifyDataSetChanged();
    }
}
