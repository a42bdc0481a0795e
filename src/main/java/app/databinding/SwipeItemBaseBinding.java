package app.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.CallItemModel;
import net.zaltatro.app.view.swipemaker.SwipeLayout;
import net.zaltatro.uuwifi.view.BothSideCoordinatorLayout;

/**
 * Shared base for swipeable call rows. The views are final and fixed at construction. item and
 * clickListener are plain fields that subclasses assign through setItem and setClickListener.
 */
public abstract class SwipeItemBaseBinding extends ViewDataBinding {

    /**
     * This field is not final, so it can be null until setItem is called. Readers in the pass must
     * handle null.
     */
    public CallItemModel item;
    public View.OnClickListener clickListener;
    public final CheckBox checkBox;
    public final BothSideCoordinatorLayout coordinatorLayout;
    public final ImageView iconView;
    public final RelativeLayout contentLayout;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView valueView;
    public final TextView firstValueView;
    public final TextView secondValueView;
    public final TextView thirdValueView;

    public SwipeItemBaseBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , CheckBox checkBox
        , BothSideCoordinatorLayout coordinatorLayout
        , SwipeLayout swipeLayout
        , ImageView iconView
        , RelativeLayout contentLayout
        , TextView titleView
        , TextView subtitleView
        , TextView valueView
        , TextView firstValueView
        , TextView secondValueView
        , TextView thirdValueView
    ) {
        super(bindingComponent, root, localFieldCount);
        this.checkBox = checkBox;
        this.coordinatorLayout = coordinatorLayout;
        this.iconView = iconView;
        this.contentLayout = contentLayout;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.valueView = valueView;
        this.firstValueView = firstValueView;
        this.secondValueView = secondValueView;
        this.thirdValueView = thirdValueView;
    }

    public abstract void setClickListener(View.OnClickListener clickListener);

    public abstract void setItem(CallItemModel item);

}
