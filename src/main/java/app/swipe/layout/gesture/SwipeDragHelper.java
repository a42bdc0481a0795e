/*
 * Holds the shared drag state: a SwipePosition with the anchors, a scroller, and an optional
 * translate listener. Subclasses decide the axis by implementing getOffset and setOffset, and turn
 * touch events into scrollBy and settle calls. moveTo clamps an offset, applies it to the view,
 * updates the position's index and progress, and then notifies the listener. settle starts an
 * animation to the nearest anchor, and run reposts itself every frame, feeding each scroller value
 * through moveTo. setAnchors must be called before any drag, because nearestAnchor needs anchors.
 */
package app.swipe.layout.gesture;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import app.swipe.layout.SwipeAnchors;
import app.swipe.layout.SwipePosition;
import app.swipe.layout.SwipeScroller;

import net.zaltatro.app.view.swipemaker.SwipeLayout;

public abstract class SwipeDragHelper implements Runnable {
    public final int touchSlop;
    public SwipeLayout.OnTranslateChangeListener listener;
    public final SwipePosition position;
    public SwipeScroller scroller;
    public View view;

    public SwipeDragHelper(View view) {
        this.view = view;
        final Context context = view.getContext();
        // The platform touch slop, scaled for screen density, is the distance a finger must move
        // before it counts as a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new SwipeScroller(context);
        position = new SwipePosition();
    }

    public void setAnchors(Integer... anchors) {
        // Sorts the anchors and throws if fewer than two are given.
        position.anchors = SwipeAnchors.create(anchors);
    }

    public abstract boolean onInterceptTouch(MotionEvent event);

    public abstract boolean onTouch(MotionEvent event);

    public abstract void setOffset(int offset);

    public abstract int getOffset();

    public final int clampPosition(int position) {
        // If no anchors are set, SwipePosition logs an error and returns 0.
        return this.position.clamp(position);
    }

    public final void notifyListener() {
        if (listener != null) {
            // Sends overall progress, the current pair index, and progress within that pair.
            listener.onTranslate(position.maxProgress, position.index, position.progress);
        }
    }

    public void scrollBy(int distanceX) {
        moveTo(getOffset() + distanceX);
    }

    public void moveTo(int offset) {
        int targetPosition = clampPosition(offset);
        // Skips work when clamping leaves the offset unchanged, for example when pulling past the
        // last anchor, so the listener hears only real movement.
        if (getOffset() == targetPosition) {
            return;
        }
        setOffset(targetPosition);
        applyPosition(targetPosition);
    }

    public final void applyPosition(int targetPosition) {
        // setTarget moves the pair index before recomputing progress, and it ignores a target
        // equal to the previous one.
        position.setTarget(targetPosition);
        notifyListener();
    }

    @Override
    public void run() {
        // While the scroller is animating, each frame applies its value and schedules the next
        // frame. Once it finishes, the loop stops.
        if (scroller.computeOffset()) {
            moveTo(scroller.getCurrentX());
            ViewCompat.postOnAnimation(view, this);
        }
    }

    public void setListener(SwipeLayout.OnTranslateChangeListener listener) {
        this.listener = listener;
    }

    // Scrolls towards the nearest anchor point
    public boolean settle() {
        int currentX = getOffset();
        // The result is the nearer anchor of the current pair only, not of the whole anchor set.
        int finalX = nearestAnchor(currentX);

        boolean startScroll = scroller.startScroll(currentX, finalX);
        // Posted even when no scroll started. In that case run finds the scroller finished and
        // does nothing.
        ViewCompat.postOnAnimation(view, this);

        return startScroll;
    }

    public final int nearestAnchor(int currentX) {
        return position.nearestAnchor(currentX);
    }

    public void requestDisallowIntercept(boolean disallowIntercept) {
        ViewParent parent = view.getParent();
        // A detached view has no parent, so the request is dropped.
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }
}
