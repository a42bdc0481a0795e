/*
 * Binds the account layout, which declares no variables or expressions, so this class only has to
 * locate views. The two-argument constructor has mapBindings scan the inflated tree into a 12-slot
 * array indexed by the sViewsWithIds table. The second constructor then passes those slots to
 * AccountBaseBinding by type. After that, the dirty-flag methods only record whether a rebind is
 * still pending, and executeBindings just clears the flag.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.databinding.DataBindingComponent;
import net.zaltatro.shanyu.R;

/**
 * Binding for the account layout with avatar, account, balance and SIP rows.
 */
public class AccountBinding extends AccountBaseBinding {
    // Included layouts
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array. Slot 0 is reserved for the root
     * RelativeLayout, so the ids start at 1 and the array size passed to mapBindings is 12.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.ll_avatar, 1);
        sViewsWithIds.put(R.id.tv_avatar, 2);
        sViewsWithIds.put(R.id.ll_account, 3);
        sViewsWithIds.put(R.id.tv_account_des, 4);
        sViewsWithIds.put(R.id.tv_account, 5);
        sViewsWithIds.put(R.id.ll_balance, 6);
        sViewsWithIds.put(R.id.tv_account_balance_des, 7);
        sViewsWithIds.put(R.id.tv_account_balance, 8);
        sViewsWithIds.put(R.id.ll_sip, 9);
        sViewsWithIds.put(R.id.chronometer, 10);
        sViewsWithIds.put(R.id.tv_logout, 11);
    }
    // views
    public final RelativeLayout rootLayout;
    /**
     * Starts with every bit set; the constructor's invalidateAll call replaces it with 0x1.
     */
    public long mDirtyFlags = -1L;

    public AccountBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    public AccountBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observable fields are tracked here, which is why onFieldChange just returns false.
        super(bindingComponent, root, 0
            , (Chronometer) bindings[10]
            , (LinearLayout) bindings[3]
            , (LinearLayout) bindings[1]
            , (LinearLayout) bindings[6]
            , (LinearLayout) bindings[9]
            , (TextView) bindings[5]
            , (TextView) bindings[8]
            , (TextView) bindings[7]
            , (TextView) bindings[4]
            , (TextView) bindings[2]
            , (TextView) bindings[11]
            );
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the layout tag that mapBindings used to find the root.
        this.rootLayout.setTag(null);
        setRootTag(root);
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
            mDirtyFlags = 0;
        }
    }
}
