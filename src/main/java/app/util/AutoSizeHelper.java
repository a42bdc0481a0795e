/*
 * Shrinks a TextView's text so its current string fits the view's laid-out width, never going
 * below a given minimum size in pixels.
 */
package app.util;

import android.graphics.Outline;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

public class AutoSizeHelper {
    // Shrinks the text so it fits the view's width, but not below minTextSize
    public static void autoResizeText(TextView textView, int defaultTextSize, int minTextSize) {
        Paint paint = textView.getPaint();
        int textWidth = textView.getWidth();
        // A width of 0 means the view has not been laid out yet, so there is nothing to fit
        // against and the size is left unchanged.
        if (textWidth == 0) {
            return;
        }
        // Resetting to the default size first makes measureText use the default size, so repeated
        // calls start from the same point rather than shrinking an already shrunk size.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
        float currwidth = paint.measureText(textView.getText().toString());
        // Example: width 300, text measuring 400 at default 40 gives ratio 0.75 and size 30; with
        // minimum 32 the result is 32. Empty text measures 0, the ratio becomes Infinity, and the
        // default size is kept.
        float ratio = textWidth / (float) currwidth;
        if (ratio <= 1.0f) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(minTextSize, defaultTextSize * ratio));
        }
    }

    static {
        new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        };
    }
}
