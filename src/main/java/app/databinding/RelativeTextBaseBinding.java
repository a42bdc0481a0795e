/*
 * Abstract holder for a row layout with a relative root and three text views for phone, avatar and
 * name, plus a MatchRow item. The constructor only stores the views it is given and passes the
 * local field count on to ViewDataBinding. Binding the item into the views is left to subclasses
 * through setItem().
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.MatchRow;

public abstract class RelativeTextBaseBinding extends ViewDataBinding {

    public final RelativeLayout rootLayout;
    public final TextView phoneText;
    public final TextView avatarText;
    public final TextView nameText;
    public MatchRow item;

    public RelativeTextBaseBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , RelativeLayout rootLayout
        , TextView phoneText
        , TextView avatarText
        , TextView nameText
    ) {
        super(bindingComponent, root, localFieldCount);
        this.rootLayout = rootLayout;
        this.phoneText = phoneText;
        this.avatarText = avatarText;
        this.nameText = nameText;
    }

    public abstract void setItem(MatchRow item);

}
