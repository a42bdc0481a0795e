/*
 * Stores the two TextViews handed in by the subclass, in argument order, as the final public
 * fields emptyText and actionText of the empty-state layout.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

/**
 * Base binding for the empty state layout.
 */
public abstract class EmptyBaseBinding extends ViewDataBinding {
    public EmptyBaseBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , final TextView emptyText, final TextView actionText
    ) {
        super(bindingComponent, root, localFieldCount);
        this.emptyText = emptyText;
        this.actionText = actionText;
    }

    public final TextView emptyText;
    public final TextView actionText;
}
