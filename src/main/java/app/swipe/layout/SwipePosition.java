package app.swipe.layout;

import android.util.Log;

/**
 * Tracks which anchor pair the target lies in, and how far along it lies, for the listener.
 */
public class SwipePosition {
    /**
     * It is the index of the anchor point pair in which the target position currently lies,
     * from 0 up to anchors.getCount() - 1.
     */
    public int index;

    /**
     * It is last updated target position in pixel
     */
    public int targetPosition;

    /**
     * Its a progress inside the range. It is represented by index pair.
     */
    public float progress;

    /**
     * It is the progress related to start range and target position.
     */
    public float maxProgress;

    /**
     * It is created anchor point available for calculation of progress
     */
    public SwipeAnchors anchors;

    public float progressAt(int point) {
        return anchors.progressFromStart(point);
    }

    public float progressTo(int point) {
        return anchors.getProgress(index, point);
    }

    public final void moveToPrevious() {
        if (index == 0) {
            return;
        }
        index -= 1;
    }

    public final void moveToNext() {
        if (index == anchors.getCount() - 1) {
            return;
        }
        index += 1;
    }

    /**
     * It updates targetPosition and recalculates index and progress for it
     *
     * @param targetPosition is new target to which we are currently move to - in pixels
     */
    public void setTarget(int targetPosition) {
        // Repeating the current target recomputes nothing.
        if (this.targetPosition == targetPosition) {
            return;
        }
        // The index must be updated before targetPosition is stored, because isBefore compares
        // against the previous target.
        updateIndex(targetPosition);

        this.targetPosition = targetPosition;
        progress = progressTo(targetPosition);
        maxProgress = progressAt(targetPosition);
    }

    /**
     * Moves pair by pair until the index reaches the pair holding the target, so a jump across
     * several anchors is caught up in one call.
     */
    public final void updateIndex(int targetPosition) {
        int previousIndex;
        do {
            previousIndex = index;
            if (isBefore(targetPosition) && targetPosition <= anchors.getPoint(index)) {
                moveToPrevious();
            } else if (targetPosition > anchors.getPoint(index + 1)) {
                moveToNext();
            }
        } while (index != previousIndex);
    }

    /**
     * It returns nearest anchor point for given target position in pixels
     *
     * @param targetPosition is pixel for which we want to get nearest anchor point
     * @return nearest anchor point in pixels
     */
    public int nearestAnchor(int targetPosition) {
        return anchors.nearestAnchor(index, targetPosition);
    }

    public final boolean isBefore(int targetPosition) {
        return this.targetPosition > targetPosition;
    }

    /**
     * With no anchors set, every position collapses to 0.
     */
    public int clamp(int targetPosition) {
        if (anchors == null) {
            Log.e("Position.cropInLimits", "anchors is null");
            return 0;
        }
        return anchors.clamp(targetPosition);
    }
}
