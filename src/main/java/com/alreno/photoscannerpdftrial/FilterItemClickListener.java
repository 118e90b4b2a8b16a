package com.alreno.photoscannerpdftrial;

import android.view.View;

class FilterItemClickListener implements View.OnClickListener {
    final FilterView filterView;

    FilterItemClickListener(FilterView filterView) {
        this.filterView = filterView;
    }

    @Override
    public void onClick(View v) {
        filterView.applyFilter(v);
    }
}
