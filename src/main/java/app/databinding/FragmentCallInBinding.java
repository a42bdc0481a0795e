/*
 * Maps the incoming call layout to the six views that FragmentCallInBindingBase holds, plus the
 * root. mapBindings places each view id in the slot given by sViewsWithIds, and the constructor
 * hands those slots to the base in its parameter order. No variables or observed fields exist, so
 * the code that uses it sets the texts and handles the buttons itself.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import net.zaltatro.shanyu.R;

/**
 * Binding for the incoming call layout: the caller's avatar, name and number, and the answer and
 * reject buttons.
 */
public class FragmentCallInBinding extends FragmentCallInBindingBase  {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slot numbers are 1 to 6; slot 0 is the root.
        sViewsWithIds.put(R.id.iv_avatar, 1);
        sViewsWithIds.put(R.id.tv_avatar, 2);
        sViewsWithIds.put(R.id.tv_contact_name, 3);
        sViewsWithIds.put(R.id.tv_call_number, 4);
        sViewsWithIds.put(R.id.tv_answer, 5);
        sViewsWithIds.put(R.id.tv_reject, 6);
    }
    // views
    public final android.widget.LinearLayout rootLayout;

    public FragmentCallInBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The count 7 covers the root slot plus the six mapped ids.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    public FragmentCallInBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are listed in base parameter order, not slot order: for example tv_answer is in
        // slot 5 and becomes answerButton, while tv_avatar in slot 2 becomes avatarLetterText.
        super(bindingComponent, root, 0
            , (net.zaltatro.app.view.CircleImageView) bindings[1]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[6]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the full-rebind flag and the only one.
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
        // The pass only clears the flag, since no view takes a bound value.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
