/*
 * Binding for the swipe action layer of a row: a root RelativeLayout with dialer and message icons
 * and a delete area. Its one variable, a click listener with id 21, is stored by setListener,
 * marked dirty, and attached to the dialer icon, message icon and delete area in executeBindings;
 * the root layout is not given the listener here.
 */
package app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class ItemActionBinding extends ItemBackgroundSwipeBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    /**
     * 0x1 marks a new listener and 0x2 marks a full refresh requested by invalidateAll.
     */
    public long mDirtyFlags = -1l;

    public ItemActionBinding(DataBindingComponent bindingComponent, View root) {
        // Maps four views into the bindings array: the root and the three action views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    public ItemActionBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (RelativeLayout) bindings[0]
            , (ImageView) bindings[1]
            , (ImageView) bindings[2]
            , (LinearLayout) bindings[3]
            );
        // Clears the tags the binding mapper used to find these views.
        this.itemLayout.setTag(null);
        this.dialerIcon.setTag(null);
        this.messageIcon.setTag(null);
        this.deleteLayout.setTag(null);
        setRootTag(root);
        // Schedules a first bind so the listener, even if still null, is applied to the three
        // views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only the full-refresh bit, which is in the 0x3 mask tested by
                // executeBindings.
                mDirtyFlags = 0x2L;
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
    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Variable id 21 must match the one accepted by setVariable.
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any id other than 21 returns false, meaning the variable is not handled here.
        if (21 == variableId) {
            setListener((View.OnClickListener) variable);
        }
        else {
            return false;
        }
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.view.View.OnClickListener listener = this.listener;

        // Runs when the listener changed (0x1) or a full refresh is pending (0x2); a null listener
        // clears the click handlers of the three views.
        if ((dirtyFlags & 0x3L) != 0) {
            this.dialerIcon.setOnClickListener(listener);
            this.messageIcon.setOnClickListener(listener);
            this.deleteLayout.setOnClickListener(listener);
        }
    }
}
