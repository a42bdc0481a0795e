package app.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

/**
 * Holds a contact detail screen with two included bindings, titleBar and detailPager, plus the
 * avatar text. Only the two includes are passed to setContainedBinding().
 */
public abstract class ContactDetailBaseBinding extends ViewDataBinding {

    public final TitleBarBinding titleBar;
    public final ContactDetailPagerBinding detailPager;
    public final TextView avatarView;
    public View.OnClickListener clickListener;

    public ContactDetailBaseBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , TitleBarBinding titleBar
        , ContactDetailPagerBinding detailPager
        , TextView avatarView
    ) {
        super(bindingComponent, root, localFieldCount);
        this.titleBar = titleBar;
        setContainedBinding(this.titleBar);
        this.detailPager = detailPager;
        setContainedBinding(this.detailPager);
        this.avatarView = avatarView;
    }

    public abstract void setClickListener(View.OnClickListener clickListener);

}
