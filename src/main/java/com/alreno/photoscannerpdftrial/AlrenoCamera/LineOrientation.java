/*
 * Three values that class a pair of lines as parallel, perpendicular or neither.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera;

enum LineOrientation {Parallel, Perpendicular, Other}
