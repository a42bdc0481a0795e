/*
 * Binds the left/center/right bar layout, which has no variables. mapBindings fills an 8-slot
 * array from the id table. The second constructor casts the slots to BothSizeButton, FrameLayout,
 * ImageView and LinearLayout and passes them to SplitBaseBinding, while the root LinearLayout
 * stays here. After that, only a one-bit dirty flag is kept, and executeBindings clears it.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import android.databinding.DataBindingComponent;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.view.BothSizeButton;

/**
 * Binding for a bar with left, center and right items.
 */
public class SplitButtonBinding extends SplitBaseBinding {
    // Included layouts
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The ids take slots 1 to 7 because slot 0 is the root, which matches the array size 8 given
     * to mapBindings.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.ll_left, 1);
        sViewsWithIds.put(R.id.iv_left, 2);
        sViewsWithIds.put(R.id.fl_center, 3);
        sViewsWithIds.put(R.id.btn_both, 4);
        sViewsWithIds.put(R.id.iv_center, 5);
        sViewsWithIds.put(R.id.ll_right, 6);
        sViewsWithIds.put(R.id.iv_right, 7);
    }
    // views
    public final LinearLayout rootLayout;
    /**
     * Starts as all ones and is replaced with 0x1 by the constructor's invalidateAll.
     */
    public long mDirtyFlags = -1L;

    public SplitButtonBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    public SplitButtonBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow the base parameter order: slot 4, the btn_both view, is passed
        // first, and slot 2, iv_left, is passed fourth.
        super(bindingComponent, root, 0
            , (BothSizeButton) bindings[4]
            , (FrameLayout) bindings[3]
            , (ImageView) bindings[5]
            , (ImageView) bindings[2]
            , (ImageView) bindings[7]
            , (LinearLayout) bindings[1]
            , (LinearLayout) bindings[6]
            );
        this.rootLayout = (LinearLayout) bindings[0];
        // Removes the root's layout tag.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Queues executeBindings instead of running it inline.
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
