/*
 * Abstract data binding base for a swipeable contact row whose two layout variables are stored by
 * the subclass's setters.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.ContactItemViewModel;
import net.zaltatro.app.view.swipemaker.SwipeLayout;
import net.zaltatro.uuwifi.view.BothSideCoordinatorLayout;

/**
 * Binding for a swipeable contact row that holds a check box, the group header, avatar, name and
 * phone texts, and an included content binding.
 */
public abstract class ClientItemBinding extends ViewDataBinding {

    /**
     * Binding of the included background layout; it is kept as a contained binding so it is
     * rebound along with this row.
     */
    public final ItemBackgroundSwipeBinding contentBinding;
    public final CheckBox checkBox;
    public final BothSideCoordinatorLayout coordinatorLayout;
    public final LinearLayout actionLayout;
    public final TextView avatarText;
    public final TextView groupHeaderText;
    public final TextView nameText;
    public final TextView phoneText;
    /**
     * Variable fields set by the subclass implementations of setListener and setItemViewModel.
     */
    public android.view.View.OnClickListener listener;
    public ContactItemViewModel itemViewModel;

    public ClientItemBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
          ItemBackgroundSwipeBinding contentBinding, CheckBox checkBox, BothSideCoordinatorLayout coordinatorLayout, SwipeLayout itemRootLayout,
        LinearLayout actionLayout, TextView avatarText,
        TextView groupHeaderText, TextView nameText, TextView phoneText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.contentBinding = contentBinding;
        // Registers the included binding as a child so pending changes in it are executed together
        // with this binding.
        setContainedBinding(this.contentBinding);
        this.checkBox = checkBox;
        this.coordinatorLayout = coordinatorLayout;
        this.actionLayout = actionLayout;
        this.avatarText = avatarText;
        this.groupHeaderText = groupHeaderText;
        this.nameText = nameText;
        this.phoneText = phoneText;
    }

    /**
     * Implementations store the value, mark it dirty and request a rebind.
     */
    public abstract void setListener(android.view.View.OnClickListener listener);
    public abstract void setItemViewModel(ContactItemViewModel itemViewModel);

}
