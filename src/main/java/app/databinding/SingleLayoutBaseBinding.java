/*
 * Abstract holder for a layout whose one exposed view is its root LinearLayout. The constructor
 * passes the component, root and local field count on to ViewDataBinding and keeps the root in a
 * final field.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.LinearLayout;

public abstract class SingleLayoutBaseBinding extends ViewDataBinding {

    public final LinearLayout rootLayout;

    public SingleLayoutBaseBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , LinearLayout rootLayout
    ) {
        super(bindingComponent, root, localFieldCount);
        this.rootLayout = rootLayout;
    }

}
