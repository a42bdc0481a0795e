/*
 * Holds the wallet screen's views for a generated subclass, which looks them up in its bindings
 * array and hands them to the constructor in a fixed positional order. The constructor copies the
 * views it keeps into public final fields with descriptive names. Callers reach the balance,
 * announcement, account, package and settings rows only through those fields.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Base binding for the wallet layout with balance, account, package and settings rows.
 */
public abstract class WalletBaseBinding extends ViewDataBinding {
    /**
     * The views arrive in the order the subclass casts its bindings array: by type, then by id.
     */
    public WalletBaseBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , final ImageView ivMessageRedPoint, final ImageView ivPackageInfo
        , final LinearLayout llAnnouncementMessage, final LinearLayout llBindAccount
        , final LinearLayout llDeviceOnlineManager, final LinearLayout llFlowHistory
        , final LinearLayout llMyPackage, final LinearLayout llPwdChange
        , final LinearLayout llRechange, final LinearLayout llShopOnline
        , final TextView textView2, final TextView tvAnnouncement, final TextView tvBalance
        , final TextView tvBindAccount, final TextView tvBindOrUnbind, final TextView tvBuyPackage
        , final TextView tvCharge, final TextView tvMessageContent, final TextView tvPackageInfo
    ) {
        // Runs before any field is set; the subclass supplies the count of locally observed fields
        // and it is passed through unchanged.
        super(bindingComponent, root, localFieldCount);
        // Both ImageView parameters share a type, so swapping them in the subclass call still
        // compiles but binds the dot to the wrong view.
        this.announcementDot = ivMessageRedPoint;
        this.announcementLayout = llAnnouncementMessage;
        this.bindDeviceLayout = llBindAccount;
        this.deviceOnlineLayout = llDeviceOnlineManager;
        this.flowHistoryLayout = llFlowHistory;
        this.myPackageLayout = llMyPackage;
        this.pwdChangeLayout = llPwdChange;
        // The parameter keeps the layout-id spelling llRechange and only the field is renamed, so
        // a changed layout id touches this constructor, not the callers that use the fields.
        this.rechargeLayout = llRechange;
        this.shopOnlineLayout = llShopOnline;
        this.balanceText = tvBalance;
        this.deviceIdText = tvBindAccount;
        this.bindOrUnbindButton = tvBindOrUnbind;
        // The button fields are typed TextView, so click handling is attached to a TextView rather
        // than a Button.
        this.buyPackageButton = tvBuyPackage;
        this.rechargeButton = tvCharge;
        this.announcementText = tvMessageContent;
        this.packageInfoText = tvPackageInfo;
    }

    public final ImageView announcementDot;
    public final LinearLayout announcementLayout;
    public final LinearLayout bindDeviceLayout;
    public final LinearLayout deviceOnlineLayout;
    public final LinearLayout flowHistoryLayout;
    public final LinearLayout myPackageLayout;
    public final LinearLayout pwdChangeLayout;
    public final LinearLayout rechargeLayout;
    public final LinearLayout shopOnlineLayout;
    public final TextView balanceText;
    public final TextView deviceIdText;
    public final TextView bindOrUnbindButton;
    public final TextView buyPackageButton;
    public final TextView rechargeButton;
    public final TextView announcementText;
    public final TextView packageInfoText;
}
