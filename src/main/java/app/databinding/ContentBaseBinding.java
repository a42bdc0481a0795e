/*
 * Takes the content LinearLayout from the subclass constructor and exposes it as the final public
 * field contentLayout; ContainerBinding uses that field to clear the view's tag.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Base binding for a layout holding a single content container.
 */
public abstract class ContentBaseBinding extends ViewDataBinding {
    public ContentBaseBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , final LinearLayout llContent
    ) {
        super(bindingComponent, root, localFieldCount);
        this.contentLayout = llContent;
    }

    public final LinearLayout contentLayout;
}
