/*
 * Holds the row layout and the three action views behind a swipeable row, plus one click listener
 * slot shared by all of them. A subclass passes the views positionally to the constructor and
 * implements setListener.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Base binding for the actions behind a swipeable row: dial, message and delete. One listener
 * serves all three.
 */
public abstract class ItemBackgroundSwipeBinding extends ViewDataBinding {

    public final RelativeLayout itemLayout;
    public final ImageView dialerIcon;
    public final ImageView messageIcon;
    public final LinearLayout deleteLayout;
    /**
     * Not final, so a setListener implementation can replace it after construction.
     */
    public View.OnClickListener listener;

    public ItemBackgroundSwipeBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , RelativeLayout itemLayout
        , ImageView dialerIcon
        , ImageView messageIcon
        , LinearLayout deleteLayout
    ) {
        super(bindingComponent, root, localFieldCount);
        this.itemLayout = itemLayout;
        this.dialerIcon = dialerIcon;
        this.messageIcon = messageIcon;
        this.deleteLayout = deleteLayout;
    }

    public abstract void setListener(View.OnClickListener listener);

}
