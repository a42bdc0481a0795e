/*
 * Hides, shows or toggles the soft keyboard through the InputMethodManager obtained from AppUtils'
 * context; the show and hide helpers ignore a null view.
 */
package app.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows and hides the soft keyboard.
 */
public class KeyboardUtils {

    public static InputMethodManager getInputMethodManager() {
        return (InputMethodManager) AppUtils.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    //隐藏软键盘，flags 为 InputMethodManager.hideSoftInputFromWindow 的标志
    public static void hideKeyboard(View view, int flags) {
        if (view == null) {
            return;
        }
        // Hiding needs the view's window token, so it has no effect before the view is attached to
        // a window.
        getInputMethodManager().hideSoftInputFromWindow(view.getWindowToken(), flags);
    }

    public static void hideKeyboardDefault(EditText editText) {
        hideKeyboard(editText, 0);
    }

    //显示软键盘，flags 为 InputMethodManager.showSoftInput 的标志
    public static void showKeyboard(View view, int flags) {
        if (view == null) {
            return;
        }
        // showSoftInput acts only for the view that has input focus, so focus is requested first.
        view.requestFocus();
        getInputMethodManager().showSoftInput(view, flags);
    }

    //切换软键盘显示状态
    public static void toggleKeyboard() {
        getInputMethodManager().toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
