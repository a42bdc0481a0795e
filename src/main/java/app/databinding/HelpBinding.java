/*
 * Binds a layout that includes a title bar and holds the help, logout, refresh and status views.
 * mapBindings fills 13 slots and builds the included title binding at slot 1, and MainBaseBinding
 * registers it as a child. invalidateAll, hasPendingBindings and executeBindings each also act on
 * the title binding, so the two rebind together.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import android.databinding.DataBindingComponent;
import net.zaltatro.shanyu.R;

/**
 * Binding for the layout with the included title, help and logout rows.
 */
public class HelpBinding extends MainBaseBinding {
    // Included layouts
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    static {
        // Sized 13 to match the bindings array. setIncludes says the view at slot 0 holds one
        // include, view_title, whose binding goes to slot 1 and is inflated from
        // R.layout.view_title.
        sIncludes = new ViewDataBinding.IncludedLayouts(13);
        sIncludes.setIncludes(0, new String[] { "view_title" },new int[] { 1 },new int[] { R.layout.view_title });
        sViewsWithIds = new SparseIntArray();
        // Id slots start at 2 because slot 0 is the root and slot 1 is the included title.
        sViewsWithIds.put(R.id.view_status, 2);
        sViewsWithIds.put(R.id.refresh_layout, 3);
        sViewsWithIds.put(R.id.frl_info, 4);
        sViewsWithIds.put(R.id.frl_unlogin, 5);
        sViewsWithIds.put(R.id.frl_entrance, 6);
        sViewsWithIds.put(R.id.ll_help, 7);
        sViewsWithIds.put(R.id.tv_help, 8);
        sViewsWithIds.put(R.id.tv_help_content, 9);
        sViewsWithIds.put(R.id.iv_help_red_point, 10);
        sViewsWithIds.put(R.id.ll_logout, 11);
        sViewsWithIds.put(R.id.tv_logout, 12);
    }
    // views
    public final LinearLayout rootLayout;
    // bit 0: the included title binding changed, bit 1: everything invalidated
    public long mDirtyFlags = -1L;

    public HelpBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    public HelpBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field is declared; onFieldChange treats local field 0 as the title binding.
        super(bindingComponent, root, 1
            , (FrameLayout) bindings[6]
            , (FrameLayout) bindings[4]
            , (FrameLayout) bindings[5]
            , (ImageView) bindings[10]
            , (LinearLayout) bindings[7]
            , (LinearLayout) bindings[11]
            , (SmartRefreshLayout) bindings[3]
            , (TextView) bindings[8]
            , (TextView) bindings[9]
            , (TextView) bindings[12]
            , (View) bindings[2]
            , (TitleBarBinding) bindings[1]
            );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Setting bit 1 marks a full invalidation. The title binding is invalidated as
                // well, so its views also refresh on the next pass.
                mDirtyFlags = 0x2L;
        }
        titleBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // A pending rebind in the included title counts as pending here, even when this binding's
        // own flags are 0.
        if (titleBinding.hasPendingBindings()) {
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
                // Local field 0 is the included title binding; any other id reports no change.
                return onChangeTitleBinding((TitleBarBinding) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeTitleBinding(TitleBarBinding TitleBinding, int fieldId) {
        switch (fieldId) {
            // 0 stands for a change of all properties
            case 0: {
                synchronized(this) {
                        // OR-ing keeps bit 1 set if a full invalidation is already pending.
                        // Returning true makes the framework request a rebind.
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
        // Runs the title binding's pending bindings right after this binding's flags are cleared,
        // so the included views are bound in the same pass.
        ViewDataBinding.executeBindingsOn(titleBinding);
    }
}
