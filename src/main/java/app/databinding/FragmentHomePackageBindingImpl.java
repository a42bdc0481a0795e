/*
 * Locates the root refresh layout and 24 id'd views of the home package screen in one mapBindings
 * pass. It then forwards them to the FragmentHomePackageBinding superclass in that class's
 * parameter order, which differs from the slot order. After construction the only mutable state is
 * mDirtyFlags: invalidateAll sets bit 0x1 and requests a rebind, hasPendingBindings reports
 * whether any bit is set, and executeBindings clears the bits. onFieldChange and setVariable turn
 * down every input, since no local fields or variables exist.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import net.zaltatro.shanyu.R;

/**
 * Binding for the home package layout. It declares no variables, so it only caches views found by id
 * and each binding pass has nothing to set.
 */
public class FragmentHomePackageBindingImpl extends FragmentHomePackageBinding  {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Keys are view ids and values are slots in the bindings array. Slot 0 belongs to the root and
     * is not listed here.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.iv_net_state_pic, 1);
        sViewsWithIds.put(R.id.tv_net_state, 2);
        sViewsWithIds.put(R.id.tv_net_state_decripet, 3);
        sViewsWithIds.put(R.id.rl_net_speed, 4);
        sViewsWithIds.put(R.id.iv_download_speed_pic, 5);
        sViewsWithIds.put(R.id.tv_download_speed, 6);
        sViewsWithIds.put(R.id.ll_sanwanbao_not_show, 7);
        sViewsWithIds.put(R.id.ll_connected, 8);
        sViewsWithIds.put(R.id.tv_more_package, 9);
        sViewsWithIds.put(R.id.tv_package_name, 10);
        sViewsWithIds.put(R.id.tv_invalid_date, 11);
        sViewsWithIds.put(R.id.tv_used_or_left_flow, 12);
        sViewsWithIds.put(R.id.tv_flow_count, 13);
        sViewsWithIds.put(R.id.tv_flow_count_unit, 14);
        sViewsWithIds.put(R.id.bt_buy_flow, 15);
        sViewsWithIds.put(R.id.tv_package_for_device, 16);
        sViewsWithIds.put(R.id.tv_package_limit_tips, 17);
        sViewsWithIds.put(R.id.ll_week_flow, 18);
        sViewsWithIds.put(R.id.tv_account_name, 19);
        sViewsWithIds.put(R.id.cv_week_flow, 20);
        sViewsWithIds.put(R.id.ll_unconnected, 21);
        sViewsWithIds.put(R.id.ll_unconnected_package, 22);
        sViewsWithIds.put(R.id.gv_data_package, 23);
        sViewsWithIds.put(R.id.tv_bottom_more_package, 24);
    }

    public FragmentHomePackageBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        // 25 slots: the root plus the 24 mapped ids, numbered 1 to 24 above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }
    public FragmentHomePackageBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameters, not the slot order. For example, the Button
        // from slot 15 comes first and the root SmartRefreshLayout from slot 0 is twelfth.
        // Reordering these without matching the superclass still compiles but quietly swaps views
        // of the same type, such as the many TextViews.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[15]
            , (net.zaltatro.uuwifi.view.ChartView) bindings[20]
            , (net.zaltatro.uuwifi.view.MyGridView) bindings[23]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[21]
            , (android.widget.LinearLayout) bindings[22]
            , (android.widget.LinearLayout) bindings[18]
            , (com.scwang.smartrefresh.layout.SmartRefreshLayout) bindings[0]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[12]
            );
        // The root is reached through the inherited refreshLayout field; clearing its layout tag
        // frees it for setRootTag.
        this.refreshLayout.setTag(null);
        setRootTag(root);
        // The constructor ends in the dirty state, so the first frame runs executeBindings once.
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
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
            // There are no expressions to apply, so a pass only resets the flag.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
