/*
 * Keeps the button's background rounded at both ends by recomputing the corner radius on every
 * size change.
 */
package net.zaltatro.uuwifi.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button rounded at both ends: whatever size it gets, its colour or shape background gets a
 * corner radius of half its shorter side.
 */
public class BothSizeButton extends Button {

    public BothSizeButton(Context context) {
        this(context, null);
    }

    public BothSizeButton(Context context, AttributeSet attrs) {
        // Uses the platform button style as the default, so a button inflated without a style
        // still looks like a button; passing 0 would drop it.
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public BothSizeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Drawable background = getBackground();
        // A ColorDrawable cannot take a corner radius, so it is swapped for a GradientDrawable of
        // the same colour. Later size changes find that shape and skip this branch.
        if (background instanceof ColorDrawable) {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(((ColorDrawable) background).getColor());
            setBackground(shape);
            background = shape;
        }
        // mutate keeps the radius change from reaching other views that share this drawable's
        // state. For a 300×80 button the radius is 40. Any other background is left unchanged.
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background.mutate()).setCornerRadius(Math.min(w, h) / 2f);
        }
    }
}
