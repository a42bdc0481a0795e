package app.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

/**
 * Holds a contact detail screen with two included bindings, detailMsg and viewTitle, plus the
 * avatar text. Only the two includes are passed to setContainedBinding().
 */
public abstract class ContactDetailBaseBinding extends ViewDataBinding {

    public final EditItemBindingBase detailMsg;
    public final ViewTitleBinding viewTitle;
    public final TextView avatarView;
    public View.OnClickListener clickListener;

    public ContactDetailBaseBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , EditItemBindingBase detailMsg
        , ViewTitleBinding viewTitle
        , TextView avatarView
    ) {
        super(bindingComponent, root, localFieldCount);
        this.detailMsg = detailMsg;
        setContainedBinding(this.detailMsg);
        this.viewTitle = viewTitle;
        setContainedBinding(this.viewTitle);
        this.avatarView = avatarView;
    }

    public abstract void setClickListener(View.OnClickListener clickListener);

}
