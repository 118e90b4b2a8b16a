package com.alreno.photoscannerpdftrial;

import android.view.View;

class FilterResetClickListener implements View.OnClickListener {
    final FilterView filterView;

    FilterResetClickListener(FilterView filterView) {
        this.filterView = filterView;
    }

    @Override
    public void onClick(View v) {
        filterView.confirmReset();
    }
}
