/*
 * Mutable 2D double vector for the perspective math. add, subtract and scale return new vectors,
 * while divide, copyFrom, subtractInPlace, set, normalize and normalizeGetLength change this one.
 */
package com.alreno.photoscannerpdftrial.ForDimensions;

public class Vector2 {
    public Vector2(double x, double y) {this.x=x; this.y=y;}
    public Vector2(Vec2 source) {x=source.x; y=source.y;}
    public Vector2(Vector2 source) {x=source.x; y=source.y;}
    public Vector2() {}
    /**
     * Upper means larger y and right means larger x, each with 1.0 of slack, so near ties pass
     * both ways: (5, 5) counts as upper-right of (5.5, 5.8).
     */
    public boolean isUpperRightOf(Vector2 other) {
        final double tolerance = 1.0;
        return (this.x >= other.x - tolerance) && (this.y >= other.y - tolerance);
    }
    public boolean isUpperLeftOf(Vector2 other) {
        final double tolerance = 1.0;
        return (this.x <= other.x + tolerance) && (this.y >= other.y - tolerance);
    }
    public boolean isLowerLeftOf(Vector2 other) {
        final double tolerance = 1.0;
        return (this.x <= other.x + tolerance) && (this.y <= other.y + tolerance);
    }
    public boolean isLowerRightOf(Vector2 other) {
        final double tolerance = 1.0;
        return (this.x >= other.x - tolerance) && (this.y <= other.y + tolerance);
    }
    /**
     * True only when this point passes against all three others; because of the slack, more than
     * one point can pass.
     */
    public boolean allUpperRightOf(Vector2 other1, Vector2 other2, Vector2 other3){
        return this.isUpperRightOf(other1) && this.isUpperRightOf(other2) && this.isUpperRightOf(other3);
    }
    public boolean allUpperLeftOf(Vector2 other1, Vector2 other2, Vector2 other3){
        return this.isUpperLeftOf(other1) && this.isUpperLeftOf(other2) && this.isUpperLeftOf(other3);
    }
    public boolean allLowerLeftOf(Vector2 other1, Vector2 other2, Vector2 other3){
        return this.isLowerLeftOf(other1) && this.isLowerLeftOf(other2) && this.isLowerLeftOf(other3);
    }
    public boolean allLowerRightOf(Vector2 other1, Vector2 other2, Vector2 other3){
        return this.isLowerRightOf(other1) && this.isLowerRightOf(other2) && this.isLowerRightOf(other3);
    }
    public double length(){return Math.sqrt(x*x + y*y);}
    public double squaredLength() {return x*x + y*y;}
    public Vector2 scale(double scale) {return new Vector2(this.x * scale, this.y * scale);}
    /**
     * Returns the length before scaling; a zero vector leaves both components NaN, since 0/0 in
     * double arithmetic is NaN.
     */
    public double normalizeGetLength() {
        double squareRoot = this.length();
        this.x /= squareRoot;
        this.y /= squareRoot;
        return squareRoot;
    }
    public void normalize() {
        double squareRoot = this.length();
        this.x /= squareRoot;
        this.y /= squareRoot;
    }
    public void divide(double scale) {this.x /= scale; this.y /= scale;}
    public void copyFrom(Vector2 other) {this.x = other.x; this.y = other.y;}
    public void subtractInPlace(Vector2 other) {this.x -= other.x; this.y -= other.y;}
    public void set(double x, double y) {this.x = x; this.y = y;}

    public Vector2 subtract(Vector2 other){return new Vector2(x - other.x, y-other.y);}
    public Vector2 add(Vector2 other){return new Vector2(x+other.x, y+other.y);}

    public double dot(Vector2 other){return x*other.x + y*other.y;}
    public double dotComponents(double otherXComp, double otherYComp){return x*otherXComp + y*otherYComp;}
    /**
     * Above 1 for directions more horizontal than vertical; y = 0 gives infinity, or NaN when x is
     * also 0.
     */
    public double absRatio(){return Math.abs(x/y);}
    public double x;
    public double y;
}
