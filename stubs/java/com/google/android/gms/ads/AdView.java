// Stand-in for outside code: com.google.android.gms.ads.AdView (Google Mobile Ads, not served).
// A banner view that shows nothing: loadAd never loads an ad and never tells the listener of one.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    /** As the SDK's banner before an ad arrives: it takes the size of its AdSize and draws nothing. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = adSize == null ? 0 : adSize.getWidthInPixels(getContext());
        int height = adSize == null ? 0 : adSize.getHeightInPixels(getContext());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

}
