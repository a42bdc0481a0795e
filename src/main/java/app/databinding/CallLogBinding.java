package app.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import net.zaltatro.shanyu.R;

/**
 * This binding has no bound expressions. The pass only clears the flags, and onFieldChange() reports no local
 * field change.
 */
public class CallLogBinding extends ListViewBinding {

    public static final ViewDataBinding.IncludedLayouts includes;
    public static final SparseIntArray viewsWithIds;
    public final LinearLayout rootLayout;
    /**
     * Every bit is set until the constructor's invalidateAll() call replaces the value with 0x1.
     */
    public long dirtyFlags = -1L;

    static {
        includes = null;
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.lst_calllog, 1);
        viewsWithIds.put(R.id.tv_lst_empty, 2);
    }

    /**
     * The constructor reads slots 0 to 2 (root, list and empty text), so the count is 3.
     */
    public CallLogBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, includes, viewsWithIds));
    }

    @Override
    public void executeBindings() {
        synchronized(CallLogBinding.this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(CallLogBinding.this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(CallLogBinding.this) {
            // Any nonzero value makes hasPendingBindings() report pending work until executeBindings() sets it back to 0.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    public CallLogBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ListView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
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
        return false;
    }
}
