/*
 * Binds the wallet layout, which has no variables. mapBindings fills a 20-slot array from the id
 * table. The second constructor casts 19 slots to ImageView, LinearLayout and TextView and passes
 * them to WalletBaseBinding, while slot 0, the root LinearLayout, stays here. The rest of the
 * class keeps one dirty bit, so hasPendingBindings reports true until executeBindings clears it.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.databinding.DataBindingComponent;
import net.zaltatro.shanyu.R;

/**
 * Binding for the wallet layout with balance, account, package and settings rows.
 */
public class WalletBinding extends WalletBaseBinding {
    // Included layouts
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The ids listed here hold slots 1 to 19 and slot 0 is the root, which is why the array passed
     * to mapBindings has 20 entries.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.ll_rechange, 1);
        sViewsWithIds.put(R.id.tv_balance, 2);
        sViewsWithIds.put(R.id.tv_charge, 3);
        sViewsWithIds.put(R.id.ll_bind_account, 4);
        sViewsWithIds.put(R.id.tv_bind_account, 5);
        sViewsWithIds.put(R.id.tv_bind_or_unbind, 6);
        sViewsWithIds.put(R.id.ll_my_package, 7);
        sViewsWithIds.put(R.id.tv_package_info, 8);
        sViewsWithIds.put(R.id.iv_package_info, 9);
        sViewsWithIds.put(R.id.tv_buy_package, 10);
        sViewsWithIds.put(R.id.ll_announcement_message, 11);
        sViewsWithIds.put(R.id.tv_announcement, 12);
        sViewsWithIds.put(R.id.tv_message_content, 13);
        sViewsWithIds.put(R.id.iv_message_red_point, 14);
        sViewsWithIds.put(R.id.ll_flow_history, 15);
        sViewsWithIds.put(R.id.textView2, 16);
        sViewsWithIds.put(R.id.ll_device_online_manager, 17);
        sViewsWithIds.put(R.id.ll_pwd_change, 18);
        sViewsWithIds.put(R.id.ll_shop_online, 19);
    }
    // views
    public final LinearLayout rootLayout;
    /**
     * Begins with all bits set and becomes 0x1 in the constructor through invalidateAll.
     */
    public long mDirtyFlags = -1L;

    public WalletBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    public WalletBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments are grouped by widget type rather than by slot: first the two ImageViews
        // from slots 14 and 9, then eight LinearLayouts, then nine TextViews. A cast on a slot
        // that holds another view type throws ClassCastException.
        super(bindingComponent, root, 0
            , (ImageView) bindings[14]
            , (ImageView) bindings[9]
            , (LinearLayout) bindings[11]
            , (LinearLayout) bindings[4]
            , (LinearLayout) bindings[17]
            , (LinearLayout) bindings[15]
            , (LinearLayout) bindings[7]
            , (LinearLayout) bindings[18]
            , (LinearLayout) bindings[1]
            , (LinearLayout) bindings[19]
            , (TextView) bindings[16]
            , (TextView) bindings[12]
            , (TextView) bindings[2]
            , (TextView) bindings[5]
            , (TextView) bindings[6]
            , (TextView) bindings[10]
            , (TextView) bindings[3]
            , (TextView) bindings[13]
            , (TextView) bindings[8]
            );
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the layout tag that the root was found by.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0 is used in this class; setting it marks the layout for a full rebind.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Read under the same lock that invalidateAll and executeBindings use when writing the
            // flag.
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
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
