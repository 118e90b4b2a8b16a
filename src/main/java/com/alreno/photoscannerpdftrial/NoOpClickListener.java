/*
 * Dialog button listener whose onClick does nothing, so pressing its button has only the dialog's
 * default dismissal as an effect.
 */
package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
	final ListNewDocumentTouchListener host;

	NoOpClickListener(ListNewDocumentTouchListener host) {
		this.host = host;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
	}
}
