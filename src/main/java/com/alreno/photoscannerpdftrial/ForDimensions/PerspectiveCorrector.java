/*
 * Produces the output bitmap for a document from its four picked corners. correctPerspective tests
 * the corners with isRectangle: a near-rectangle is cut straight out of the bitmap and clamped to
 * its bounds, while any other quad has its y values flipped against the view height and is passed
 * to Dimensions.quadPerspective.configure. Depending on quadPerspective.degenerate after that
 * call, the pixels run through either editCanvas.conversionScript or editCanvas.parallelScript.
 * Both warp paths overwrite the shared Dimensions.inputAllocation and outputAllocation, and both
 * return null instead of throwing when anything fails.
 */
package com.alreno.photoscannerpdftrial.ForDimensions;

import android.graphics.Bitmap;
import android.renderscript.Allocation;

import com.alreno.photoscannerpdftrial.EditModeView;

/**
 * Turns picked corners into an output bitmap. Corners that form a rectangle give a plain crop;
 * otherwise a RenderScript warp runs through the objects shared in Dimensions and
 * EditModeView.editCanvas.
 */
public class PerspectiveCorrector {


    static Vec2[] corners = new Vec2[4];
    static {
        for(int i=0; i<4; i++) corners[i] = new Vec2();
    }

    static Vec2 tmpPoint = new Vec2();

    /**
     * Warps the whole bitmap with the transform already held in Dimensions.quadPerspective. Returns null
     * on any exception.
     */
    private static Bitmap warpFullImage(Bitmap bitmap){
        Bitmap out;

        try{
            // The output type takes its size from quadPerspective, so computeOutputSize has to run
            // before this method, as correctPerspective does.
            EditModeView.editCanvas.builder.setX(Dimensions.quadPerspective.columnCount);
            EditModeView.editCanvas.builder.setY(Dimensions.quadPerspective.rowCount);

            Dimensions.inputAllocation = Allocation.createFromBitmap(Dimensions.renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE,  Allocation.USAGE_SCRIPT);
            Dimensions.inputAllocation.syncAll(Allocation.USAGE_SCRIPT);

            Dimensions.outputAllocation = Allocation.createTyped(Dimensions.renderScript, EditModeView.editCanvas.builder.create());

            EditModeView.editCanvas.conversionScript.invoke_setInputAllocation(Dimensions.inputAllocation);
            Dimensions.quadPerspective.fillKernelParams(EditModeView.editCanvas.conversionScript, Dimensions.renderScript);
            // The output allocation is passed as both kernel arguments; the source pixels reach
            // the script only through setInputAllocation above.
            EditModeView.editCanvas.conversionScript.forEach_convert(Dimensions.outputAllocation, Dimensions.outputAllocation);

            // RenderScript.finish blocks until the queued kernel has completed, so copyTo below
            // reads finished pixels.
            Dimensions.renderScript.finish();

            out = Bitmap.createBitmap(Dimensions.quadPerspective.columnCount, Dimensions.quadPerspective.rowCount, Bitmap.Config.ARGB_8888);
            Dimensions.outputAllocation.copyTo(out);
        }catch (Exception e){
            e.printStackTrace();
            out = null;
        }

        return out;
    }

    /**
     * Corner 0 is the crop origin and the quad is walked 0, 1, 2, 3. The result may be the input
     * Bitmap object itself, a new crop, a warped bitmap, or null when a warp fails.
     */
    public static Bitmap correctPerspective(Bitmap bitmap, Vec2[] corners, int viewWidth, int viewHeight){
        Bitmap out;

        if (isRectangle(corners)){
            // Width is the length of side 0 to 1 and height that of side 1 to 2, anchored at
            // corner 0; e.g. corners (0,0),(100,0),(100,50),(0,50) give a 100 by 50 box at (0,0).
            int width  = (int) (corners[1].difference(corners[0]).length());
            int height = (int) (corners[2].difference(corners[1]).length());

            int x = (int) corners[0].x;
            int y = (int) corners[0].y;

            int rightX = x + width;
            int bottomY = y + height;

            if(x < 0) x = 0;
            if(rightX > bitmap.getWidth()) rightX = bitmap.getWidth();
            if(y < 0) y = 0;
            if(bottomY > bitmap.getHeight()) bottomY = bitmap.getHeight();

            // The input itself is returned when the clamped box covers the whole bitmap: for an 80
            // by 40 bitmap the box above clamps to (0,0)-(80,40), so no new bitmap is made.
            if(x != 0 || y != 0 || rightX != bitmap.getWidth() || bottomY != bitmap.getHeight())
                out = Bitmap.createBitmap(bitmap, x, y, rightX - x, bottomY - y);
            else
                out = bitmap;
        }
        else{
            // flip the y axis before computing the perspective transform
            for(int i=0; i<4; i++) corners[i].y = viewHeight - corners[i].y;
            // The flip above writes into the caller's Vec2 objects, so the caller sees flipped y
            // values after this call returns.
            Dimensions.quadPerspective.configure(corners[0], corners[1], corners[2], corners[3], viewWidth * 0.5f, bitmap.getWidth(), bitmap.getHeight(), viewWidth, viewHeight, Dimensions.aspectFactor);
            // A quad with two finite vanishing points is warped through them over the full image;
            // a parallelogram (degenerate) is warped on the grid its corners span.
            if(!Dimensions.quadPerspective.degenerate){
                Dimensions.quadPerspective.computeOutputSize(true);
                out = warpFullImage(bitmap);
            }
            else out = warpWithCorners(corners, bitmap);
        }

        return out;
    }
    /**
     * Same allocation flow as warpFullImage, but the kernel gets its parameters from
     * fillGridParams with the y-flipped corners, and the output size is read from quadPerspective
     * only after that call.
     */
    private static Bitmap warpWithCorners(Vec2[] corners, Bitmap bitmap){
        Bitmap out;

        try{
            Dimensions.inputAllocation = Allocation.createFromBitmap(Dimensions.renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Dimensions.inputAllocation.syncAll(Allocation.USAGE_SCRIPT);

            EditModeView.editCanvas.parallelScript.invoke_setInputAllocation(Dimensions.inputAllocation);

            Dimensions.quadPerspective.fillGridParams(EditModeView.editCanvas.parallelScript, Dimensions.renderScript, corners);

            EditModeView.editCanvas.builder.setX(Dimensions.quadPerspective.columnCount);
            EditModeView.editCanvas.builder.setY(Dimensions.quadPerspective.rowCount);

            Dimensions.outputAllocation = Allocation.createTyped(Dimensions.renderScript, EditModeView.editCanvas.builder.create());

            EditModeView.editCanvas.parallelScript.forEach_convert(Dimensions.outputAllocation, Dimensions.outputAllocation);

            Dimensions.renderScript.finish();

            out = Bitmap.createBitmap(Dimensions.quadPerspective.columnCount, Dimensions.quadPerspective.rowCount, Bitmap.Config.ARGB_8888);
            Dimensions.outputAllocation.copyTo(out);
        }catch (Exception e){
            e.printStackTrace();
            out = null;
        }

        return out;
    }

    /**
     * Normalizes each side to unit length, so each dot product is the cosine between adjacent
     * sides. A zero-length side, as when two corners coincide, normalizes to NaN, and because
     * every comparison with NaN is false such a side never fails the test.
     */
    public static boolean isRectangle(Vec2[] corners){
        Vec2 v0 = corners[1].difference(corners[0]);
        Vec2 v1 = corners[2].difference(corners[1]);
        Vec2 v2 = corners[3].difference(corners[2]);
        Vec2 v3 = corners[0].difference(corners[3]);

        v0.normalize();
        v1.normalize();
        v2.normalize();
        v3.normalize();

        // adjacent sides must be perpendicular within about one degree
        return !(
                (Math.abs(v0.dotProduct(v1)) > 0.017452406f) ||
                (Math.abs(v1.dotProduct(v2)) > 0.017452406f) ||
                (Math.abs(v2.dotProduct(v3)) > 0.017452406f) ||
                (Math.abs(v3.dotProduct(v0)) > 0.017452406f)
                );
    }
}
