/*
 * Provides the two filtering steps EdgeSampler relies on. filterSamples walks a short path across
 * the line at each sample, moves the sample to the point of highest gradient energy from
 * FrameBuffers, and keeps it only if that energy is strong enough. isLineConsistent checks whether
 * the valid samples between two indices line up in a long straight run.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera;

import com.alreno.photoscannerpdftrial.ForDimensions.Vec2;

public class SampleFilter {
    public static int filterSamples(Vec2[] samples, boolean[] sampleValid, Vec2 normal) {
        int validCountLocal = 0;
        for (int i = 0; i < samples.length; ++i) {
            long maxIntensity = 0;
            Vec2 maxIntensityPoint = null;
            if (!FrameBuffers.isNearBorder((int) samples[i].x, (int) samples[i].y)) {
                maxIntensity = FrameBuffers.gradientEnergy(samples[i].x, samples[i].y);
                maxIntensityPoint = new Vec2(samples[i]);
            }
            // The walk starts 5 normal lengths out and steps back one normal length 10 times. It
            // tests offsets +5 down to −4 after first trying the sample itself, and skips points
            // near the frame border.
            float stepLength = 5;
            Vec2 stepVec = normal.scaledBy(stepLength);
            Vec2 testPoint = samples[i].sum(stepVec);
            int steps = 10;
            while (steps-- > 0) {
                if (!FrameBuffers.isNearBorder((int) testPoint.x, (int) testPoint.y)) {
                    long energy = FrameBuffers.gradientEnergy(testPoint.x, testPoint.y);
                    // The strict comparison means ties keep the earlier point, so the original
                    // position wins on equal energy.
                    if (maxIntensity < energy) {
                        maxIntensity = energy;
                        if (maxIntensityPoint == null) {
                            maxIntensityPoint = new Vec2(testPoint.x, testPoint.y);
                        } else {
                            maxIntensityPoint.set(testPoint.x, testPoint.y);
                        }
                    }
                }
                testPoint.subtract(normal);
            }
            long EmaxI = 65025; // -- 255 * 255
            // Ratio of the peak energy to the largest possible energy; the 0.2 test rejects every
            // maximum below one fifth of 65025.
            float maxEmaxI = (float) maxIntensity / EmaxI;
            if (maxEmaxI < 0.2f) {
                sampleValid[i] = false;
            } else {
                validCountLocal++;
                // Reaching here needs a positive maximum, so maxIntensityPoint is
                // non-null.
                samples[i].copyFrom(maxIntensityPoint);
                sampleValid[i] = true;
            }
        }
        return validCountLocal;
    }

    // Returns true if enough valid sample pairs are nearly collinear
    public static boolean isLineConsistent(Vec2[] samples, boolean[] sampleValid,
                                           int startIdx, int endIdx, float sampleSpacing) {
        float angleTolerance = 2.5f;

        // This is the cosine of atan(2.5 / spacing). For example, a spacing of 20 gives about
        // 0.992, which allows roughly 7° between directions.
        float cosThreshold = sampleSpacing / (float) Math.sqrt(
                Math.pow(angleTolerance, 2) + sampleSpacing * sampleSpacing);

        int range = endIdx - startIdx;
        // dirs[j] joins samples startIdx+j and startIdx+j+1, and is null unless both samples are
        // valid.
        Vec2[] dirs = new Vec2[range];

        // Precompute normalized direction between consecutive valid samples
        for (int i = startIdx + 1, j = 0; i <= endIdx; ++i, ++j) {
            if (sampleValid[i] && sampleValid[i - 1]) {
                dirs[j] = samples[i].difference(samples[i - 1]);
                dirs[j].normalize();
            } else {
                dirs[j] = null;
            }
        }

        int[] consistent = new int[dirs.length - 1];

        // Find longest collinear run and peak consistency count
        int longestRun = 0;
        int peakRun = 0;
        // For each direction, later directions are compared using the absolute dot product, so
        // reversed directions also agree. run counts consecutive agreements and resets on a null
        // or a mismatch. longestRun keeps the best run over all starting directions. peakRun keeps
        // the most agreements found for any single direction.
        for (int i = 0; i < dirs.length - 1; ++i) {
            consistent[i] = 0;
            if (dirs[i] == null) continue;
            int run = 0;
            for (int j = i + 1; j < dirs.length; ++j) {
                if (dirs[j] == null) {
                    if (longestRun < run) longestRun = run;
                    run = 0;
                } else {
                    float dot = Math.abs(dirs[i].dotProduct(dirs[j]));
                    if (dot > cosThreshold) {
                        run++;
                        consistent[i]++;
                        if (peakRun < consistent[i])
                            peakRun = consistent[i];
                    } else {
                        if (longestRun < run) longestRun = run;
                        run = 0;
                    }
                }
            }
            if (longestRun < run) {
                longestRun = run;
            }
        }

        // Decision: need a strong collinear segment relative to range
        float longestRatio = (float) longestRun / (float) (endIdx - startIdx);
        if (longestRatio > 0.3f) return true;
        else if (longestRatio < 0.15f) return false;
        return !((float) peakRun / (float) (endIdx - startIdx) < 0.5f);
    }
}
