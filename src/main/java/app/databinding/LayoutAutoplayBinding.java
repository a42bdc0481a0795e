/*
 * Binds an autoplay layout with a pager at slot 1 and a dots row at slot 2 under a RelativeLayout
 * root. No variables or observers exist, so invalidateAll sets the single dirty bit and requests a
 * rebind, and executeBindings only clears that bit.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import net.zaltatro.shanyu.R;

public class LayoutAutoplayBinding extends AutoPlayBinding  {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.vp_autoplay, 1);
        sViewsWithIds.put(R.id.ll_dots, 2);
    }
    // views
    public final android.widget.RelativeLayout rootLayout;

    public LayoutAutoplayBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // 3 = the root slot plus the pager and the dots row.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    public LayoutAutoplayBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The dots row from slot 2 is passed before the pager from slot 1 because arguments follow
        // the parent's parameter order; 0 means no observed local fields.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[2]
            , (net.zaltatro.app.view.AutoPlayViewPager) bindings[1]
            );
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only bit; with nothing to bind, it only makes hasPendingBindings true
                // until the next pass.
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
            // Nothing to bind; clearing the flags ends the pending state.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
