/*
 * Hosts a child with id foregroundView that must be a SwipeLayout, and registers itself as that
 * layout's translate listener. After inflation, it posts a reset of the layout to position 0 for
 * the next animation frame. After every layout pass, it hands control to the subclass's
 * updateLayout. Subclasses supply both updateLayout and the onTranslate callback.
 */
package app.swipe.layout;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import net.zaltatro.shanyu.R;

import net.zaltatro.app.view.swipemaker.SwipeLayout;

public abstract class SwipeContainer extends FrameLayout implements SwipeLayout.OnTranslateChangeListener {
    // Puts the swipe layout back to position 0 on the next animation frame
    public Runnable settleTask = new Runnable() {
        @Override
        public void run() {
            getSwipeLayout(SwipeContainer.this).setPosition(0);
        }
    };
    public SwipeLayout swipeLayout;

    public SwipeContainer(Context context) {
        super(context);
    }

    public SwipeContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public SwipeContainer(Context context, AttributeSet attrs, int defStyleAttr,
                      int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public static SwipeLayout getSwipeLayout(SwipeContainer swipeContainer) {
        return swipeContainer.swipeLayout;
    }

    public void postSettle() {
        // Skipped in the layout editor preview, where there are no animation frames to run the
        // reset.
        if (!isInEditMode()) {
            ViewCompat.postOnAnimation(this, settleTask);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Inflation must produce a SwipeLayout with this id. A missing view makes the next line
        // throw, and a different view type fails the cast.
        swipeLayout = (SwipeLayout) findViewById(R.id.foregroundView);
        swipeLayout.setOnTranslateChangeListener(this);

        // Posting the reset only after the listener is set means the reset's translation changes
        // can reach this container.
        postSettle();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after super has placed the children, so the subclass sees final sizes and
        // positions.
        updateLayout();
    }

    public abstract void updateLayout();
}
