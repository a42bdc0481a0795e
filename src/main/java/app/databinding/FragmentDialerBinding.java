/*
 * Binds the dialer screen across ten slots: 0 is the RelativeLayout root, 1 and 2 hold the title
 * bar and bottom bar include bindings, and 3 to 9 hold the plain views found by id. The include
 * bindings are observed as local fields 0 and 1, and a change reported by either sets its own
 * dirty bit. invalidateAll sets bit 2 and also invalidates both includes. hasPendingBindings is
 * true while this binding or either include has work, and executeBindings sets nothing itself but
 * runs the bindings of both includes.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.zaltatro.app.view.dialpad.DialpadView;
import net.zaltatro.shanyu.R;

/**
 * Binding for the dialer layout: the title bar and the bottom bar (both included), the call log
 * and match lists, the empty text, and the dialpad with its floating action button.
 */
public class FragmentDialerBinding extends ViewDataBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    static {
        // Both includes sit directly under the root: view_title at slot 1, view_dialer_bar at 2.
        sIncludes = new ViewDataBinding.IncludedLayouts(10);
        sIncludes.setIncludes(0, new String[] {"view_title", "view_dialer_bar"}, new int[] {1, 2}, new int[] {R.layout.view_title, R.layout.view_dialer_bar});
        // Slots 3 to 9 continue after the include slots; the highest, 9, is why mapBindings is
        // asked for 10 entries.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.view_status, 3);
        sViewsWithIds.put(R.id.rv_calllog, 4);
        sViewsWithIds.put(R.id.rv_match, 5);
        sViewsWithIds.put(R.id.tv_lst_empty, 6);
        sViewsWithIds.put(R.id.ll_dialpad, 7);
        sViewsWithIds.put(R.id.dialpad, 8);
        sViewsWithIds.put(R.id.iv_action, 9);
    }
    // views
    public final RelativeLayout rootLayout;
    public final TitleBarBinding titleBar;
    public final SplitBaseBinding bottomBar;
    public final View statusBarView;
    public final RecyclerView callLogListView;
    public final RecyclerView matchListView;
    public final TextView emptyView;
    public final LinearLayout dialpadLayout;
    public final DialpadView dialpad;
    public final ImageView actionButton;

    public FragmentDialerBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    public FragmentDialerBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local fields 0 and 1 observe the two included bindings.
        super(bindingComponent, root, 2);
        this.titleBar = (TitleBarBinding) bindings[1];
        // Registers the title bar binding as contained in this one, so a rebind it requests is
        // carried out through this binding's pass.
        setContainedBinding(this.titleBar);
        this.bottomBar = (SplitBaseBinding) bindings[2];
        setContainedBinding(this.bottomBar);
        this.statusBarView = (View) bindings[3];
        this.callLogListView = (RecyclerView) bindings[4];
        this.matchListView = (RecyclerView) bindings[5];
        this.emptyView = (TextView) bindings[6];
        this.dialpadLayout = (LinearLayout) bindings[7];
        this.dialpad = (DialpadView) bindings[8];
        this.actionButton = (ImageView) bindings[9];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bits 0 and 1 belong to the includes, so the full rebind bit is bit 2 (0x4).
                mDirtyFlags = 0x4L;
        }
        // The includes are invalidated too, so a full rebind of this layout also rebinds the title
        // bar and bottom bar; these calls need both include slots to have been found and not be
        // null.
        titleBar.invalidateAll();
        bottomBar.invalidateAll();
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Checked after the local flags, so even with mDirtyFlags at 0 a pending change in either
        // include keeps this binding reporting work.
        if (titleBar.hasPendingBindings()) {
            return true;
        }
        if (bottomBar.hasPendingBindings()) {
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
        // localFieldId follows the count of 2 given to the super constructor: 0 is titleBar and 1
        // is bottomBar; any other id falls through and returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeTitleBar((TitleBarBinding) object, fieldId);
            case 1 :
                return onChangeBottomBar((SplitBaseBinding) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeTitleBar(TitleBarBinding TitleBar, int fieldId) {
        // Only field id 0 marks the include dirty; other ids return false, so no rebind is
        // requested.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeBottomBar(SplitBaseBinding BottomBar, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Clearing before running the includes means a change that arrives during their pass
            // sets a fresh bit and is not lost.
            mDirtyFlags = 0;
        }
        // The flag bits are not tested here, so every pass runs both includes whatever bits were
        // set.
        executeBindingsOn(titleBar);
        executeBindingsOn(bottomBar);
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): titleBar
        flag 1 (0x2L): bottomBar
        flag 2 (0x4L): null
    flag mapping end*/
}
