package app.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

/**
 * Base binding for the contact message page. The layout has only its root.
 */
public abstract class FragmentContactMsgBinding extends ViewDataBinding {

    public FragmentContactMsgBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
