/*
 * Finds the four page corners in a quarter-size copy of a bitmap by probing six rows and six
 * columns ("ladders") on each side for the first pixel that is not opaque black, then looking for
 * straight runs in the outline those hits form. findPageCorners fills the shared static src,
 * prepares QuadDetector and calls scanBorders(false), which probes outward from the centre and may
 * call scanBorders(true) once to probe inward from the image edges. Two to four straight runs are
 * passed to QuadDetector's fit methods, and on success findPageCorners returns
 * QuadDetector.corners.
 */
package com.alreno.photoscannerpdftrial.ForDimensions;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BorderCornerFinder {
    /**
     * Working bitmap shared by findPageCorners and scanBorders; it is set before scanning and
     * cleared on both return paths.
     */
    static Bitmap src;

    /**
     * typ false probes from the centre outward, with probes spread over the middle third of each
     * dimension; typ true probes inward from a 2-pixel margin, over the middle three fifths.
     * Returns true only when a QuadDetector fit succeeds.
     */
    private static boolean scanBorders(boolean typ){
        float width, height;
        float width_div_6, height_div_6;
        if(typ) {
            width = 3.0f * src.getWidth() / 5.0F; height = 3.0f * src.getHeight() / 5.0F;
            width_div_6 = width / 6; height_div_6 = height / 6;
        }
        else {
            width = src.getWidth() / 3.0F; height = src.getHeight() / 3.0F;
            width_div_6 = width / 6; height_div_6 = height / 6;
        }
        // Probes are width/6 apart and centred on the middle. For a 600-pixel-wide src with typ
        // false, width_div_6 is about 33.3 and tooth_x[5] is (int)383.3 = 383; each earlier entry
        // truncates again, giving 383, 349, 315, 281, 247, 213.
        int[] tooth_x = new int[6]; int[] tooth_y = new int[6];
        tooth_x[5] = (int) (src.getWidth()/2 + (tooth_x.length/2-0.5F)*width_div_6); tooth_y[5] = (int) (src.getHeight()/2 + (tooth_y.length/2-0.5F)*height_div_6);
        for(int i = tooth_x.length-2; i>=0; --i){
            tooth_x[i] = (int) (tooth_x[i+1] - width_div_6); tooth_y[i] = (int) (tooth_y[i+1] - height_div_6);
        }
        // Index i holds the left or top hit of probe i, and i+6 the right or bottom hit. The
        // defaults 0 and full width or height can never be real hits, so they mark a miss.
        float[] left_xp = new float[12]; float[] up_yp = new float[12];
        for(int i=0; i<tooth_x.length; ++i) {
            left_xp[i] = 0.0f; left_xp[i + tooth_x.length] = src.getWidth();
            up_yp[i] = 0.0f; up_yp[i + tooth_x.length] = src.getHeight();
        }
        if(typ) {
            // scan consequent "ladders" from edges of the image
            for (int i = 0; i < tooth_y.length; ++i) {
                for (int x = 2; x < src.getWidth() - 1; ++x) {
                    int pix = src.getPixel(x, tooth_y[i]);
                    // Setting x to the loop bound ends the scan at the first hit.
                    if (pix != Color.BLACK) {
                        left_xp[i] = x;
                        x = src.getWidth();
                    }
                }
            }
            for (int i = 0; i < tooth_x.length; ++i) {
                for (int y = 2; y < src.getHeight() - 1; ++y) {
                    int pix = src.getPixel(tooth_x[i], y);
                    if (pix != Color.BLACK) {
                        up_yp[i] = y;
                        y = src.getHeight();
                    }
                }
            }

            for (int i = 0; i < tooth_y.length; ++i) {
                for (int x = src.getWidth() - 2; x > 1; --x) {
                    int pix = src.getPixel(x, tooth_y[i]);
                    if (pix != Color.BLACK) {
                        left_xp[i + tooth_x.length] = x;
                        x = 0;
                    }
                }
            }
            for (int i = 0; i < tooth_x.length; ++i) {
                for (int y = src.getHeight() - 2; y > 1; --y) {
                    int pix = src.getPixel(tooth_x[i], y);
                    if (pix != Color.BLACK) {
                        up_yp[i + tooth_x.length] = y;
                        y = 0;
                    }
                }
            }
        }
        else {
            // scan consequent "ladders" from middle of the image
            for (int i = 0; i < tooth_y.length; ++i) {
                for (int x = src.getWidth()/2; x > 1; --x) {
                    int pix = src.getPixel(x, tooth_y[i]);
                    if (pix != Color.BLACK) {
                        left_xp[i] = x;
                        x = 0;
                    }
                }
            }
            for (int i = 0; i < tooth_x.length; ++i) {
                for (int y = src.getHeight()/2; y > 1; --y) {
                    int pix = src.getPixel(tooth_x[i], y);
                    if (pix != Color.BLACK) {
                        up_yp[i] = y;
                        y = 0;
                    }
                }
            }

            for (int i = 0; i < tooth_y.length; ++i) {
                for (int x = src.getWidth()/2; x < src.getWidth(); ++x) {
                    int pix = src.getPixel(x, tooth_y[i]);
                    if (pix != Color.BLACK) {
                        left_xp[i + tooth_x.length] = x;
                        x = src.getWidth();
                    }
                }
            }
            for (int i = 0; i < tooth_x.length; ++i) {
                for (int y = src.getHeight()/2; y < src.getHeight(); ++y) {
                    int pix = src.getPixel(tooth_x[i], y);
                    if (pix != Color.BLACK) {
                        up_yp[i + tooth_x.length] = y;
                        y = src.getHeight();
                    }
                }
            }
        }

        // Vertices run clockwise on screen so that consecutive entries follow the page outline:
        // left ladder bottom to top, top ladder left to right, right ladder top to bottom, bottom
        // ladder right to left.
        Vec2[] vertices = new Vec2[tooth_x.length*4];
        int this_index = 0;

        // Each ladder starts at 6 and loses one per miss. After the prefix sum below, each entry
        // is one past its ladder's last vertex index: 6, 12, 18, 24 with no misses, or 4, 10, 16,
        // 22 when two left probes miss.
        int[] ladder_steps = new int[4];
        for(int i = 0; i < ladder_steps.length; ++i)
            ladder_steps[i] += tooth_x.length;

        for(int i=tooth_x.length-1; i>=0; --i){
            if(left_xp[i] != 0) {
                vertices[this_index] = new Vec2(left_xp[i], tooth_y[i]);
            }
            else{
                // A miss cancels the increment that follows, so vertices stays packed below
                // this_index.
                --this_index; --ladder_steps[0];
            }
            ++this_index;
        }
        for(int i=0; i<tooth_x.length; ++i){
            if(up_yp[i] != 0) {
                vertices[this_index] = new Vec2(tooth_x[i], up_yp[i]);
            }
            else{
                --this_index; --ladder_steps[1];
            }
            ++this_index;
        }
        for(int i=0; i<tooth_x.length; ++i){
            if(left_xp[i+tooth_x.length] != src.getWidth()) {
                vertices[this_index] = new Vec2(left_xp[i + tooth_x.length], tooth_y[i]);
            }
            else{
                --this_index; --ladder_steps[2];
            }
            ++this_index;
        }
        for(int i=tooth_x.length-1; i>=0; --i){
            if(up_yp[i+tooth_x.length] != src.getHeight()) {
                vertices[this_index] = new Vec2(tooth_x[i], up_yp[i + tooth_x.length]);
            }
            else{
                --this_index; --ladder_steps[3];
            }
            ++this_index;
        }

        for(int i=1; i<ladder_steps.length; ++i)
            ladder_steps[i] += ladder_steps[i-1];

        Vec2 s0 = new Vec2(), s1 = new Vec2();
        int[] change_indexes = new int[8]; int change_cnt = 0;
        // min_rad_prop bounds the squared sine of the turn between two steps, which allows about 7
        // degrees.
        float min_rad_mera = 1.0f;
        float min_rad_prop = 0.015f;
        boolean same_ladder = true;
        Vec2 v0 = new Vec2(), v2 = new Vec2();
        // collect straight pieces of the outline as pairs of vertex indexes
        for(int i=0; i<this_index-2; ++i){
            s0.copyFrom(vertices[i+1].difference(vertices[i])); s1.copyFrom(vertices[i+2].difference(vertices[i+1]));
            // A piece is straight when both steps and the span from i to i+2 exceed 1 in Manhattan
            // length and the turn between the steps is within the limit.
            if(s0.manhattanLength() <= min_rad_mera || s1.manhattanLength() <= min_rad_mera ||
                    vertices[i+2].difference(vertices[i]).manhattanLength() <= min_rad_mera) continue;
            if(Math.pow(s0.perpDot(s1),2)/(s0.lengthSquared()* s1.lengthSquared()) >= min_rad_prop) continue;

            if(change_cnt != 0) {
                boolean unmatched = false;
                // Each (start, end) pair in change_indexes is a line. A piece joins the first line
                // whose direction is within a squared sine of 0.02 of s0 and that passes close to
                // vertex i. Closeness is the squared distance of vertex i from the line divided by
                // the squared length of s0.
                for (int change_ind = 0; change_ind + 1 < change_cnt; change_ind += 2) {
                    v0.copyFrom(vertices[change_indexes[change_ind]].difference(vertices[change_indexes[change_ind + 1]]));
                    if (Math.pow(v0.perpDot(s0),2) / (v0.lengthSquared() * s0.lengthSquared()) >= 0.02f) {
                        unmatched = true;
                        continue;
                    }

                    v2.copyFrom(vertices[change_indexes[change_ind]].difference(vertices[i]));
                    if (Math.pow(v0.perpDot(v2),2) / (v0.lengthSquared() * s0.lengthSquared()) >= min_rad_prop*0.5f) {
                        unmatched = true;
                        continue;
                    }

                    // the piece continues a known one: extend it only if both lie on the same ladder
                    if (i + 3 - ladder_steps[0] <= 0) {
                        same_ladder = true;
                    } else if (i + 3 - ladder_steps[1] <= 0) {
                        same_ladder = ladder_steps[0] <= change_indexes[change_ind] && change_indexes[change_ind] < ladder_steps[1];
                    } else if (i + 3 - ladder_steps[2] <= 0) {
                        same_ladder = ladder_steps[1] <= change_indexes[change_ind] && change_indexes[change_ind] < ladder_steps[2];
                    } else if (i + 3 - ladder_steps[3] <= 0) {
                        same_ladder = ladder_steps[2] <= change_indexes[change_ind] && change_indexes[change_ind] < ladder_steps[3];
                    }

                    if (same_ladder) {
                        ++change_ind; change_indexes[change_ind] = i+2;
                    }

                    // A close, parallel piece on another ladder is neither extended nor recorded
                    // as a new line.
                    unmatched = false;
                    break;
                }
                // At most four lines are kept, so change_cnt stays even and never exceeds 8.
                if (unmatched && change_cnt <= 6) {
                    change_indexes[change_cnt++] = i; change_indexes[change_cnt++] = i+2;
                }
            }
            else{
                change_indexes[change_cnt++] = i; change_indexes[change_cnt++] = i+2;
            }
            // Together with the loop increment this jumps to vertex i+3, so accepted pieces never
            // overlap.
            i += 2;
        }

        // change_cnt is twice the number of lines found. With two or three lines the inward scan
        // is tried before fitting from those lines, while with four lines the fit comes first.
        // When typ is true only the four-line case fits, which stops recursion after one level.
        switch (change_cnt) {
            case 0:
            case 2:
                if (!typ)
                    return scanBorders(true);
                break;
            case 4:
                return !typ && (scanBorders(true) || QuadDetector.fitQuadFromEdges(vertices[change_indexes[0]], vertices[change_indexes[1]],
                        vertices[change_indexes[2]], vertices[change_indexes[3]]));
            case 6:
                return !typ && (scanBorders(true) || QuadDetector.fitQuadFromThreeEdges(vertices[change_indexes[0]], vertices[change_indexes[1]],
                        vertices[change_indexes[2]], vertices[change_indexes[3]], vertices[change_indexes[4]], vertices[change_indexes[5]]));
            case 8:
                return QuadDetector.fitQuadFromFourEdges(vertices[change_indexes[0]], vertices[change_indexes[1]], vertices[change_indexes[2]],
                        vertices[change_indexes[3]], vertices[change_indexes[4]], vertices[change_indexes[5]], vertices[change_indexes[6]],
                        vertices[change_indexes[7]]) || (!typ && scanBorders(true));
            default:
                break;
        }
        return false;
    }

    public static Vec2[] findPageCorners(Bitmap input_bmp) {
        // Integer division truncates: a 4000x3001 input gives a 1000x750 src.
        src = Bitmap.createScaledBitmap(input_bmp, (input_bmp.getWidth()/4), (input_bmp.getHeight()/4), false);
        QuadDetector.setSize(src);
        Dimensions.applySobelEdges(src);

        if(scanBorders(false)){
            Vec2[] result = QuadDetector.corners;
            src = null;
            return result;
        }

        src = null;
        return null;
    }
}
