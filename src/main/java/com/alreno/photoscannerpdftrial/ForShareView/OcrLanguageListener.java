/*
 * Bridges the language selector's finish callback to OCR: picking a language runs OCR on the share
 * screen that owns the menu listener.
 */
package com.alreno.photoscannerpdftrial.ForShareView;

import com.alreno.photoscannerpdftrial.OcrLanguageCallback;

class OcrLanguageListener implements OcrLanguageCallback{
    final OcrMenuClickListener menuListener;
    OcrLanguageListener(OcrMenuClickListener menuListener){
        this.menuListener = menuListener;
    }

    @Override
    public void onLanguageSelected() {
        menuListener.activity.runOcr();
    }
}
