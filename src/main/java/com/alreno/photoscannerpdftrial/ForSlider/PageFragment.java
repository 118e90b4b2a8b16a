/*
 * Fragment for one pager page, with its page number taken from the arguments bundle. Its view
 * inflates pager_fragment, gives the PagerView the page's stored bitmap, and registers that view
 * in PagerPageAdapter.sliderFragments. Other listeners use that shared map to find the visible
 * page. Touches on the view go to FragmentTouchListener.
 */
package com.alreno.photoscannerpdftrial.ForSlider;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.alreno.photoscannerpdftrial.GalleryView;
import com.alreno.photoscannerpdftrial.MainScreen;
import com.alreno.photoscannerpdftrial.ScanPage;
import com.photomyne.albumscanner.R;

public class PageFragment extends Fragment {
    /**
     * Read from the arguments in onCreate, which runs before onCreateView uses it.
     */
    int pageNumber;

    /**
     * The page number goes in the arguments rather than a constructor, so it is restored when the
     * system recreates the fragment.
     */
    static PageFragment newInstance(int page) {
        PageFragment pageFragment = new PageFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("arg_page_number", page);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageNumber = getArguments().getInt("arg_page_number");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pager_fragment, null);
        PagerView pagerView = (PagerView) v.findViewById(R.id.pagerView);

        // An out-of-range number, for example page 5 when there are 5 pages, shows a placeholder
        // drawable instead of throwing.
        if(pageNumber>=0 && pageNumber<GalleryView.pageList.size())
            pagerView.pageBitmap = ((ScanPage) GalleryView.pageList.get(pageNumber)).getBitmap();
        else
            pagerView.pageBitmap = BitmapFactory.decodeResource(MainScreen.galleryView.getResources(), R.drawable.originalfiltericon);

        pagerView.progressBar = (ProgressBar)v.findViewById(R.id.pb_pager_fragment);
        // A newly created view starts without a computed contour.
        pagerView.contourComputed = false;
        pagerView.setID(pageNumber);
        pagerView.invalidate();
        // Replaces any earlier view stored for the same page number, so lookups reach the latest
        // created view.
        PagerPageAdapter.sliderFragments.put(pageNumber, pagerView);
        pagerView.setOnTouchListener(new FragmentTouchListener(this));
        return v;
    }
}
