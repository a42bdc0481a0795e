/*
 * Abstract holder that receives views from a subclass constructor in a fixed parameter order and
 * keeps four of them as public final fields. It sets them only after ViewDataBinding has been
 * initialised with the root and the local field count.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

public abstract class AccountInfoBindingBase extends ViewDataBinding {
    public final net.zaltatro.app.view.CircleImageView avatar;
    public final android.widget.ImageView qrCode;
    public final android.widget.LinearLayout infoLayout;
    public final android.widget.RelativeLayout accountLayout;

    public AccountInfoBindingBase(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , net.zaltatro.app.view.CircleImageView avatar
        , android.widget.ImageView qrCode
        , android.widget.LinearLayout infoLayout
        , android.widget.RelativeLayout accountLayout
        , android.widget.TextView accountText
    ) {
        // Must run first, because the superclass needs the root view and the number of observable
        // slots the subclass will use.
        super(_bindingComponent, _root, _localFieldCount);
        this.avatar = avatar;
        this.qrCode = qrCode;
        this.infoLayout = infoLayout;
        this.accountLayout = accountLayout;
    }
}
