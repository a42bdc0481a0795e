/*
 * Wraps OverScroller to animate a single offset from its current value to a target over a fixed
 * 3000 ms. Callers poll computeOffset and then getCurrentX once per frame until the animation
 * ends.
 */
package app.swipe.layout;

import android.content.Context;
import android.widget.OverScroller;

public class SwipeScroller {
    public OverScroller scroller;

    public SwipeScroller(Context context) {
        scroller = new OverScroller(context);
    }

    public boolean startScroll(int currentX, int finalX) {
        // Returns false and starts nothing when the offset is already at the target.
        if (currentX == finalX) {
            return false;
        }
        // Only the x axis carries the offset, and y stays at 0, whichever direction the dragger
        // moves.
        scroller.startScroll(currentX, 0, finalX - currentX, 0, 3000);
        return true;
    }

    public void abort() {
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
        }
    }

    public int getCurrentX() {
        return scroller.getCurrX();
    }

    public boolean computeOffset() {
        return scroller.computeScrollOffset();
    }
}
