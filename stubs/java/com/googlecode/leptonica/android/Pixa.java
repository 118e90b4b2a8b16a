// Stand-in for outside code: com.googlecode.leptonica.android.Pixa (tess-two's Leptonica binding, not served).
// Holds the boxes of a set of regions, as TessBaseAPI.getRegions() returns them.
package com.googlecode.leptonica.android;

import android.graphics.Rect;

import java.util.ArrayList;

public class Pixa {
    private final ArrayList<Rect> boxRects;

    public Pixa(ArrayList<Rect> boxRects) {
        this.boxRects = boxRects;
    }

    /** The bounding box of every region, in image pixels (top-down). */
    public ArrayList<Rect> getBoxRects() {
        ArrayList<Rect> copy = new ArrayList<Rect>();
        for (Rect r : boxRects) copy.add(new Rect(r));
        return copy;
    }
}
