/*
 * Background job that applies the filter selected in filterView.selectedViewId to
 * MainScreen.dimensions and reports to filterView.handler. Each known filter sets
 * EditModeView.filterReady, marks its slot in FilterView.appliedFilters and runs; the first four
 * also send codes 1 to 4. A run that does not throw ends with code 5, even for an id matching no
 * case. Any exception stores its message in filterView.tag and sends 6 instead.
 */
package com.alreno.photoscannerpdftrial;

import com.photomyne.albumscanner.R;

class FilterRunnable implements Runnable{
    final FilterView filterView;

    FilterRunnable(FilterView filterView) {
        this.filterView = filterView;
    }

    @Override
    public void run() {
        try {
            // apply the filter of the selected view
            switch(filterView.selectedViewId){
                // Black and white
                case R.id.fvBlackAndWhite:
                    EditModeView.filterReady=true;
                    // appliedFilters slots follow the case order: 0 black and white, 1 grey, 2
                    // high enhance, 3 low enhance, 4 document black and white.
                    FilterView.appliedFilters[0]=true;
                    MainScreen.dimensions.applyBinarizeFilter();

                    filterView.handler.sendEmptyMessage(1);
                    break;
                // Grey scale
                case R.id.fvGrey:
                    EditModeView.filterReady=true;
                    FilterView.appliedFilters[1]=true;
                    MainScreen.dimensions.applyConvertFilter();

                    filterView.handler.sendEmptyMessage(2);
                    break;
                // Sharpen
                case R.id.fvHighEnhance:
                    EditModeView.filterReady=true;
                    FilterView.appliedFilters[2]=true;
                    MainScreen.dimensions.applySobelFilterStrong();

                    filterView.handler.sendEmptyMessage(3);
                    break;
                // Smoothing
                case R.id.fvLowEnhance:
                    EditModeView.filterReady=true;
                    FilterView.appliedFilters[3]=true;
                    MainScreen.dimensions.applySobelFilterSoft();

                    filterView.handler.sendEmptyMessage(4);
                    break;
                // Black and white for text documents
                case R.id.fvBlackAndWhiteForDoc:
                    EditModeView.filterReady=true;
                    FilterView.appliedFilters[4]=true;
                    // This case sends no code of its own; only the completion code 5 after the
                    // switch reports it.
                    MainScreen.dimensions.applyAdaptiveFilter();

                    break;
            }
            // Sent after the switch, so an unmatched id still reports completion without touching
            // any filter flag.
            filterView.handler.sendEmptyMessage(5);
        } catch(Exception e) {
            // Replaces the completion code: an exception inside a filter skips 5 and sends 6 with
            // the message.
            filterView.tag=(String) e.getMessage();
            filterView.handler.sendEmptyMessage(6);
        }
    }
}
