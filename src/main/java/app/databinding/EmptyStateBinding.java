/*
 * Binds the empty-state layout, which has no variables. mapBindings fills a 3-slot array from the
 * sViewsWithIds table, the message and action views go to EmptyBaseBinding, and the root
 * LinearLayout is kept here. After construction, the dirty flag only tells hasPendingBindings
 * whether executeBindings, which resets it, has run yet.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.databinding.DataBindingComponent;
import net.zaltatro.shanyu.R;

/**
 * Binding for the empty state layout.
 */
public class EmptyStateBinding extends EmptyBaseBinding {
    // Included layouts
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slot 0 is reserved for the root, so the two ids take slots 1 and 2, giving an array size of
     * 3.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.tv_empty, 1);
        sViewsWithIds.put(R.id.btn_goback_home, 2);
    }
    // views
    public final LinearLayout rootLayout;
    /**
     * Begins as -1L but is set to 0x1L by the constructor's invalidateAll call.
     */
    public long mDirtyFlags = -1L;

    public EmptyStateBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    public EmptyStateBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The argument order decides which field each TextView lands in: emptyText is tv_empty
        // (slot 1) and actionText is btn_goback_home (slot 2).
        super(bindingComponent, root, 0
            , (TextView) bindings[1]
            , (TextView) bindings[2]
            );
        this.rootLayout = (LinearLayout) bindings[0];
        // Drops the root's layout tag after the root has been found.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Schedules executeBindings rather than running it now.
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
            mDirtyFlags = 0;
        }
    }
}
