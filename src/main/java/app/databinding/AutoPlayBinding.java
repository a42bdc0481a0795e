/*
 * Gives typed access to the banner pager and its dot row; it binds no values.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

/**
 * Holds the auto-playing banner pager and the row of page dots under it.
 */
public abstract class AutoPlayBinding extends ViewDataBinding {
    public final android.widget.LinearLayout dotsLayout;
    public final net.zaltatro.app.view.AutoPlayViewPager pager;

    /**
     * Subclasses pass the two views after mapping the layout.
     */
    public AutoPlayBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , android.widget.LinearLayout dotsLayout
        , net.zaltatro.app.view.AutoPlayViewPager pager
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.dotsLayout = dotsLayout;
        this.pager = pager;
    }
}
