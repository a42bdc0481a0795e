/*
 * Drags a view vertically by setting its translationY, mirroring the horizontal dragger on the y
 * axis. The intercept step claims the gesture once vertical movement passes the touch slop.
 * onTouch then adds each move's delta through scrollBy, which clamps it to the anchors. On release
 * or cancel, the view settles to the nearest anchor. The settle animation's x value is used as
 * this vertical offset by the base class's run.
 */
package app.swipe.layout.gesture;

import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;

public class VerticalDragger extends SwipeDragHelper {
    public View targetView;

    public boolean dragging;
    public int lastY;

    public VerticalDragger(View targetView) {
        super(targetView);
        this.targetView = targetView;
    }

    @Override
    public boolean onInterceptTouch(MotionEvent ev) {
        switch (MotionEventCompat.getActionMasked(ev)) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // A release during interception settles to the nearest anchor and clears the drag
                // flag, so the next gesture starts fresh.
                settle();
                dragging = false;
                return false;
            }
            case MotionEvent.ACTION_DOWN: {
                lastY = (int) ev.getY();
                // Touching down stops any running settle animation so the finger controls the view
                // at once.
                scroller.abort();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Recomputed on each move against lastY. lastY only advances past the slop, so
                // small jitter is ignored.
                dragging = Math.abs((int) ev.getY() - lastY) > touchSlop;
                if (dragging) {
                    // Stops ancestors from stealing the gesture once a vertical drag is underway.
                    requestDisallowIntercept(true);
                    lastY = (int) ev.getY();
                }
                break;
            }
        }
        // True hands the rest of the gesture to onTouch.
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
                // The non-short-circuit | makes settle always run. The event is consumed if a
                // scroll started or a drag was in progress.
                consumed = settle() | dragging;
                dragging = false;
                return consumed;

            case MotionEvent.ACTION_DOWN:
                lastY = (int) ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                final int deltaY = (int) ev.getY() - lastY;

                if (dragging) {
                    // scrollBy adds deltaY to the current translation and clamps the sum between
                    // the first and last anchors.
                    scrollBy(deltaY);
                } else if (Math.abs(deltaY) > touchSlop) {
                    requestDisallowIntercept(true);
                    // Resetting lastY at the slop crossing keeps the slop distance from being
                    // applied as a sudden jump.
                    lastY = (int) ev.getY();
                    dragging = true;
                }
                break;
        }

        return dragging;
    }

    @Override
    public void setOffset(int offset) {
        targetView.setTranslationY(offset);
    }

    @Override
    public int getOffset() {
        // Truncates the float translation to whole pixels, toward zero.
        return (int) targetView.getTranslationY();
    }
}
