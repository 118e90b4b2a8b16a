/*
 * Models one candidate document quadrilateral with corners E, F, G and H taken in order around the
 * shape. It stores the derived side lengths, corner angles, area, centre and per-side edge scores.
 * The corner constructor computes area and centre, but the angle and length checks (isValid
 * through hasInvalidAngles, isSimilarTo, isNearlyEqual) read values that only
 * computeSidesAndAngles fills in, so that call must come first. A quad built from edge indices has
 * no corners until copyFrom gives it some. computeEdgeScores then scores each side against its
 * EdgeSampler, and hasWeakEdge reads those scores. The bounds and size rules use
 * RectangleDetector's static image dimensions.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera;

import com.alreno.photoscannerpdftrial.ForDimensions.Vec2;

import java.util.List;

public class ContourQuad {
    /**
     * These are positions in the EdgeSampler list given to computeEdgeScores, one per side.
     */
    public int indexEF, indexHE, indexFG, indexGH;
    public Vec2 cornerE, cornerF, cornerG, cornerH;
    float lengthEF, lengthFG, lengthGH, lengthHE;
    float angleF, angleG, angleH, angleE;
    /**
     * fixed is true for quads built from indices and false for quads built from corners.
     * isPlausibleUpdate refuses any update that is fixed.
     */
    public boolean fixed, checked;
    float area;
    float centerDistance;
    Vec2 center;

    float edgeScoreEF;
    float edgeScoreFG;
    float edgeScoreGH;
    float edgeScoreHE;

    int sampleCount = 10;
    /**
     * hasWeakEdge compares each side's edge score against this threshold.
     */
    float scoreThreshold = 0.5f;
    float aspectRatio;
    public ContourQuad(int indexEF, int indexHE, int indexFG, int indexGH) {
        this.indexEF = indexEF;
        this.indexHE = indexHE;
        this.indexFG = indexFG;
        this.indexGH = indexGH;
        fixed = true;
    }


    /**
     * The corners are new copies, but center refers to the same Vec2 object as the source's. Edge
     * indices and edge scores are not copied.
     */
    public ContourQuad(ContourQuad c) {
        this.cornerE = new Vec2(c.cornerE);
        this.cornerF = new Vec2(c.cornerF);
        this.cornerG = new Vec2(c.cornerG);
        this.cornerH = new Vec2(c.cornerH);
        this.lengthEF = c.lengthEF;
        this.lengthFG = c.lengthFG;
        this.lengthGH = c.lengthGH;
        this.lengthHE = c.lengthHE;
        this.angleF = c.angleF;
        this.angleG = c.angleG;
        this.angleH = c.angleH;
        this.angleE = c.angleE;
        this.fixed = c.fixed;
        this.checked = c.checked;
        this.area = c.area;
        this.centerDistance = c.centerDistance;
        this.center = c.center;

    }

    public ContourQuad(Vec2[] corners) {
        cornerE = new Vec2(corners[0]);
        cornerF = new Vec2(corners[1]);
        cornerG = new Vec2(corners[2]);
        cornerH = new Vec2(corners[3]);
        computeArea();
        computeCenter();
        fixed = false;
        checked = false;
    }

    private float square(float x) {
        return x * x;
    }

    /**
     * Points lying exactly on the image border still count as inside.
     */
    private boolean isOutside(Vec2 p) {
        return p.x < 0 || p.x > RectangleDetector.imageWidth || p.y < 0 || p.y > RectangleDetector.imageHeight;
    }

    private boolean hasInvalidAngles() {
        final float minAngle = 0.34906584f; // -- 20 degrees
        final double maxAngle = 1.9198621670391898; // -- 110 degrees
        // The angles come from computeSidesAndAngles. Every corner must fall between the two
        // limits, so a corner of 15 or 120 degrees rejects the quad.
        return Math.abs(angleF) < minAngle || Math.abs(angleF) > maxAngle ||
                Math.abs(angleG) < minAngle || Math.abs(angleG) > maxAngle ||
                Math.abs(angleH) < minAngle || Math.abs(angleH) > maxAngle ||
                Math.abs(angleE) < minAngle || Math.abs(angleE) > maxAngle;
    }

    /**
     * Existing corner objects are reused when present, and new ones are allocated only when
     * cornerE is null. Lengths, angles and indices are left unchanged.
     */
    public void copyFrom(ContourQuad c) {
        if (cornerE == null) {
            cornerE = new Vec2(c.cornerE);
            cornerF = new Vec2(c.cornerF);
            cornerG = new Vec2(c.cornerG);
            cornerH = new Vec2(c.cornerH);
        } else {
            cornerE.copyFrom(c.cornerE);
            cornerF.copyFrom(c.cornerF);
            cornerG.copyFrom(c.cornerG);
            cornerH.copyFrom(c.cornerH);
        }
        fixed = c.fixed;
        checked = c.checked;
        area = c.area;
        centerDistance = c.centerDistance;
        center = c.center;

    }


    public void computeEdgeScores(List<EdgeSampler> allEdges){
        // Each side is scored by its own sampler over the stretch between its two end corners. The
        // current area is passed through, so area should be up to date before this call.
        edgeScoreEF = allEdges.get(indexEF).scoreBetween(cornerE,cornerF,null,area);
        edgeScoreFG = allEdges.get(indexFG).scoreBetween(cornerF,cornerG,null,area);
        edgeScoreGH = allEdges.get(indexGH).scoreBetween(cornerG,cornerH,null,area);
        edgeScoreHE = allEdges.get(indexHE).scoreBetween(cornerH,cornerE,null,area);

    }


    public boolean isValid() {
        // Because the tests short-circuit, the angle test runs only for quads that are in bounds,
        // convex and large enough. isTooSmall also recomputes area as a side effect.
        return !isOutOfBounds() && !isConcave() && !isTooSmall() && !hasInvalidAngles();
    }

    /**
     * compute the area
     */

    public void computeArea() {
        // Splits the quad along the diagonal F-H into triangles E-F-H and G-F-H, each worth half
        // the magnitude of a cross product. For the square E(0,0), F(10,0), G(10,10), H(0,10),
        // each cross has magnitude 100, giving 0.5 × 200 = 100.
        area = 0.5f *
                (Math.abs(cornerF.difference(cornerE).cross(cornerH.difference(cornerE))) +
                        Math.abs(cornerF.difference(cornerG).cross(cornerH.difference(cornerG))));
    }

    public boolean isSimilarTo(ContourQuad other) {
        final float angleThresh = 0.13962634f; // -- 8 degrees
        final float lengthRatioThresh = 0.05f;

        if ((Math.abs(this.angleF - other.angleF) > angleThresh) ||
                (Math.abs(this.angleG - other.angleG) > angleThresh) ||
                (Math.abs(this.angleH - other.angleH) > angleThresh) ||
                (Math.abs(this.angleE - other.angleE) > angleThresh)) {
            return false;
        }
        float ratioEF, ratioFG, ratioGH, ratioHE;
        // All four sides must scale by nearly the same ratio, so a uniformly enlarged copy still
        // matches. For example, sides all twice as long give ratios of 2.0 everywhere.
        ratioEF = this.lengthEF / other.lengthEF;
        ratioFG = this.lengthFG / other.lengthFG;
        ratioGH = this.lengthGH / other.lengthGH;
        ratioHE = this.lengthHE / other.lengthHE;
        if ((Math.abs(ratioFG - ratioEF) > lengthRatioThresh) ||
                (Math.abs(ratioGH - ratioEF) > lengthRatioThresh) ||
                (Math.abs(ratioHE - ratioEF) > lengthRatioThresh)) {
            return false;
        }
        return true;
    }

    public void computeCenter() {
        // center is the mean of the four corners. centerDistance is its squared distance from the
        // image centre, which avoids a square root.
        center = new Vec2(0.25f * (cornerE.x + cornerF.x + cornerG.x + cornerH.x),
                0.25f * (cornerE.y + cornerF.y + cornerG.y + cornerH.y));
        centerDistance = center.subtracted(RectangleDetector.imageWidth / 2.0f, RectangleDetector.imageHeight / 2.0f).lengthSquared();
    }


    public void averageWith(ContourQuad other) {
        // Each corner moves to the midpoint with its counterpart. Area, centre, lengths and angles
        // are not updated here.
        cornerE.set((cornerE.x + other.cornerE.x)*0.5f, (cornerE.y + other.cornerE.y)*0.5f);
        cornerF.set((cornerF.x + other.cornerF.x)*0.5f, (cornerF.y + other.cornerF.y)*0.5f);
        cornerG.set((cornerG.x + other.cornerG.x)*0.5f, (cornerG.y + other.cornerG.y)*0.5f);
        cornerH.set((cornerH.x + other.cornerH.x)*0.5f, (cornerH.y + other.cornerH.y)*0.5f);

    }

    public void computeSidesAndAngles() {
        Vec2 eToF, fToG, gToH, hToE;
        eToF = cornerE.difference(cornerF);
        fToG = cornerF.difference(cornerG);
        gToH = cornerG.difference(cornerH);
        hToE = cornerH.difference(cornerE);

        // The dot products fed to acos below rely on these vectors being unit length after
        // normalizeLength.
        lengthEF = eToF.normalizeLength();
        lengthFG = fToG.normalizeLength();
        lengthGH = gToH.normalizeLength();
        lengthHE = hToE.normalizeLength();

        // Each angle is measured between the directions of two consecutive sides, so a rectangle
        // gives pi/2 at every corner.
        angleF = (float) Math.acos(eToF.dotProduct(fToG));
        angleG = (float) Math.acos(fToG.dotProduct(gToH));
        angleH = (float) Math.acos(gToH.dotProduct(hToE));
        angleE = (float) Math.acos(hToE.dotProduct(eToF));
    }

    public boolean isNearlyEqual(ContourQuad other) {
        final float fAreaEpsilon = 0.025f; //-- 2.5 percent
        final float fAngleEpsilon = 0.06981317f; //-- 4 degrees
        // The allowance is 2.5% of the smaller area. For example, with this area 1030 and the
        // other 1000, the difference of 30 exceeds 25, so the quads are not equal.
        if (this.area - other.area > fAreaEpsilon * Math.min(this.area, other.area))
            return false;
        if ((Math.abs(this.angleF - other.angleF) > fAngleEpsilon) ||
                (Math.abs(this.angleG - other.angleG) > fAngleEpsilon) ||
                (Math.abs(this.angleH - other.angleH) > fAngleEpsilon) ||
                (Math.abs(this.angleE - other.angleE) > fAngleEpsilon)) {
            return false;
        }
        return true;
    }

    boolean isConcave() {
        Vec2 FG, GH, HE, EF;
        FG = cornerG.difference(cornerF);
        GH = cornerH.difference(cornerG);
        HE = cornerE.difference(cornerH);
        EF = cornerF.difference(cornerE);


        float dF, dG, dH, dE;


        // A convex quad turns the same way at every corner, so all four perp-dot values share a
        // sign. The sign of dF sets the reference, and a dF of exactly zero falls to the else
        // branch.
        dF = FG.perpDot(EF);
        dG = GH.perpDot(FG);
        dH = HE.perpDot(GH);
        dE = EF.perpDot(HE);


        if(dF > 0) {
            //-- if one of the angles is reflex
            if (dG < 0 || dH < 0 || dE<0) {
                return true;
            }
        } else{
            //-- if one of the angles is reflex
            if (dG > 0 || dH > 0 || dE > 0) {
                return true;
            }
        }
        return false;
    }

    public boolean isPlausibleUpdate(ContourQuad update) {
        /** Criteria for a plausible update:
         1. Must be not fixed and non-null
         2. Difference between estimated area and update area < 5%
         3. Distance between estimated center and update centre < 6.5% of the smaller image side
         */

        final float lengthEpsilon = 0.065f;
        final float areaQuotientMax = 0.05f;

        // A null or fixed update is rejected before any area or centre is read.
        if (update == null || update.fixed)
            return false;
        // Growth and shrinkage are both measured against the 5% bound.
        if (Math.abs(this.area - update.area) > (areaQuotientMax * this.area))
            return false;
        // The limit is 6.5% of the shorter image side, compared squared. For a 1080 × 1920 image
        // that is 70.2 px, or about 4928 when squared.
        if (this.center.difference(update.center).lengthSquared() > ((RectangleDetector.imageHeight > RectangleDetector.imageWidth ? (RectangleDetector.imageWidth * lengthEpsilon) * (RectangleDetector.imageWidth * lengthEpsilon) : (RectangleDetector.imageHeight * lengthEpsilon) * (RectangleDetector.imageHeight * lengthEpsilon))))
            return false;
        return true;
    }

    public boolean hasWeakEdge() {
        // A single side scoring under the threshold is enough to flag the quad.
        return edgeScoreEF < scoreThreshold ||
                edgeScoreFG < scoreThreshold ||
                edgeScoreGH < scoreThreshold ||
                edgeScoreHE < scoreThreshold;
    }

    /**
     * Uses squared lengths, which avoids square roots. For a 1000 × 2000 image, every side must be
     * at least 200 px and the area at least 0.09 × 2,000,000 = 180,000. The area test also leaves
     * area freshly computed.
     */
    boolean isTooSmall() {
        float lengthFraction = 0.2f; //-- edge length must be 20 % at least
        float areaFraction = 0.3f; //-- area must be at least 0.3 * 0.3 of the image area
        float dSqEF = cornerE.distanceSquaredToVec(cornerF);
        float dSqFG = cornerF.distanceSquaredToVec(cornerG);
        float dSqGH = cornerG.distanceSquaredToVec(cornerH);
        float dSqHE = cornerH.distanceSquaredToVec(cornerE);
        float dRefSq;
        if (RectangleDetector.imageWidth < RectangleDetector.imageHeight)
            dRefSq = square(lengthFraction * RectangleDetector.imageWidth);
        else
            dRefSq = square(lengthFraction * RectangleDetector.imageHeight);
        if (dSqEF < dRefSq || dSqFG < dRefSq || dSqGH < dRefSq || dSqHE < dRefSq)
            return true;
        computeArea();
        if (area < RectangleDetector.imageWidth * areaFraction * areaFraction * RectangleDetector.imageHeight)
            return true;
        return false;
    }

    public boolean isOutOfBounds() {
        // A single corner outside the image makes the whole quad out of bounds.
        return isOutside(cornerE) || isOutside(cornerF) || isOutside(cornerG) || isOutside(cornerH);
    }
}
