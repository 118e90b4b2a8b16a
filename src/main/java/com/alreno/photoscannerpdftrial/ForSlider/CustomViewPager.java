/*
 * ViewPager whose swiping can be switched off for every instance at once through the static
 * swipeable flag. Each constructor also rebuilds a static fade-out animation shared through
 * fadeAnimation. The other static volatile flags are only declared here, for threads elsewhere to
 * read and write.
 */
package com.alreno.photoscannerpdftrial.ForSlider;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class CustomViewPager extends ViewPager {
    /**
     * Static and volatile, so writes from worker threads are seen by the UI thread without
     * locking; nothing in this class reads them.
     */
    public static volatile boolean pageReady, pageChanging, hqBitmapReady;
    public static Animation fadeAnimation;

    public CustomViewPager(Context context) {
        super(context);
        initFadeAnimation();
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFadeAnimation();
    }

    void initFadeAnimation(){
        // Fades from fully opaque to transparent over 1000 ms after a 500 ms delay, speeding up as
        // it goes. setFillAfter keeps the view transparent after it ends. Each new pager replaces
        // the shared instance.
        fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeAnimation.setInterpolator(new AccelerateInterpolator());
        fadeAnimation.setStartOffset(500);
        fadeAnimation.setDuration(1000);
        fadeAnimation.setFillAfter(true);
    }

    /**
     * Static, so locking one pager locks all of them. When false, both touch methods return false
     * without calling super, and the pager neither intercepts nor scrolls.
     */
    public static boolean swipeable = true;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipeable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipeable && super.onTouchEvent(ev);
    }

    /**
     * Writes the static field, so this affects every CustomViewPager, not just the one it is
     * called on.
     */
    public void setSwipeable(boolean swipeable) {
        CustomViewPager.swipeable = swipeable;
    }
}
