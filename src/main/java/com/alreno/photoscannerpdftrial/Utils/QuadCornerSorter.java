/*
 * Normalizes a quad's corner order in place. A cyclic rotation picks the new first corner, then
 * the order is reversed around E if the winding test says it is not clockwise.
 */
package com.alreno.photoscannerpdftrial.Utils;

import com.alreno.photoscannerpdftrial.ForDimensions.Vec2;
import com.alreno.photoscannerpdftrial.AlrenoCamera.ContourQuad;

public class QuadCornerSorter {
    public static void sortCorners(ContourQuad quad) {
        Vec2 tmpEF = quad.cornerF.difference(quad.cornerE);
        Vec2 tmpFG = quad.cornerG.difference(quad.cornerF);

        // Winding is taken from the original order; a cyclic rotation keeps it, so the test still
        // holds after reordering.
        boolean isClockwiseRotation = (tmpFG.cross(tmpEF) < 0.0f);

        float lE = quad.cornerE.length();
        float lF = quad.cornerF.length();
        float lG = quad.cornerG.length();
        float lH = quad.cornerH.length();

        // the corner with the smallest length becomes cornerE
        boolean isEQuad = lE <= lF && lE <= lG && lE <= lH;

        Vec2 newE = null;
        Vec2 newF = null;
        Vec2 newG = null;
        Vec2 newH = null;
        // Strict < against earlier corners breaks ties toward the first one. With lengths E=5,
        // F=2, G=2, H=4, only this branch matches, giving the order F,G,H,E.
        if(lF < lE && lF <= lG && lF <= lH) {
            newE = new Vec2(quad.cornerF);
            newF = new Vec2(quad.cornerG);
            newG = new Vec2(quad.cornerH);
            newH = new Vec2(quad.cornerE);
        }
        if(lG < lF && lG < lE && lG <= lH) {
            newE = new Vec2(quad.cornerG);
            newF = new Vec2(quad.cornerH);
            newG = new Vec2(quad.cornerE);
            newH = new Vec2(quad.cornerF);
        }
        if(lH < lF && lH < lG && lH < lE) {
            newE = new Vec2(quad.cornerH);
            newF = new Vec2(quad.cornerE);
            newG = new Vec2(quad.cornerF);
            newH = new Vec2(quad.cornerG);
        }
        if(isEQuad == false) {
            quad.cornerE.copyFrom(newE);
            quad.cornerF.copyFrom(newF);
            quad.cornerG.copyFrom(newG);
            quad.cornerH.copyFrom(newH);
        }

        if(isClockwiseRotation == false) {
            reverseCorners(quad);
        }
    }

    /**
     * Swaps F and H while E and G stay in place, turning E,F,G,H into E,H,G,F, the same ring in
     * the opposite direction.
     */
    static void reverseCorners(ContourQuad quad) {
        // Copies are taken before any copyFrom so later reads still see the original corners.
        Vec2 tmpE = new Vec2(quad.cornerE);
        Vec2 tmpF = new Vec2(quad.cornerH);
        Vec2 tmpG = new Vec2(quad.cornerG);
        Vec2 tmpH = new Vec2(quad.cornerF);
        quad.cornerE.copyFrom(tmpE);
        quad.cornerF.copyFrom(tmpF);
        quad.cornerG.copyFrom(tmpG);
        quad.cornerH.copyFrom(tmpH);
    }
}
