/*
 * Binding for a layout whose only bound view is its root LinearLayout, with no variables and no
 * observed fields. invalidateAll() sets one dirty bit and requests a rebind. executeBindings()
 * only clears that bit, because there is nothing to write into a view, and hasPendingBindings()
 * reports the bit until it is cleared.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

public class RootLayoutBinding extends SingleLayoutBaseBinding {

    public static final ViewDataBinding.IncludedLayouts includes;
    public static final SparseIntArray viewsWithIds;
    /**
     * Every bit is set at first, so hasPendingBindings() is true until the constructor's
     * invalidateAll() call replaces the value with 0x1.
     */
    public long dirtyFlags = -1L;

    static {
        // Both tables are null because there are no includes and no id lookups. mapBindings()
        // fills only slot 0, the root.
        includes = null;
        viewsWithIds = null;
    }

    public RootLayoutBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, includes, viewsWithIds));
    }

    @Override
    public void executeBindings() {
        synchronized(RootLayoutBinding.this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(RootLayoutBinding.this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(RootLayoutBinding.this) {
            // Any nonzero value makes hasPendingBindings() true until executeBindings() clears it.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    public RootLayoutBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0, the root itself, is the superclass's only view argument and becomes rootLayout.
        // The local field count is 0.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[0]
            );
        // The tag is cleared on the root view, and setRootTag(root) then tags that same root with
        // this binding.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables.
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int id) {
        // No local fields were registered, so no field change is ever reported.
        return false;
    }
}
