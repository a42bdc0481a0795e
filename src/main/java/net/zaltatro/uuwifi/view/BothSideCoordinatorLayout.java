package net.zaltatro.uuwifi.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import app.swipe.layout.SwipeContainer;

/**
 * A list row whose foreground SwipeLayout (id foregroundView) slides over a background of actions
 * on both sides: actions in the left half of the background are revealed by a swipe to the right,
 * actions in the right half by a swipe to the left. The anchors follow the actions' bounds after
 * every layout pass.
 */
public class BothSideCoordinatorLayout extends SwipeContainer {

    public BothSideCoordinatorLayout(Context context) {
        super(context);
    }

    public BothSideCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BothSideCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public BothSideCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The first child that is not the swipe layout, or null.
     */
    public ViewGroup getBackgroundView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != swipeLayout && child instanceof ViewGroup) {
                return (ViewGroup) child;
            }
        }
        return null;
    }

    public final boolean isOnLeftSide(ViewGroup background, View action) {
        return background.getLeft() + (action.getLeft() + action.getRight()) / 2 < getWidth() / 2;
    }

    /**
     * Anchors: 0 (closed), minus the width from the leftmost right-side action to the right edge,
     * and the right edge of the rightmost left-side action. A side without actions adds no anchor.
     */
    @Override
    public void updateLayout() {
        ViewGroup background = getBackgroundView();
        if (swipeLayout == null || background == null || getWidth() == 0) {
            return;
        }
        int leftReveal = 0;
        int rightReveal = 0;
        for (int i = 0; i < background.getChildCount(); i++) {
            View action = background.getChildAt(i);
            if (action.getVisibility() == View.GONE || action.getWidth() == 0) {
                continue;
            }
            if (isOnLeftSide(background, action)) {
                leftReveal = Math.max(leftReveal, background.getLeft() + action.getRight());
            } else {
                rightReveal = Math.max(rightReveal, getWidth() - (background.getLeft() + action.getLeft()));
            }
        }
        List<Integer> anchors = new ArrayList<>();
        anchors.add(0);
        if (rightReveal > 0) {
            anchors.add(-rightReveal);
        }
        if (leftReveal > 0) {
            anchors.add(leftReveal);
        }
        if (anchors.size() >= 2) {
            swipeLayout.setPositions(anchors.toArray(new Integer[anchors.size()]));
        }
    }

    /**
     * Shows only the actions of the side the foreground has uncovered.
     */
    @Override
    public void onTranslate(float oldX, int oldY, float newX) {
        ViewGroup background = getBackgroundView();
        if (swipeLayout == null || background == null) {
            return;
        }
        float translation = swipeLayout.getTranslationX();
        for (int i = 0; i < background.getChildCount(); i++) {
            View action = background.getChildAt(i);
            if (action.getVisibility() == View.GONE) {
                continue;
            }
            boolean shown = isOnLeftSide(background, action) ? translation > 0 : translation < 0;
            action.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Closes the row at once: the foreground goes back to position 0.
     */
    public void reset() {
        if (swipeLayout != null) {
            swipeLayout.setPosition(0);
        }
    }

    /**
     * For a row leaving the screen: drops a pending settle and any running settle scroll, then
     * closes the row.
     */
    public void release() {
        removeCallbacks(settleTask);
        if (swipeLayout != null) {
            swipeLayout.strategy.scroller.abort();
            swipeLayout.strategy.view.removeCallbacks(swipeLayout.strategy);
        }
        reset();
    }
}
