/*
 * Holds the six incoming call views as final fields, filled once by the constructor from the views
 * a subclass passes in; this base keeps no other state and adds no binding logic of its own.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

/**
 * Abstract holder for the incoming call views. A subclass builds it and must supply each view in this
 * parameter order.
 */
public abstract class FragmentCallInBindingBase extends ViewDataBinding {
    public final net.zaltatro.app.view.CircleImageView avatarImage;
    public final android.widget.TextView answerButton;
    public final android.widget.TextView avatarLetterText;
    public final android.widget.TextView contactNameText;
    public final android.widget.TextView callNumberText;
    public final android.widget.TextView rejectButton;

    public FragmentCallInBindingBase(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , net.zaltatro.app.view.CircleImageView avatarImage
        , android.widget.TextView answerButton
        , android.widget.TextView avatarLetterText
        , android.widget.TextView contactNameText
        , android.widget.TextView callNumberText
        , android.widget.TextView rejectButton
    ) {
        // Five of the six view parameters are TextViews, so swapping two of them still compiles
        // and silently puts text in the wrong view.
        super(_bindingComponent, _root, _localFieldCount);
        this.avatarImage = avatarImage;
        this.answerButton = answerButton;
        this.avatarLetterText = avatarLetterText;
        this.contactNameText = contactNameText;
        this.callNumberText = callNumberText;
        this.rejectButton = rejectButton;
    }
}
