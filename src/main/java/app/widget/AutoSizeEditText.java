/*
 * An EditText that shrinks its text to fit its width each time its size or its text changes, using
 * AutoSizeHelper, on Lollipop and later only. It shrinks between the text size given in XML and a
 * minimum set by a custom attribute.
 */
package app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EditText;

import net.zaltatro.shanyu.R;
import app.util.AutoSizeHelper;

public class AutoSizeEditText extends EditText {
    public final int defaultTextSize;
    public final int minTextSize;

    public AutoSizeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Captures the size in pixels from XML before any shrinking, so every resize starts again
        // from it.
        defaultTextSize = (int) getTextSize();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ResizingText);
        // When the attribute is absent, the minimum equals the default, so the text never shrinks.
        minTextSize = (int) typedArray.getDimension(R.styleable.ResizingText_resizing_text_min_size, defaultTextSize);
        typedArray.recycle();
    }

    @Override
    public void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Runs after super so that the new width is already in place when the helper calls
            // getWidth.
            AutoSizeHelper.autoResizeText(this, this.defaultTextSize, this.minTextSize);
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AutoSizeHelper.autoResizeText(this, this.defaultTextSize, this.minTextSize);
        }
    }
}
