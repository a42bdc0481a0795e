/*
 * A ViewPager that moves through its pages on a timer and sets its page animation duration from
 * XML attributes. startAutoPlay posts one move after showTime ms. The listener added in
 * onFinishInflate starts the timer again each time scrolling settles to idle and cancels it when
 * the user starts dragging. Each automatic move ends in an idle state, which keeps the loop
 * running. That listener is added only in onFinishInflate, which runs when the pager is inflated
 * from XML.
 */
package net.zaltatro.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;

import net.zaltatro.shanyu.R;
import app.widget.DurationScroller;

import java.lang.reflect.Field;

public class AutoPlayViewPager extends ViewPager {
    /**
     * Delay in ms before each automatic move; the default is 3000.
     */
    public int showTime;
    /**
     * Duration in ms of a page change animation; the default is 500.
     */
    public int scrollTime;
    public Direction direction;

    public Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            scrollPage(direction);
        }
    };

    public AutoPlayViewPager(Context context) {
        this(context, null);
    }

    public AutoPlayViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    /**
     * Posts a single move; further moves come only from the idle-state callback.
     */
    public void startAutoPlay() {
        postDelayed(autoPlayRunnable, showTime);
    }

    public void stopAutoPlay() {
        removeCallbacks(autoPlayRunnable);
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    public enum Direction {
        LEFT, RIGHT
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                // 0: idle, 1: dragging
                if (arg0 == 0) {
                    startAutoPlay();
                } else if (arg0 == 1) {
                    stopAutoPlay();
                }
            }

            @Override
            public void onPageSelected(int arg0) {
            }
        });
    }

    /**
     * LEFT goes to the next index and wraps from the last page to the first; for example, with 4
     * pages and current index 3, the next index is 0. RIGHT goes to the previous index. Nothing
     * happens without an adapter.
     */
    public final void scrollPage(Direction direction) {
        PagerAdapter adapter = getAdapter();
        if (adapter == null) return;

        int count = adapter.getCount();
        int nextIndex = getCurrentItem();

        switch (direction) {
            case LEFT:
                if (++nextIndex >= count) nextIndex = 0;
                break;
            case RIGHT:
                if (--nextIndex < 0) nextIndex = count;
                break;
        }

        setCurrentItem(nextIndex);
    }

    public final void initAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AutoPlayViewPager);
        showTime = array.getInteger(R.styleable.AutoPlayViewPager_show_time, 3000);
        scrollTime = array.getInteger(R.styleable.AutoPlayViewPager_scroller_time, 500);
        // A scroller_direction value of 1, which is also the default, selects LEFT; any other
        // value selects RIGHT.
        direction = array.getInteger(R.styleable.AutoPlayViewPager_scroller_direction, 1) == 1
                ? Direction.LEFT
                : Direction.RIGHT;
        array.recycle();

        try {
            // Puts a DurationScroller into the pager's private field "mScroller" by reflection and sets
            // scrollTime on it. Any failure is only printed and leaves the field unchanged.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            DurationScroller scroller =
                new DurationScroller(context, new AccelerateInterpolator());
            field.set(this, scroller);
            scroller.setDuration(scrollTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
