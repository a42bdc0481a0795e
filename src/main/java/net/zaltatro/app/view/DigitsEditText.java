/*
 * An AutoSizeEditText that takes focus and text input while keeping the soft keyboard hidden. It
 * adds the no-suggestions flag, turns off show-on-focus on API 21 and later, and after every focus
 * change and touch event hides the keyboard if the input method is active for this view.
 */
package net.zaltatro.app.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.IBinder;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import app.widget.AutoSizeEditText;

public class DigitsEditText extends AutoSizeEditText {
    public DigitsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // TYPE_TEXT_VARIATION_NORMAL is 0, so the OR only adds the no-suggestions flag to the
        // existing input type.
        int type = InputType.TYPE_TEXT_VARIATION_NORMAL | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        setInputType(getInputType() | type);

        // Below API 21, hiding the keyboard in onFocusChanged and onTouchEvent is the only thing
        // that keeps it closed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setShowSoftInputOnFocus(false);
        }
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        Context context = getContext();
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && manager.isActive(this)) {
            IBinder windowToken = getApplicationWindowToken();
            manager.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass handles the touch first, so focus and cursor placement happen before the
        // keyboard is hidden.
        boolean result = super.onTouchEvent(event);

        Context context = getContext();
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && manager.isActive(this)) {
            IBinder windowToken = getApplicationWindowToken();
            manager.hideSoftInputFromWindow(windowToken, 0);
        }

        return result;
    }
}
