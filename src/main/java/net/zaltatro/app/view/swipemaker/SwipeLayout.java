/*
 * Hands the touch handling of a FrameLayout to a SwipeDragHelper. A factory chosen by Orientation
 * builds the helper, starting with horizontal. The listener, the anchor positions and moves all go
 * to whichever helper is current. setOrientation builds a new helper and passes it nothing set
 * earlier, so the listener and positions must be set again after changing orientation.
 */
package net.zaltatro.app.view.swipemaker;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.swipe.layout.gesture.DragHelperFactory;
import app.swipe.layout.gesture.HorizontalDragger;
import app.swipe.layout.gesture.SwipeDragHelper;
import app.swipe.layout.gesture.VerticalDragger;

/**
 * 使用SwipeDragHelper助手类实现拖动
 */
public class SwipeLayout extends FrameLayout {

    /**
     * The current drag helper; setOrientation replaces it as a whole.
     */
    public SwipeDragHelper strategy;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStrategy();
    }

    @TargetApi(21)
    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initStrategy();
    }

    public final void initStrategy() {
        // Horizontal stays the default until setOrientation is called.
        strategy = Orientation.HORIZONTAL.createFactory().createHelper(this);
    }

    //将拖动事件交给 SwipeDragHelper 助手类处理
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return strategy.onInterceptTouch(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Falls back to FrameLayout's own handling only when the helper does not take the event,
        // and returns true either way so the rest of the gesture keeps arriving.
        if (!strategy.onTouch(event)) {
            super.onTouchEvent(event);
        }
        return true;
    }

    public void setOnTranslateChangeListener(OnTranslateChangeListener listener) {
        strategy.setListener(listener);
    }

    public void setOrientation(Orientation orientation) {
        strategy = orientation.createFactory().createHelper(this);
    }

    public void setPositions(Integer... positions) {
        strategy.setAnchors(positions);
    }

    public void setPosition(int position) {
        strategy.moveTo(position);
    }

    public interface OnTranslateChangeListener {
        void onTranslate(float oldX, int oldY, float newX);
    }

    /**
     * 枚举定义拖动方向
     */
    public enum Orientation {

        HORIZONTAL(0), VERTICAL(1); //水平方向 和 垂直方向

        /**
         * createFactory reads this value: 0 builds a horizontal factory and 1 a vertical one.
         */
        public final int value;

        Orientation(int value) {
            this.value = value;
        }

        //根据枚举值创建不同滑动方向的工厂类
        public DragHelperFactory createFactory() {
            // Any value other than 1 falls through to the horizontal factory.
            switch (value) {
                case 0:
                default:
                    return new HorizontalSwipeFactory();
                case 1:
                    return new VerticalSwipeFactory();
            }
        }
    }

    /**
     * 水平滑动
     */
    public static class HorizontalSwipeFactory implements DragHelperFactory {

        @Override
        public SwipeDragHelper createHelper(View content) {
            return new HorizontalDragger(content);
        }
    }

    /**
     * 垂直滑动
     */
    public static class VerticalSwipeFactory implements DragHelperFactory {

        @Override
        public SwipeDragHelper createHelper(View content) {
            return new VerticalDragger(content);
        }
    }
}
