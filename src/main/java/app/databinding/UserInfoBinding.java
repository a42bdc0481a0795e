package app.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

/**
 * Abstract holder for the user info views. A subclass builds it and must supply each view in this
 * parameter order.
 */
public abstract class UserInfoBinding extends ViewDataBinding {
    public final net.zaltatro.app.view.CircleImageView avatar;
    public final android.widget.TextView nicknameText;
    public final android.widget.TextView phoneText;
    public final android.widget.TextView idText;
    public final android.widget.TextView levelText;
    public final android.widget.TextView statusText;

    /**
     * Five of the six views are TextViews, so swapping any two still compiles but shows data in
     * the wrong place.
     */
    public UserInfoBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , net.zaltatro.app.view.CircleImageView avatar
        , android.widget.TextView nicknameText
        , android.widget.TextView phoneText
        , android.widget.TextView idText
        , android.widget.TextView levelText
        , android.widget.TextView statusText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.avatar = avatar;
        this.nicknameText = nicknameText;
        this.phoneText = phoneText;
        this.idText = idText;
        this.levelText = levelText;
        this.statusText = statusText;
    }
}
