/*
 * Abstract holder for the title bar's buttons, root layout and text views. The superclass is
 * initialised with the root and the local field count, then five of the passed views are kept as
 * public final fields that callers read directly.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

/**
 * Holds view references for the title bar (view_title). Subclasses pass views by position, so the
 * parameter order is part of the contract.
 */
public abstract class TitleBarBinding extends ViewDataBinding {
    public final android.widget.ImageButton leftButton;
    public final android.widget.ImageButton rightButton;
    public final android.widget.RelativeLayout rootLayout;
    public final android.widget.TextView leftText;
    public final android.widget.TextView titleText;

    /**
     * The ten view parameters arrive grouped by type: one CheckBox, two ImageButtons, one
     * RelativeLayout, then six TextViews.
     */
    public TitleBarBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , android.widget.CheckBox selectCheckBox
        , android.widget.ImageButton leftButton
        , android.widget.ImageButton rightButton
        , android.widget.RelativeLayout rootLayout
        , android.widget.TextView deleteText
        , android.widget.TextView finishText
        , android.widget.TextView leftText
        , android.widget.TextView titleText
        , android.widget.TextView toggleLeftText
        , android.widget.TextView toggleRightText
    ) {
        // The superclass must be constructed first; it records the root view and the count of
        // observable local fields, which the title bar implementation passes as zero.
        super(_bindingComponent, _root, _localFieldCount);
        this.leftButton = leftButton;
        this.rightButton = rightButton;
        this.rootLayout = rootLayout;
        this.leftText = leftText;
        this.titleText = titleText;
    }
}
