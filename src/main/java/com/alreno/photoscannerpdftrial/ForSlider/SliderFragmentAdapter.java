package com.alreno.photoscannerpdftrial.ForSlider;

import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Subclass of FragmentStatePagerAdapter that also records the objects it returns in two static SparseArrays keyed by page
 * position.
 */
public abstract class SliderFragmentAdapter extends FragmentStatePagerAdapter{

    /**
     * Both maps are static, so every adapter instance shares them and they outlive any single
     * pager.
     */
    public static SparseArray sliderFragments = new SparseArray<>();
    public static SparseArray sliderFragmentIndex = new SparseArray<>();
    public SliderFragmentAdapter(android.support.v4.app.FragmentManager fm) {
        super(fm);
    }

    // keeps every created fragment by its position
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass result is cast, so it must be an android.support.v4.app.Fragment or this throws
        // ClassCastException.
        android.support.v4.app.Fragment fragment = (android.support.v4.app.Fragment) super.instantiateItem(container, position);
        // For a position already present, append replaces the stored value, so only the latest
        // object per position is kept.
        sliderFragmentIndex.append(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Entries for this position are dropped before the superclass call, so neither map holds
        // an object for a position being removed.
        sliderFragments.remove(position);
        sliderFragmentIndex.remove(position);
        super.destroyItem(container, position, object);
    }
}
