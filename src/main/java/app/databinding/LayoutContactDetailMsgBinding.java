/*
 * Binds a merged layout, which has several top-level views instead of one root, to a shared tab
 * click listener. mapBindings scans the whole array of roots into six slots. The indicator and
 * pager go to the parent binding, while the three tab texts stay here. setClickListener, or
 * setVariable with id 21, stores the listener, sets bit 0x1 and asks for a rebind, and
 * executeBindings attaches the listener to all three tabs.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.zaltatro.shanyu.R;

/**
 * Binding for the merged contact detail pager layout. Its top views come as an array; slot 0 is
 * the first of them. dirtyFlags bits: 0x1 click listener set, 0x2 full rebind.
 */
public class LayoutContactDetailMsgBinding extends ContactDetailPagerBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.tv_info, 1);
        sViewsWithIds.put(R.id.tv_calllog, 2);
        sViewsWithIds.put(R.id.tv_msg, 3);
        sViewsWithIds.put(R.id.view_indicator, 4);
        sViewsWithIds.put(R.id.vp_contact_detail, 5);
    }
    // views
    public final LinearLayout rootLayout;
    public final TextView infoTab;
    public final TextView callLogTab;
    public final TextView msgTab;
    public long mDirtyFlags = -1L;

    public LayoutContactDetailMsgBinding(android.databinding.DataBindingComponent bindingComponent, View[] root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    public LayoutContactDetailMsgBinding(android.databinding.DataBindingComponent bindingComponent, View[] root, Object[] bindings) {
        // The base class takes a single View, so it gets the first top-level view; the full array
        // is still used for mapping and for setRootTag.
        super(bindingComponent, root[0], 0
            , (View) bindings[4]
            , (android.support.v4.view.ViewPager) bindings[5]
            );
        this.infoTab = (TextView) bindings[1];
        this.callLogTab = (TextView) bindings[2];
        this.msgTab = (TextView) bindings[3];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // The array overload tags each top-level view, so a lookup from any of them finds this
        // binding.
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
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
        // 21 must match the id setClickListener passes to notifyPropertyChanged; other ids return
        // false and change nothing.
        if (21 == variableId) {
            setClickListener((View.OnClickListener) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Reading and clearing together under the lock means a listener set during the pass
            // leaves bit 0x1 for the next pass.
            mDirtyFlags = 0;
        }
        View.OnClickListener clickListener = this.clickListener;
        // The three tabs share one listener, which tells them apart by view id.
        if ((dirtyFlags & 0x3L) != 0) {
            // Runs both on a new listener and on a full rebind; a null listener removes the
            // previous one from all three tabs.
            this.infoTab.setOnClickListener(clickListener);
            this.callLogTab.setOnClickListener(clickListener);
            this.msgTab.setOnClickListener(clickListener);
        }
    }
}
