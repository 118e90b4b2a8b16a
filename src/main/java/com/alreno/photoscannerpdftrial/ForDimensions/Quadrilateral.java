/*
 * Builds a four-cornered shape from four Segment sides, each corner being the intersection of two
 * consecutive sides. The constructor finds the corners first and then the area, so isTooSmall sees
 * a current scale. isInvalid rejects shapes that twist, leave the w by h bounds or are too small.
 * sortCorners puts the corners in a fixed order.
 */
package com.alreno.photoscannerpdftrial.ForDimensions;

import com.alreno.photoscannerpdftrial.AlrenoCamera.GeometryUtils;

import java.util.List;

public class Quadrilateral {
    /**
     * Raw list whose first four entries are cast to Segment and read as consecutive sides.
     */
    List points;
    Vec2    corner1,
            corner2,
            corner3,
            corner4;
    /**
     * Holds the area from computeScale, compared with w*h in isTooSmall.
     */
    float scale;
    Quadrilateral(List points){
        this.points=points;
        initEdges();
        computeScale();
    }

    private float square(float a){ return a*a; }

    /**
     * Bounds are inclusive: a point exactly on 0, a or b counts as inside.
     */
    private boolean isOutside(Vec2 p, int a, int b) {
        return p.x < 0 || p.x > a || p.y < 0 || p.y > b;
    }

    // True when the turn direction at the corners does not keep one sign.
    private boolean isSelfIntersecting(){
        boolean b=false;
        // The sign of each product is the turn direction at one corner.
        float   nrm1=corner3.difference(corner2).perpDot(corner2.difference(corner1)),
                nrm2=corner4.difference(corner3).perpDot(corner3.difference(corner2)),
                nrm3=corner1.difference(corner4).perpDot(corner4.difference(corner3)),
                nrm4=corner2.difference(corner1).perpDot(corner1.difference(corner4));
        // A zero nrm1 falls to the else branch. For example, signs + + - + return true. A zero in
        // nrm2 to nrm4 never counts as a flip.
        if(nrm1>0) {
            if (nrm2 < 0 || nrm3 < 0 || nrm4 < 0)
                b = true;
        }else{
            if (nrm2 > 0 || nrm3 > 0 || nrm4 > 0)
                b = true;
        }
        return b;
    }

    void initEdges(){

        Segment s0,s1,s2,s3;

        s0=(Segment) points.get(0);// side 1
        s1=(Segment) points.get(1);// side 2
        s2=(Segment) points.get(2);// side 3
        s3=(Segment) points.get(3);// side 4

        // intersect side 1 with side 2
        Vec2 stub=GeometryUtils.intersectPoints(s0, s1);
        corner1=stub;
        // intersect side 2 with side 3
        stub=GeometryUtils.intersectPoints(s1, s2);
        corner2=stub;
        // intersect side 3 with side 4
        stub=GeometryUtils.intersectPoints(s2, s3);
        corner3=stub;
        // intersect side 4 with side 1
        stub=GeometryUtils.intersectPoints(s3, s0);
        corner4=stub;

    }
    /**
     * The checks short-circuit, so later ones run only when earlier ones pass.
     */
    boolean isInvalid(int w, int h){
        return isSelfIntersecting() || hasCornerOutside(w,h) || isTooSmall(w,h);
    }
    // Area of the quadrilateral as the sum of two triangles.
    void computeScale(){
        // The two triangles share the diagonal corner2 to corner4. For the square
        // (0,0),(10,0),(10,10),(0,10), both cross products have size 100, giving 0.5*200 = 100.
        scale =0.5f*( Math.abs(corner2.difference(corner1).cross( corner4.difference(corner1) )) + Math.abs(corner2.difference(corner3).cross( corner4.difference(corner3) )) );
    }

    boolean isTooSmall(int w,int h){
        boolean isSmall=true;
        float   c0 = (corner1.distanceSquaredToVec(corner2)),
                c1 = (corner2.distanceSquaredToVec(corner3)),
                c2 = (corner3.distanceSquaredToVec(corner4)),
                c3 = (corner4.distanceSquaredToVec(corner1));

        // Squared because the sides are compared as squared distances. For w=1000 and h=800, the
        // limit is 160*160 = 25600, so each side needs at least 160 units, and the area must reach
        // 0.09*w*h = 72000.
        float minSide = (w < h)?square((0.2f*w)):square((0.2f*h));
        if((c0<minSide) || (c1<minSide) || (c2<minSide) || (c3<minSide)
                || (scale < (w*0.3f*0.3f*h) ) ) isSmall=true;
        else isSmall=false;

        return isSmall;
    }

    void sortCorners(){
        Vec2    tmp1=null,
                tmp2=null,
                tmp3=null,
                tmp4=null;
        float   n1;
        // Taken from the order before any shift below.
        n1 = corner3.difference(corner2).cross(corner2.difference(corner1));
        boolean isCornerSaved=false,
                skipRotation=(n1<0.0f);

        // Start the order at the corner closest to the origin.
        float   l1=corner1.length(),
                l2=corner2.length(),
                l3=corner3.length(),
                l4=corner4.length();
        // corner1 needs a strict minimum. On a tie, each later matching block overwrites
        // tmp1..tmp4, so corner4 wins over corner3 and corner3 over corner2.
        if((l1<l2) && (l1<l3) && (l1<l4)) {
            isCornerSaved = true;
        }
        if((l2<=l1) && (l2<=l3) && (l2<=l4)){
            tmp1=new Vec2(corner2); tmp2=new Vec2(corner3); tmp3=new Vec2(corner4); tmp4=new Vec2(corner1);
        }
        if((l3<=l2) && (l3<=l1) && (l3<=l4)){
            tmp1=new Vec2(corner3); tmp2=new Vec2(corner4); tmp3=new Vec2(corner1); tmp4=new Vec2(corner2);
        }
        if((l4<=l2) && (l4<=l1) && (l4<=l3)){
            tmp1=new Vec2(corner4); tmp2=new Vec2(corner1); tmp3=new Vec2(corner2); tmp4=new Vec2(corner3);
        }

        // copyFrom keeps the same corner objects and only changes their coordinates.
        if(!isCornerSaved){
            corner1.copyFrom(tmp1);
            corner2.copyFrom(tmp2);
            corner3.copyFrom(tmp3);
            corner4.copyFrom(tmp4);
        }
        // Reverse the winding unless the first turn is negative.
        if(!skipRotation) rotateCorners();

    }

    public boolean hasCornerOutside(int w, int h){
        return isOutside(corner1,w,h)
        ||isOutside(corner2,w,h)
        ||isOutside(corner3,w,h)
        ||isOutside(corner4,w,h);
    }

    /**
     * Keeps corner1 and corner3 and swaps corner2 with corner4. The copies are taken first so no
     * value is read after being overwritten.
     */
    void rotateCorners(){
        Vec2    init1 = new Vec2(corner1),
                init2 = new Vec2(corner4),
                init3 = new Vec2(corner3),
                init4 = new Vec2(corner2);
        corner1.copyFrom(init1);
        corner2.copyFrom(init2);
        corner3.copyFrom(init3);
        corner4.copyFrom(init4);
    }
}
