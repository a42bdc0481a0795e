/*
 * Keeps a sorted array of anchor pixel positions and turns a point into progress fractions, a
 * clamped position, or the nearer of two neighbouring anchors. Range-based calls take an index i,
 * and the pair points[i] and points[i+1] is the current range. SwipePosition keeps that index, so
 * every index passed here must stay below size minus one. Otherwise pointAfter reads past the end
 * of the array and throws.
 */
package app.swipe.layout;

import java.util.Arrays;

public class SwipeAnchors {
    public AnchorPoints anchors;

    public SwipeAnchors(AnchorPoints anchors) {
        this.anchors = anchors;
    }

    public static SwipeAnchors create(Integer[] anchors) {
        // At least two points are required, because every range needs a start anchor and an end
        // anchor.
        if (anchors.length < 2) {
            throw new IllegalArgumentException(
                    "Amount of anchor points provided to SwipeLayout have to be bigger than 2");
        }

        // Sorts the caller's array in place into ascending order, which first, last and clamp
        // depend on.
        Arrays.sort(anchors);
        return new SwipeAnchors(new AnchorPoints(anchors));
    }

    public float getProgress(int index, int point) {
        // Progress inside pair index. For example, with anchors {0,100,300}, index 1 and point
        // 200, the result is (200-100)/(300-100) = 0.5.
        return fraction(point, anchors.pointAfter(index), anchors.pointAt(index));
    }

    public float progressFromStart(int point) {
        // Progress across the whole span. With anchors {0,100,300}, point 150 gives 0.5.
        return fraction(point, anchors.last(), anchors.first());
    }

    public final float fraction(int point, int endRange, int startRange) {
        // Points outside the range give values below 0 or above 1. If the start equals the end
        // (duplicate anchors), float division by zero yields Infinity or NaN instead of throwing.
        float progress = ((float) point - startRange) / (endRange - startRange);
        return progress;
    }

    /**
     * Pins a point to the outermost anchors. With {0,100,300}, -20 becomes 0 and 350 becomes 300.
     */
    public int clamp(int point) {
        if (point < anchors.first()) {
            return anchors.first();
        } else if (point > anchors.last()) {
            return anchors.last();
        }
        return point;
    }

    public int getCount() {
        return anchors.size();
    }

    public int getPoint(int index) {
        return anchors.pointAt(index);
    }

    public int nearestAnchor(int index, int point) {
        // On a tie, the later anchor wins, because only a strictly smaller distance picks pointAt.
        if (AnchorPoints.distance(point, anchors.pointAt(index)) < AnchorPoints.distance(point, anchors.pointAfter(index))) {
            return anchors.pointAt(index);
        } else {
            return anchors.pointAfter(index);
        }
    }

    public static class AnchorPoints {
        public Integer[] points;

        public AnchorPoints(Integer[] anchors) {
            this.points = anchors;
        }

        public static int distance(int y, int y2) {
            return Math.abs(y - y2);
        }

        public int pointAt(int index) {
            return points[index];
        }

        public int size() {
            return points.length;
        }

        public int pointAfter(int index) {
            return points[index + 1];
        }

        public int last() {
            return points[points.length - 1];
        }

        public int first() {
            return points[0];
        }
    }
}
