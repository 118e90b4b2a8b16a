/*
 * Fits a four-corner outline to straight line segments inside an image, each segment given as two
 * points, from two, three or four edges. Results go into the shared static corners array, which
 * setFullFrame fills as 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left; setSize must run
 * first, since width and height bound every check. The two- and three-edge fits intersect the
 * edges with each other and with sides of the current corners, then drop each vertex into the
 * nearest free slot. A fit that reaches validation clamps the corners and runs hasMixedTurns,
 * isDegenerate and hasInvalidCorners, resetting to the full frame and returning false on any
 * failure.
 */
package com.alreno.photoscannerpdftrial.ForDimensions;

import android.graphics.Bitmap;

public class QuadDetector {

    /**
     * Shared result slots that persist between calls; nearest-slot matching and the image sides
     * used by the partial fits are read from whatever these hold, which is the image border only
     * right after setFullFrame.
     */
    static Vec2[] corners = new Vec2[4];
    /**
     * Image size from setSize, zero until then; it bounds isInside and clampCorners and scales the
     * thresholds in isDegenerate.
     */
    static int width, height;

    static {
        for(int i=0; i<4; i++){
            corners[i] = new Vec2();
        }
    }

    private static void setFullFrame(){
        Vec2 tl = corners[0];
        Vec2 tr = corners[1];
        Vec2 br = corners[2];
        Vec2 bl = corners[3];

        tl.set(0, 0);
        tr.set(width, 0);
        br.set(width, height);
        bl.set(0, height);
    }


    /**
     * Has to run before any fit; it does not touch corners.
     */
    public static void setSize(Bitmap bitmap){
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    /**
     * Bounds are inclusive, so a point on the border counts as inside. A NaN coordinate also
     * passes, since every comparison with NaN is false, while an infinite one fails.
     */
    private static boolean isInside(Vec2 pt){
        Vec2 point = new Vec2(pt);
        return (!(point.x < 0 || point.y < 0 || point.x > width || point.y > height));
    }



    /**
     * Two-edge fit: edge one runs from p1 to p2 and edge two from p3 to p4. Their crossing becomes
     * one corner, and the other three come from the two sides through the opposite corner of the
     * current corners.
     */
    public static boolean fitQuadFromEdges(Vec2 p1, Vec2 p2, Vec2 p3, Vec2 p4) {
        Vec2[] vertices = new Vec2[4];
        for(int i =0; i<4; i++){
            vertices[i] = new Vec2();
        }

        // -- ALGORITHM --
        Vec2 d1 = p2.difference(p1);
        Vec2 d2 = p4.difference(p3);

        float m1_x = d1.x;
        float m1_y = d1.y;

        float m2_x = d2.x;
        float m2_y = d2.y;

        // Each line is kept as its direction m and a constant c, so points X on it satisfy
        // -m_y*X.x + m_x*X.y + c = 0; every intersection below solves two such equations by
        // Cramer's rule. Parallel lines make the denominator zero, giving infinite or NaN
        // coordinates.
        float c1_x = -p2.dotXY(-m1_y, m1_x);
        float c2_x = -p4.dotXY(-m2_y, m2_x);

        // the intersection point
        float x = (m1_x * c2_x - m2_x * c1_x) / (m1_x * m2_y - m1_y * m2_x);
        // Example: edge one (10,50) to (10,10) has m1 = (0,-40) and c1 = -400, i.e. x = 10; edge
        // two (60,10) to (10,10) has m2 = (-50,0) and c2 = 500, i.e. y = 10; both formulas give
        // the vertex (10,10).
        float y = (m2_y * c1_x - m1_y * c2_x) / (m1_y *  m2_x - m2_y * m1_x);

        vertices[0].set(x, y);

        // find the corner closest to the vertex
        float minDist = corners[0].difference(vertices[0]).lengthSquared();
        int cornerIndex = 0;
        for(int i=1; i<4; i++){
            Vec2 diff = corners[i].difference(vertices[0]);
            float dist = diff.lengthSquared();
            if(minDist > dist){
                minDist = dist;
                cornerIndex = i;
            }
        }

        // CHECK if the vertex is within image borders
        boolean isNearCorner = isInside(vertices[0]);

        // If the vertex lies outside the image the method returns false without writing any slot
        // and without resetting to the full frame.
        if(isNearCorner){
            corners[cornerIndex].copyFrom(vertices[0]);   // first is detected corner
            // image sides meeting at the opposite corner:
            Vec2 n1 = new Vec2();
            Vec2 n2 = new Vec2();
            float n1_x = 0, n2_x = 0;

            // Picks the two sides meeting at the slot opposite cornerIndex, read only from the
            // three slots not just overwritten; for cornerIndex 0 and a full frame, n1 is the
            // bottom border through corner 3 and n2 the right border through corner 1.
            switch (cornerIndex){
                case 0:{
                    n1.copyFrom(corners[3].difference(corners[2]));
                    n2.copyFrom(corners[1].difference(corners[2]));
                    n1_x = -corners[3].dotXY(-n1.y, n1.x);
                    n2_x = -corners[1].dotXY(-n2.y, n2.x);
                    break;
                }
                case 1:{
                    n1.copyFrom(corners[0].difference(corners[3]));
                    n2.copyFrom(corners[2].difference(corners[3]));
                    n1_x = -corners[0].dotXY(-n1.y, n1.x);
                    n2_x = -corners[2].dotXY(-n2.y, n2.x);
                    break;
                }
                case 2:{
                    n1.copyFrom(corners[1].difference(corners[0]));
                    n2.copyFrom(corners[3].difference(corners[0]));
                    n1_x = -corners[1].dotXY(-n1.y, n1.x);
                    n2_x = -corners[3].dotXY(-n2.y, n2.x);
                    break;
                }
                case 3:{
                    n1.copyFrom(corners[2].difference(corners[1]));
                    n2.copyFrom(corners[0].difference(corners[1]));
                    n1_x = -corners[2].dotXY(-n1.y, n1.x);
                    n2_x = -corners[1].dotXY(-n2.y, n2.x);
                    break;
                }
            }

            // vertex 1: second edge and first side
            x = (m2_x * n1_x - c2_x * n1.x) / (m2_x * n1.y - m2_y * n1.x);
            y = (n1.y * c2_x - m2_y * n1_x) / (m2_y * n1.x - n1.y * m2_x);

            vertices[1].set(x, y);

            // vertex 2: both sides
            x = (n1.x * n2_x - n1_x * n2.x) / (n1.x * n2.y - n1.y * n2.x);
            y = (n2.y * n1_x - n1.y * n2_x) / (n1.y * n2.x - n2.y * n1.x);

            // n1 and n2 meet at the opposite slot, so with frame sides this vertex is that image
            // corner, e.g. (width, height) when cornerIndex is 0.
            vertices[2].set(x, y);

            // vertex 3: second side and first edge
            x = (n2.x * c1_x - n2_x * m1_x) / (n2.x * m1_y - m1_x * n2.y);
            y = (m1_y * n2_x - n2.y * c1_x) / (n2.y * m1_x - m1_y * n2.x);

            vertices[3].set(x, y);
            // CHECK if three vertices are within image borders
            boolean isNearCorners = (isInside(vertices[1]) && isInside(vertices[2]) && isInside(vertices[3]));

            // Any of the three vertices off the image resets corners to the full frame and returns
            // false; the slot already holding the first vertex is replaced by that reset too.
            if(isNearCorners) {
                // put vertices 1 to 3 into the closest remaining corners
                int max2;
                float maxDist2;
                if(cornerIndex == 0) {
                    maxDist2 = corners[1].difference(vertices[1]).lengthSquared();
                    max2 = 1;
                }
                else {
                    maxDist2 = corners[0].difference(vertices[1]).lengthSquared();
                    max2 = 0;
                }

                boolean[] used = new boolean[4];
                used[cornerIndex] = true;
                // Greedy assignment in vertex order: each vertex takes the closest slot not yet
                // used, so a later vertex may be left with a farther slot.
                for(int j=1; j<4; j++){
                    maxDist2 = Float.MAX_VALUE;
                    for(int i=0; i<4; i++){
                        if(used[i]) continue;
                        Vec2 diff = corners[i].difference(vertices[j]);
                        float dist = diff.lengthSquared();

                        if(maxDist2 > dist){
                            maxDist2 = dist;
                            max2 = i;
                        }
                    }
                    used[max2] = true;
                    corners[max2].copyFrom(vertices[j]);
                }

                // Clamping comes before validation, so the checks see border-limited corners; they
                // run as turn direction, then size and shape, then NaN and closeness.
                clampCorners();

                if(!hasMixedTurns()){
                    if(isDegenerate()){
                        setFullFrame();
                        return false;
                    }else{
                        if(hasInvalidCorners()){
                            setFullFrame();
                            return false;
                        }else {
                            return true;
                        }
                    }
                }else{
                    setFullFrame();
                    return false;
                }
            }
            else {
                setFullFrame();
                return false;
            }

        }
        else {
            return false;
        }
    }
    /**
     * Three-edge fit with edges p1-p2, p3-p4 and p5-p6. The edges are reordered so the middle edge
     * meets both others inside the image, the two crossings fill their nearest slots, and the
     * image side through the remaining slots closes the quad. Reordering swaps the caller's point
     * objects in place.
     */
    public static boolean fitQuadFromThreeEdges(Vec2 p1, Vec2 p2, Vec2 p3, Vec2 p4, Vec2 p5, Vec2 p6) {
        Vec2 v1 = new Vec2();
        Vec2 v2 = new Vec2();
        Vec2 v3 = new Vec2();

        // -- ALGORITHM --
        Vec2 d1 = p2.difference(p1);
        Vec2 d2 = p4.difference(p3);
        Vec2 d3 = p6.difference(p5);

        float m1_x = d1.x;
        float m1_y = d1.y;

        float m2_x = d2.x;
        float m2_y = d2.y;

        float m3_x = d3.x;
        float m3_y = d3.y;

        float c1_x = -p2.dotXY(-m1_y, m1_x);
        float c2_x = -p4.dotXY(-m2_y, m2_x);
        float c3_x = -p6.dotXY(-m3_y, m3_x);

        // the intersection point
        //           pt1
        float x = (m1_x * c2_x - m2_x * c1_x) / (m1_x * m2_y - m1_y * m2_x);
        float y = (m2_y * c1_x - m1_y * c2_x) / (m1_y *  m2_x - m2_y * m1_x);
        // v1 is where edges one and two cross, v2 where edges two and three cross, v3 where edges
        // one and three cross.
        v1.set(x, y);
        //           pt2
        x = (m2_x * c3_x - c2_x * m3_x) / (m2_x * m3_y - m2_y * m3_x);
        y = (m3_y * c2_x - m2_y * c3_x) / (m2_y *  m3_x - m3_y * m2_x);
        v2.set(x, y);
        //           pt3
        x = (m1_x * c3_x - m3_x * c1_x) / (m1_x * m3_y - m1_y * m3_x);
        y = (m3_y * c1_x - m1_y * c3_x) / (m1_y *  m3_x - m3_y * m1_x);
        v3.set(x, y);

        boolean swapped = false;
        Vec2 tmp = new Vec2();
        // If v1 falls outside, edges two and three trade places; otherwise, if v2 falls outside,
        // edges one and two trade places. At most one swap is made.
        if(!isInside(v1)){  // a vertex is outside the image: swap the edges
            tmp.copyFrom(p3);    p3.copyFrom(p5);    p5.copyFrom(tmp);
            tmp.copyFrom(p4);    p4.copyFrom(p6);    p6.copyFrom(tmp);

            swapped = true;
        }
        else{
            if(!isInside(v2)){
                tmp.copyFrom(p3);    p3.copyFrom(p1);    p1.copyFrom(tmp);
                tmp.copyFrom(p4);    p4.copyFrom(p2);    p2.copyFrom(tmp);

                swapped = true;
            }
        }
        // After a swap the directions, constants, v1 and v2 are all recomputed from the reordered
        // points, since the later side intersections read m1, c1, m3 and c3.
        if(swapped){
            d1.copyFrom(p2.difference(p1));
            d2.copyFrom(p4.difference(p3));
            d3.copyFrom(p6.difference(p5));

            m1_x = d1.x;
            m1_y = d1.y;

            m2_x = d2.x;
            m2_y = d2.y;

            m3_x = d3.x;
            m3_y = d3.y;

            c1_x = -p2.dotXY(-m1_y, m1_x);
            c2_x = -p4.dotXY(-m2_y, m2_x);
            c3_x = -p6.dotXY(-m3_y, m3_x);

            // the intersection point
            //           pt1
            x = (m1_x * c2_x - m2_x * c1_x) / (m1_x * m2_y - m1_y * m2_x);
            y = (m2_y * c1_x - m1_y * c2_x) / (m1_y *  m2_x - m2_y * m1_x);
            v1.set(x, y);
            //           pt2
            x = (m2_x * c3_x - c2_x * m3_x) / (m2_x * m3_y - m2_y * m3_x);
            y = (m3_y * c2_x - m2_y * c3_x) / (m2_y *  m3_x - m3_y * m2_x);
            v2.set(x, y);
        }

        // find the corners closest to both vertices
        int max1, max2;
        float maxDist1, maxDist2;
        maxDist1 = corners[0].difference(v1).lengthSquared();
        maxDist2 = corners[0].difference(v2).lengthSquared();
        max1 = 0; max2 = 0;

        // Both nearest-slot searches run independently over the current corners, ties keeping the
        // lower index; if both pick the same slot, v2 is written last and stays there.
        for(int i=1; i<4; i++){
            Vec2 diff = corners[i].difference(v1);
            float dist = diff.lengthSquared();

            if(maxDist1 > dist){
                maxDist1 = dist;
                max1 = i;
            }

            diff = corners[i].difference(v2);
            dist = diff.lengthSquared();

            if(maxDist2 > dist){
                maxDist2 = dist;
                max2 = i;
            }
        }

        // CHECK if both vertices (V1 and V2) are within image borders
        boolean isNearCorner = isInside(v1) && isInside(v2);

        // Either vertex outside the image ends the fit with false before any slot is written, so
        // corners keep their previous values while the caller's points may already be swapped.
        if(isNearCorner){
            corners[max1].copyFrom(v1);
            corners[max2].copyFrom(v2);
        }
        else {
            return false;
        }

        // =======================================    image side that closes the quad
        Vec2 side = new Vec2();
        float sideConst = 0;
        // The closing side is an image side through slots not taken by max1 and max2, built from
        // the current corners: max1 0 with max2 1 uses the line through slots 2 and 3. Any max2
        // other than the named neighbour takes the else branch.
        switch (max1){
            case 0:{
                if(max2 == 1){
                    side.copyFrom(corners[2].difference(corners[3]));
                    sideConst = -corners[2].dotXY(-side.y, side.x);
                }else{
                    side.copyFrom(corners[1].difference(corners[2]));
                    sideConst = -corners[1].dotXY(-side.y, side.x);
                }
                break;
            }
            case 1:{
                if(max2 == 2){
                    side.copyFrom(corners[3].difference(corners[0]));
                    sideConst = -corners[3].dotXY(-side.y, side.x);
                }else{
                    side.copyFrom(corners[2].difference(corners[3]));
                    sideConst = -corners[2].dotXY(-side.y, side.x);
                }
                break;
            }
            case 2:{
                if(max2 == 3){
                    side.copyFrom(corners[0].difference(corners[1]));
                    sideConst = -corners[0].dotXY(-side.y, side.x);
                }else{
                    side.copyFrom(corners[3].difference(corners[0]));
                    sideConst = -corners[3].dotXY(-side.y, side.x);
                }
                break;
            }
            case 3:{
                if(max2 == 0){
                    side.copyFrom(corners[1].difference(corners[2]));
                    sideConst = -corners[1].dotXY(-side.y, side.x);
                }else{
                    side.copyFrom(corners[0].difference(corners[1]));
                    sideConst = -corners[0].dotXY(-side.y, side.x);
                }
                break;
            }
        }

        // intersections of that side with the third and the first edges
        x = (m3_x * sideConst - c3_x * side.x) / (m3_x * side.y - m3_y * side.x);
        y = (side.y * c3_x - m3_y * sideConst) / (m3_y * side.x - side.y * m3_x);
        v1.set(x, y);

        x = (side.x * c1_x - m1_x * sideConst) / (side.x * m1_y - side.y * m1_x);
        y = (m1_y * sideConst - side.y * c1_x) / (side.y * m1_x - m1_y * side.x);
        v2.set(x, y);

        // put the new vertices into the remaining corners, the closer one first
        switch (max1){
            case 0:{
                if(max2 == 1){
                    if(corners[2].difference(v1).lengthSquared() < corners[3].difference(v1).lengthSquared()){
                        corners[2].copyFrom(v1);
                        corners[3].copyFrom(v2);
                    }else{
                        corners[3].copyFrom(v1);
                        corners[2].copyFrom(v2);
                    }
                }else{
                    if(corners[1].difference(v1).lengthSquared() < corners[2].difference(v1).lengthSquared()){
                        corners[1].copyFrom(v1);
                        corners[2].copyFrom(v2);
                    }else{
                        corners[2].copyFrom(v1);
                        corners[1].copyFrom(v2);
                    }
                }
                break;
            }
            case 1:{
                if(max2 == 2){
                    if(corners[3].difference(v1).lengthSquared() < corners[0].difference(v1).lengthSquared()){
                        corners[3].copyFrom(v1);
                        corners[0].copyFrom(v2);
                    }else{
                        corners[0].copyFrom(v1);
                        corners[3].copyFrom(v2);
                    }
                }else{
                    if(corners[2].difference(v1).lengthSquared() < corners[3].difference(v1).lengthSquared()){
                        corners[2].copyFrom(v1);
                        corners[3].copyFrom(v2);
                    }else{
                        corners[3].copyFrom(v1);
                        corners[2].copyFrom(v2);
                    }
                }
                break;
            }
            case 2:{
                if(max2 == 3){
                    if(corners[0].difference(v1).lengthSquared() < corners[1].difference(v1).lengthSquared()){
                        corners[0].copyFrom(v1);
                        corners[1].copyFrom(v2);
                    }else{
                        corners[1].copyFrom(v1);
                        corners[0].copyFrom(v2);
                    }
                }else{
                    if(corners[3].difference(v1).lengthSquared() < corners[0].difference(v1).lengthSquared()){
                        corners[3].copyFrom(v1);
                        corners[0].copyFrom(v2);
                    }else{
                        corners[0].copyFrom(v1);
                        corners[3].copyFrom(v2);
                    }
                }
                break;
            }
            case 3:{
                if(max2 == 0){
                    if(corners[1].difference(v1).lengthSquared() < corners[2].difference(v1).lengthSquared()){
                        corners[1].copyFrom(v1);
                        corners[2].copyFrom(v2);
                    }else{
                        corners[2].copyFrom(v1);
                        corners[1].copyFrom(v2);
                    }
                }else{
                    if(corners[0].difference(v1).lengthSquared() < corners[1].difference(v1).lengthSquared()){
                        corners[0].copyFrom(v1);
                        corners[1].copyFrom(v2);
                    }else{
                        corners[1].copyFrom(v1);
                        corners[0].copyFrom(v2);
                    }
                }
                break;
            }
        }

        clampCorners();

        if(hasMixedTurns()){
            setFullFrame();
            return false;
        }else{
            if(isDegenerate()){
                setFullFrame();
                return false;
            }else{
                if(hasInvalidCorners()){
                    setFullFrame();
                    return false;
                }
                else {
                    return true;
                }
            }
        }
    }
    /**
     * Four-edge fit with edges p1-p2, p3-p4, p5-p6 and p7-p8 taken in order around the outline:
     * each consecutive pair, including the fourth with the first, crosses at one corner.
     */
    public static boolean fitQuadFromFourEdges(Vec2 p1, Vec2 p2, Vec2 p3, Vec2 p4, Vec2 p5, Vec2 p6, Vec2 p7, Vec2 p8) {
        // -- ALGORITHM --
        Vec2 d1 = p2.difference(p1);
        Vec2 d2 = p4.difference(p3);
        Vec2 d3 = p6.difference(p5);
        Vec2 d4 = p8.difference(p7);

        float m1_x = d1.x;
        float m1_y = d1.y;

        float m2_x = d2.x;
        float m2_y = d2.y;

        float m3_x = d3.x;
        float m3_y = d3.y;

        float m4_x = d4.x;
        float m4_y = d4.y;

        // Same value as the dotXY form used in the other fits.
        float c1_x = -p2.dotProduct(new Vec2(-m1_y, m1_x));
        float c2_x = -p4.dotProduct(new Vec2(-m2_y, m2_x));
        float c3_x = -p6.dotProduct(new Vec2(-m3_y, m3_x));
        float c4_x = -p8.dotProduct(new Vec2(-m4_y, m4_x));

        //           pt1
        float x = (m1_x * c2_x - m2_x * c1_x) / (m1_x * m2_y - m1_y * m2_x);
        float y = (m2_y * c1_x - m1_y * c2_x) / (m1_y *  m2_x - m2_y * m1_x);
        // Slots follow edge order rather than nearest-slot matching: corner 0 is edges one and
        // two, corner 1 edges two and three, and so on, so the caller's edge order decides which
        // slot each corner lands in.
        corners[0].set(x, y);
        //           pt2
        x = (m2_x * c3_x - c2_x * m3_x) / (m2_x * m3_y - m2_y * m3_x);
        y = (m3_y * c2_x - m2_y * c3_x) / (m2_y *  m3_x - m3_y * m2_x);
        corners[1].set(x, y);
        //           pt3
        x = (m3_x * c4_x - c3_x * m4_x) / (m3_x * m4_y - m3_y * m4_x);
        y = (m4_y * c3_x - m3_y * c4_x) / (m3_y *  m4_x - m4_y * m3_x);
        corners[2].set(x, y);
        //           pt4
        x = (m4_x * c1_x - m1_x * c4_x) / (m4_x * m1_y - m4_y * m1_x);
        y = (m1_y * c4_x - m4_y * c1_x) / (m4_y *  m1_x - m1_y * m4_x);
        corners[3].set(x, y);


        // No inside test here: a crossing beyond the image is clamped onto the border, while a NaN
        // from parallel edges is left for hasInvalidCorners.
        clampCorners();

        if(hasMixedTurns()){
            setFullFrame();
            return false;
        }else{
            if(isDegenerate()){
                setFullFrame();
                return false;
            }else{
                if(hasInvalidCorners()){
                    setFullFrame();
                    return false;
                }
                else {
                    return true;
                }
            }
        }
    }

    /**
     * Clamps each corner in place to [0, width] by [0, height]; NaN coordinates pass through
     * unchanged because both comparisons are false.
     */
    private static void clampCorners(){
        for(int i=0; i<4; i++){
            Vec2 pt = corners[i];
            if(pt.x < 0){
                pt.x = 0;
            }else{
                if(pt.x > width){
                    pt.x = width;
                }
            }
            if(pt.y < 0){
                pt.y = 0;
            }else{
                if(pt.y > height){
                    pt.y = height;
                }
            }
        }
    }


    /**
     * True when any coordinate is NaN, or when any of the six corner pairs lies within 10 units on
     * both axes per isNear.
     */
    private static boolean hasInvalidCorners(){
        for(int i=0; i<4; i++){
            if(Float.isNaN(corners[i].x) || Float.isNaN(corners[i].y)){
                return true;
            }
        }
        // corners too close to each other
        return (corners[0].isNear(corners[1])) || (corners[0].isNear(corners[2])) || (corners[0].isNear(corners[3])) ||
                (corners[1].isNear(corners[2])) || (corners[1].isNear(corners[3])) ||
                (corners[2].isNear(corners[3]));
    }

    /**
     * Each t is the perpDot of two consecutive sides, giving the turn direction at one corner; a
     * convex order turns one way throughout, while a concave or self-crossing order mixes signs.
     * For (0,0),(10,0),(10,10),(0,10) every t is -100, so false. A zero t0 takes the else branch,
     * where any positive t counts as mixed.
     */
    private static boolean hasMixedTurns(){
        float t0 = corners[2].difference(corners[1]).perpDot(corners[1].difference(corners[0]));
        float t1 = corners[3].difference(corners[2]).perpDot(corners[2].difference(corners[1]));
        float t2 = corners[0].difference(corners[3]).perpDot(corners[3].difference(corners[2]));
        float t3 = corners[1].difference(corners[0]).perpDot(corners[0].difference(corners[3]));

        if (t0 > 0) {
            return (t1 < 0) || (t2 < 0) || (t3 < 0);
        } else {
            return (t1 > 0) || (t2 > 0) || (t3 > 0);
        }
    }

    /**
     * True when the outline is too small, has a short side, or has a corner far from a right
     * angle.
     */
    private static boolean isDegenerate(){
        Vec2 v0 = new Vec2(corners[1].difference(corners[0]));
        Vec2 v1 = new Vec2(corners[2].difference(corners[1]));
        Vec2 v2 = new Vec2(corners[3].difference(corners[2]));
        Vec2 v3 = new Vec2(corners[0].difference(corners[3]));

        // Check for degenerate or very small quadrilateral
        float c0 = v1.cross(v0);
        float c1 = v2.cross(v1);
        float c2 = v3.cross(v2);
        float c3 = v0.cross(v3);

        // sum of cross products of adjacent sides
        float area = c0 + c1 + c2 + c3;
        // The threshold scales with the image: for a 1000 by 800 image it is 2*1000*800*0.01 =
        // 16000, compared with |c0+c1+c2+c3|, which for a 10 by 10 square is 400.
        float minArea = 2.0f * width * height * 0.01f;
        if (Math.abs(area) < minArea) return true;

        // Check for very small side lengths
        float minSideLength = height * height / 10;
        if (v0.lengthSquared() < minSideLength ||
                v1.lengthSquared() < minSideLength ||
                v2.lengthSquared() < minSideLength ||
                v3.lengthSquared() < minSideLength) {
            return true;
        }

        // adjacent sides must be close to perpendicular
        if (Math.abs(v0.dotProduct(v1) / (v0.length() * v1.length())) > 0.3f) return true;
        // These ratios are the cosines of the angles between adjacent sides; a magnitude above 0.3
        // marks the outline degenerate.
        if (Math.abs(v1.dotProduct(v2) / (v1.length() * v2.length())) > 0.3f) return true;
        if (Math.abs(v2.dotProduct(v3) / (v2.length() * v3.length())) > 0.3f) return true;
        if (Math.abs(v3.dotProduct(v0) / (v0.length() * v3.length())) > 0.3f) return true;

        return false;
    }
}
