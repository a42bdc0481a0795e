/*
 * Abstract holder for a swipeable call log row: a checkbox, a coordinator layout, a call type
 * icon, a content layout and six text views, plus the CallItemModel item and the click listener.
 * The constructor hands the component, root and local field count to ViewDataBinding and stores
 * each view field. setItem() and setClickListener() are abstract. SwipeItemDetailBinding
 * implements them by storing the value, setting a dirty bit and requesting a rebind, and its
 * executeBindings() then reads item and clickListener.
 */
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

public abstract class SwipeItemBaseBinding extends ViewDataBinding {

    /**
     * Null until a subclass setter assigns it. SwipeItemDetailBinding treats a null item as empty
     * texts, an unchecked box and hidden badge and day header.
     */
    public CallItemModel item;
    /**
     * Written by setClickListener() in subclasses, then read once per pass in executeBindings().
     */
    public View.OnClickListener clickListener;
    public final CheckBox checkBox;
    public final BothSideCoordinatorLayout coordinatorLayout;
    public final ImageView callTypeIcon;
    public final RelativeLayout contentLayout;
    public final TextView avatarText;
    public final TextView dayHeaderText;
    public final TextView durationText;
    public final TextView nameText;
    public final TextView numberText;
    public final TextView dateTimeText;

    public SwipeItemBaseBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , CheckBox checkBox
        , BothSideCoordinatorLayout coordinatorLayout
        , SwipeLayout swipeLayout
        , ImageView callTypeIcon
        , RelativeLayout contentLayout
        , TextView avatarText
        , TextView dayHeaderText
        , TextView durationText
        , TextView nameText
        , TextView numberText
        , TextView dateTimeText
    ) {
        super(bindingComponent, root, localFieldCount);
        this.checkBox = checkBox;
        this.coordinatorLayout = coordinatorLayout;
        this.callTypeIcon = callTypeIcon;
        this.contentLayout = contentLayout;
        this.avatarText = avatarText;
        this.dayHeaderText = dayHeaderText;
        this.durationText = durationText;
        this.nameText = nameText;
        this.numberText = numberText;
        this.dateTimeText = dateTimeText;
    }

    public abstract void setClickListener(View.OnClickListener clickListener);

    public abstract void setItem(CallItemModel item);

}
