/*
 * Four photo corners; CornerLoupe uses one to place its preview rectangle.
 */
package com.alreno.photoscannerpdftrial.ForCheckContour;

public enum Corner {LEFT_UP, RIGHT_UP, RIGHT_DOWN, LEFT_DOWN}
