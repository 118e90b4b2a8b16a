// Stand-in for outside code: com.google.android.gms.ads.AdView (Google Mobile Ads, not served).
// A banner view that shows nothing: loadAd never loads an ad and never tells the listener of one.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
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
