/*
 * Mutable 2D float vector used for corner geometry. Most operations come in two forms, one
 * returning a new Vec2 (difference, sum, scaledBy, normalized, lerp) and one changing this vector
 * in place (subtract, add, scale, normalize, lerpInto); QuadDetector relies on difference leaving
 * both operands untouched.
 */
package com.alreno.photoscannerpdftrial.ForDimensions;

public class Vec2 {
    public float x;
    public float y;

    public Vec2(){}

    public Vec2(float x, float y){
        this.x = x;
        this.y = y;
    }

    /**
     * Copies the fields, so later changes to a do not affect the new vector.
     */
    public Vec2(Vec2 a){
        x = a.x;
        y = a.y;
    }

    private float square(float v){ return v*v; }

    /**
     * A box test, not a distance: both axis gaps must be under 10, so (0,0) and (9,9) are near
     * while (0,0) and (10,0) are not.
     */
    public boolean isNear(Vec2 other){
        return ((Math.abs(x - other.x) < 10.0f)) && ((Math.abs(y - other.y) < 10.0f));
    }

    public float distanceTo(Vec2 other){
        return (float)Math.sqrt(square(x - other.x)+square(y - other.y));
    }
    /**
     * Returns the same value as distanceSquaredToVec; distanceTo is its square root.
     */
    public float squaredDistanceTo(Vec2 other) {
        return (x - other.x) * (x - other.x) + (y - other.y) * (y - other.y);
    }

    public float distanceSquaredToVec(Vec2 other){
        return square(x - other.x)+square(y - other.y);
    }

    public float distanceSquaredTo(float ox, float oy){
        return square(x - ox)+square(y - oy);
    }

    public Vec2 multiplied(float sx, float sy){
        return new Vec2(x*sx, y*sy);
    }
    public void scale(float k){
        x *= k;
        y *= k;
    }
    public Vec2 scaledBy(float k){
        return new Vec2(x*k, y*k);
    }
    public void scaleXY(float sx, float sy){
        x *= sx;
        y *= sy;
    }

    public Vec2 offset(float dx, float dy){
        return new Vec2(x+dx, y+dy);
    }
    public void translate(float dx, float dy){
        x += dx;
        y += dy;
    }
    public void add(Vec2 other){
        x += other.x;
        y += other.y;
    }
    public Vec2 sum(Vec2 other){
        return new Vec2(x + other.x, y + other.y);
    }

    public Vec2 subtracted(float dx, float dy){
        return new Vec2(x - dx, y - dy);
    }
    public Vec2 difference(Vec2 other){
        return new Vec2(x - other.x, y - other.y);
    }
    public void subtract(Vec2 other){
        x -= other.x;
        y -= other.y;
    }
    public void divideBy(float k){
        x /= k;
        y /= k;
    }
    public Vec2 dividedBy(float k){
        return new Vec2(x / k, y / k);
    }
    public float dotProduct(Vec2 other){
        return x * other.x + y * other.y;
    }

    public float dotXY(float other_x, float other_y){
        return x * other_x + y * other_y;
    }
    /**
     * cross and perpDot compute the same value, x*other.y - y*other.x, whose sign tells which way
     * other turns from this vector.
     */
    public float cross(Vec2 other){
        return x * other.y - y * other.x;
    }
    public float perpDot(Vec2 other){
        return x * other.y - y * other.x;
    }
    public float length(){
        return (float)Math.sqrt(x*x + y*y);
    }
    public float lengthSquared() {
        return x * x + y * y;
    }
    public float manhattanLength(){
        return Math.abs(x) + Math.abs(y);
    }
    /**
     * Divides by the length, so a zero vector becomes NaN in both fields; normalizeLength does the
     * same and also returns the length it divided by.
     */
    public void normalize(){
        float len = (float)Math.sqrt(x*x + y*y);
        x /= len;
        y /= len;
    }
    public float normalizeLength(){
        float len = (float)Math.sqrt(x*x + y*y);
        x /= len;
        y /= len;
        return len;
    }
    public Vec2 normalized(){
        float len = (float)Math.sqrt(x*x + y*y);
        return new Vec2(x / len, y / len);
    }
    /**
     * Rotates a quarter turn counterclockwise in y-up axes: (1,0) becomes (0,1).
     */
    public Vec2 perpendicular(){
        return new Vec2(-y, x);
    }

    /**
     * t = 0 gives this vector and t = 1 gives other; e.g. (0,0) to (10,20) at t = 0.5 writes
     * (5,10) into out.
     */
    public void lerpInto(Vec2 other, float t, Vec2 out){
        out.x = x + (other.x - x) * t;
        out.y = y + (other.y - y) * t;
    }
    public Vec2 lerp(Vec2 other, float t){
        return new Vec2(x + (other.x - x) * t, y + (other.y - y) * t);
    }

    public void set(float nx, float ny){
        x = nx;
        y = ny;
    }
    public void copyFrom(Vec2 src){
        x = src.x;
        y = src.y;
    }
}
