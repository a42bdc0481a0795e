package app.databinding;

import android.databinding.ViewDataBinding;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Base binding for the contact detail pager: the info, call log and message tabs, the sliding
 * indicator under them and the pager. One click listener serves the three tabs.
 */
public abstract class ContactDetailPagerBinding extends ViewDataBinding {
    public final ViewPager viewPager;
    public final View indicator;
    public View.OnClickListener clickListener;

    public ContactDetailPagerBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , View indicator
        , ViewPager viewPager
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.indicator = indicator;
        this.viewPager = viewPager;
    }

    public abstract void setClickListener(View.OnClickListener clickListener);
}
