package com.alreno.photoscannerpdftrial.AlrenoCamera;

import java.util.ArrayList;
import java.util.List;

/**
 * Partner lines of one detected line in RectangleDetector.buildQuads: indices (Integer) of the later
 * lines perpendicular to it (focusAreas) and parallel to it (meteringAreas).
 */
class CameraAreas {
    List focusAreas = new ArrayList();
    List meteringAreas = new ArrayList();
}
