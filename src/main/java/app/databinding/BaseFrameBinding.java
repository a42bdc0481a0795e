/*
 * Abstract data binding base for a layout whose only exposed view is a FrameLayout, which
 * subclasses pass in from their bindings array.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.FrameLayout;

public abstract class BaseFrameBinding extends ViewDataBinding {

    /**
     * Set once in the constructor from the view the subclass supplies.
     */
    public final FrameLayout frameLayout;

    public BaseFrameBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
        FrameLayout frameLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.frameLayout = frameLayout;
    }
}
