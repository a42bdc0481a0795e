/*
 * Binds the announce layout, which embeds an included autoplay layout that has its own binding.
 * mapBindings fills a four-slot array: slot 0 is the root, slot 1 the included AutoPlayBinding,
 * and slots 2 and 3 the id'd views. The include is observed through local field 0, so its change
 * notices reach onFieldChange and set bit 0x1. The next executeBindings clears the flags and runs
 * the include's pending bindings. invalidateAll and hasPendingBindings also pass through to the
 * include, so the pair acts as one unit.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import net.zaltatro.shanyu.R;

public class AnnounceBinding extends AnnounceBindingBase  {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        // The include sits inside the view at slot 0 (the root), and its binding is stored in slot
        // 1. The three arrays are parallel, with one entry per include.
        sIncludes.setIncludes(0, new String[] {"layout_autoplay"}, new int[] {1}, new int[] {R.layout.layout_autoplay});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ll_announce, 2);
        sViewsWithIds.put(R.id.tv_scroll_message, 3);
    }
    // views
    public final android.widget.LinearLayout rootLayout;

    public AnnounceBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    public AnnounceBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field, the slot used to observe the included binding.
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[2]
            , (AutoPlayBinding) bindings[1]
            , (net.zaltatro.uuwifi.view.ScrollTextView) bindings[3]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 is the full-invalidate flag; bit 0x1 is kept for changes reported by the
                // include.
                mDirtyFlags = 0x2L;
        }
        // The child is invalidated too, because this class's executeBindings writes none of the
        // include's views itself.
        autoPlayInclude.invalidateAll();
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Even when this binding's own flags are clean, it still reports pending work while the
        // include has unrun changes.
        if (autoPlayInclude.hasPendingBindings()) {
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
                // Local field 0 is the autoplay include; any other id falls through to false,
                // meaning no rebind is needed.
                return onChangeAutoPlayInclude((AutoPlayBinding) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeAutoPlayInclude(AutoPlayBinding AutoPlayInclude, int fieldId) {
        // Only field id 0 from the include counts as a change. It sets bit 0x1, and the true
        // return tells the caller to schedule a rebind.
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
        // Flushes the include after clearing this binding's flags, so the include's pending
        // changes are applied in the same pass.
        executeBindingsOn(autoPlayInclude);
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): autoPlayInclude
        flag 1 (0x2L): null
    flag mapping end*/
}
