package com.alreno.photoscannerpdftrial.ForDimensions;

/**
 * The four indices pick corners out of the array. refWidth and refHeight are the dimensions the
 * corners are expressed in.
 */
public class CornerSet {

    Vec2[] corners;

    int cornerIndex0, cornerIndex1, cornerIndex2, cornerIndex3;
    int refWidth, refHeight;

    // Scale the stored corners to the given dimensions and shift them by the offset.
    public void rescale(int newWidth, int newHeight, Vec2 cropOffset) {
        if(corners!=null){
            // Scale factors from the reference dimensions to the new dimensions.
            float sx = newWidth * 1.0f / refWidth;
            float sy = newHeight * 1.0f / refHeight;
            for (int k = 0; k < corners.length; ++k) {
                corners[k].scaleXY(sx, sy);

                // Added after scaling, so the offset itself is not scaled.
                corners[k].add(cropOffset);
            }
        }

    }

    // Copy the four indexed corners into the given array.
    public void copyCorners(Vec2 []storeTo){

        if(corners!=null){
            // storeTo needs four non-null entries. Nothing is copied while corners is null.
            storeTo[0].copyFrom(corners[cornerIndex0]);
            storeTo[1].copyFrom(corners[cornerIndex1]);
            storeTo[2].copyFrom(corners[cornerIndex2]);
            storeTo[3].copyFrom(corners[cornerIndex3]);
        }

    }

    // True when no corners are stored.
    public boolean isEmpty() {
        return corners==null;
    }
}
