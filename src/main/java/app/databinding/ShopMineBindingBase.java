/*
 * Abstract holder for the shop page's views, exposing icons, LinearLayout rows, RelativeLayout
 * rows and count TextViews as public final fields set once in the constructor. The subclass passes
 * forty-two views by position after the component, root and local field count. This constructor
 * passes those first three on to ViewDataBinding before assigning its fields. Because the fields
 * are final and assigned only here, the references stay fixed for the life of the binding, and
 * callers read them directly instead of searching by id.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

public abstract class ShopMineBindingBase extends ViewDataBinding {
    /**
     * Icon fields, which the subclass fills from ImageView slots of the bindings array.
     */
    public final android.widget.ImageView cartIcon;
    public final android.widget.ImageView couponIcon;
    public final android.widget.ImageView deliveryIcon;
    public final android.widget.ImageView deviceIcon;
    public final android.widget.ImageView distributionIcon;
    public final android.widget.ImageView integralIcon;
    public final android.widget.ImageView paymentIcon;
    public final android.widget.ImageView receiveIcon;
    public final android.widget.ImageView returnsIcon;
    public final android.widget.ImageView walletIcon;
    /**
     * LinearLayout entries such as wallet, coupon and integral. Each is a single view reference,
     * so a listener or visibility change set on it applies to that whole layout.
     */
    public final android.widget.LinearLayout integralLayout;
    public final android.widget.LinearLayout deviceLayout;
    public final android.widget.LinearLayout passwordLayout;
    public final android.widget.LinearLayout addressLayout;
    public final android.widget.LinearLayout couponLayout;
    public final android.widget.LinearLayout distributionLayout;
    public final android.widget.LinearLayout footprintLayout;
    public final android.widget.LinearLayout integralShopLayout;
    public final android.widget.LinearLayout packageLayout;
    public final android.widget.LinearLayout walletLayout;
    /**
     * RelativeLayout entries for the cart and the four waiting-order states, filled from slots 3,
     * 11, 7, 15 and 19 by the subclass.
     */
    public final android.widget.RelativeLayout cartLayout;
    public final android.widget.RelativeLayout waitDeliveryLayout;
    public final android.widget.RelativeLayout waitPaymentLayout;
    public final android.widget.RelativeLayout waitReceiveLayout;
    public final android.widget.RelativeLayout waitReturnsLayout;
    /**
     * Count TextViews. No text is set in this class, so each shows what the layout defines until a
     * caller changes it.
     */
    public final android.widget.TextView cartCount;
    public final android.widget.TextView deliveryCount;
    public final android.widget.TextView allOrdersText;
    public final android.widget.TextView paymentCount;
    public final android.widget.TextView receiveCount;
    public final android.widget.TextView returnsCount;

    /**
     * The parameter order is the contract with the subclass: all ImageViews first, then
     * LinearLayouts, RelativeLayouts and TextViews, each group in the order the subclass supplies.
     * Two same-typed parameters can be swapped without a compile error, so any reordering means
     * editing both constructors together.
     */
    public ShopMineBindingBase(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , android.widget.ImageView cartIcon
        , android.widget.ImageView couponIcon
        , android.widget.ImageView deliveryIcon
        , android.widget.ImageView deviceIcon
        , android.widget.ImageView distributionIcon
        , android.widget.ImageView integralIcon
        , android.widget.ImageView paymentIcon
        , android.widget.ImageView receiveIcon
        , android.widget.ImageView returnsIcon
        , android.widget.ImageView walletIcon
        , android.widget.LinearLayout integralLayout
        , android.widget.LinearLayout deviceLayout
        , android.widget.LinearLayout orderLayout
        , android.widget.LinearLayout passwordLayout
        , android.widget.LinearLayout addressLayout
        , android.widget.LinearLayout couponLayout
        , android.widget.LinearLayout distributionLayout
        , android.widget.LinearLayout footprintLayout
        , android.widget.LinearLayout integralShopLayout
        , android.widget.LinearLayout packageLayout
        , android.widget.LinearLayout walletLayout
        , android.widget.RelativeLayout cartLayout
        , android.widget.RelativeLayout waitDeliveryLayout
        , android.widget.RelativeLayout waitPaymentLayout
        , android.widget.RelativeLayout waitReceiveLayout
        , android.widget.RelativeLayout waitReturnsLayout
        , android.widget.TextView cartCount
        , android.widget.TextView deliveryCount
        , android.widget.TextView allOrdersText
        , android.widget.TextView paymentCount
        , android.widget.TextView receiveCount
        , android.widget.TextView returnsCount
        , android.widget.TextView cartText
        , android.widget.TextView couponText
        , android.widget.TextView deviceText
        , android.widget.TextView distributionText
        , android.widget.TextView integralText
        , android.widget.TextView deliveryText
        , android.widget.TextView paymentText
        , android.widget.TextView receiveText
        , android.widget.TextView returnsText
        , android.widget.TextView walletText
    ) {
        // Must be the first statement; the superclass records the root and sizes its observer
        // storage from the local field count before any field here is set.
        super(_bindingComponent, _root, _localFieldCount);
        this.cartIcon = cartIcon;
        this.couponIcon = couponIcon;
        this.deliveryIcon = deliveryIcon;
        this.deviceIcon = deviceIcon;
        this.distributionIcon = distributionIcon;
        this.integralIcon = integralIcon;
        this.paymentIcon = paymentIcon;
        this.receiveIcon = receiveIcon;
        this.returnsIcon = returnsIcon;
        this.walletIcon = walletIcon;
        this.integralLayout = integralLayout;
        this.deviceLayout = deviceLayout;
        this.passwordLayout = passwordLayout;
        this.addressLayout = addressLayout;
        this.couponLayout = couponLayout;
        this.distributionLayout = distributionLayout;
        this.footprintLayout = footprintLayout;
        this.integralShopLayout = integralShopLayout;
        this.packageLayout = packageLayout;
        this.walletLayout = walletLayout;
        this.cartLayout = cartLayout;
        this.waitDeliveryLayout = waitDeliveryLayout;
        this.waitPaymentLayout = waitPaymentLayout;
        this.waitReceiveLayout = waitReceiveLayout;
        this.waitReturnsLayout = waitReturnsLayout;
        this.cartCount = cartCount;
        this.deliveryCount = deliveryCount;
        this.allOrdersText = allOrdersText;
        this.paymentCount = paymentCount;
        this.receiveCount = receiveCount;
        this.returnsCount = returnsCount;
    }
}
