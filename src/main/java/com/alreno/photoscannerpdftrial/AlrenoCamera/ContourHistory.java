/*
 * Keeps a sliding window of recent ContourQuad candidates and votes on whether they agree. push
 * appends until freeSlots reaches zero. After that, each push appends the new quad and drops the
 * oldest, so the window holds at most capacity entries. checkStability and isConsistent both
 * compare every stored quad with the newest one and clear the tracker's found flag. reset empties
 * the window and restores the counters.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera;

import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;

public class ContourHistory {
    final RectangleDetector tracker;
    public ContourQuad latestContour;
    public int freeSlots;
    int warmupLimit;
    /**
     * Ordered oldest first, so getLast is the most recently pushed quad.
     */
    private Deque contours;
    private int capacity;
    private boolean full;
    private int addedCount;

    public ContourHistory(RectangleDetector detector, int capacity) {
        this.tracker = detector;
        this.addedCount = 0;
        this.contours = new LinkedList<>();
        this.freeSlots = capacity;
        this.capacity = capacity;
        this.warmupLimit = capacity - 1;
        this.full = false;
    }

    // Counts stored contours that agree with the newest one and averages the current contour with the matching ones
    final boolean isConsistent(ContourQuad current) {
        // Reads the newest entry, so at least one push must come before this call or LinkedList
        // throws. A quad gets a vote only if it is a plausible update of the newest and similar to
        // the tracker history's latest contour. With 5 entries 4 votes are needed, because 3 is
        // not above 3.25.
        ContourQuad last = (ContourQuad)this.contours.getLast();
        Iterator iterator = this.contours.iterator();
        this.tracker.found = false;
        float votes = 0.0F;
        int idx = 0;

        while(iterator.hasNext()) {
            ContourQuad q = (ContourQuad)iterator.next();
            if (q.isPlausibleUpdate(last)) {
                if (q.isSimilarTo(this.tracker.history.latestContour)) {
                    if (current.isNearlyEqual(q)) {
                        current.averageWith(q);
                    }
                    votes += 1.0F;
                }
            }
            idx++;
        }
        return votes > (float)this.contours.size() * 0.65F;
    }

    private void addContour(ContourQuad q) {
        this.contours.addLast(q);

        ++this.addedCount;
        --this.freeSlots;
    }

    public void reset() {
        this.contours.clear();
        this.freeSlots = this.capacity;
        this.warmupLimit = this.capacity - 1;
        this.full = false;
    }

    public void push(ContourQuad q) {
        if(freeSlots > 0) {
            this.addContour(q);
        } else {
            this.full = true;
            if(q == null) {
                this.contours.addLast(q);
                this.contours.removeFirst();
            } else {
                this.contours.addLast(q);
                this.contours.removeFirst();
            }
        }
    }

    public boolean[] checkStability() {
        // Until the window is full the result is {false, true}. After that, element 0 needs more
        // than 65% of entries to agree (for capacity 10, at least 7), and element 1 needs more
        // than one.
        if(this.contours.size() < this.capacity) {
            return new boolean[] {false, true};
        } else {
            ContourQuad last = (ContourQuad)this.contours.getLast();
            Iterator i = this.contours.iterator();
            this.tracker.found = false;
            float votes = 0.0F;
            int idx = 0;

            while (i.hasNext()) {
                ContourQuad q = (ContourQuad) i.next();
                if (q.isPlausibleUpdate(last)) {
                    votes += 1.0F;
                }
                idx++;
            }
            return new boolean[] {votes > contours.size() * 0.65f, votes > 1f};
        }
    }
}
