/*
 * Passes each touch gesture through the nested scrolling protocol so a parent can scroll with the
 * page. On a down event it starts a vertical nested scroll. On each move it offers the delta to
 * the parent first, lets the WebView scroll the rest, then reports what the page left over. Up and
 * cancel stop the nested scroll. Events go to the WebView as a copy shifted by nestedOffsetY, so
 * coordinates stay steady while the parent moves this view in the window.
 */
package net.zaltatro.uuwifi.view;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A WebView that takes part in nested scrolling, so a CoordinatorLayout parent (an app bar)
 * scrolls along with the page.
 */
public class NestedScrollWebView extends WebView implements NestedScrollingChild {
    /**
     * The y of the previous event in view coordinates. It is corrected by each window shift, so
     * the next delta is not inflated by the view's own movement.
     */
    public int lastY;
    /**
     * Reused out-array that the helper fills with how far this view moved in the window during a
     * dispatch; index 1 is vertical.
     */
    public final int[] scrollOffset = new int[2];
    /**
     * Filled by dispatchNestedPreScroll with how much the parent took; index 1 is vertical.
     */
    public final int[] scrollConsumed = new int[2];
    /**
     * Total window shift since the last down event, added to every event copy.
     */
    public int nestedOffsetY;
    public NestedScrollingChildHelper childHelper;

    public NestedScrollWebView(Context context) {
        this(context, null);
    }

    public NestedScrollWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public NestedScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must exist before the next line, because the overridden setNestedScrollingEnabled calls
        // into it.
        childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean returnValue = false;

        // Works on a copy so the offsets never change the caller's event; the copy is recycled at
        // the end on every path.
        MotionEvent event = MotionEvent.obtain(ev);
        final int action = ev.getActionMasked();
        // A new gesture starts with no accumulated shift.
        if (action == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0;
        }
        // Read before the shift is applied, so lastY and deltaY stay in the view's own
        // coordinates.
        int eventY = (int) event.getY();
        event.offsetLocation(0, nestedOffsetY);
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up. For example, lastY 500 and eventY 470 give
                // 30.
                int deltaY = lastY - eventY;
                lastY = eventY;
                // The parent scrolls first; the page gets what is left.
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                    // If the parent takes 20 of a delta of 30, 10 is left for the page. The window
                    // shift in scrollOffset[1] is taken off lastY and the event so the next move
                    // is measured from where the finger now is.
                    deltaY -= scrollConsumed[1];
                    lastY = eventY - scrollOffset[1];
                    event.offsetLocation(0, -scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }
                int oldScrollY = getScrollY();
                returnValue = super.onTouchEvent(event);
                // What the page did not scroll goes back to the parent.
                int consumedY = getScrollY() - oldScrollY;
                // At the top of the page a delta of −15 scrolls nothing, so the full −15 goes to
                // the parent as unconsumed.
                if (dispatchNestedScroll(0, consumedY, 0, deltaY - consumedY, scrollOffset)) {
                    event.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                    lastY -= scrollOffset[1];
                }
                break;
            case MotionEvent.ACTION_DOWN:
                returnValue = super.onTouchEvent(event);
                lastY = eventY;
                // Started after the baseline is set, so the first move has a valid lastY.
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                returnValue = super.onTouchEvent(event);
                // Cancel stops too, so the parent is never left expecting more scroll from an
                // interrupted gesture.
                stopNestedScroll();
                break;
            default:
                // Other actions, such as extra pointers, get the shifted coordinates but no nested
                // dispatch.
                returnValue = super.onTouchEvent(event);
                break;
        }
        event.recycle();
        return returnValue;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        // This and the overrides below forward to childHelper, which keeps the parent that
        // startNestedScroll found.
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
                                        int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}
