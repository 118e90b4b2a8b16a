/*
 * Dialog button handler tied to a FilterView whose click performs no action of its own and changes
 * no state.
 */
package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;

class DismissClickListener2 implements DialogInterface.OnClickListener {
    final FilterView filterView;

    DismissClickListener2(FilterView filterView) {
        this.filterView = filterView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // nothing to do on dismiss
    }
}
