/*
 * Turns a dialpad key into a view whose pressed state drives digit entry, and adapts it for touch
 * exploration. setPressed hands every press change to the OnPressedListener.
 * simulateClickForAccessibility reuses that path, so accessibility clicks and hover lifts reach
 * the listener just as touches do. onHoverEvent saves and turns off clickability on hover enter
 * and arms a long-hover timer. On hover exit inside hoverBounds it long-clicks or simulates a
 * press, then cancels the timer and restores the saved state. setLongHovered swaps the content
 * description with backupContentDesc, and setContentDescription writes into that backup while
 * long-hovered.
 */
package app.core.common.widget.key;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;

/**
 * One dialpad key holding the dialpad_key_number and dialpad_key_letters texts. It reports every
 * change of its pressed state to the OnPressedListener, so a digit is entered on touch down. With
 * touch exploration on, lifting the finger presses the key, and a long hover switches the content
 * description to the long-hover one and long-clicks on lift.
 */
public class DialKeyView extends FrameLayout {

    public interface OnPressedListener {

        void onKeyFocusChange(View view, boolean pressed);
    }

    public OnPressedListener onPressedListener;
    public AccessibilityManager accessibilityManager;
    public CharSequence longHoverContentDesc;
    /**
     * Holds the ordinary description while the long-hover one is shown, so it can be put back when
     * long hover ends.
     */
    public CharSequence backupContentDesc;
    /**
     * Saved on hover enter and restored on hover exit, because clicks are turned off in between.
     */
    public boolean wasClickable;
    public boolean wasLongClickable;
    public boolean longHovered;
    /**
     * The key's area inside its padding, kept current by onSizeChanged; a hover exit counts as a
     * lift on the key only inside it.
     */
    public final Rect hoverBounds = new Rect();
    /**
     * Built on the first armed hover and reused afterwards, so removeCallbacks can find the same
     * instance.
     */
    public Runnable longHoverRunnable;

    public DialKeyView(Context context) {
        this(context, null);
    }

    public DialKeyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialKeyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // May be null; onHoverEvent checks for null before each use.
        accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        setClickable(true);
    }

    public void setOnPressedListener(OnPressedListener onPressedListener) {
        this.onPressedListener = onPressedListener;
    }

    public void setLongHoverContentDescription(CharSequence contentDescription) {
        longHoverContentDesc = contentDescription;
        // If the key is already long-hovered, the new text is shown at once; otherwise it waits
        // for the next long hover.
        if (longHovered) {
            super.setContentDescription(longHoverContentDesc);
        }
    }

    @Override
    public void setContentDescription(CharSequence contentDescription) {
        // While long-hovered, the long-hover text stays on screen and the new description is kept
        // for when long hover ends.
        if (longHovered) {
            backupContentDesc = contentDescription;
        } else {
            super.setContentDescription(contentDescription);
        }
    }

    /**
     * Real touches also reach this method, so the listener hears both touch down and touch up as
     * well as simulated presses.
     */
    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (onPressedListener != null) {
            onPressedListener.onKeyFocusChange(this, pressed);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: with w=100, h=80 and padding 10 on each side, the bounds are left 10, right 90,
        // top 10, bottom 70; Rect.contains then accepts x from 10 to 89 and y from 10 to 69.
        hoverBounds.left = getPaddingLeft();
        hoverBounds.right = w - getPaddingRight();
        hoverBounds.top = getPaddingTop();
        hoverBounds.bottom = h - getPaddingBottom();
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        // An accessibility click is turned into a press and release, so the listener sees it as a
        // touch.
        if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            simulateClickForAccessibility();
            return true;
        }
        return super.performAccessibilityAction(action, arguments);
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        if (accessibilityManager != null && accessibilityManager.isEnabled()
                && accessibilityManager.isTouchExplorationEnabled()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_HOVER_ENTER:
                    // Lifting the finger, not a double tap, presses the key, so clicks are off
                    // while hovering.
                    wasClickable = isClickable();
                    wasLongClickable = isLongClickable();
                    // The long-hover timer is armed only for a long-clickable key that has a
                    // long-hover description.
                    if (wasLongClickable && longHoverContentDesc != null) {
                        if (longHoverRunnable == null) {
                            longHoverRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    setLongHovered(true);
                                    announceForAccessibility(longHoverContentDesc);
                                }
                            };
                        }
                        postDelayed(longHoverRunnable, ViewConfiguration.getLongPressTimeout());
                    }
                    setClickable(false);
                    setLongClickable(false);
                    break;
                case MotionEvent.ACTION_HOVER_EXIT:
                    // A hover exit outside the bounds means the finger slid off the key, so
                    // nothing is pressed and the hover is only cancelled.
                    if (hoverBounds.contains((int) event.getX(), (int) event.getY())) {
                        if (longHovered) {
                            performLongClick();
                        } else {
                            simulateClickForAccessibility();
                        }
                    }
                    // Runs after the press, so setLongHovered(false) restores the ordinary
                    // description only once the long click has been handled.
                    cancelLongHover();
                    setClickable(wasClickable);
                    setLongClickable(wasLongClickable);
                    break;
            }
        }
        return super.onHoverEvent(event);
    }

    /**
     * A press and release, so the listener hears the key as from a touch, then a click event.
     */
    public void simulateClickForAccessibility() {
        // A key that is already pressed, for example by a real touch, gets no second press and
        // release.
        if (isPressed()) {
            return;
        }
        setPressed(true);
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
        setPressed(false);
    }

    public void setLongHovered(boolean enabled) {
        // Repeating the current state does nothing, so the backup cannot be overwritten with the
        // long-hover text.
        if (longHovered != enabled) {
            longHovered = enabled;
            if (enabled) {
                backupContentDesc = getContentDescription();
                super.setContentDescription(longHoverContentDesc);
            } else {
                super.setContentDescription(backupContentDesc);
            }
        }
    }

    public void cancelLongHover() {
        if (longHoverRunnable != null) {
            // Removes a pending timer, so a hover that ends early never turns into a long hover.
            removeCallbacks(longHoverRunnable);
        }
        setLongHovered(false);
    }
}
