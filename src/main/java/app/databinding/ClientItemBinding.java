package app.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.ClientItemViewModel;
import net.zaltatro.app.view.swipemaker.SwipeLayout;
import net.zaltatro.uuwifi.view.BothSideCoordinatorLayout;

/**
 * Binding for a swipeable client row that holds a check box, the name texts, the black and white
 * action texts, and an included content binding.
 */
public abstract class ClientItemBinding extends ViewDataBinding {

    public final ItemBackgroundSwipeBinding contentBinding;
    public final CheckBox checkBox;
    public final BothSideCoordinatorLayout coordinatorLayout;
    public final LinearLayout actionLayout;
    public final TextView primaryText;
    public final TextView secondaryText;
    public final TextView blackText;
    public final TextView whiteText;
    public android.view.View.OnClickListener listener;
    public ClientItemViewModel itemViewModel;

    public ClientItemBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
          ItemBackgroundSwipeBinding contentBinding, CheckBox checkBox, BothSideCoordinatorLayout coordinatorLayout, SwipeLayout itemRootLayout,
        LinearLayout actionLayout, TextView primaryText,
        TextView secondaryText, TextView blackTextView, TextView whiteTextView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.contentBinding = contentBinding;
        // Registers contentBinding as a child of this binding, so it follows this binding's
        // pending state.
        setContainedBinding(this.contentBinding);
        this.checkBox = checkBox;
        this.coordinatorLayout = coordinatorLayout;
        this.actionLayout = actionLayout;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        // The constructor arguments blackTextView and whiteTextView are stored as blackText and
        // whiteText.
        this.blackText = blackTextView;
        this.whiteText = whiteTextView;
    }

    /**
     * Implemented by a concrete subclass that binds these values to the row.
     */
    public abstract void setListener(android.view.View.OnClickListener listener);
    public abstract void setItemViewModel(ClientItemViewModel itemViewModel);

}
