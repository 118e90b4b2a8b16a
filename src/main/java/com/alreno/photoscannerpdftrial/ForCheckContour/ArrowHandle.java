/*
 * Holds one arrow handle as an origin, a target, a 40-long direction and two 25-long wing vectors.
 * setEndpoints derives these vectors from two points, rotatedCopy builds a copy turned about a
 * center, and reverse flips the arrow in place.
 */
package com.alreno.photoscannerpdftrial.ForCheckContour;

import com.alreno.photoscannerpdftrial.ForDimensions.Vec2;

class ArrowHandle {
    Vec2 origin, target, direction, leftWing, rightWing;
    final ContourHandles owner;

    ArrowHandle(final ContourHandles owner) {
        this.owner = owner;
        origin = new Vec2();
        target = new Vec2();
        direction = new Vec2();
        leftWing = new Vec2();
        rightWing = new Vec2();
    }

    /**
     * Direction and wings turn about the coordinate origin, while the origin point turns about
     * aCenter. The target is then set 40 units further out along the line from aCenter. For
     * example, an origin at center+(20,0) turned 90 degrees lands at center+(0,20), with its
     * target at center+(0,60).
     */
    public ArrowHandle rotatedCopy(float angle, Vec2 aCenter) {
        ArrowHandle h = new ArrowHandle(owner);
        h.direction.copyFrom(ContourHandles.rotatePoint(direction, angle));
        h.leftWing.copyFrom(ContourHandles.rotatePoint(leftWing, angle));
        h.rightWing.copyFrom(ContourHandles.rotatePoint(rightWing, angle));
        Vec2 d = new Vec2(ContourHandles.rotatePoint(origin.difference(aCenter), angle));
        h.origin = aCenter.sum(d);
        d.normalize();
        d.scale(40);
        h.target = h.origin.sum(d);
        return h;
    }

    public void reverse() {
        Vec2 temp = new Vec2();
        temp.copyFrom(target);
        target.copyFrom(origin);
        rightWing.scale(-1.f);
        leftWing.scale(-1.f);
        direction.scale(-1.f);
        origin.copyFrom(temp);
    }

    /**
     * Each wing is the direction turned by plus or minus 30 degrees and then rescaled to length
     * 25.
     */
    public void setEndpoints(Vec2 source, Vec2 destination) {
        origin.copyFrom(source);
        target.copyFrom(destination);
        direction.copyFrom(destination.difference(source));
        direction.normalize();
        direction.scale(40);
        leftWing.copyFrom(ContourHandles.rotatePoint(direction, 30.0f));
        rightWing.copyFrom(ContourHandles.rotatePoint(direction, -30.0f));
        leftWing.normalize();
        leftWing.scale(25);
        rightWing.normalize();
        rightWing.scale(25);
    }
}
