/*
 * Binds the shop category layout, whose root is a refresh layout holding a frame that embeds an
 * included error layout. mapBindings fills six slots: the root, the frame container, the included
 * EmptyBaseBinding, and three id'd views. The include is observed as local field 0; a change with
 * field id 0 sets bit 0x1. executeBindings clears all bits before running the include's own
 * pending bindings. Invalidation and the pending check both reach into the include as well.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import net.zaltatro.shanyu.R;

public class ShopCategoryBinding extends ShopCategoryBindingBase  {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        // A first argument of 1 means the include is a child of the view in slot 1, the frame
        // container; its binding goes into slot 2.
        sIncludes.setIncludes(1, new String[] {"layout_url_error"}, new int[] {2}, new int[] {R.layout.layout_url_error});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ll_package, 3);
        sViewsWithIds.put(R.id.gv_shop_categories, 4);
        sViewsWithIds.put(R.id.gv_shop_desc, 5);
    }
    // views
    public final android.widget.FrameLayout errorContainer;

    public ShopCategoryBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Six slots: root 0, container 1, include 2, and mapped ids 3 to 5.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    public ShopCategoryBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field, the slot used to observe the error include.
        super(bindingComponent, root, 1
            , (android.widget.GridView) bindings[4]
            , (net.zaltatro.uuwifi.view.MyGridView) bindings[5]
            , (EmptyBaseBinding) bindings[2]
            , (android.widget.LinearLayout) bindings[3]
            , (com.scwang.smartrefresh.layout.SmartRefreshLayout) bindings[0]
            );
        this.errorContainer = (android.widget.FrameLayout) bindings[1];
        // Both the container and the root carried layout tags; each is cleared so that later tag
        // lookups do not find them.
        this.errorContainer.setTag(null);
        this.refreshLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 marks a full invalidate, kept apart from bit 0x1, which the include sets
                // when it changes.
                mDirtyFlags = 0x2L;
        }
        // The include is invalidated alongside this binding, since nothing in this class rewrites
        // its views.
        errorInclude.invalidateAll();
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the include counts as pending work for this binding.
        if (errorInclude.hasPendingBindings()) {
            return true;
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
        switch (localFieldId) {
            case 0 :
                // Only local field 0 exists; any other id returns false and leaves the flags
                // untouched.
                return onChangeErrorInclude((EmptyBaseBinding) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeErrorInclude(EmptyBaseBinding ErrorInclude, int fieldId) {
        // Field id 0 from the include sets bit 0x1 and returns true to request a rebind; other ids
        // are ignored.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // The include is flushed after this binding's flags are reset, within the same pass.
        executeBindingsOn(errorInclude);
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): errorInclude
        flag 1 (0x2L): null
    flag mapping end*/
}
