/*
 * Abstract data binding base that exposes a ListView and a TextView for its empty state, both
 * supplied by the subclass constructor from its bindings array.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

public abstract class ListViewBinding extends ViewDataBinding {

    public final ListView listView;
    public final TextView emptyView;

    public ListViewBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
        ListView listView, TextView emptyView) {
        super(_bindingComponent, _root, _localFieldCount);
        // Both views are set once at construction and never change afterwards.
        this.listView = listView;
        this.emptyView = emptyView;
    }
}
