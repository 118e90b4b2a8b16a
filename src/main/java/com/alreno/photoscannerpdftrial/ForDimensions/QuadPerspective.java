/*
 * Fits a perspective model to a quadrilateral marked on an image and turns it into parameters that
 * RenderScript kernels use to resample that region into an upright rectangle. configure must run
 * first: it stores the corners in bottom-left, bottom-right, top-right, top-left order and
 * estimates the output pixel area. It then finds two vanishing points and a principal point, with
 * separate paths when one or both pairs of opposite sides are nearly parallel, and rewrites the
 * corners in place into coordinates along the two vanishing directions. computeOutputSize reads
 * those rewritten corners to pick an anchor corner, the grid size and a signed per-cell step.
 * fillKernelParams copies this shared state into one script's globals, while fillGridParams sizes
 * the grid from area and aspect ratio and loads a second script from caller-supplied axis points.
 */
package com.alreno.photoscannerpdftrial.ForDimensions;

import android.renderscript.Double2;
import android.renderscript.Double4;
import android.renderscript.RenderScript;

import com.alreno.photoscannerpdftrial.ImageConversionParallelScript;
import com.alreno.photoscannerpdftrial.ImageConversionScript;

public class QuadPerspective {
    public int rowCount;
    public int columnCount;
    public QuadPerspective(){
    }
    /**
     * Takes the corners in bottom-left, bottom-right, top-right, top-left order in image pixels;
     * centerX is the x coordinate the principal point is pinned to when no sides are parallel.
     * Returns null on success and also on the both-pairs-parallel path, which exits early;
     * otherwise it returns, rather than throws, the result of validateQuad.
     */
    public Exception configure(Vec2 bl, Vec2 br, Vec2 tr, Vec2 tl, double centerX, int knownTexW, int knownTexH, int imgWidth, int imgHeight, double aspectRatio){
        parallelEdgesA = false;
        parallelEdgesB = false;
        this.aspectRatio = aspectRatio;
        this.knownTexW = knownTexW;
        this.knownTexH = knownTexH;
        this.imgWidth = imgWidth;
        this.imgHeight = imgHeight;
        // Texture-to-image pixel ratio per axis, e.g. a 4000x3000 texture over a 1000x750 image
        // gives (4.0, 4.0); fillKernelParams passes it to the kernel.
        scaleFactor = new Vector2((double) knownTexW / imgWidth, (double) knownTexH / imgHeight);
        axisDirections = new Vector2[2];
        this.centerX = centerX;
        corners[0] = new Vector2(bl);
        corners[1] = new Vector2(br);
        corners[2] = new Vector2(tr);
        corners[3] = new Vector2(tl);
        // Find lengths
        computeEdgeTerms();

        // compute approx area
        double diagonal1 = bl.difference(tr).lengthSquared();
        double diagonal2 = br.difference(tl).lengthSquared();
        // With diagonal1 and diagonal2 as squared diagonals p² and q², l and m as one pair of
        // opposite sides and n and o as the other, this and the next two lines compute the
        // quadrilateral area K = sqrt(4p²q² − (n² + o² − l² − m²)²) / 4.
        double area = diagonal1 * diagonal2 * 4.0f;
        area -= Math.pow((lenN * lenN + lenO * lenO - lenL * lenL - lenM * lenM), 2);
        area = Math.sqrt(area);
        area /= 4.0;
        // Turns the area into a fraction of the image and then into texture pixels: a 500x400
        // region in a 1000x800 image is 0.25, which with a 2000x1600 texture becomes 800000 output
        // pixels. A fraction of 1 or more is capped at the whole texture.
        area /= (double) (imgWidth * imgHeight);
        if(area < 1.0)
            area = (int) (area * (knownTexW * knownTexH));
        else
            area = knownTexW * knownTexH;
        quadArea = area;

        // The edges are unit length after computeEdgeTerms, so each cross product is the sine of
        // the angle between the bottom and top sides (l, m) or the left and right sides (n, o);
        // below parallelTol that pair is treated as parallel.
        double crossLM = edgeA.y * edgeB.x - edgeB.y * edgeA.x;
        double crossNO = edgeC.y * edgeD.x - edgeD.y * edgeC.x;

        // Mean of the four corners; used only when the two vanishing points fall on opposite sides
        // of the x axis.
        Vector2 centroid = corners[0].add(corners[1]).add(corners[2]).add(corners[3]);
        centroid.divide(4.0);
        degenerate = false;
        if (Math.abs(crossLM) < parallelTol && Math.abs(crossNO) < parallelTol) {
            degenerate = true;
            // Rebuilds the top-right corner as bottom-right plus (top-left − bottom-left), making
            // the shape an exact parallelogram. If that puts it below y = 0, top-left's y is
            // raised by the same amount and top-right's y is clamped to 0.
            corners[2].copyFrom(corners[1].add(corners[3].subtract(corners[0])));
            if (corners[2].y < 0) {
                corners[3].y -= corners[2].y;
                corners[2].y = 0.0;
            }
            // Returns before the vanishing points, principal point, axis directions and corner
            // rewrite are computed, and without calling validateQuad.
            return null;
        } else if (Math.abs(crossLM) < parallelTol) {
            // Top and bottom are parallel, so only the left and right sides give a finite
            // vanishing point. Here top-left is re-placed at distance lenM from top-right along
            // edgeA (bottom-right to bottom-left), so the top keeps its length but becomes exactly
            // parallel to the bottom; the edges are then recomputed.
            parallelEdgesB = true;
            if (lenL >= lenM) {
                corners[3].copyFrom(corners[2].add(edgeA.scale(lenM)));
                computeEdgeTerms();
                // Intersection of the lines through sides n and o, each held as −d.y·x + d.x·y +
                // offset = 0 (see computeEdgeTerms), solved by Cramer's rule.
                double x2o = (offsetO * edgeC.x - offsetN * edgeD.x) / (edgeC.x * edgeD.y - edgeC.y * edgeD.x);
                double y2o = (edgeD.y * offsetN - offsetO * edgeC.y) / (edgeC.y * edgeD.x - edgeD.y * edgeC.x);
                vanishingPoint2 = new Vector2(x2o, y2o);
                double vanishingDot = vanishingPoint2.dot(edgeA);
                // With edgeA of unit length, (x0, y0) = (v·a)a − offsetL·(−a.y, a.x) is the foot
                // of the perpendicular from the vanishing point onto the bottom side's line, and
                // that foot becomes the principal point.
                double x0 = edgeA.dotComponents(vanishingDot, offsetL) / edgeA.squaredLength();
                double y0 = edgeA.dotComponents(-offsetL, vanishingDot) / edgeA.squaredLength();
                principalPoint = new Vector2(x0, y0);
                // The second vanishing point lies at infinity, so it is represented by one unit
                // along the bottom direction from the principal point; after the later subtraction
                // its length is exactly 1.
                vanishingPoint1 = new Vector2(principalPoint.add(edgeA));
            } else {
                // Bottom is the shorter side: bottom-right is re-placed at distance lenL from
                // bottom-left along the top's direction, and the foot is taken on the top side's
                // line instead.
                corners[1].copyFrom(corners[0].add(edgeB.scale(lenL)));
                computeEdgeTerms();
                double x2o = (offsetO * edgeC.x - offsetN * edgeD.x) / (edgeC.x * edgeD.y - edgeC.y * edgeD.x);
                double y2o = (edgeD.y * offsetN - offsetO * edgeC.y) / (edgeC.y * edgeD.x - edgeD.y * edgeC.x);
                vanishingPoint2 = new Vector2(x2o, y2o);
                double vanishingDot = vanishingPoint2.dot(edgeB);
                double x0 = edgeB.dotComponents(vanishingDot, offsetM) / edgeB.squaredLength();
                double y0 = edgeB.dotComponents(-offsetM, vanishingDot) / edgeB.squaredLength();
                principalPoint = new Vector2(x0, y0);
                vanishingPoint1 = new Vector2(principalPoint.add(edgeB));
            }
        } else if (Math.abs(crossNO) < parallelTol) {
            // Left and right are parallel; this mirrors the branch above with the roles of the two
            // side pairs exchanged.
            parallelEdgesA = true;

            if (lenN >= lenO) {
                // Bottom-right is re-placed at distance lenO from top-right along edgeC (top-left
                // to bottom-left), making the right side parallel to the left.
                corners[1].copyFrom(corners[2].add(edgeC.scale(lenO)));
                computeEdgeTerms();
                double x1g = (offsetM * edgeA.x - offsetL * edgeB.x) / (edgeA.x * edgeB.y - edgeA.y * edgeB.x);
                double y1g = (edgeB.y * offsetL - offsetM * edgeA.y) / (edgeA.y * edgeB.x - edgeB.y * edgeA.x);
                // Finite vanishing point from the bottom and top lines; the principal point is its
                // foot on the left side's line, and the second vanishing point is one unit along
                // that side.
                vanishingPoint1 = new Vector2(x1g, y1g);
                double vanishingDot = vanishingPoint1.dot(edgeC);
                double x0 = edgeC.dotComponents(vanishingDot, offsetN) / edgeC.squaredLength();
                double y0 = edgeC.dotComponents(-offsetN, vanishingDot) / edgeC.squaredLength();
                principalPoint = new Vector2(x0, y0);
                vanishingPoint2 = new Vector2(principalPoint.add(edgeC));
            } else {
                // Left is the shorter side: bottom-left is re-placed from top-left along the right
                // side's direction, and the foot is taken on the right side's line.
                corners[0].copyFrom(corners[3].add(edgeD.scale(lenN)));
                computeEdgeTerms();
                double x1g = (offsetM * edgeA.x - offsetL * edgeB.x) / (edgeA.x * edgeB.y - edgeA.y * edgeB.x);
                double y1g = (edgeB.y * offsetL - offsetM * edgeA.y) / (edgeA.y * edgeB.x - edgeB.y * edgeA.x);
                vanishingPoint1 = new Vector2(x1g, y1g);
                double vanishingDot = vanishingPoint1.dot(edgeD);
                double x0 = edgeD.dotComponents(vanishingDot, offsetO) / edgeD.squaredLength();
                double y0 = edgeD.dotComponents( -offsetO, vanishingDot) / edgeD.squaredLength();
                principalPoint = new Vector2(x0, y0);
                vanishingPoint2 = new Vector2(principalPoint.add(edgeD));
            }
        } else {
            parallelEdgesA = true;
            parallelEdgesB = true;
            // we want g and h perpendicular to each other, with the principal point at x0 = centerX:
            // (y0 - y1g) * (y0 - y2h) + (x0 - x1g) * (x0 - x2h) = 0

            double x1g = (offsetM * edgeA.x - offsetL * edgeB.x) / (edgeA.x * edgeB.y - edgeA.y * edgeB.x);
            double y1g = (edgeB.y * offsetL - offsetM * edgeA.y) / (edgeA.y * edgeB.x - edgeB.y * edgeA.x);
            double x2h = (offsetO * edgeC.x - offsetN * edgeD.x) / (edgeC.x * edgeD.y - edgeC.y * edgeD.x);
            double y2h = (edgeD.y * offsetN - offsetO * edgeC.y) / (edgeC.y * edgeD.x - edgeD.y * edgeC.x);
            vanishingPoint1 = new Vector2(x1g, y1g);
            vanishingPoint2 = new Vector2(x2h, y2h);

            // Quadratic: y0^2 - y0 * (y1g + y2h) + ((x1g - x0) * (x2h - x0) + y1g * y2h) = 0
            double prod = (x1g - centerX) * (x2h - centerX) + y1g * y2h;
            double sum = y1g + y2h;

            // Negative discriminant: no point on x = centerX sees the two vanishing points at a
            // right angle. The fallback is their midpoint plus half their difference rotated by
            // 90°, a point on the circle that has them as a diameter, so the right angle still
            // holds.
            if(sum*sum - 4 * prod < 0){
                double x0 = (x1g + x2h + y1g - y2h) / 2.0;
                double y0 = (-x1g + x2h + y1g + y2h) / 2.0;
                principalPoint = new Vector2(x0, y0);
            }else {
                // Both vanishing points are at or above the x axis: they are ordered so
                // vanishingPoint1 has the smaller y, and the smaller root is taken.
                if(y1g >=0 && y2h >= 0) {
                    if(y1g > y2h){
                        // swap p1 and p2
                        Vector2 temp = new Vector2(vanishingPoint2);
                        vanishingPoint2.copyFrom(vanishingPoint1);
                        vanishingPoint1.copyFrom(temp);
                    }
                    // Example: x1g − centerX = −300, x2h − centerX = 200 and y1g = y2h = 100 give
                    // prod = −50000, sum = 200 and discriminant 240000, with roots of about 345
                    // and −145; this line picks −145.
                    double y0 = (sum - Math.sqrt(sum * sum - 4 * prod)) / 2.0;
                    principalPoint = new Vector2(centerX, y0);
                }else if(y1g <=0 && y2h <= 0) {
                    if(y1g < y2h){
                        // swap p1 and p2
                        Vector2 temp = new Vector2(vanishingPoint2);
                        vanishingPoint2.copyFrom(vanishingPoint1);
                        vanishingPoint1.copyFrom(temp);
                    }
                    double y0 = (sum + Math.sqrt(sum * sum - 4 * prod)) / 2.0;
                    principalPoint = new Vector2(centerX, y0);
                }else {
                    // vanishing points on opposite sides of the x axis
                    Vector2 g = vanishingPoint1.subtract(centroid);
                    Vector2 h = vanishingPoint2.subtract(centroid);
                    if (y1g >= 0 && y2h <= 0) {
                        // If the point below the axis lies mostly vertically from the centroid and
                        // the one above lies mostly horizontally, the order is kept and the larger
                        // root is used; otherwise the points are swapped and the smaller root is
                        // used.
                        if(h.absRatio() < 1 && g.absRatio() > 1){
                            double y0 = (sum + Math.sqrt(sum * sum - 4 * prod)) / 2.0;
                            principalPoint = new Vector2(centerX, y0);
                        } else {
                            Vector2 temp = new Vector2(vanishingPoint2);
                            vanishingPoint2.copyFrom(vanishingPoint1);
                            vanishingPoint1.copyFrom(temp);
                            double y0 = (sum - Math.sqrt(sum * sum - 4 * prod)) / 2.0;
                            principalPoint = new Vector2(centerX, y0);
                        }
                    } else if(y1g <= 0 && y2h >= 0){
                        // Mirror of the case above, with the signs of y1g and y2h exchanged.
                        if(g.absRatio() < 1 && h.absRatio() > 1){
                            Vector2 temp = new Vector2(vanishingPoint2);
                            vanishingPoint2.copyFrom(vanishingPoint1);
                            vanishingPoint1.copyFrom(temp);
                            double y0 = (sum + Math.sqrt(sum * sum - 4 * prod)) / 2.0;
                            principalPoint = new Vector2(centerX, y0);
                        } else {
                            double y0 = (sum - Math.sqrt(sum * sum - 4 * prod)) / 2.0;
                            principalPoint = new Vector2(centerX, y0);
                        }
                    }
                }
            }
        }
        // convert vanishing points to vectors from principal point
        vanishingPoint1.subtractInPlace(principalPoint);
        vanishingPoint2.subtractInPlace(principalPoint);
        vanishGLength = vanishingPoint1.length();
        vanishingPoint1.normalize();
        vanishHLength = vanishingPoint2.length();
        vanishingPoint2.normalize();
        // Packs the two unit directions as the columns of a 2x2 matrix, with the x components in
        // [0] and the y components in [1]; fillKernelParams sends them as one Double4.
        axisDirections[0] = new Vector2(vanishingPoint1.x, vanishingPoint2.x);
        axisDirections[1] = new Vector2(vanishingPoint1.y, vanishingPoint2.y);

        // compute vanishing point coordinates of corners
        toVanishingCoordsAll(corners);
        // normalize by distance to vanishing lines
        weightAllByVanishing(corners);

        return validateQuad();
    }

    /**
     * Needs configure and then computeOutputSize, since it reads orientedCell, anchorCorner, rows
     * and columns. The mode is 0 when both flags are set, 1 when only the top/bottom pair was
     * parallel, and 2 otherwise, which includes the left/right-parallel case and the early-return
     * parallelogram case, where both flags are false.
     */
    public void fillKernelParams(ImageConversionScript imageScript, RenderScript rs){
        Double2 principalPoint = new Double2(this.principalPoint.x, this.principalPoint.y);
        Double4 vanishingPoints = new Double4(axisDirections[0].x, axisDirections[0].y, axisDirections[1].x, axisDirections[1].y);
        Double2 orientedCell = new Double2(this.orientedCell.x, this.orientedCell.y);
        Double2 anchorCorner = new Double2(this.anchorCorner.x, this.anchorCorner.y);
        Double2 scaleFactor = new Double2(this.scaleFactor.x, this.scaleFactor.y);
        // The n-th value of each type set here goes to the binding's n-th global of that type.
        imageScript.set_scaleFactor(vanishGLength);
        imageScript.set_threshold(vanishHLength);
        imageScript.set_centerPoint(principalPoint);
        imageScript.set_colorTransform(vanishingPoints);
        imageScript.set_translation(orientedCell);
        imageScript.set_pointA(anchorCorner);
        imageScript.set_width(rows);
        imageScript.set_height(columns);
        imageScript.set_stride(knownTexH);
        imageScript.set_pixelCount(knownTexW);
        imageScript.set_flags(imgWidth);
        imageScript.set_offsetBytes(imgHeight);
        imageScript.set_pointB(scaleFactor);
        if(parallelEdgesA && parallelEdgesB) imageScript.set_mode(0L);
        else if(parallelEdgesB) imageScript.set_mode(1L);
        else imageScript.set_mode(2L);
    }
    /**
     * Uses axisPoints[0] as the origin and the vectors to axisPoints[1] and axisPoints[3] as the
     * two grid axes, so the array needs at least four entries. columns and rows are overwritten
     * with the grid size computed from quadArea and the chosen aspect ratio.
     */
    public void fillGridParams(ImageConversionParallelScript parallelScript, RenderScript rs, Vec2[] axisPoints){
        // The n-th value of each type set here goes to the binding's n-th global of that type.
        parallelScript.set_pointA(new Double2(axisPoints[0].x, axisPoints[0].y));
        Vector2 base0 = new Vector2(axisPoints[1].difference(axisPoints[0]));
        Vector2 base1 = new Vector2(axisPoints[3].difference(axisPoints[0]));
        // The side lengths come from the last computeEdgeTerms call, in image space. The measured
        // (bottom + top) / (left + right) is kept if it is within 0.01 of aspectRatio, its
        // reciprocal inverts aspectRatio, and otherwise the measured value replaces it. Example:
        // sums of 600 and 400 give 1.5, so a stored 0.6667 fails the first test, passes the second
        // and becomes 1.5.
        if (Math.abs((lenL + lenM) / (lenN + lenO) - aspectRatio) < 0.01f) {
            aspectRatio = aspectRatio;
        } else if (Math.abs((lenN + lenO) / (lenL + lenM) - aspectRatio) < 0.01f) {
            aspectRatio = 1.0 / aspectRatio;
        } else {
            aspectRatio = (lenL + lenM) / (lenN + lenO);
        }

        // Splits the area so that width × height = quadArea and width / height = aspectRatio: an
        // area of 800000 with ratio 1.25 gives 1000 by 800, and both are then truncated to int.
        double widthMax = Math.sqrt(aspectRatio * quadArea);
        double heightMax = quadArea / widthMax;
        columnCount = (int) widthMax;
        rowCount = (int) heightMax;
        columns = columnCount;
        rows = rowCount;
        parallelScript.set_pointB(new Double2(base0.x, base0.y));
        parallelScript.set_pointC(new Double2(base1.x, base1.y));
        parallelScript.set_threshold((double) imgHeight);
        parallelScript.set_width(knownTexH);
        parallelScript.set_height(knownTexW);
        parallelScript.set_stride(rows);
        parallelScript.set_pixelCount(columns);
        parallelScript.set_pointD(new Double2((double) knownTexW / imgWidth, (double) knownTexH / imgHeight));
    }
    /**
     * Needs configure first, since it reads the rewritten corners, the unit vanishing directions
     * and quadArea. With pixelData true it only sets the grid sizes; with false it also allocates
     * pixelBuffer.
     */
    public void computeOutputSize(boolean pixelData){
        chooseAnchorCorner();
        double width;
        double height;
        // Width and height are the distances from the anchor to its two neighbours in corner
        // order. The neighbour at nearly the same y (within boundsTol) gives the width, and the
        // other gives the height.
        switch (cornerIndex) {
            case 0:
                if(Math.abs(anchorCorner.y - corners[1].y) < boundsTol){
                    width = anchorCorner.subtract(corners[1]).length();
                    height = anchorCorner.subtract(corners[3]).length();
                }else {
                    width = anchorCorner.subtract(corners[3]).length();
                    height = anchorCorner.subtract(corners[1]).length();
                }
                break;
            case 1:
                if(Math.abs(anchorCorner.y - corners[2].y) < boundsTol){
                    width = anchorCorner.subtract(corners[2]).length();
                    height = anchorCorner.subtract(corners[0]).length();
                }else {
                    width = anchorCorner.subtract(corners[0]).length();
                    height = anchorCorner.subtract(corners[2]).length();
                }
                break;
            case 2:
                if(Math.abs(anchorCorner.y - corners[3].y) < boundsTol){
                    width = anchorCorner.subtract(corners[3]).length();
                    height = anchorCorner.subtract(corners[1]).length();
                }else {
                    width = anchorCorner.subtract(corners[1]).length();
                    height = anchorCorner.subtract(corners[3]).length();
                }
                break;
            case 3:
                if(Math.abs(anchorCorner.y - corners[0].y) < boundsTol){
                    width = anchorCorner.subtract(corners[0]).length();
                    height = anchorCorner.subtract(corners[2]).length();
                }else {
                    width = anchorCorner.subtract(corners[2]).length();
                    height = anchorCorner.subtract(corners[0]).length();
                }
                break;
            default:
                width = 0.0;
                height = 0.0;
                break;
        }
        // Same aspect-ratio choice as in fillGridParams; because the field is overwritten, a later
        // call applies the test to the already adjusted value.
        if (Math.abs((lenL + lenM) / (lenN + lenO) - aspectRatio) < 0.01f) {
            aspectRatio = aspectRatio;
        } else if (Math.abs((lenN + lenO) / (lenL + lenM) - aspectRatio) < 0.01f) {
            aspectRatio = 1.0 / aspectRatio;
        } else {
            aspectRatio = (lenL + lenM) / (lenN + lenO);
        }

        double widthMax = Math.sqrt(aspectRatio * quadArea);
        double heightMax = quadArea / widthMax;
        if(pixelData) {
            columnCount = (int) (widthMax);
            rowCount = (int) (heightMax);
            columns = columnCount;
            rows = rowCount;
        } else {
            int area = (int) (widthMax * heightMax);
            // The buffer length is the truncated product widthMax × heightMax, which can exceed
            // columns × rows: 1000.6 × 799.5 gives 799979, against 1000 × 799 = 799000.
            pixelBuffer = new int[area];
            columns = (int) (widthMax);
            rows = (int) (heightMax);
            columnCount = (int) (widthMax);
            rowCount = (int) (heightMax);
        }

        // Size of one output pixel in the rewritten coordinates, e.g. a width of 2.0 over 1000
        // columns gives a step of 0.002.
        double cellWidth = width / columns;
        double cellHeight = height / rows;

        cellSize = new Vector2(cellWidth, cellHeight);
        // The signs make each step lead away from the anchor: when vanishingPoint2.y > 0 the
        // anchor is an upper corner, so y steps down, and when vanishingPoint1.x is negative it is
        // a right corner, so x steps left.
        if (vanishingPoint2.y > 0){
            if(vanishingPoint1.x > 0){
                orientedCell = new Vector2(cellSize.x, -cellSize.y);
            }else{
                orientedCell = new Vector2(-cellSize.x, -cellSize.y);
            }
        }else{
            if(vanishingPoint1.x > 0){
                orientedCell = new Vector2(cellSize.x, cellSize.y);
            }else{
                orientedCell = new Vector2(-cellSize.x, cellSize.y);
            }
        }
    }

    /**
     * Recomputes the unit edge directions, lengths and line offsets from the current corners.
     * configure calls it again after moving a corner, so that later intersections use the
     * corrected sides.
     */
    private void computeEdgeTerms(){
        // directional vector of side l
        edgeA.copyFrom(corners[0].subtract(corners[1]));
        // directional vector of side m
        edgeB.copyFrom(corners[2].subtract(corners[3]));
        // directional vector of side n
        edgeC.copyFrom(corners[0].subtract(corners[3]));
        // directional vector of side o
        edgeD.copyFrom(corners[1].subtract(corners[2]));
        // Find lengths
        lenL = edgeA.normalizeGetLength();
        lenM = edgeB.normalizeGetLength();
        lenN = edgeC.normalizeGetLength();
        lenO = edgeD.normalizeGetLength();

        // Dot products
        dotLO = edgeA.dot(edgeD);
        dotOM = edgeD.dot(edgeB);
        dotMN = edgeB.dot(edgeC);
        dotNL = edgeC.dot(edgeA);

        // Each side's line is n·p + offset = 0, with normal n = (−d.y, d.x) for unit direction d
        // and the offset chosen so that a corner on that side satisfies it: l and n pass through
        // bottom-left, m and o through top-right.
        offsetL = -corners[0].dotComponents(-edgeA.y, edgeA.x);
        offsetM = -corners[2].dotComponents(-edgeB.y, edgeB.x);
        offsetN = -corners[0].dotComponents(-edgeC.y, edgeC.x);
        offsetO = -corners[2].dotComponents(-edgeD.y, edgeD.x);
    }
    /**
     * Shifts the point by the principal point and replaces it with its projections on the two unit
     * vanishing directions; both dot products are evaluated before set writes the result.
     */
    private void toVanishingCoords(Vector2 vec) {
        vec.subtractInPlace(principalPoint);
        vec.set(vanishingPoint1.dot(vec), vanishingPoint2.dot(vec));
    }
    private void toVanishingCoordsAll(Vector2[] vecs) {
        toVanishingCoords(vecs[0]);
        toVanishingCoords(vecs[1]);
        toVanishingCoords(vecs[2]);
        toVanishingCoords(vecs[3]);
    }
    /**
     * Projective normalisation: a point at (u, v) is divided by 1 − u/G − v/H, e.g. u = 50 and v =
     * 0 with G = 200 give a divisor of 0.75 and the point (66.7, 0). Points on the line joining
     * the two vanishing points make the divisor 0.
     */
    private void weightByVanishing(Vector2 vec) {vec.divide(1.0 - vec.x / vanishGLength - vec.y / vanishHLength);}
    /**
     * Both terms are used when both vanishing points are finite. Otherwise only the finite point's
     * term is used: x when left and right were parallel, where vanishingPoint1 is finite, and y
     * when top and bottom were.
     */
    private void weightAllByVanishing(Vector2[] vecs) {
        if (parallelEdgesA && parallelEdgesB) {
            weightByVanishing(vecs[0]);
            weightByVanishing(vecs[1]);
            weightByVanishing(vecs[2]);
            weightByVanishing(vecs[3]);
        } else if (parallelEdgesA) {
            normalizeByX(vecs[0]);
            normalizeByX(vecs[1]);
            normalizeByX(vecs[2]);
            normalizeByX(vecs[3]);
        } else {
            normalizeByY(vecs[0]);
            normalizeByY(vecs[1]);
            normalizeByY(vecs[2]);
            normalizeByY(vecs[3]);
        }
    }
    private void normalizeByX(Vector2 vec) {vec.divide(1.0 - vec.x / vanishGLength);}
    private void normalizeByY(Vector2 vec) {vec.divide(1.0 - vec.y / vanishHLength);}
    /**
     * Walks the four rewritten edges in order, and an edge fails when both its x and its y change
     * exceed boundsTol. Returns a new Exception without throwing it, or null when all four edges
     * pass.
     */
    private Exception validateQuad() {
        Vector2[] vanishingEdges = {
                new Vector2(corners[0].subtract(corners[1])),
                new Vector2(corners[1].subtract(corners[2])),
                new Vector2(corners[2].subtract(corners[3])),
                new Vector2(corners[3].subtract(corners[0]))
        };
        if (Math.abs(vanishingEdges[0].x) > boundsTol && Math.abs(vanishingEdges[0].y) > boundsTol)
            return new Exception();
        if (Math.abs(vanishingEdges[1].x) > boundsTol && Math.abs(vanishingEdges[1].y) > boundsTol)
            return new Exception();
        if (Math.abs(vanishingEdges[2].x) > boundsTol && Math.abs(vanishingEdges[2].y) > boundsTol)
            return new Exception();
        if (Math.abs(vanishingEdges[3].x) > boundsTol && Math.abs(vanishingEdges[3].y) > boundsTol)
            return new Exception();
        return null;
    }
    /**
     * Picks the corner lying above all three others (when vanishingPoint2.y > 0) or below them,
     * and to their right (when vanishingPoint1.x < 0) or left. Corners are tried in index order
     * and the first match wins; if none matches, anchorCorner and cornerIndex keep their previous
     * values.
     */
    private void chooseAnchorCorner(){
        if (vanishingPoint2.y > 0) {
            if (vanishingPoint1.x < 0) {
                if (corners[0].allUpperRightOf(corners[1], corners[2], corners[3])) {
                    anchorCorner.copyFrom(corners[0]);
                    cornerIndex = 0;
                } else if (corners[1].allUpperRightOf(corners[0], corners[2], corners[3])) {
                    anchorCorner.copyFrom(corners[1]);
                    cornerIndex = 1;
                } else if (corners[2].allUpperRightOf(corners[1], corners[0], corners[3])) {
                    anchorCorner.copyFrom(corners[2]);
                    cornerIndex = 2;
                } else if (corners[3].allUpperRightOf(corners[0], corners[1], corners[2])) {
                    anchorCorner.copyFrom(corners[3]);
                    cornerIndex = 3;
                }
            } else {
                if (corners[0].allUpperLeftOf(corners[1], corners[2], corners[3])) {
                    anchorCorner.copyFrom(corners[0]);
                    cornerIndex = 0;
                } else if (corners[1].allUpperLeftOf(corners[0], corners[2], corners[3])) {
                    anchorCorner.copyFrom(corners[1]);
                    cornerIndex = 1;
                } else if (corners[2].allUpperLeftOf(corners[1], corners[0], corners[3])) {
                    anchorCorner.copyFrom(corners[2]);
                    cornerIndex = 2;
                } else if (corners[3].allUpperLeftOf(corners[0], corners[1], corners[2])) {
                    anchorCorner.copyFrom(corners[3]);
                    cornerIndex = 3;
                }
            }
        } else {
            if (vanishingPoint1.x < 0) {
                if (corners[0].allLowerRightOf(corners[1], corners[2], corners[3])) {
                    anchorCorner.copyFrom(corners[0]);
                    cornerIndex = 0;
                } else if (corners[1].allLowerRightOf(corners[0], corners[2], corners[3])) {
                    anchorCorner.copyFrom(corners[1]);
                    cornerIndex = 1;
                } else if (corners[2].allLowerRightOf(corners[1], corners[0], corners[3])) {
                    anchorCorner.copyFrom(corners[2]);
                    cornerIndex = 2;
                } else if (corners[3].allLowerRightOf(corners[0], corners[1], corners[2])) {
                    anchorCorner.copyFrom(corners[3]);
                    cornerIndex = 3;
                }
            } else {
                if (corners[0].allLowerLeftOf(corners[1], corners[2], corners[3])) {
                    anchorCorner.copyFrom(corners[0]);
                    cornerIndex = 0;
                } else if (corners[1].allLowerLeftOf(corners[0], corners[2], corners[3])) {
                    anchorCorner.copyFrom(corners[1]);
                    cornerIndex = 1;
                } else if (corners[2].allLowerLeftOf(corners[1], corners[0], corners[3])) {
                    anchorCorner.copyFrom(corners[2]);
                    cornerIndex = 2;
                } else if (corners[3].allLowerLeftOf(corners[0], corners[1], corners[2])) {
                    anchorCorner.copyFrom(corners[3]);
                    cornerIndex = 3;
                }

            }
        }
    }

    // input params
    private double parallelTol = 0.017f;
    /**
     * Coordinate slack used by validateQuad and for matching the anchor's y with a neighbour's in
     * computeOutputSize.
     */
    private double boundsTol = 1.0;
    Vector2 anchorCorner = new Vector2();
    /**
     * Bottom-left, bottom-right, top-right, top-left; after configure they hold the rewritten
     * coordinates, not image ones.
     */
    private Vector2[] corners = new Vector2[4];
    /**
     * During configure these are the intersections of opposite sides; afterwards they are unit
     * directions from the principal point.
     */
    private Vector2 vanishingPoint1, vanishingPoint2, principalPoint;
    private Vector2[] axisDirections;
    /**
     * parallelEdgesA is set when left and right are parallel, parallelEdgesB when top and bottom
     * are, and both are set when no sides are parallel.
     */
    boolean parallelEdgesA, parallelEdgesB;
    public boolean degenerate;
    /**
     * Distances from the principal point to each vanishing point, used as G and H in the
     * weighting.
     */
    private double vanishGLength, vanishHLength;
    Vector2 edgeA = new Vector2(), edgeB = new Vector2(), edgeC = new Vector2(), edgeD = new Vector2();
    double lenL, lenM, lenN, lenO;
    double dotLO, dotOM, dotMN, dotNL;
    double offsetO,offsetN,offsetL,offsetM;
    private double quadArea, centerX;
    private int knownTexW, knownTexH, imgWidth, imgHeight;
    Vector2 scaleFactor;
    private double aspectRatio;
    // output params
    private Vector2 cellSize;
    private Vector2 orientedCell;
    public int columns,rows;
    /**
     * Allocated only by computeOutputSize with pixelData false.
     */
    int[] pixelBuffer;
    /**
     * Index of anchorCorner within corners, which computeOutputSize uses to find the anchor's
     * neighbours.
     */
    int cornerIndex;
}
