/*
 * Binds the account-info layout by locating its root and five id'd views in one
 * ViewDataBinding.mapBindings pass, then handing them by array slot to AccountInfoBindingBase. The
 * constructor then marks the binding dirty so that a rebind is scheduled. The layout has no
 * variables or observed fields, so the dirty flag is the only state that changes: invalidateAll
 * sets it, hasPendingBindings reads it, and executeBindings clears it without touching any view.
 * Both constructors end in the same path; the two-argument one only computes the bindings array.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import net.zaltatro.shanyu.R;

public class AccountInfoBinding extends AccountInfoBindingBase  {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each layout view id to its slot in the bindings array; slot 0 is kept for the root, so
     * the values here run from 1 to 5.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.rl_account_info, 1);
        sViewsWithIds.put(R.id.iv_avatar, 2);
        sViewsWithIds.put(R.id.iv_qrcode, 3);
        sViewsWithIds.put(R.id.ll_info, 4);
        sViewsWithIds.put(R.id.tv_account, 5);
    }
    // views
    public final android.widget.LinearLayout rootLayout;

    public AccountInfoBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // An array size of 6 is the root plus the five mapped ids; a slot value of 6 or more in
        // sViewsWithIds would fall outside the array.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    public AccountInfoBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observable local fields. Each cast must match the view type at that slot, or
        // construction throws ClassCastException.
        super(bindingComponent, root, 0
            , (net.zaltatro.app.view.CircleImageView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.TextView) bindings[5]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // Clears the tag the layout put on the root, so that setRootTag can store this binding
        // there instead.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial value of mDirtyFlags with 0x1 and schedules the first
        // pass.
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
            // There are no expressions to write to views, so resetting the flag under the lock is
            // the whole pass. Afterwards hasPendingBindings returns false until the next
            // invalidateAll.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
