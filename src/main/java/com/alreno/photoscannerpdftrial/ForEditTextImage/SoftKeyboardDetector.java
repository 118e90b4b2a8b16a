/*
 * Infers whether the soft keyboard is showing by comparing the root view's height with the
 * window's visible frame on every global layout pass. It notifies the registered
 * SoftKeyboardListeners only when that inferred state changes. The constructor registers with the
 * view tree observer at once, so detection starts on construction. Listeners added later hear only
 * changes that happen after they are added.
 */
package com.alreno.photoscannerpdftrial.ForEditTextImage;

import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

public class SoftKeyboardDetector implements ViewTreeObserver.OnGlobalLayoutListener {
    private final int basePx = 100;
    private final View rootView;

    private final List<SoftKeyboardListener> listeners;
    private final int thresholdPx;
    private boolean keyboardOpen;
    private final Rect visibleFrame;
    private int keyboardHeight;
    private boolean initialState;

    public SoftKeyboardDetector(View view) {
        this(view, false);
    }

    public SoftKeyboardDetector(View view, boolean initialState) {
        this.listeners = new LinkedList<>();
        int extra;
        // From API 21 on, 48 is added to the base of 100, giving a threshold of 148 dp.
        if (Build.VERSION.SDK_INT >= 21) {
            extra = 48;
        } else {
            extra = 0;
        }

        this.thresholdPx = this.basePx + extra;
        this.visibleFrame = new Rect();
        this.rootView = view;
        this.initialState = initialState;
        this.keyboardOpen = initialState;
        this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private void notifyKeyboardClosed() {
        Log.e("Keyboard test", "notifyOnSoftKeyboardClosed");

        for (SoftKeyboardListener listener : this.listeners) {
            // Null entries are skipped. A listener added twice is notified twice, because the list
            // keeps duplicates.
            if (listener != null) {
                listener.onKeyboardClosed();
            }
        }

    }

    private void notifyKeyboardOpened(int height) {
        Log.e("Keyboard test", "notifyOnSoftKeyboardOpened");
        // The last reported height is kept when the keyboard opens.
        this.keyboardHeight = height;

        for (SoftKeyboardListener listener : this.listeners) {
            if (listener != null) {
                listener.onKeyboardOpened(height);
            }
        }

    }

    public void addListener(SoftKeyboardListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public void onGlobalLayout() {
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the dp threshold becomes pixels. For example,
        // 148 dp at density 2 is 296 px.
        int threshold = (int)TypedValue.applyDimension(1, (float)this.thresholdPx, this.rootView.getResources().getDisplayMetrics());
        this.rootView.getWindowVisibleDisplayFrame(this.visibleFrame);
        // The height hidden from the window counts as the keyboard. For example, root 1920 with a
        // visible frame of 1100 gives 820, which is at or above 296, so the keyboard counts as
        // open and 820 is reported.
        int heightDiff = this.rootView.getRootView().getHeight() - (this.visibleFrame.bottom - this.visibleFrame.top);
        boolean open;
        if (heightDiff < threshold) {
            open = false;
        } else {
            open = true;
        }

        // Only changes notify. Because keyboardOpen starts at initialState, an initial state that
        // matches it is never reported.
        if (open != this.keyboardOpen) {
            this.keyboardOpen = open;
            if (this.keyboardOpen) {
                this.notifyKeyboardOpened(heightDiff);
            } else {
                this.notifyKeyboardClosed();
            }
        }

    }
}
