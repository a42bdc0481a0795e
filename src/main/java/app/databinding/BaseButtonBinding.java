package app.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.Button;

/**
 * Base binding for a layout with a negative and a positive button.
 */
public abstract class BaseButtonBinding extends ViewDataBinding {
    /**
     * localFieldCount is passed straight to ViewDataBinding. The button bar passes 0, so no
     * observed child binding is registered.
     */
    public BaseButtonBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , final Button btnNegative, final Button btnPositive
    ) {
        super(bindingComponent, root, localFieldCount);
    }

}
