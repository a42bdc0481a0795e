/*
 * Drags a view sideways by setting its translationX. The intercept step watches for horizontal
 * movement beyond the touch slop before claiming the gesture. onTouch then adds each move's delta
 * through scrollBy, which clamps it to the anchors. On release or cancel, settle animates the view
 * to the nearest anchor.
 */
package app.swipe.layout.gesture;

import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;

public class HorizontalDragger extends SwipeDragHelper {
    public View targetView;

    public boolean dragging;
    public int lastX;

    public HorizontalDragger(View targetView) {
        super(targetView);
        this.targetView = targetView;
    }

    @Override
    public boolean onInterceptTouch(MotionEvent ev) {
        switch (MotionEventCompat.getActionMasked(ev)) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // A release seen during interception settles to the nearest anchor and never
                // claims the gesture.
                settle();
                return false;
            }
            case MotionEvent.ACTION_DOWN: {
                lastX = (int) ev.getX();
                // A new touch stops any running settle animation so the finger takes over
                // immediately.
                scroller.abort();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Recomputed on every move against lastX. lastX only moves once the slop is
                // exceeded, so small jitter never starts a drag.
                dragging = Math.abs((int) ev.getX() - lastX) > touchSlop;
                if (dragging) {
                    // Keeps ancestors such as scrolling lists from taking the gesture once a
                    // horizontal drag has begun.
                    requestDisallowIntercept(true);
                    lastX = (int) ev.getX();
                }
                break;
            }
        }
        // Returning true redirects the rest of the gesture to onTouch.
        return dragging;
    }

    @Override
    public boolean onTouch(MotionEvent ev) {
        boolean consumed = false;

        switch (MotionEventCompat.getActionMasked(ev)) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    requestDisallowIntercept(false);
                }
                // The non-short-circuit | makes settle run every time. The event counts as
                // consumed if a scroll started or a drag was active.
                consumed = settle() | dragging;
                dragging = false;
                return consumed;

            case MotionEvent.ACTION_DOWN:
                lastX = (int) ev.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                final int deltaX = (int) ev.getX() - lastX;

                if (dragging) {
                    // scrollBy adds deltaX to the current translation and clamps the sum between
                    // the first and last anchors.
                    scrollBy(deltaX);
                } else if (Math.abs(deltaX) > touchSlop) {
                    requestDisallowIntercept(true);
                    // Resetting lastX when the slop is crossed keeps the slop distance itself from
                    // being applied as a jump.
                    lastX = (int) ev.getX();
                    dragging = true;
                }
                break;
        }

        return dragging;
    }

    @Override
    public void setOffset(int offset) {
        targetView.setTranslationX(offset);
    }

    @Override
    public int getOffset() {
        // The float translation is truncated to whole pixels, so sub-pixel offsets read back
        // rounded toward zero.
        return (int) targetView.getTranslationX();
    }
}
