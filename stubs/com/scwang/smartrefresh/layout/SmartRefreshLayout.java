/*
 * Stand-in for SmartRefreshLayout 1.x (not served): a plain vertical container with only the
 * members the app calls. Pulling down while the content under the finger is at its top, and
 * releasing past the trigger distance, starts a refresh (OnRefreshListener.onRefresh); pulling up
 * while the content is at its end starts a load-more (OnLoadMoreListener.onLoadMore).
 * finishRefresh / finishLoadMore end them. Refresh is on by default, load-more once a load-more
 * listener is set; setEnabled(false) turns both off. While dragging, the children follow half
 * the finger's distance.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    public OnRefreshListener refreshListener;
    public OnLoadMoreListener loadMoreListener;
    public boolean enableLoadMore;
    public boolean refreshing;
    public boolean loading;

    public int touchSlop;
    public float triggerDistance;
    public float downX;
    public float downY;
    /** +1 while pulling down for a refresh, -1 while pulling up for a load-more, 0 otherwise. */
    public int dragDirection;
    public float dragDistance;

    public Handler handler = new Handler(Looper.getMainLooper());
    public Runnable finishRefreshTask = new Runnable() {
        @Override
        public void run() {
            refreshing = false;
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = 60 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        enableLoadMore = enableLoadMore || listener != null;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        handler.removeCallbacks(finishRefreshTask);
        refreshing = false;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        handler.removeCallbacks(finishRefreshTask);
        if (delayed <= 0) {
            refreshing = false;
        } else {
            handler.postDelayed(finishRefreshTask, delayed);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loading = false;
        return this;
    }

    @Override
    public boolean isRefreshing() {
        return refreshing;
    }

    /** Starts a refresh as a released pull down does. */
    public void startRefresh() {
        if (refreshing || loading) {
            return;
        }
        refreshing = true;
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    /** Starts a load-more as a released pull up does. */
    public void startLoadMore() {
        if (refreshing || loading) {
            return;
        }
        loading = true;
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || loading) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragDirection = 0;
                dragDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - downX)) {
                    if (dy > 0 && !canScroll(this, downX, downY, -1)) {
                        dragDirection = 1;
                    } else if (dy < 0 && enableLoadMore && !canScroll(this, downX, downY, 1)) {
                        dragDirection = -1;
                    }
                }
                break;
        }
        return dragDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Nothing under the finger took the touch: keep the gesture, the layout may be
                // pulled from here.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dragDirection == 0 && !refreshing && !loading && Math.abs(dy) > touchSlop) {
                    if (dy > 0 && !canScroll(this, downX, downY, -1)) {
                        dragDirection = 1;
                    } else if (dy < 0 && enableLoadMore && !canScroll(this, downX, downY, 1)) {
                        dragDirection = -1;
                    }
                }
                if (dragDirection != 0) {
                    // Only the pull's own direction counts.
                    dragDistance = Math.max(0, dy * dragDirection);
                    offsetChildren(dragDirection * dragDistance / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int direction = dragDirection;
                boolean trigger = ev.getActionMasked() == MotionEvent.ACTION_UP && dragDistance >= triggerDistance;
                dragDirection = 0;
                dragDistance = 0;
                offsetChildren(0);
                if (trigger) {
                    if (direction > 0) {
                        startRefresh();
                    } else if (direction < 0) {
                        startLoadMore();
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    public final void offsetChildren(float translationY) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(translationY);
        }
    }

    /**
     * Whether a view under the point (in parent's coordinates) can still scroll in the direction
     * (-1 up, 1 down).
     */
    public static boolean canScroll(ViewGroup parent, float x, float y, int direction) {
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            View child = parent.getChildAt(i);
            if (child.getVisibility() != VISIBLE
                    || x < child.getLeft() || x >= child.getRight()
                    || y < child.getTop() || y >= child.getBottom()) {
                continue;
            }
            if (child.canScrollVertically(direction)) {
                return true;
            }
            if (child instanceof ViewGroup
                    && canScroll((ViewGroup) child, x - child.getLeft() + child.getScrollX(),
                    y - child.getTop() + child.getScrollY(), direction)) {
                return true;
            }
        }
        return false;
    }
}
