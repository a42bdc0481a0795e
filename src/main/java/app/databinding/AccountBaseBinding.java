/*
 * Holds the views of the account layout as final public fields so callers can use them directly.
 * The subclass constructor passes each view in, and this base keeps references to the chronometer,
 * the avatar and SIP rows, and the account, balance, avatar and logout text views.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Base binding for the account layout with avatar, account, balance and SIP rows.
 */
public abstract class AccountBaseBinding extends ViewDataBinding {
    /**
     * The subclass casts each view argument from the array that mapBindings built. localFieldCount
     * tells the base how many observable fields it must track.
     */
    public AccountBaseBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , final Chronometer chronometer, final LinearLayout accountLayout, final LinearLayout avatarLayout
        , final LinearLayout balanceLayout, final LinearLayout sipLayout, final TextView accountText
        , final TextView balanceText, final TextView accountBalanceDesText, final TextView accountDesText
        , final TextView avatarText, final TextView logoutText
    ) {
        super(bindingComponent, root, localFieldCount);
        this.chronometer = chronometer;
        this.avatarLayout = avatarLayout;
        this.sipLayout = sipLayout;
        this.accountText = accountText;
        this.balanceText = balanceText;
        this.avatarText = avatarText;
        this.logoutText = logoutText;
    }

    public final Chronometer chronometer;
    public final LinearLayout avatarLayout;
    public final LinearLayout sipLayout;
    public final TextView accountText;
    public final TextView balanceText;
    public final TextView avatarText;
    public final TextView logoutText;
}
