// Stand-in for outside code: com.google.android.gms.ads.AdSize (Google Mobile Ads, not served).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize FULL_BANNER = new AdSize(468, 60);
    public static final AdSize LEADERBOARD = new AdSize(728, 90);
    /** Full width, height chosen by the SDK (-1 / -2 as in the SDK). */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidthInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return width == -1 ? metrics.widthPixels : (int) (width * metrics.density + 0.5f);
    }

    /** SMART_BANNER is 32, 50 or 90 dp high on screens up to 400 dp, up to 720 dp and above. */
    public int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int dp = height;
        if (height == -2) {
            float screenDp = metrics.heightPixels / metrics.density;
            dp = screenDp <= 400 ? 32 : (screenDp <= 720 ? 50 : 90);
        }
        return (int) (dp * metrics.density + 0.5f);
    }
}
