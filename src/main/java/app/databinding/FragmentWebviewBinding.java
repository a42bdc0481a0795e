/*
 * Binds the web page layout: mapBindings fills a four-slot array with the root, the load error
 * include, the progress bar and the web view, and the constructor hands those slots to the parent
 * in a fixed order. Only the error include is observed; invalidateAll, hasPendingBindings and
 * executeBindings each pass on to it, so rebinding this page also rebinds the include.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import net.zaltatro.shanyu.R;

/**
 * Binding for the web page layout: the load error include, the progress bar and the web view.
 */
public class FragmentWebviewBinding extends WebPageBinding  {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    static {
        // Size 4 is the root plus three mapped slots and must match the count given to mapBindings
        // below.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        // The include sits directly under the root and is stored at slot 1 as a binding object.
        sIncludes.setIncludes(0, new String[] {"layout_url_error"}, new int[] {1}, new int[] {R.layout.layout_url_error});
        // Slots 2 and 3 follow the include's slot 1; the constructor's casts rely on these exact
        // numbers.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.pb_web, 2);
        sViewsWithIds.put(R.id.web_view, 3);
    }
    // views
    public final android.widget.LinearLayout rootLayout;

    public FragmentWebviewBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    public FragmentWebviewBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Count 1 reserves local field 0 for the error include, the id that onFieldChange switches
        // on.
        super(bindingComponent, root, 1
            , (EmptyBaseBinding) bindings[1]
            , (android.widget.ProgressBar) bindings[2]
            , (net.zaltatro.uuwifi.view.NestedScrollWebView) bindings[3]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        // Flag 1 (0x2) marks a full rebind; the include keeps its own flags, so it is invalidated
        // as well.
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        errorInclude.invalidateAll();
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (errorInclude.hasPendingBindings()) {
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
                return onChangeErrorInclude((EmptyBaseBinding) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeErrorInclude(EmptyBaseBinding ErrorInclude, int fieldId) {
        switch (fieldId) {
            case 0: {
                // A change to field 0 of the include sets flag 0 (0x1); returning true lets the
                // runtime schedule a rebind.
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
        executeBindingsOn(errorInclude);
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): errorInclude
        flag 1 (0x2L): null
    flag mapping end*/
}
