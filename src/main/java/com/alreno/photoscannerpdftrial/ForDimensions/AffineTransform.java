/*
 * Maps points between plain coordinates and a frame made of origin plus two axis vectors:
 * unprojectPoint and offsetCombine build origin + x*axisX + y*axisY, and projectPoint takes dot
 * products with each axis. offset caches the projection of origin, so updateOffset must run after
 * origin or either axis changes, before projectRelative or projectPointInto read it.
 */
package com.alreno.photoscannerpdftrial.ForDimensions;

public class AffineTransform {
    public Vec2    origin = new Vec2();
    public Vec2    axisX = new Vec2(),
            axisY = new Vec2();

    public Vec2 offset = new Vec2();

    /**
     * Edits the array's points in place: move relative to pivot, scale, then add translation. For
     * example, pivot (10,10), scale 2 and no translation turn (12,10) into (4,0).
     */
    static public void transformAll(float scaleX, float scaleY, Vec2 pivot, Vec2 translation, Vec2[] pointList){
        for(Vec2 p : pointList){
            p.subtract(pivot);
            p.scaleXY(scaleX,scaleY);
            p.add(translation);
        }
    }
    public Vec2 combineAxes(float x, float y) {
        return new Vec2(axisX.x*x + axisY.x*y, axisX.y*x + axisY.y*y);
    }
    public Vec2 projectPoint(Vec2 point) {
        return new Vec2(axisX.dotProduct(point), axisY.dotProduct(point));
    }

    public void updateOffset() {
        // With unit, perpendicular axes, subtracting this offset makes projection undo
        // unprojectPoint.
        offset.copyFrom(projectPoint(origin));
    }

    public void copyFrom(AffineTransform other) {
        origin.copyFrom(other.origin);
        axisX.copyFrom(other.axisX);
        axisY.copyFrom(other.axisY);
        offset.copyFrom(other.offset);
    }

    public void projectPointInto(Vec2 point, Vec2 result) {
        result.copyFrom(projectPoint(point).difference(offset));
    }

    /**
     * The point is scaled before mapping, so (0.5,0.5) with scale 200 by 100 becomes frame
     * coordinate (100,50).
     */
    public void projectScaledInto(Vec2 normalizedPoint, Vec2 result, float scaleX, float scaleY) {
        unprojectInto(normalizedPoint.multiplied(scaleX, scaleY), result);
    }

    public Vec2 offsetCombine(float x, float y) {
        return combineAxes(x,y).sum(origin);
    }

    public Vec2 projectRelative(Vec2 point) {
        return projectPoint(point).difference(offset);
    }

    public void unprojectInto(Vec2 point, Vec2 result) {
        result.copyFrom(combineVector(point).sum(origin));
    }

    public Vec2 combineVector(Vec2 vector) {
        return new Vec2(axisX.x*vector.x + axisY.x*vector.y, axisX.y*vector.x + axisY.y*vector.y);
    }

    public Vec2 unprojectPoint(Vec2 point){
        return combineVector(point).sum(origin);
    }
}
