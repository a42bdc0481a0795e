/*
 * Binds the shop "mine" page in one mapBindings pass that finds the root and 42 id'd views. The
 * constructor hands these to ShopMineBindingBase in that class's parameter order. The page has no
 * variables, observable fields or includes, so after construction only mDirtyFlags changes.
 * invalidateAll sets bit 0x1 and requests a rebind, hasPendingBindings reports a non-zero flag,
 * and executeBindings resets it to zero without writing to any view.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import net.zaltatro.shanyu.R;

public class ShopMineBinding extends ShopMineBindingBase  {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Each key is a view id and each value its slot in the bindings array; the ids fill slots 1 to
     * 42, and slot 0 is the root. These values are also the indexes used in the constructor casts
     * below, so changing one means changing both.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.ll_order, 1);
        sViewsWithIds.put(R.id.tv_order_all, 2);
        sViewsWithIds.put(R.id.rl_shop_cart, 3);
        sViewsWithIds.put(R.id.iv_cart, 4);
        sViewsWithIds.put(R.id.tv_shop_cart, 5);
        sViewsWithIds.put(R.id.tv_cart_num, 6);
        sViewsWithIds.put(R.id.rl_shop_wait_payment, 7);
        sViewsWithIds.put(R.id.iv_payment, 8);
        sViewsWithIds.put(R.id.tv_shop_wait_payment, 9);
        sViewsWithIds.put(R.id.tv_payment_num, 10);
        sViewsWithIds.put(R.id.rl_shop_wait_delivery, 11);
        sViewsWithIds.put(R.id.iv_delivery, 12);
        sViewsWithIds.put(R.id.tv_shop_wait_delivery, 13);
        sViewsWithIds.put(R.id.tv_delivery_num, 14);
        sViewsWithIds.put(R.id.rl_shop_wait_receive, 15);
        sViewsWithIds.put(R.id.iv_receive, 16);
        sViewsWithIds.put(R.id.tv_shop_wait_receive, 17);
        sViewsWithIds.put(R.id.tv_receive_num, 18);
        sViewsWithIds.put(R.id.rl_shop_wait_returns, 19);
        sViewsWithIds.put(R.id.iv_returns, 20);
        sViewsWithIds.put(R.id.tv_shop_wait_returns, 21);
        sViewsWithIds.put(R.id.tv_returns_num, 22);
        sViewsWithIds.put(R.id.ll_shop_wallet, 23);
        sViewsWithIds.put(R.id.iv_wallet, 24);
        sViewsWithIds.put(R.id.tv_shop_wallet, 25);
        sViewsWithIds.put(R.id.ll_shop_integral, 26);
        sViewsWithIds.put(R.id.iv_integral, 27);
        sViewsWithIds.put(R.id.tv_shop_integral, 28);
        sViewsWithIds.put(R.id.ll_shop_coupon, 29);
        sViewsWithIds.put(R.id.iv_coupon, 30);
        sViewsWithIds.put(R.id.tv_shop_coupon, 31);
        sViewsWithIds.put(R.id.ll_shop_distribution, 32);
        sViewsWithIds.put(R.id.iv_distribution, 33);
        sViewsWithIds.put(R.id.tv_shop_distribution, 34);
        sViewsWithIds.put(R.id.ll_my_device, 35);
        sViewsWithIds.put(R.id.iv_device, 36);
        sViewsWithIds.put(R.id.tv_shop_device, 37);
        sViewsWithIds.put(R.id.ll_shop_address, 38);
        sViewsWithIds.put(R.id.ll_shop_footprint, 39);
        sViewsWithIds.put(R.id.ll_integral, 40);
        sViewsWithIds.put(R.id.ll_shop_package, 41);
        sViewsWithIds.put(R.id.ll_pwd_change, 42);
    }
    // views
    public final android.widget.LinearLayout rootLayout;

    public ShopMineBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // 43 slots, one for the root and one per mapped id; a slot value of 43 or more in
        // sViewsWithIds would fall outside this array.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 43, sIncludes, sViewsWithIds));
    }
    public ShopMineBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields. Arguments follow the base constructor's parameter list in this order:
        // ten ImageViews, eleven LinearLayouts, five RelativeLayouts and sixteen TextViews, so the
        // slots appear out of order. For instance, the first icon comes from slot 4 and the next
        // from slot 30. Same-typed arguments in the wrong place compile and run but bind the wrong
        // view.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[30]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[36]
            , (android.widget.ImageView) bindings[33]
            , (android.widget.ImageView) bindings[27]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.ImageView) bindings[20]
            , (android.widget.ImageView) bindings[24]
            , (android.widget.LinearLayout) bindings[40]
            , (android.widget.LinearLayout) bindings[35]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[42]
            , (android.widget.LinearLayout) bindings[38]
            , (android.widget.LinearLayout) bindings[29]
            , (android.widget.LinearLayout) bindings[32]
            , (android.widget.LinearLayout) bindings[39]
            , (android.widget.LinearLayout) bindings[26]
            , (android.widget.LinearLayout) bindings[41]
            , (android.widget.LinearLayout) bindings[23]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.RelativeLayout) bindings[11]
            , (android.widget.RelativeLayout) bindings[7]
            , (android.widget.RelativeLayout) bindings[15]
            , (android.widget.RelativeLayout) bindings[19]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[31]
            , (android.widget.TextView) bindings[37]
            , (android.widget.TextView) bindings[34]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[25]
            );
        // Slot 0 holds the root LinearLayout, which is kept in this class rather than in the base
        // class.
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // Removes the layout tag so that the root can carry this binding through setRootTag.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial flags with 0x1 and requests the first pass.
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Repeated calls before the pass runs leave the same single bit set, so several
                // invalidations cost one pass.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a pass is still due.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables.
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No local fields are registered, so no change can require a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Resetting to zero is the whole pass; afterwards hasPendingBindings returns false
            // until the next invalidateAll.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
