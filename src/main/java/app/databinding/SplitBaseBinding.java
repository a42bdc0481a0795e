/*
 * Takes the views of a bar layout with left, center and right parts from the subclass. It keeps
 * the center frame, the three icons and the left and right rows as final public fields.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.zaltatro.uuwifi.view.BothSizeButton;

/**
 * Base binding for a bar with left, center and right items.
 */
public abstract class SplitBaseBinding extends ViewDataBinding {
    public SplitBaseBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , final BothSizeButton btnBoth, final FrameLayout flCenter, final ImageView ivCenter
        , final ImageView ivLeft, final ImageView ivRight, final LinearLayout llLeft
        , final LinearLayout llRight
    ) {
        super(bindingComponent, root, localFieldCount);
        // Assignment goes by parameter name, not position, so a subclass must pass views in
        // parameter order, where ivCenter comes before ivLeft.
        this.centerFrame = flCenter;
        this.leftIcon = ivLeft;
        this.centerIcon = ivCenter;
        this.rightIcon = ivRight;
        this.leftLayout = llLeft;
        this.rightLayout = llRight;
    }

    public final FrameLayout centerFrame;
    public final ImageView leftIcon;
    public final ImageView centerIcon;
    public final ImageView rightIcon;
    public final LinearLayout leftLayout;
    public final LinearLayout rightLayout;
}
