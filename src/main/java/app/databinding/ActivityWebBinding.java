package app.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

/**
 * Holds the web screen's title bar, an included view_title. The page itself goes into the
 * fl_web frame.
 */
public abstract class ActivityWebBinding extends ViewDataBinding {
    public final TitleBarBinding titleBar;

    public ActivityWebBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , TitleBarBinding titleBar
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleBar = titleBar;
        // Registers the included title as a child, so its rebind requests go through this binding.
        setContainedBinding(this.titleBar);
    }
}
